/*
 * A ViewPager whose swiping can be switched off with setEnableDrag. It also prints and swallows
 * exceptions thrown by the base class touch handling, and drops an IllegalArgumentException on
 * detach, so neither reaches the caller.
 */
package com.kd.SmartTok.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerFixed extends ViewPager {
    /**
     * Starts true, so the pager swipes until setEnableDrag(false) is called.
     */
    private boolean enableDrag = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getEnableDrag() {
        return enableDrag;
    }

    public void setEnableDrag(boolean enableDrag) {
        this.enableDrag = enableDrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While dragging is off the pager's own touch handling does not scroll the pages either.
        if (!enableDrag) {
            return false;
        }
        try {
            // An exception from the base handler is printed, and the event is reported as not
            // consumed.
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false never claims the gesture for the pager, so events keep going to the page
        // content.
        if (!enableDrag) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onDetachedFromWindow() {

        try {
            // An IllegalArgumentException during detach is dropped silently, and other exceptions
            // still propagate.
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {

        }
    }
}
