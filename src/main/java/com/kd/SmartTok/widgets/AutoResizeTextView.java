/*
 * Measures the text with a copy of the view's paint and steps the size down one pixel at a time.
 * It stops when the text fits the content width or the size reaches 1 px, then applies that size.
 */
package com.kd.SmartTok.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose setAutoResizeText shrinks the text size, from the size set in the layout, until
 * the text fits the view's width.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 1.0f;

    /**
     * The pixel size read in the constructor, i.e. the layout's text size. Each call starts again
     * from it, so shorter text can grow back.
     */
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    /**
     * Before the view has a width the text keeps the full size.
     */
    public void setAutoResizeText(String text) {
        setText(text);

        float size = maxTextSize;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0) {
            // A copy, so trial sizes never touch the paint the view draws with.
            TextPaint paint = new TextPaint(getPaint());
            paint.setTextSize(size);
            // E.g. with a 48 px start, 300 px of room and text measuring 360 px at 48 px, the
            // width shrinks roughly in step with the size, so the loop stops near 40 px.
            while (size > MIN_TEXT_SIZE && paint.measureText(text) > width) {
                size -= 1.0f;
                paint.setTextSize(size);
            }
        }
        // COMPLEX_UNIT_PX because the sizes are in pixels; plain setTextSize would read them as sp
        // and scale them again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
