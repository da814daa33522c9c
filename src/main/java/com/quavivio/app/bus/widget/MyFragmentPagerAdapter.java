/*
 * Pager adapter over a caller-supplied list of fragments; the list is kept by reference, so
 * changes to it show up through getCount and getItem.
 */
package com.quavivio.app.bus.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 
 * 类说明：加载页面适配
 *
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter uses this id to find an existing fragment, and here it comes from
		// the fragment's hashCode.
		return fragments.get(position).hashCode();
	}

	/**
	 * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged.
	 */
	@Override
	public int getItemPosition(Object object) {
		// 需要根据新的数据集刷新的页面
		return POSITION_NONE;
	}
}
