package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	private boolean scrollEnabled = true;
	private GestureDetector gesturedector;
	View.OnTouchListener touchListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// skipped in the IDE layout preview
		if (!this.isInEditMode()) {
			gesturedector = new GestureDetector(context,
					new HorizontalScrollListener());

			setFadingEdgeLength(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Intercepts only when enabled, when ScrollView itself would intercept, and when the
		// detector sees a mostly vertical scroll. Because of short-circuiting, the detector only
		// receives events that passed the first two checks.
		return scrollEnabled && super.onInterceptTouchEvent(event) && gesturedector.onTouchEvent(event);
	}

	public void setScrollable(boolean scallable) {
		// false stops this view from taking over touches. Children still receive them.
		scrollEnabled = scallable;
	}

	/**
	 * Returns true when a scroll is mostly vertical, so the ScrollView only
	 * intercepts vertical scrolls and leaves horizontal ones to its children.
	 */
	class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}

}
