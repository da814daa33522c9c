/*
 * Shows point-of-interest search results as a list, one row per PoiItem showing its title. The
 * adapter reads the list given to its constructor in place, so the owner updates that list and
 * calls notifyDataSetChanged to show new results.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.quavivio.app.bus.R;

import java.util.List;

public class PoiSearchAdapter extends BaseAdapter {

	private Context context;
	private List<PoiItem> poiList;

	public PoiSearchAdapter(Context context, List<PoiItem> poiList) {
		this.context = context;
		this.poiList = poiList;
	}

	@Override
	public int getCount() {
		return poiList.size();
	}

	@Override
	public Object getItem(int position) {
		return getPoiItem(position);
	}

	/**
	 * Indexes the list directly, so a stale position throws instead of giving null.
	 */
	public PoiItem getPoiItem(int position) {
		return poiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across new search results.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The title view is looked up once per inflated row and cached in the view tag for later
		// binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.apt_transist_search_poi, parent, false);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.transist_lis_list_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title is set on every bind because recycled rows still show an earlier result.
		holder.titleText.setText(getPoiItem(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		TextView titleText;
	}

}
