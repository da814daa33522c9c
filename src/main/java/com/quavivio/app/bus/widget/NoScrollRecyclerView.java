/*
 * RecyclerView that ignores drag scrolling and flings while still passing taps to normal handling.
 * Move events are consumed without effect, and any other event first halts scrolling in progress.
 * Both nested fling hooks report the fling as already consumed.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollRecyclerView extends RecyclerView {
	public NoScrollRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		// Reporting the fling as taken by a nested parent keeps the view from starting its own
		// fling.
		return true;
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				return true;
			default:
				// Halts leftover or programmatic scrolling so that a down or up acts on a still
				// list.
				if (getScrollState() != SCROLL_STATE_IDLE) {
					stopScroll();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

}
