/*
 * Filters touch events at the activity level before any view sees them. The guard flag is the only
 * state; it is on by default and can be switched at any time.
 */
package com.kd.SmartTok.activity.common;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Drops touch events while more than one finger is down, so a second finger cannot press a
 * second control at the same time. Screens that need pinch gestures call guardMultiTouch(false).
 */
public abstract class GuardMultiTouchActivity extends Activity {

    private boolean isGuardMultiTouch = true;

    public void guardMultiTouch(boolean guard) {
        isGuardMultiTouch = guard;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consumed without dispatching: every event with a second pointer, including its
        // POINTER_DOWN and POINTER_UP, never reaches the views.
        if (isGuardMultiTouch && ev.getPointerCount() > 1) {
            // Single-pointer events still pass, both before the second finger lands and after it
            // lifts.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
