/*
 * Gives RecyclerView items a bottom gap of verticalSpace and a right gap of horizontalSpace,
 * leaving out the right gap for the last column of a GridLayoutManager. Under any other layout
 * manager, staggered grids included, every item gets both gaps, because isLastInRow only checks
 * grids.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.quavivio.app.bus.R;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpace = 0;//水平间距
    private int verticalSpace = 0;//垂直间距

    public SpaceItemDecoration(Context context) {
        horizontalSpace = context.getResources().getDimensionPixelOffset(R.dimen.space_6dp);
        verticalSpace = context.getResources().getDimensionPixelOffset(R.dimen.space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        // The adapter position, not the child index on screen, decides the column.
        int childPos = parent.getChildAdapterPosition(view);
        // 最后一列右侧不用设置距离
        if (isLastInRow(parent, childPos, spanCount,
                parent.getAdapter().getItemCount())) {
            outRect.set(0, 0, 0, verticalSpace);
        } else {
            outRect.set(0, 0, horizontalSpace, verticalSpace);
        }
    }

    private boolean isLastInRow(RecyclerView parent, int pos, int spanCount,
                                int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // 如果是最后一列，则不需要绘制右边
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        }
        return false;
    }

    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }
}
