// Stand-in for zhy's ScrollManagerLayout (unpublished blog-sample view): a vertical layout whose first child scrolls away above the others, which then stay; the last child fills the height left.
package com.zhy.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ScrollManagerLayout extends LinearLayout {

	/** How far the first child can scroll away: its height less what lies drawn over this layout's top. */
	public int maxScrollY;
	/** Height at the top of this layout covered by a view drawn over it (see StickyNavLayout). */
	int pinned;
	private final int touchSlop;
	private float lastX;
	private float lastY;

	public ScrollManagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		if (count < 2) {
			return;
		}
		int rest = getMeasuredHeight() - pinned;
		for (int i = 1; i < count - 1; i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				rest -= getChildAt(i).getMeasuredHeight();
			}
		}
		View last = getChildAt(count - 1);
		last.measure(MeasureSpec.makeMeasureSpec(last.getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(rest, 0), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View top = getChildAt(0);
		maxScrollY = top == null || top.getVisibility() == GONE ? 0 : Math.max(0, top.getHeight() - pinned);
		scrollTo(0, getScrollY());
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, Math.max(minScrollY(), Math.min(y, maxScrollY)));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - lastY;
			if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - lastX)
					&& (dy < 0 ? getScrollY() < maxScrollY : getScrollY() > minScrollY() && !canScrollUp(scrollTarget()))) {
				lastY = ev.getY();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollBy(0, Math.round(lastY - ev.getY()));
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onRelease();
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	/** Lowest scroll position; below 0 the layout is pulled down past its top. */
	int minScrollY() {
		return 0;
	}

	/** The view whose own scrolling goes first when the finger moves down. */
	View scrollTarget() {
		return getChildAt(getChildCount() - 1);
	}

	/** Called when the finger leaves after this layout took the drag. */
	void onRelease() {
	}

	/** Whether the view, or a shown descendant of it on screen, can still scroll towards its top. */
	static boolean canScrollUp(View view) {
		if (view == null || !view.isShown()) {
			return false;
		}
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			Rect rect = new Rect();
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child.getGlobalVisibleRect(rect) && canScrollUp(child)) {
					return true;
				}
			}
		}
		return false;
	}
}
