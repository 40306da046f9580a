/*
 * startRotate gives the view a linear, endlessly repeating turn and stopRotate clears it. The
 * rotating flag keeps a second start from restarting the turn from zero.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * An image that turns round its centre while started (the ring round the work button while the
 * driver is online).
 */
public class RotateImageView extends ImageView {

    private boolean rotating;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startRotate() {
        if (rotating) {
            return;
        }
        rotating = true;
        // The pivot is half the view's own width and height, so it turns in place; one full turn
        // takes three seconds.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        startAnimation(animation);
    }

    public void stopRotate() {
        rotating = false;
        // clearAnimation drops the running turn, so the image snaps back to its unrotated angle.
        clearAnimation();
    }
}
