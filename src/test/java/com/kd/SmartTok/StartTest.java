/*
 * Checks the app's start path under Robolectric. The package's launch intent must name LoginMain.
 * Signing in there with an empty id must end at a toast, with the screen still open and no other
 * activity started.
 */
package com.kd.SmartTok;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.kd.SmartTok.activity.login.LoginMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLoginMainAndAsksForAnId() {
        Context context = RuntimeEnvironment.getApplication();
        // Granted before LoginMain is built, so the screen starts with the location permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginMain.class.getName(), launch.getComponent().getClassName());

        // The real launch intent is used, so the check goes through the manifest's launcher entry
        // rather than a hand-built intent.
        Activity login = TestSupport.start(LoginMain.class, launch);
        ((EditText) login.findViewById(R.id.txt_userid)).setText("");
        ((EditText) login.findViewById(R.id.txt_password)).setText("secret1");
        ((LoginMain) login).login_click(null);
        // Runs whatever login_click posted to the main looper before the toast is read.
        TestSupport.idle();

        // The id is checked before the password, so the filled password does not change which
        // message appears.
        assertEquals(context.getString(R.string.loginMain_no_id), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
