/*
 * ScrollView that always measures its height as at most maxHeight, defaulting to the
 * group_tips_maxheight dimension and replaceable through setMaxHeight.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.quavivio.app.bus.R;

public class MaxHeightScrollView extends ScrollView {

    /**
     * Values of 0 or less are replaced by the dimension resource at the next measure.
     */
    private int maxHeight = 0;
    private Context context;

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaxHeightScrollView(Context ct) {
        // Delegates to the two-argument constructor, which runs init.
        this(ct, null);
    }

    private void init(Context ct) {
        this.context = ct;
        maxHeight = getResources().getDimensionPixelSize(
                R.dimen.group_tips_maxheight);
    }

    public void setMaxHeight(int maxheight) {
        // Takes effect at the next measure; 0 or less restores the resource value.
        this.maxHeight = maxheight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // If the display metrics cannot be read, the exception is logged and the
            // parent's spec is used unchanged.
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(dm);
            if (maxHeight <= 0)
                maxHeight = getResources().getDimensionPixelSize(
                        R.dimen.group_tips_maxheight);
            // The parent's height spec is replaced whatever its mode, so even an EXACTLY size
            // becomes only an upper bound of maxHeight.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                    MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
