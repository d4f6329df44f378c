/*
 * Application subclass that installs multidex before anything else, builds the Lambda invoker once
 * per process in onCreate, and shows short or long toasts using the application context.
 */
package com.kd.SmartTok.application;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.kd.SmartTok.aws.helper.LambdaHelper;

public class MainApplication extends Application {

    public static String time, minute;

    @Override
    public void onCreate() {
        super.onCreate();
        LambdaHelper.init(this);
    }

    public void showToastShort(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, ahead of onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }
}
