/*
 * Shows a push-setting screen with a back button and an image checkbox, and on create loads the
 * MyGlobals singleton and the stored "get0" value into fields. When handler receives a message
 * with what 0, it shows a non-cancelable dialog whose OK button closes the activity.
 */
package com.kd.SmartTok.activity.tabs.setting.alarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.common.MyGlobals;
import com.kd.SmartTok.utils.Utils;

public class RemoteSettingsPush extends BaseActivity {
    ImageButton btnCheckBox01;
    MyGlobals Globals;
    String did;
    /**
     * The drawable is chosen from this flag before the flag flips, so true means the next click
     * shows the checked image.
     */
    private boolean isBtnCheck01 = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_settings_push);

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);

        ((TextView) findViewById(R.id.txt_model_title)).setText(R.string.remotesetting_push2);
        ((Button) findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);

        btnCheckBox01 = (ImageButton) findViewById(R.id.btnCheckBox01);
        Globals = MyGlobals.getInstance();
        did = Utils.loadString(getApplicationContext(), "get0");
    }

    public void btnClick(View v) {
        if (v == null)
            return;
        if (v.getId() == R.id.btnCheckBox01) {
            btnCheckBox01.setImageResource(isBtnCheck01 ? R.drawable.loginagree_check_btn : R.drawable.loginagree_uncheck_btn);
            isBtnCheck01 = !isBtnCheck01;
        } else if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

    /**
     * A Handler built with no arguments binds to the constructing thread's looper, here the
     * activity's main thread, so handleMessage can build and show dialogs.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AlertDialog.Builder alert = Utils.getOSDefaultDialog(RemoteSettingsPush.this);
                alert.setTitle(R.string.remotesetting_push_alert);
                alert.setMessage(R.string.remotesetting_push_alert2);

                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // 확인 버튼 처리
                                finish();
                            }
                        }
                );

                // Because the dialog cannot be cancelled, OK is the only way to dismiss it, and OK
                // finishes the activity.
                alert.setCancelable(false);
                alert.show();
            }
        }
    };
}
