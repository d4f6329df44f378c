/*
 * Feeds every touch on the target to a ScaleGestureDetector. Its onScale updates the zoom factor
 * and applies it as the target's scale around the pinch focus. The factor field lives across
 * gestures, so a new pinch continues from the last zoom. Inside a GuardMultiTouchActivity the
 * guard has to be off, or second-finger events never reach the target.
 */
package com.kd.SmartTok.widgets;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Pinch-zooms a layout inside a ScrollView. The scroll view is kept from taking the gesture while
 * two fingers are down, and the listener gets each new zoom factor (1 to 4).
 */
public class PinchLayoutAttacher {
    private static final float MIN_FACTOR = 1.0f;
    private static final float MAX_FACTOR = 4.0f;

    private float factor = MIN_FACTOR;

    public interface OnZoomListener {
        void onZoomChanged(float factor);
    }

    public void init(final ScrollView sc, final ViewGroup target, final OnZoomListener l) {
        final ScaleGestureDetector detector = new ScaleGestureDetector(target.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each step multiplies the running factor and clamps the result, e.g. 3.5 × 1.2 =
                // 4.2 becomes 4, and 1 × 0.8 = 0.8 becomes 1.
                factor = Math.max(MIN_FACTOR, Math.min(MAX_FACTOR, factor * detector.getScaleFactor()));
                // The pivot sits at the fingers' focus, so the zoom centers under the pinch rather
                // than at the view's center.
                target.setPivotX(detector.getFocusX());
                target.setPivotY(detector.getFocusY());
                target.setScaleX(factor);
                target.setScaleY(factor);
                if (l != null) {
                    l.onZoomChanged(factor);
                }
                return true;
            }
        });

        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                if (event.getPointerCount() > 1) {
                    // ViewGroup clears this request on the next ACTION_DOWN, so normal scrolling
                    // returns with the next gesture.
                    sc.requestDisallowInterceptTouchEvent(true);
                }
                // Taking the first finger keeps the second one coming here; a one-finger drag is
                // still taken over by the scroll view.
                return true;
            }
        });
    }
}
