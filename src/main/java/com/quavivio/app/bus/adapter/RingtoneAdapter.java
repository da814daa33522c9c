/*
 * Lists notification ringtones for selection, with one fixed first entry followed by the title of
 * each sound from the system ringtone cursor. A row draws a check mark when its position maps to
 * true in checkedPositions. The constructor marks the given position checked and then loads the
 * names. No method here edits the map after that, so any change of selection means editing
 * checkedPositions and refreshing the list.
 */
package com.quavivio.app.bus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "NewApi", "UseSparseArrays" })
public class RingtoneAdapter extends BaseAdapter {

	// Maps row positions to checked state; a missing entry or false both mean unchecked.
	public Map<Integer, Boolean> checkedPositions = new HashMap<Integer, Boolean>();
	public int selectedPosition;
	Context context;
	public RingtoneManager ringtoneManager;
	public Cursor cursor;
	public List<String> ringNames;
	public ViewHolder holder;
	public boolean firstTime = true;
	public ListView listView;

	public RingtoneAdapter(Context context, int selectedPostion) {
		this.context = context;
		this.selectedPosition = selectedPostion;
		// firstTime is true in every new instance, so this branch runs on each construction and
		// checks the starting position.
		if (firstTime) {
			firstTime = false;
			checkedPositions.put(selectedPostion, true);
		}
		loadRingtones();
	}

	public void loadRingtones() {
		// The fixed entry takes index 0, so the cursor's first ringtone lands at row 1 and
		// ringtone i at row i + 1.
		ringNames = new ArrayList<String>();
		ringNames.add("跟随系统");
		ringtoneManager = new RingtoneManager(context);
		ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		cursor = ringtoneManager.getCursor();
		if (cursor.moveToFirst()) {
			do {
				// Column 1 of the RingtoneManager cursor holds the ringtone title.
				ringNames.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
	}

	@Override
	public int getCount() {
		return ringNames.size();
	}

	@Override
	public Object getItem(int position) {
		return ringNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	public static class ViewHolder {
		TextView titleText;
		ImageView checkBox;

		public ViewHolder(View view) {
			this.titleText = (TextView) view
					.findViewById(R.id.select_imagebtn_ring_tv);
			this.checkBox = (ImageView) view.findViewById(R.id.select_imagebtn_btn);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_alarm_ring_select, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry counts as unchecked, and background 0 clears any check mark left on a
		// recycled row.
		holder.checkBox
				.setBackgroundResource((checkedPositions.get(position) != null && checkedPositions
						.get(position)) ? R.drawable.city_list_checked : 0);
		if (position < ringNames.size()) {
			holder.titleText.setText(ringNames.get(position));
		} else {
			holder.titleText.setText("无");
		}

		return convertView;
	}
}
