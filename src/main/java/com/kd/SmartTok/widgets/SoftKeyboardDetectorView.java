/*
 * Watches its own size through onSizeChanged and onLayout, each switched on by its own flag, and
 * feeds both into checkHeight, which compares with the last width and height. A height gain at
 * unchanged width is reported to the listener as the number of pixels gained. With autoHideMode
 * on, it also hides the keyboard on the first touch of a gesture.
 */
package com.kd.SmartTok.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Invisible full-window view that tells when the soft keyboard closes: the window grows back, so
 * this view's height grows. Touches pass through to the views below.
 */
public class SoftKeyboardDetectorView extends View {
    private boolean autoHideMode = false;
    private boolean monitorOnLayout = false;
    private boolean monitorOnSizeChanged = false;
    private int lastWidth = 0;
    /**
     * 0 until the first check, so the first size seen is only stored and never reported.
     */
    private int lastHeight = 0;
    private OnHiddenKeyboardListener onHiddenKeyboard;

    public interface OnHiddenKeyboardListener {
        void onHiddenSoftKeyboard(int change);
    }

    public SoftKeyboardDetectorView(Context context) {
        super(context);
    }

    /**
     * When on, a touch anywhere hides the soft keyboard.
     */
    public void setAutoHideMode(boolean autoHideMode) {
        this.autoHideMode = autoHideMode;
    }

    public void setMonitorOnLayout(boolean monitorOnLayout) {
        this.monitorOnLayout = monitorOnLayout;
    }

    public void setMonitorOnSizeChanged(boolean monitorOnSizeChanged) {
        this.monitorOnSizeChanged = monitorOnSizeChanged;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener onHiddenKeyboard) {
        this.onHiddenKeyboard = onHiddenKeyboard;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled. Returning false there means this view gets no further
        // events of that gesture.
        if (autoHideMode && event.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (monitorOnSizeChanged) {
            checkHeight(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (monitorOnLayout) {
            checkHeight(right - left, bottom - top);
        }
    }

    /**
     * Both monitors may see the same change; keeping the last size reports it once. A width change
     * is a rotation, not the keyboard. The listener runs after the layout pass, on the UI thread.
     */
    private void checkHeight(int width, int height) {
        final int change = height - lastHeight;
        // E.g. the view is 1200 px tall and the keyboard opens, dropping the height to 700: change
        // is -500, so nothing is reported, but 700 is stored. When the keyboard closes and the
        // height returns to 1200, change is 500 and the listener gets 500.
        if (lastHeight > 0 && width == lastWidth && change > 0 && onHiddenKeyboard != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    onHiddenKeyboard.onHiddenSoftKeyboard(change);
                }
            });
        }
        // Stored on every check, reported or not, so the next change is measured from the current
        // size.
        lastWidth = width;
        lastHeight = height;
    }
}
