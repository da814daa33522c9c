/*
 * GridView whose onMeasure replaces the height spec with the largest AT_MOST size. The grid then
 * lays out every row and reports their full height, so it can sit inside a scrolling parent
 * without scrolling itself.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class OrderInfoPicGridView extends GridView{
	public OrderInfoPicGridView(Context context) {
		super(context);
	}

	public OrderInfoPicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderInfoPicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
