/*
 * ListView that measures to its full content height and records whether it is between a measure
 * pass and the layout that follows. measuring becomes true in onMeasure and false at the start of
 * onLayout, and isMeasuring exposes it to other code.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {

	private boolean measuring = false;

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuring = true;
		// As in the grid views, the largest MeasureSpec size with AT_MOST makes the list report
		// the height of all its rows.
		super.onMeasure(widthMeasureSpec, 
				MeasureSpec.makeMeasureSpec(
						Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	} 
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		measuring = false;
		super.onLayout(changed, l, t, r, b);
	}

	public boolean isMeasuring() {
		return measuring;
	}

	public NoScrollListView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}
}
