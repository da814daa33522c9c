/*
 * An ImageView showing the refresh icon that spins a full turn about its centre every 1200 ms,
 * linearly and without end, between startRotation and stopRotation.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.quavivio.app.bus.R;

public class RotateImageView extends ImageView {
    static final Interpolator INTERPOLATOR = new LinearInterpolator();
    static final int DURATION = 1200;

    private final Animation rotateAnimation;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Pivot values of 0.5 relative to self put the rotation centre in the middle of the view.
        rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(INTERPOLATOR);
        rotateAnimation.setDuration(DURATION);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        setImageResource(R.drawable.icons_refresh);
    }

    public void startRotation() {
        startAnimation(rotateAnimation);
    }

    public void stopRotation() {
        // Clearing removes the animation, so the next startRotation begins again from 0 degrees.
        clearAnimation();
    }

}
