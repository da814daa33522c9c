// Stand-in for zhy's StickyNavLayout (unpublished blog-sample view): children are, in order, a top view that scrolls away, the views that then stick (e.g. an indicator) and the content (last); a title bar fades in as the top goes, and a pull down at the top asks for a refresh.
package com.zhy.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class StickyNavLayout extends ScrollManagerLayout {

	public interface OnRefreshListener {
		void onRefresh();

		void onRefreshCompleted();
	}

	public interface OnChangeListener {
		/** The title bar has become opaque. */
		void onShow();

		/** The title bar has become transparent. */
		void onHide();
	}

	private View titleBar;
	private TextView titleText;
	private View innerScrollView;
	private OnRefreshListener refreshListener;
	private OnChangeListener changeListener;
	private Boolean titleShown;
	private final int pullDistance;

	/** After each layout: the title bar drawn over this layout's top is where the indicator stops. */
	private final Runnable checkTitleBar = new Runnable() {
		@Override
		public void run() {
			int overlap = 0;
			if (titleBar != null && titleBar.getHeight() > 0) {
				int[] bar = new int[2];
				int[] self = new int[2];
				titleBar.getLocationInWindow(bar);
				getLocationInWindow(self);
				overlap = Math.max(0, bar[1] + titleBar.getHeight() - self[1]);
			}
			if (overlap != pinned) {
				pinned = overlap;
				requestLayout();
			}
		}
	};

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = (int) (80 * getResources().getDisplayMetrics().density);
	}

	/** The bar (drawn over the top of this layout) whose background fades in, and its title, shown only when opaque. */
	public void setTitleView(View titleBar, TextView titleText) {
		this.titleBar = titleBar;
		this.titleText = titleText;
		titleShown = null;
		updateTitle();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		changeListener = listener;
	}

	/** The scrolling view inside the content that must reach its top before the top view comes back. */
	public void setInnerScrollView(View view) {
		innerScrollView = view;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateTitle();
		post(checkTitleBar);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateTitle();
	}

	@Override
	int minScrollY() {
		return refreshListener == null ? 0 : -pullDistance;
	}

	@Override
	View scrollTarget() {
		return innerScrollView != null ? innerScrollView : super.scrollTarget();
	}

	@Override
	void onRelease() {
		if (getScrollY() < 0) {
			boolean refresh = getScrollY() <= -pullDistance / 2;
			scrollTo(0, 0);
			if (refresh) {
				refreshListener.onRefresh();
			}
		}
	}

	private void updateTitle() {
		if (titleBar == null) {
			return;
		}
		float fraction = maxScrollY > 0 ? Math.max(0f, Math.min(1f, getScrollY() / (float) maxScrollY)) : 0f;
		Drawable background = titleBar.getBackground();
		if (background != null) {
			background.mutate().setAlpha((int) (255 * fraction));
		}
		boolean show = fraction >= 0.5f;
		if (titleShown == null || titleShown != show) {
			titleShown = show;
			if (titleText != null) {
				titleText.setVisibility(show ? VISIBLE : GONE);
			}
			if (changeListener != null) {
				if (show) {
					changeListener.onShow();
				} else {
					changeListener.onHide();
				}
			}
		}
	}
}
