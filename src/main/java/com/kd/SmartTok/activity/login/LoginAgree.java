/*
 * Runs the terms-agreement screen. Two image check buttons each toggle acceptance of one set of
 * terms. Disagreeing closes the screen. Agreeing opens the registration screen only when both
 * boxes are checked, and otherwise shows an alert. btnClick is the shared click handler and tests
 * the view id against each branch in turn.
 */
package com.kd.SmartTok.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.SuperActivity;
import com.kd.SmartTok.utils.Utils;

public class LoginAgree extends SuperActivity {
    private Button btnAgree, btnDisAgree;
    private ImageButton btnCheck01, btnCheck02;
    /**
     * Acceptance flags read by the agree branch. Both start false, so the user must tap each box
     * an odd number of times before agreeing.
     */
    private boolean bCheckClick01 = false;
    private boolean bCheckClick02 = false;

    /**
     * These pick the image for the next tap and stay the opposite of the matching bCheckClick
     * flag. For example, the first tap on box 01 shows the checked image, sets isBtnCheck01 to
     * false and sets bCheckClick01 to true; a second tap reverses all three.
     */
    private boolean isBtnCheck01 = true;
    private boolean isBtnCheck02 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login_agree);
        // Makes the shared header title and bottom button bar visible, then the following lines
        // fill in this screen's texts.
        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.lly_bottom2, View.VISIBLE);
        ((TextView) findViewById(R.id.txt_model_title)).setText(R.string.agree_title1);
        ((Button) findViewById(R.id.btn_disagree)).setText(R.string.model_disagree);
        ((Button) findViewById(R.id.btn_agree)).setText(R.string.model_agree);
    }

    public void btnClick(View view) {

        // A null view is ignored so that the getId calls below never run on it.
        if (view == null) {
            return;
        }

        // 01 약관 체크 버튼
        if (view.getId() == R.id.btnCheckBox01) {
            // The button is looked up again on every tap. If it is not found, the image and both
            // flags stay unchanged.
            btnCheck01 = (ImageButton) findViewById(R.id.btnCheckBox01);
            if (btnCheck01 != null) {
                btnCheck01.setImageResource(isBtnCheck01 ? R.drawable.loginagree_check_btn : R.drawable.loginagree_uncheck_btn);
                isBtnCheck01 = !isBtnCheck01;
                bCheckClick01 = !bCheckClick01;
            }
        }
        // 02 약관 체크 버튼
        if (view.getId() == R.id.btnCheckBox02) {
            btnCheck02 = (ImageButton) findViewById(R.id.btnCheckBox02);
            if (btnCheck02 != null) {
                btnCheck02.setImageResource(isBtnCheck02 ? R.drawable.loginagree_check_btn : R.drawable.loginagree_uncheck_btn);
                isBtnCheck02 = !isBtnCheck02;
                bCheckClick02 = !bCheckClick02;
            }
        }
        // 동의안함
        if (view.getId() == R.id.btn_disagree) {
            finish();
        }
        // 동의함
        if (view.getId() == R.id.btn_agree) {
            // Both boxes must currently be checked. If either was tapped back to unchecked, the
            // alert below is shown instead of opening LoginRegisters.
            if (bCheckClick01 && bCheckClick02) {
                Intent i = new Intent(this, LoginRegisters.class);
                startActivity(i);
            } else {
                AlertDialog.Builder dialog = Utils.getOSDefaultDialog(this);
                // OK only dismisses the alert, which leaves the user on this screen to check the
                // missing box.
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setTitle(R.string.agree_alert);
                dialog.setMessage(R.string.agree_alert_content);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }
}
