/*
 * Adapts the entries of a LineAndStations set into rows of a search result list, one row per
 * element of its getAll list. setResults replaces the held entries, addResult appends to them and
 * clearResults empties them, and each one calls notifyDataSetChanged so the list re-reads getCount
 * and getView. getView reuses rows through a holder kept on the row's tag. It picks the icon and
 * hint text by entry type: stations, lines, and any other object, which is shown through its
 * toString with a history icon.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.LineAndStations;

public class SearchResultAdapter extends BaseAdapter {
	private Context context;
	private LineAndStations results;

	public SearchResultAdapter(Context context) {
		this.context = context;
		results = new LineAndStations();
	}

	private boolean historyMode = false;
	/**
	 * Clears the held set before passing in the new one, so entries from earlier calls never
	 * survive, and a null argument leaves the list empty; the mode flag is stored alongside.
	 */
	public void setResults(LineAndStations results, boolean historyMode) {
		if (this.results == null) {
			this.results = new LineAndStations();
		}
		this.results.clear();
		if (results != null) {
			this.results.add(results);
		}
		this.historyMode = historyMode;
		notifyDataSetChanged();
	}

	/**
	 * Unlike setResults, this keeps the current entries and passes the argument to add on the held
	 * set; a null argument only triggers a refresh.
	 */
	public void addResult(LineAndStations results) {
		if (this.results == null) {
			this.results = new LineAndStations();
		}
		if (results != null) {
			this.results.add(results);
		}
		notifyDataSetChanged();
	}

	public void clearResults() {
		if (results != null) {
			results.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts the elements of getAll, which must match the list that getView indexes into.
		return results == null ? 0 : results.getAll().size();
	}

	@Override
	public Object getItem(int arg0) {
		return results == null ? null : results.getAll().get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchViewHolder holder = null;
		// A fresh row is inflated and its child views are looked up once, then cached on the row's
		// tag; recycled rows get the holder back from that tag.
		if (convertView == null) {
			holder = new SearchViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ibus,
					null);
			holder.separatorView = convertView
					.findViewById(R.id.item_ibus_separator);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.item_search_image);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_search_name);
			holder.startHintView = (TextView) convertView
					.findViewById(R.id.item_search_hint_start);
			holder.endHintView = (TextView) convertView
					.findViewById(R.id.item_search_hint_end);
			holder.hintIconView = (ImageView) convertView
					.findViewById(R.id.item_iv_search_hint);
			holder.hintLayout = convertView.findViewById(R.id.item_search_hintlayout);
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}
		// The separator is hidden on every row, whatever its type.
		holder.separatorView.setVisibility(View.GONE);
		Object obj = results.getAll().get(position);
		if (obj == null) {
			return convertView;
		}
		// Each branch sets the visibility of the start hint, end hint and hint icon itself,
		// because a recycled row may still carry the state of a different entry type.
		if (obj instanceof LineAndStations.Station) {
			LineAndStations.Station s = (LineAndStations.Station) obj;
			holder.iconView.setImageResource(R.drawable.search_station);
			holder.nameView.setText(s.getName());
			// The hint combines the station's getNum count with fixed text.
			holder.startHintView.setText("途经" + s.getNum() + "条线路");
			holder.startHintView.setVisibility(View.VISIBLE);
			holder.endHintView.setVisibility(View.GONE);
			holder.hintIconView.setVisibility(View.GONE);
		} else if (obj instanceof LineAndStations.Line) {
			LineAndStations.Line l = (LineAndStations.Line) obj;
			// Line types 10 and 11 each get their own icon; any other type falls through to an
			// icon chosen by whether getIsopen is 1.
			if (l.getLine_type() == 10) {
				holder.iconView.setImageResource(R.drawable.search_line_ibus_qy);
			} else if (l.getLine_type() == 11) {
				holder.iconView.setImageResource(R.drawable.search_line_ibus_pz);
			} else {
				if (l.getIsopen()==1) {
					holder.iconView.setImageResource(R.drawable.search_line_ibus);
				} else {
					holder.iconView.setImageResource(R.drawable.search_line);
				}
			}
			holder.nameView.setText(l.getLine_name());
			holder.startHintView.setVisibility(View.VISIBLE);
			holder.endHintView.setVisibility(View.GONE);
			holder.hintIconView.setVisibility(View.GONE);
			// For lines, the start hint shows the end station name.
			holder.startHintView.setText(l.getEnd_station());
		} else {
			holder.iconView.setImageResource(R.drawable.search_history);
			holder.nameView.setText(obj.toString());
			holder.startHintView.setVisibility(View.GONE);
			holder.endHintView.setVisibility(View.GONE);
			holder.hintIconView.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class SearchViewHolder {
		/** 最上面的横线。 */
		View separatorView;
		ImageView iconView;
		TextView nameView;
		TextView startHintView;
		TextView endHintView;
		ImageView hintIconView;
		View hintLayout;
	}
}
