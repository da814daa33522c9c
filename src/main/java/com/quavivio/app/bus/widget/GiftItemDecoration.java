/*
 * Draws a divider drawable along the bottom and right edges of each visible RecyclerView child and
 * reserves space below each item for it. onDraw paints the dividers beneath the items from each
 * child's current bounds plus its layout margins, while getItemOffsets adds a gap equal to the
 * divider's intrinsic height under each item. The private helpers read the span count from grid or
 * staggered-grid layout managers.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.quavivio.app.bus.R;

public class GiftItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;


    public GiftItemDecoration(Context context) {
        // Loaded once; the same Drawable instance is given new bounds and drawn again for each
        // child.
        divider = context.getResources().getDrawable(R.drawable.divider_gift_item);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both passes cover only the children currently attached to the RecyclerView, not every
        // adapter item.
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    /**
     * Draws a strip under each child, spanning its margin box plus one divider width. Example:
     * child left 0, right 300, bottom 200, zero margins and a 2x2 px divider give bounds (0, 200,
     * 302, 202), so the strip also covers the corner below the right-hand divider.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin
                    + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Draws a strip to the right of each child, as tall as the child's margin box. With the same
     * child (top 0, bottom 200) and divider the bounds are (300, 0, 302, 200).
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves only a bottom gap of the divider's intrinsic height per item, which is where
        // drawHorizontal paints.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }


    /**
     * 网格布局返回列数，其他布局返回 -1
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Staggered grids need their own branch because StaggeredGridLayoutManager is not a
        // subclass of GridLayoutManager.
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    /**
     * 是否是第一列
     */
    private boolean isFirstColumn(RecyclerView parent, int pos, int spanCount,
                                  int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any layout manager other than GridLayoutManager yields false; spanCount must be non-zero
        // here, or the modulo throws ArithmeticException.
        if (layoutManager instanceof GridLayoutManager) {
            if (pos == 0 || pos % spanCount == 1) {
                return true;
            }
        }
        return false;
    }
}
