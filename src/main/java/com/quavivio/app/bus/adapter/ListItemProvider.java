/*
 * Declares the row count and row-view pair of a list adapter.
 */
package com.quavivio.app.bus.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface ListItemProvider {
	public int getCount();

	public View getView(int position, View convertView, ViewGroup parent);
}
