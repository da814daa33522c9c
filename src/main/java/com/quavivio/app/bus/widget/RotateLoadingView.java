/*
 * A loading spinner that turns the refresh icon once every 800 ms about its centre and ties the
 * animation to visibility: becoming visible through setVisibility starts it, and hiding or
 * detaching from the window stops it. startRotation and stopRotation also control it directly.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.quavivio.app.bus.R;

public class RotateLoadingView extends ImageView {
    static final Interpolator INTERPOLATOR = new LinearInterpolator();
    static final int DURATION = 800;

    private final Animation rotateAnimation;

    public RotateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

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
        clearAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeating the current visibility is ignored, so a repeated VISIBLE does not restart the
        // spin from 0 degrees.
        if (getVisibility() == visibility) {
            return;
        }

        super.setVisibility(visibility);
        // Both GONE and INVISIBLE stop the spin; any other value starts it.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            clearAnimation();
        } else {
            startAnimation(rotateAnimation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears before detaching so no animation stays attached to a view that has left the
        // window.
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
