/*
 * ListView whose height can be capped: any listViewHeight above -1 turns the parent's height spec
 * into an AT_MOST spec of that size, so the list grows with its content up to the cap.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MaxHeightListView extends ListView {

    public int getListViewHeight() {
        return listViewHeight;
    }

    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    private int listViewHeight;

    public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaxHeightListView(Context context) {
        super(context);
    }

    public MaxHeightListView(Context ct, AttributeSet attrs) {
        super(ct, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;
        // The field starts at 0, so until it is set to -1 or less the cap is 0.
        if (listViewHeight > -1)
            expandSpec = MeasureSpec.makeMeasureSpec(listViewHeight,
                    MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
