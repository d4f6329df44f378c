/* Stand-in for Firebase Crashlytics (Google's service can't be had here): its log lines go to the device log. */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        // Goes only to logcat, unlike Firebase, which keeps log lines for the next crash report.
        Log.i("Crashlytics", message);
    }
}
