package com.quavivio.app.bus.util;

import android.content.res.Resources;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.quavivio.app.bus.R;

/**
 * Pull-to-refresh list helpers. The "no more data" calls all do one thing: they take away
 * pull-up loading, so a list in BOTH mode keeps pull-down refresh only and a pull-up-only list is
 * disabled. The callers then add their own "no more" footer.
 */
public class ListViewUtil {

	private static void stopLoadingMore(PullToRefreshBase<?> view) {
		view.setMode(view.getMode().showHeaderLoadingLayout() ? Mode.PULL_FROM_START : Mode.DISABLED);
	}

	public static void setNoMoreData(PullToRefreshBase<?> view) {
		stopLoadingMore(view);
	}

	public static void showNoMoreFooter(PullToRefreshBase<?> view) {
		stopLoadingMore(view);
	}

	public static void onNoMoreData(PullToRefreshBase<?> view) {
		stopLoadingMore(view);
	}

	public static void setNoMoreState(PullToRefreshBase<?> view) {
		stopLoadingMore(view);
	}

	public static void resetListState(PullToRefreshBase<?> view) {
		stopLoadingMore(view);
	}

	public static void markNoMoreData(PullToRefreshBase<?> view) {
		stopLoadingMore(view);
	}

	public static void setLoadFinished(PullToRefreshBase<?> view) {
		stopLoadingMore(view);
	}

	public static void disablePullUp(PullToRefreshBase<?> view) {
		stopLoadingMore(view);
	}

	public static void disableFooter(PullToRefreshBase<?> view) {
		stopLoadingMore(view);
	}

	/** Sets the pull-down texts: pull to refresh, release, loading. */
	private static void setRefreshLabels(Resources res, PullToRefreshBase<?> view) {
		ILoadingLayout labels = view.getLoadingLayoutProxy(true, false);
		labels.setPullLabel(res.getString(R.string.pull_to_refresh));
		labels.setReleaseLabel(res.getString(R.string.release_to_load));
		labels.setRefreshingLabel(res.getString(R.string.loading));
	}

	public static void setupRefreshView(Resources res, PullToRefreshBase<?> view) {
		setRefreshLabels(res, view);
	}

	public static void applyRefreshStyle(Resources res, PullToRefreshBase<?> view) {
		setRefreshLabels(res, view);
	}

	public static void setupPullToRefresh(Resources res, PullToRefreshBase<?> view) {
		setRefreshLabels(res, view);
	}
}
