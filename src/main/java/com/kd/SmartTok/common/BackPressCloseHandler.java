/*
 * Implements a two-press exit on back: a press more than 2000 ms after the last recorded one
 * stores the time and shows a short toast, and a press within 2000 ms calls
 * BaseActivity.exitAllActivity and cancels that toast.
 */
package com.kd.SmartTok.common;

import android.app.Activity;
import android.widget.Toast;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;

public class BackPressCloseHandler {
    /**
     * Starting at 0 sends the first press to the toast branch, so toast is set before any later
     * cancel runs.
     */
    private long backKeyPressedTime = 0;
    private Toast toast;

    private Activity activity;

    public BackPressCloseHandler(Activity context) {
        activity = context;
    }

    public void onBackPressed() {
        if ( System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        if ( System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            BaseActivity.exitAllActivity();
            toast.cancel();
        }
    }

    private void showGuide() {
        toast = Toast.makeText(activity, R.string.txt_back_end, Toast.LENGTH_SHORT);
        toast.show();
    }
}
