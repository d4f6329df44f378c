/*
 * Builds a non-cancelable dialog with no title bar, inflated from the dialog_update layout on a
 * transparent window, and exposes its title, content and two button views so callers can fill in
 * text and attach click handlers.
 */
package com.kd.SmartTok.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kd.SmartTok.R;

public class DialogUpdate extends Dialog {
    public TextView txtDialogTitle, txtDialogContent, btnDialogConfirm, btnDialogCancel;
    private Activity activity = null;

    public DialogUpdate(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key and outside touches cannot close this dialog, so a confirm or cancel
        // listener has to call dismiss itself.
        setCancelable( false );

        this.activity = activity;
        this.txtDialogTitle = (TextView) findViewById(R.id.dialog_title);
        this.txtDialogContent = (TextView) findViewById(R.id.dialog_text);
        this.btnDialogConfirm = (TextView) findViewById(R.id.btn_confirm);
        this.btnDialogCancel = (TextView) findViewById(R.id.txt_cancel);
    }

    /**
     * This String overload writes to the layout's own title view; the window title bar is hidden
     * by FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        txtDialogTitle.setText(title);
    }

    /**
     * Overrides Dialog.setTitle(int) so a string resource also goes into the layout's title view.
     */
    @Override
    public void setTitle(int title) {
        txtDialogTitle.setText(title);
    }

    public void setContent(String content) {
        txtDialogContent.setText(content);
    }

    public void setContent(int content) {
        txtDialogContent.setText(content);
    }

    /**
     * The listener does not dismiss the dialog; because the dialog is non-cancelable, the caller
     * must do that.
     */
    public void setConfirmListener(View.OnClickListener confirmListener) {
        btnDialogConfirm.setOnClickListener(confirmListener);
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        btnDialogCancel.setOnClickListener(cancelListener);
    }
}
