/*
 * Adds to the multi-touch guard only a reference to the window's decor view.
 */
package com.kd.SmartTok.activity.common;

import android.os.Bundle;
import android.view.View;

/**
 * Base for plain screens outside the BaseActivity chain. onCreate stays protected, and sView is
 * the window's decor view, as in BaseActivity.
 */
public class SuperActivity extends GuardMultiTouchActivity {

    /**
     * Null until onCreate has run, so read it only after super.onCreate.
     */
    public View sView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sView = getWindow().getDecorView();
    }
}
