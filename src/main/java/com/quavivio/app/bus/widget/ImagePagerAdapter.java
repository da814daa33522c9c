package com.quavivio.app.bus.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that loop: with more than one view the pager holds LOOPS rounds of the views, and
 * getStartPosition is the first page of the middle round, so the user can swipe either way. Each
 * view can sit on one page at a time, so a loop needs at least three views (callers double a
 * list of two).
 */
public class ImagePagerAdapter extends PagerAdapter {

	private static final int LOOPS = 100;

	private final List<View> views;
	/** For each view, the page it was last placed on. */
	private final int[] placedAt;

	public ImagePagerAdapter(List<View> views) {
		this.views = views;
		placedAt = new int[views.size()];
	}

	@Override
	public int getCount() {
		return views.size() > 1 ? views.size() * LOOPS : views.size();
	}

	/** The page to open at: the first view, in the middle round when looping. */
	public int getStartPosition() {
		return views.size() > 1 ? views.size() * (LOOPS / 2) : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int index = position % views.size();
		View view = views.get(index);
		placedAt[index] = position;
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A view that a newer page has taken over stays.
		if (placedAt[position % views.size()] == position) {
			container.removeView((View) object);
		}
	}
}
