/*
 * Slides a view inside a LinearLayout by moving its bottom margin between -height and 0. The
 * height is read in the constructor, so the view must already be measured. Hiding ends with the
 * view set to GONE.
 */
package com.quavivio.app.bus.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 滑动动画
 */
public class SlideAnimation extends Animation {
    /** 显示 */
    public final static int TYPE_SHOW = 0;
    /** 隐藏 */
    public final static int TYPE_HIDE = 1;

    private View animatedView;
    private int height;
    private LinearLayout.LayoutParams layoutParams;

    private int type;

    public SlideAnimation(View view, int type) {
        this.animatedView = view;
        height = animatedView.getMeasuredHeight();
        layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        this.type = type;

        if (this.type == TYPE_SHOW) {
            // The starting margin is set before the first frame, so a view being shown starts
            // fully pulled in.
            layoutParams.bottomMargin = -height;
        } else {
            layoutParams.bottomMargin = 0;
        }

        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f) {
            if (type == TYPE_SHOW) {
                // For a height of 100 at time 0.5, showing gives a margin of -100 + 50 = -50 and
                // hiding gives -50.
                layoutParams.bottomMargin = -height + (int) (height * interpolatedTime);
            } else {
                layoutParams.bottomMargin = -(int) (height * interpolatedTime);
            }
            animatedView.requestLayout();
        } else {
            if (type == TYPE_SHOW) {
                layoutParams.bottomMargin = 0;
                animatedView.requestLayout();
            } else {
                // The final frame snaps to the exact end margin, so no rounding error is left
                // behind.
                layoutParams.bottomMargin = -height;
                animatedView.setVisibility(View.GONE);
                animatedView.requestLayout();
            }
        }
    }

}
