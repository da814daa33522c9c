package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Pull-to-refresh around a StickyListHeadersListView. A pull starts at the top when the list
 * cannot scroll up, and at the end when it cannot scroll down.
 */
public class PullToRefreshStickyHeaderList extends PullToRefreshBase<StickyListHeadersListView> {

	public PullToRefreshStickyHeaderList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
		return new StickyListHeadersListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollVertically(1);
	}
}
