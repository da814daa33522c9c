package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of a timetable group's times. It sits inside a list row, so it lays out all its rows
 * at full height instead of scrolling.
 */
public class HistoryTimeTableItemGridView extends GridView {

	public HistoryTimeTableItemGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
