/*
 * Gives the tests one way to drive Robolectric's paused main looper and to wait for work the app
 * runs off it. idle and waitFor run only what is due now. runUntil also moves the looper clock
 * forward so that delayed posts fire. Both poll a condition with short real sleeps and throw an
 * AssertionError once their limit passes. start and follow build activities from intents as the
 * system would, and world clears the shared static state that startSession and the other scenarios
 * build on.
 */
package com.kd.SmartTok;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.login.DeviceState;
import com.kd.SmartTok.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInBoiler;
import standin.StandInBroker;
import standin.StandInCloud;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests: letting the main looper and background work run, and following the screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and waits for background work until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock deadline, because the awaited work runs on other threads and the looper's
        // clock does not move in this loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check lets callbacks that background threads posted back to the
            // main looper run, so the condition sees their effects; the 20 ms sleep below then
            // yields to those threads.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds and shows an activity as the system would for this intent. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle after it runs what those callbacks posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that `from` asked for last, and checks its class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the recorded intent, so a second follow from the same
        // screen needs a fresh start recorded first.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent fails here too, and the message then ends in "got null".
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return start(expected, next);
    }

    /** The message of the dialog shown last, or null. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a dialog without a message into the text "null"; only when no
        // dialog was shown at all does this return null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A fresh world: account "user1" (password "pass12") linked to an online boiler of that type; no session yet. */
    public static StandInBoiler world(String deviceID, String thingsType) {
        // The BaseActivity statics below outlive a single activity, so they are cleared here;
        // otherwise an earlier test's home states and commands would carry into this one.
        StandInCloud.reset();
        StandInBroker.reset();
        BaseActivity.homeStates = null;
        BaseActivity.commands1st = null;
        BaseActivity.commands2nd = null;
        StandInBoiler boiler = StandInCloud.addBoiler(deviceID, thingsType, true);
        // The account is linked to deviceID, which is how DeviceState later finds this boiler for
        // "user1".
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", deviceID);
        // Saves the id under USER_ID as a sign-in would; openDeviceState in LoginJobsTest does the
        // same.
        Utils.saveString(RuntimeEnvironment.getApplication(), "USER_ID", "user1");
        return boiler;
    }

    /**
     * As the app does it after sign-in: DeviceState finds the boiler online and its status button starts the session.
     * Returns DeviceState; the RemoteMains it starts is its next started activity.
     */
    public static ActivityController<DeviceState> startSession() {
        // The password extra is the id followed by the password, "user1" + "pass12", the form
        // LoginMain passes on.
        Intent intent = new Intent().putExtra("UserID", "user1").putExtra("Password", "user1pass12");
        ActivityController<DeviceState> deviceState = Robolectric.buildActivity(DeviceState.class, intent).setup();
        View start = deviceState.get().findViewById(R.id.btn_boiler_status);
        // The status button shows once DeviceState has found the boiler online; until then there
        // is nothing to click.
        waitFor("the boiler online", () -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        // status/start is published before RemoteMains starts; on a network its answer comes later, so the
        // main looper is left alone until RemoteMains has started.
        long end = System.currentTimeMillis() + 10000;
        // Sleeps without idling the main looper. If the deadline passes it returns anyway, and the
        // caller then finds no next started activity.
        while (shadowOf(deviceState.get()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            SystemClock.sleep(10);
        }
        return deviceState;
    }

    /** Presses OK on the dialog shown last. */
    public static void confirm() {
        // Requires a dialog to have been shown; with none, getLatestAlertDialog gives null and
        // this call throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Lets the main looper's clock run (the screens post delayed steps) and waits for background work (20 s at most). */
    public static void runUntil(String what, BooleanSupplier condition) {
        // The condition is checked before the clock moves, so a condition that already holds
        // returns without running anything.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each pass moves the looper clock 100 ms and runs what falls due, so a step posted 2
            // s ahead runs after about 20 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
