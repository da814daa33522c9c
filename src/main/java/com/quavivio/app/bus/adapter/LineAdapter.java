/*
 * Lists bus lines, one row per line, each showing an icon picked by line type, the line name and
 * its end station. A separator is drawn above any row whose line name differs from the row before
 * it. setLines replaces the content and redraws. clear empties the list and drops it, so getCount
 * returns zero until setLines creates a new one.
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
import com.quavivio.app.bus.bean.LineAndStations.Line;

import java.util.ArrayList;

public class LineAdapter extends BaseAdapter {
	private ArrayList<Line> lines;
	private Context context;

	public LineAdapter(Context context) {
		this.context = context;
		this.lines = new ArrayList<Line>();
	}

	/**
	 * Recreates the list if clear left it null. A null result leaves the adapter empty.
	 */
	public void setLines(ArrayList<Line> result) {
		if (lines == null)
			lines = new ArrayList<Line>();

		lines.clear();
		if (result != null)
			lines.addAll(result);
		notifyDataSetChanged();
	}

	public void clear() {
		if (lines != null) {
			lines.clear();
			lines = null;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return lines != null ? lines.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return (lines != null && position >= 0 && position <= lines.size() - 1) ? lines
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ibus, null);
			holder.separator = convertView.findViewById(R.id.item_ibus_separator);
			holder.searchImage = (ImageView) convertView
					.findViewById(R.id.item_search_image);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_search_name);
			holder.startHintView = (TextView) convertView
					.findViewById(R.id.item_search_hint_start);
			holder.endHintView = (TextView) convertView
					.findViewById(R.id.item_search_hint_end);
			holder.hintImage = (ImageView) convertView
					.findViewById(R.id.item_iv_search_hint);
			holder.hintLayout = convertView
					.findViewById(R.id.item_search_hintlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The separator is reset first because rows are recycled. Row zero keeps it hidden, since
		// it has no previous row.
		holder.separator.setVisibility(View.GONE);
		if (position <= lines.size() - 1) {
			Line station = lines.get(position);
			// a separator only appears where the line name changes
			if(position > 0) {
				// Example: names "1", "1", "2" give no separator on rows 0 and 1 and one on row 2.
				// Any row after the first with a null name always gets a separator.
				if(station.getLine_name() != null && station.getLine_name().equals(lines.get(position - 1).getLine_name())) {
					holder.separator.setVisibility(View.GONE);
				} else {
					holder.separator.setVisibility(View.VISIBLE);
				}
			}
			
			// Types 10 and 11 each have their own icon; every other type uses the default search
			// icon.
			if(station.getLine_type() == 10) {
				holder.searchImage.setImageResource(R.drawable.search_line_ibus_qy);
			} else if(station.getLine_type() == 11) {
				holder.searchImage.setImageResource(R.drawable.search_line_ibus_pz);
			} else {
				holder.searchImage.setImageResource(R.drawable.search_line_ibus);
			}
			holder.nameView.setText(station.getLine_name());
			// Only the start hint is shown, and it carries the end station name. The end hint and
			// the hint image stay hidden.
			holder.startHintView.setVisibility(View.VISIBLE);
			holder.endHintView.setVisibility(View.GONE);
			holder.hintImage.setVisibility(View.GONE);
			holder.startHintView.setText(station.getEnd_station());
		}
		return convertView;
	}

	static class ViewHolder {
		View separator;
		ImageView searchImage;
		TextView nameView;
		TextView startHintView;
		TextView endHintView;
		ImageView hintImage;
		View hintLayout;
	}
}
