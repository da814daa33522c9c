/*
 * Shows each saved location as one row holding only its name. The list passed to the constructor
 * is kept and read in place rather than copied, so the owner must change that list and call
 * notifyDataSetChanged to refresh the rows.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.LocationInfo;

import java.util.List;

public class PoiHistoryAdapter extends BaseAdapter {

	private Context context;
	private List<LocationInfo> locationList;

	public PoiHistoryAdapter(Context context, List<LocationInfo> locationList) {
		this.context = context;
		this.locationList = locationList;
	}

	@Override
	public int getCount() {
		return locationList.size();
	}

	@Override
	public Object getItem(int position) {
		return getLocation(position);
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list instead of returning null.
	 */
	public LocationInfo getLocation(int position) {
		return locationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a brand-new row inflates the layout and looks up its title view; a recycled row
		// gets its holder back from the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.apt_transist_search_poi_history, parent, false);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.transist_lis_list_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind rewrites the title, so a recycled row never keeps the previous location's
		// name.
		holder.titleText.setText(getLocation(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView titleText;
	}

}
