/*
 * Runs a vertical drag slider for a temperature value: a thumb view (control) moves along a
 * background view while labels show the value. Position is kept in curValue, which grows downward,
 * and the shown value revValue mirrors it within [minValue, maxValue], so the top of the track
 * shows the highest reading. Drags on the background, the step methods goPlus and goMinus, and
 * refreshUI(float) all change curValue and then call the private refreshUI. That method clamps the
 * value, mirrors it, writes the labels and moves the thumb. The background height is only known
 * once the setup posted by the constructor has run, so pixel mapping before then uses zero.
 */
package com.kd.SmartTok.activity.tabs.heats;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kd.SmartTok.R;

public class CustomSlider implements View.OnTouchListener {
    protected String Tag = CustomSlider.class.getSimpleName();

    /**
     * Range for both curValue and revValue; refreshUI clamps curValue into it.
     */
    public float minValue = 10;
    public float maxValue = 40;

    /**
     * Thumb's y at touch-down. Drags are measured from here.
     */
    private float controlY = 0;
    /**
     * Background height in pixels. It stays zero until the posted setup runs.
     */
    private float viewHeight = 0;
    /**
     * Position-axis value: a larger value means lower on the track.
     */
    public float curValue = 30;

    /**
     * Shown value, maxValue - (curValue - minValue). The default of 30 is replaced by 20 at the
     * first refresh while curValue is 30.
     */
    public float revValue = curValue;
    /**
     * Selects the alternate thermometer drawable and shows the number on the thumb label.
     */
    public boolean isShowTemp = false;

    private float xPosition = 0;
    /**
     * Touch-down y, the origin for drag offsets.
     */
    private float yPosition = 0;
    /**
     * True only when the drag began on the thumb's hit strip. Move and release events ignore other
     * touches.
     */
    private boolean isTouched = false;

    private View parent;
    private LinearLayout control;

    public CustomSlider(View view) {

        this.parent = view;

        // Deferred with post, so sizes are read later on the UI thread rather than during
        // construction. The touch listener is also attached here, so no drag works before this
        // runs. The control layer is made square, with each side equal to the background width.
        view.findViewById(R.id.container).post(new Runnable() {
            @Override
            public void run() {
                View background = view.findViewById(R.id.controlBg);
                background.setOnTouchListener(CustomSlider.this);
                viewHeight = background.getHeight();

                View controlImageLayer = view.findViewById(R.id.controlLayout);
                ViewGroup.LayoutParams params = controlImageLayer.getLayoutParams();
                params.width = background.getWidth();
                params.height = background.getWidth();
                controlImageLayer.setLayoutParams(params);
            }
        });

        this.control = (LinearLayout)view.findViewById(R.id.control);

    }


    /**
     * Top of the drag hit strip: a band getControlHeight() tall that ends at the thumb's bottom
     * edge.
     */
    private float getControlY() {

        return control.getY() + control.getHeight() - getControlHeight();
    }

    private float getControlHeight() {

        View contorlImageLayer = parent.findViewById(R.id.controlLayout);

        return contorlImageLayer.getHeight();
    }


    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();

        // A drag starts only inside the hit strip, and the value bubble fades in over 300 ms.
        // controlY is stored on every down event, hit or not.
        if (action == MotionEvent.ACTION_DOWN) {
            xPosition = event.getX();
            yPosition = event.getY();

            if (yPosition >= getControlY() && yPosition <= (getControlY() + getControlHeight()) ) {
                isTouched = true;

                View imgTemp = parent.findViewById(R.id.imgTemp);
                imgTemp.setAlpha(1.0f);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setInterpolator(new AccelerateInterpolator());
                animationSet.setFillAfter(true);
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(300);
                fadeIn.setFillAfter(true);
                fadeIn.setAnimationListener(null);

                animationSet.addAnimation(fadeIn);
                imgTemp.setAnimation(animationSet);
                imgTemp.startAnimation(fadeIn);
            }

            controlY = control.getY();
        }

        if (action == MotionEvent.ACTION_MOVE) {
            float y = event.getY();

            // A move is skipped only when the thumb reaches both ends at once, which happens when
            // it is as tall as the track.
            boolean isTop =  control.getY() <= 0;
            boolean isBottom =  (control.getY() + control.getHeight()) >= viewHeight;

            if (isTouched && (!isTop || !isBottom)) {
                // offset from the position where the drag started
                float gab = y - this.yPosition;
                // New value comes from the thumb's start position plus the finger's travel. For
                // example, with 10 px per unit and minValue 10, controlY 200 plus a 37 px drag
                // gives 23.7, which snaps to 23.5.
                curValue = getUpdateValueY(controlY + gab);

                refreshUI();
            }
        }

        // Release or cancel ends a drag, redraws, and fades the bubble out over 2 s.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            if (isTouched) {
                isTouched = false;
                refreshUI();

                View imgTemp = parent.findViewById(R.id.imgTemp);
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(2000);
                fadeOut.setFillAfter(true);
                fadeOut.setAnimationListener(null);

                imgTemp.startAnimation(fadeOut);
            }
        }

        // Consuming every event keeps the rest of the gesture's move and up events coming to this
        // listener.
        return  true;
    }

    /**
     * Step for goPlus and goMinus and for the snap in getUpdateValueY.
     */
    public float unit = 0.5f;
    /**
     * Lowers curValue because the axis is mirrored: with range 10 to 40, curValue 30 (showing 20)
     * becomes 29.5 (showing 20.5).
     */
    public void goPlus() {
        curValue = curValue - unit;

        refreshUI();
        showAnimation();
    }

    /**
     * Raises curValue, so the shown value drops by one unit.
     */
    public void goMinus() {
        curValue = curValue + unit;

        refreshUI();
        showAnimation();
    }

    /**
     * Fades the bubble in over 300 ms, then out over 2 s after a 1 s offset, all within one set.
     */
    private void showAnimation() {
        View imgTemp = parent.findViewById(R.id.imgTemp);
        imgTemp.setAlpha(1.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setFillAfter(true);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(null);

        animationSet.addAnimation(fadeIn);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(2000);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(null);

        animationSet.addAnimation(fadeOut);

        imgTemp.setAnimation(animationSet);
        imgTemp.startAnimation(animationSet);
    }

    /**
     * The work is posted to the container's queue. Clamping happens inside it, so callers may
     * leave curValue out of range beforehand.
     */
    private void refreshUI() {
        parent.findViewById(R.id.container).post(new Runnable() {
            @Override
            public void run() {
                if(curValue > maxValue) curValue = maxValue;
                if(curValue < minValue) curValue = minValue;

                // the slider axis is inverted relative to the displayed value
                revValue = maxValue - (curValue - minValue);

                String revValueStr = String.format("%.1f", revValue);
                TextView txtTemp = (TextView) parent.findViewById(R.id.txtTemp);
                txtTemp.setText(revValueStr);

                ImageView imgView =(ImageView)parent.findViewById(R.id.imgControlTemp);
                // Only the alternate style shows the number on the thumb label; the default style
                // leaves it blank.
                if (isShowTemp) {
                    imgView.setBackgroundResource(R.drawable.heat_btn_thermometer_ball2);
                    TextView txtView = (TextView)parent.findViewById(R.id.txtControlTemp);
                    txtView.setBackgroundResource(R.drawable.heat_btn_thermometer_ball2);
                    txtView.setText(String.format("%.1f", revValue));
                } else {
                    imgView.setBackgroundResource(R.drawable.heat_btn_thermometer_ball);
                    TextView txtView = (TextView)parent.findViewById(R.id.txtControlTemp);
                    txtView.setBackgroundResource(R.drawable.heat_btn_thermometer_ball);
                    txtView.setText(revValueStr);
                    txtView.setText("");
                }

                float pixelY = getPositionY(curValue);
                control.setY(pixelY);
            }
        });
    }

    /**
     * Sets the shown value and derives the position from it. For example, 22 with range 10 to 40
     * gives curValue 28.
     */
    public void refreshUI(float value) {
        revValue = value;
        curValue = maxValue - (revValue - minValue);

        refreshUI();
    }

    /**
     * Hides the bubble at once by alpha rather than with an animation.
     */
    public void hideUI() {
        parent.findViewById(R.id.imgTemp).setAlpha(0f);
    }

    /**
     * Linear map with zero at minValue. For example, viewHeight 330 and a thumb 30 tall give 10 px
     * per unit, so curValue 30 sits at y 200 and shows 20.
     */
    private float getPositionY(float value) {
        return (viewHeight - control.getHeight()) / (maxValue - minValue) * (value - minValue);
    }

    /**
     * Inverse of getPositionY, but without the minValue offset, which the caller adds.
     */
    private float getValueY(float pixelY) {

        return (pixelY / (((viewHeight - control.getHeight()) / (maxValue - minValue))));
    }

    // clamps the value and snaps it down to a whole or half step
    private float getUpdateValueY(float pixelY) {
        float curValue = getValueY(pixelY) + minValue;
        if(curValue > maxValue) curValue = maxValue;
        if(curValue < minValue) curValue = minValue;

        // For example, 23.7 gives plusValue 23.5 and returns 23.5, while 23.3 returns 23. With the
        // default whole-number bounds a clamped value stays in range; maxValue 40 returns 40.
        int returnValue = (int)curValue;

        float plusValue = (int)curValue + unit;
        return curValue >= plusValue ? plusValue : returnValue;
    }
}
