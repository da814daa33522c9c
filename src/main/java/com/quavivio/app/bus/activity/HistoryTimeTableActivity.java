/*
 * Shows the timetable of one subline, named by the intent extras. The screen asks RequestService
 * for the timetable, passing the user's city code. callback accepts only the response to its own
 * request and turns the JSON into one group per period. Each group has a time-range header, with a
 * peak label where one applies, and the departure times as items, with the last run flagged. Once
 * the list is shown, a delayed task expands the period that holds the last run; a network error or
 * an empty table shows an error view instead.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.HistoryTTSExpListViewAdapter;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.TimeTableGroup;
import com.quavivio.app.bus.bean.TimetableHeader;
import com.quavivio.app.bus.bean.TimeTableItem;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.widget.SlideExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史班次时刻表
 * 
 */
public class HistoryTimeTableActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {
	private static final String TAG = HistoryTimeTableActivity.class.getSimpleName();

	private SlideExpandableListView timetableList;
	private TextView backButton;
	private TextView titleText;
	public RequestService busService;
	private TextView lineNameText;
	private TextView destinationText;
	private View headView;
	
	private List<TimeTableGroup> groups = new ArrayList<TimeTableGroup>();
	/**
	 * The id returned by fetchTimetable; callback only accepts a response whose messageid equals
	 * it.
	 */
	private int requestId;
	/**
	 * Index of the period that holds the last run, or -1 when no period is flagged; expandTask
	 * expands that group.
	 */
	private int latestIndex = -1;

	private String sublineId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_time_table);
		Intent intent = getIntent();
		busService = RequestService.getInstance(this);
		busService.registerCallback(this);

		initViews(intent);
		// The fetch starts after initViews, so the loading view and sublineId are already set.
		loadTimetable();
	}

	private void initViews(Intent intent) {
		findContentById();
		String name = null;
		String destination = null;
		if (null != intent) {
			name = intent.getStringExtra("name");
			destination = intent.getStringExtra("to");
			sublineId = intent.getStringExtra("sublineid");
		}

		headView = (LinearLayout) findViewById(R.id.timetable_head);
		headView.setVisibility(View.GONE);
		backButton = (TextView) findViewById(R.id.actionbar_left);
		titleText = (TextView) findViewById(R.id.actionbar_title);
		titleText.setText(R.string.history_time_table);
		lineNameText = (TextView) findViewById(R.id.line_name);
		lineNameText.setText(name);
		destinationText = (TextView) findViewById(R.id.bus_to);
		destinationText.setText(destination);

		timetableList = (SlideExpandableListView) findViewById(R.id.timetable_list);

		backButton.setOnClickListener(this);

		// The loading state stays until callback calls showContent or shows an error view.
		showContentLoading();
	}

	
	/**
	 * Called only after groups is filled; the expand waits 500 ms so the list has rows laid out,
	 * and onDestroy removes the task if the screen closes first.
	 */
	private void showTimetable(){
		headView.setVisibility(View.VISIBLE);
		HistoryTTSExpListViewAdapter adapter = new HistoryTTSExpListViewAdapter(this, groups);
		timetableList.setAdapter(adapter);
		timetableList.setDivider(getResources().getDrawable(R.drawable.history_timetable_divider));
		timetableList.enableExpandOnItemClick();
		handler.postDelayed(expandTask, 500);
	}
	
	private void parseTimetable(JSONObject dataJson){

		// Each array entry is one period: begin and end in seconds, a mark, an optional latest
		// time and the departure times.
		JSONArray jsonArray = dataJson.optJSONArray("timetable");
		TimeTableGroup group = null;
		try {
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					TimeTableItem item;
					JSONObject jo = (JSONObject) jsonArray.get(i);
					String begin = formatTime(jo.optInt("begin")); // 起始时间
					String end = formatTime(jo.optInt("end")); // 结束时间
					int mark = jo.optInt("mark"); // 类型 0-2 平峰时段 早高峰 晚高峰
					TimetableHeader header = null;
					// Mark 0 gets no label, 1 the morning-peak label and 2 the evening-peak label;
					// any other mark leaves header null.
					switch (mark) {
					case 0:
						header = new TimetableHeader(begin + "-" + end, null);
						break;
					case 1:
						header = new TimetableHeader(begin + "-" + end, getResources().getString(R.string.timetable_morning_peak));
						break;

					case 2:
						header = new TimetableHeader(begin + "-" + end, getResources().getString(R.string.timetable_evening_peak));
						break;

					}

					// latest stays -1 when the key is absent; a nonzero value flags this period,
					// and when several periods are flagged, the last one wins.
					int latest = -1;
					if (jo.has("latest")) {
						latest = jo.optInt("latest");
						if (latest != 0) {
							// 最后一班
							latestIndex = i;
						}
					}

					List<TimeTableItem> itemList = null;
					JSONArray depart_time = jo.optJSONArray("depart_time");
					if (depart_time != null) {
						itemList = new ArrayList<TimeTableItem>();
						for (int j = 0; j < depart_time.length(); j++) {
							int timeInt = depart_time.optInt(j);
							// The raw seconds are compared before formatting, so only the
							// departure equal to latest is marked as the last run.
							if (timeInt == latest) {
								item = new TimeTableItem(true, formatTime(timeInt));
							} else {
								item = new TimeTableItem(false, formatTime(timeInt));
							}
							itemList.add(item);
						}
					}
					group = new TimeTableGroup(header, itemList);
					groups.add(group);
				}

				showTimetable();
			} else {
				// An empty or missing timetable array shows the empty-table view instead of the
				// list.
				showContentError(R.drawable.history_timetable_null_table, getResources().getString(R.string.history_timetable_null));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Handler handler = new Handler();
	Runnable expandTask = new Runnable() {

		@Override
		public void run() {
			if (latestIndex >= 0) {
				Log.i(TAG, "expand group=" + latestIndex);
				// getChildAt takes a position among the visible rows, e.g. latestIndex 7 with
				// first visible position 3 gives child 4; null means the row is off screen.
				View child = timetableList.getChildAt(latestIndex - timetableList.getFirstVisiblePosition());
				if (child == null) {
					// Bring the period on screen first, then click its row once it is laid out.
					timetableList.setSelection(latestIndex);
					timetableList.post(new Runnable() {
						@Override
						public void run() {
							timetableList.performItemClick(timetableList.getChildAt(latestIndex - timetableList.getFirstVisiblePosition()), latestIndex, timetableList.getItemIdAtPosition(latestIndex));
						}
					});
					return;
				}
				// Clicking the row expands it, because showTimetable enabled expand on item click.
				timetableList.performItemClick(child, latestIndex, timetableList.getItemIdAtPosition(latestIndex));
			}
		}

	};

	/**
	 * Converts seconds after midnight to HH:mm, wrapping values of a day or more and rounding any
	 * leftover seconds up to the next minute; e.g. 90061 wraps to 3661, which is 01:01:01 and
	 * gives 01:02, while 86370 (23:59:30) rounds to 24:00 and wraps to 00:00.
	 */
	private String formatTime(int time) {
		if (time >= 24 * 3600) {
			time = time % (24 * 3600);
		}
		int hour = time / 3600;
		int minute = time % 3600 / 60;
		int second = time % 3600 % 60;
		if (second > 0) {
			minute++;
		}
		if (minute >= 60) {
			minute -= 60;
			hour += 1;
		}
		if (hour >= 24) {
			hour -= 24;
		}
		return String.format("%02d:%02d", hour, minute);
	}
	
	private void loadTimetable() {
		String cityCode = CityManager.getInstance().getUserSelectedCityCode();
		// The returned id is kept so that callback can ignore responses to other requests.
		requestId = busService.fetchTimetable(hashCode(), sublineId, cityCode, "BAIDU");
	}

	@Override
	public void callback(Response response) {
		try {
			if (response != null) {
				// -551 shows the network-error view; otherwise only a successful type-1092
				// response to this screen's own request is parsed, and any other response leaves
				// the loading view up.
				if (response.errcode == -551) {
					showNetError(getResources().getString(R.string.network_error));
				} else {
					if (requestId == response.messageid && response.requestType == 1092) {
						if (response.data != null) {
							if (response.success) {
								// Content is shown before parsing, so an empty result can still
								// replace it with the empty-table view.
								showContent();
								Log.i(TAG, "response=" + response.toString());

								JSONObject dataJson = (JSONObject) response.data;
								if (dataJson != null) {
									parseTimetable(dataJson);
								}

							}
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showNetError(String errorMsg)
	{
		showContentError(R.drawable.net_error, errorMsg);
	}
	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != busService) {
			busService.unregisterCallback(this);
		}
		// Removes a pending auto-expand so that it cannot run after the screen is destroyed.
		handler.removeCallbacks(expandTask);
	}

}
