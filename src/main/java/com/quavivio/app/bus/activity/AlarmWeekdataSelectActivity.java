/*
 * Lets the user toggle which weekdays an alarm repeats on and returns the choice to the caller as
 * an activity result. onCreate reads the selection map and the row labels from the launching
 * intent. A saved instance state can replace that map. The map then goes to WeekdayAdapter, which
 * copies it and holds the live selection from then on. Each row tap flips the "1"/"0" flag stored
 * under that row's day code, and the back key and the action bar's left button both put the
 * adapter's map into a RESULT_OK intent before finishing.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.R;

import java.util.HashMap;

/**
 * 闹钟选择重复Activity.
 * 
 */
public class AlarmWeekdataSelectActivity extends ExActivity implements View.OnClickListener {

	private ListView listView;

	/**
	 * Only the starting selection; after onCreate the adapter's copy is the one that changes and
	 * gets returned.
	 */
	private HashMap<String, String> selectedWeekdays;
	/**
	 * Row labels; without them getCount returns 0 and the list is empty.
	 */
	private String[] weekdayNames;

	private WeekdayAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_weekdata);

		findViewById(R.id.actionbar_left).setOnClickListener(this);
		if (getIntent() != null) {
			if (getIntent().hasExtra("extra_week_selected_map")) {
				selectedWeekdays = (HashMap<String, String>) getIntent().getSerializableExtra(
						"extra_week_selected_map");
			}
			if (getIntent().hasExtra("extra_week_day")) {
				weekdayNames = getIntent().getStringArrayExtra("extra_week_day");
			}
		}

		// Read after the intent so that toggles made before a recreation win over the caller's
		// original map.
		if (savedInstanceState != null && savedInstanceState.containsKey("extra_week_selected_map")) {
			selectedWeekdays = (HashMap<String, String>) savedInstanceState.getSerializable(
					"extra_week_selected_map");
		}

		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.bus_route_setting_repeat_title);
		listView = (ListView) findViewById(R.id.list);
		adapter = new WeekdayAdapter(this, selectedWeekdays);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (adapter != null) {
			outState.putSerializable("extra_week_selected_map", adapter.getSelectedWeekdays());
		}
	}

	@Override
	public void onBackPressed() {
		saveSelection();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			saveSelection();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Both exit paths call this, so leaving either way returns the current selection instead of a
	 * cancelled result.
	 */
	private void saveSelection() {
		Intent it = new Intent();
		it.putExtra("extra_week_selected_map", adapter.getSelectedWeekdays());
		setResult(RESULT_OK, it);
	}

	class ViewHolder {
		TextView nameView;
	}

	class WeekdayAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private HashMap<String, String> selectedWeekdays = new HashMap<String, String>();

		public WeekdayAdapter(Context context, HashMap<String, String> weekdays) {
			inflater = LayoutInflater.from(context);
			// work on a copy of the caller's selection
			selectedWeekdays.clear();
			if (weekdays != null) {
				selectedWeekdays.putAll(weekdays);
			}
		}

		/**
		 * Returns the adapter's own map itself, not a copy.
		 */
		public HashMap<String, String> getSelectedWeekdays() {
			return selectedWeekdays;
		}

		@Override
		public int getCount() {
			return weekdayNames != null ? weekdayNames.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// Any position outside 0..length-1 yields null, e.g. position 7 with seven labels;
			// getView then shows empty text.
			if (weekdayNames == null || position < 0 || position > weekdayNames.length - 1) {
				return null;
			}
			return weekdayNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_alarm_weekdata, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_alarm_weekdata_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Object item = getItem(position);
			if (item != null) {
				holder.nameView.setText((String) item);
			} else {
				holder.nameView.setText("");
			}

			// A new listener is attached on every bind so it captures this row's position; a
			// recycled view would otherwise toggle the day of the row it was first built for.
			holder.nameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A day counts as selected only when its value is exactly "1"; a missing key
					// reads as unselected, so the first tap on it stores "1".
					if ("1".equals(selectedWeekdays.get(AboardAlarmTagSetActivity.WEEK_DAY_CODES[position]))) {
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						selectedWeekdays.put(AboardAlarmTagSetActivity.WEEK_DAY_CODES[position], "0");
					} else {
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.city_list_checked, 0);
						selectedWeekdays.put(AboardAlarmTagSetActivity.WEEK_DAY_CODES[position], "1");
					}
				}
			});

			// Redrawn on each bind because a recycled view may still carry the checkmark from the
			// row it showed before.
			if ("1".equals(selectedWeekdays.get(AboardAlarmTagSetActivity.WEEK_DAY_CODES[position]))) {
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.city_list_checked, 0);
			} else {
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			return convertView;
		}

	}

}
