/*
 * Adds an inflated footer to a ListView and remembers it in a static map keyed by the list's
 * hashCode, so removeFooter can later find and remove that exact view.
 */
package com.quavivio.app.bus.util;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.quavivio.app.bus.BusOnlineApp;

/**
 * 向ListView中添加、移除footer的帮助类
 * 
 */
public class FooterViewHelper {

	/**
	 * One entry per list: a second addFooter on the same list overwrites it, leaving only the
	 * latest footer removable here.
	 */
	private static SparseArray<View> footerViews = new SparseArray<View>();

	/** 向ListView中添加footer */
	public static void addFooter(ListView listView, int layoutId) {
		if(listView != null){
			int listViewKey = listView.hashCode();
			View footer = LayoutInflater.from(BusOnlineApp.mApp).inflate(layoutId, null);
			listView.addFooterView(footer);
			footerViews.put(listViewKey, footer);			
		}
	}

	/** 向ListView中移除footer */
	public static void removeFooter(ListView listView) {
		if(listView != null){
			int listViewKey = listView.hashCode();
			View footer = footerViews.get(listViewKey);
			if(footer != null){
				listView.removeFooterView(footer);
				footerViews.delete(listViewKey);
			}
		}
	}
}
