/*
 * Manages the saved off-station alarms held in BusOnlineApp.offStationAlarmList and the ringtone
 * used for them. onResume binds the shared list to the ListView and shows the name of the saved
 * ringtone choice. Tapping a row opens ModifyOffStationActivity for that alarm. A long press opens
 * BusLineEditDialog in delete mode, and its delete callback removes that row from the shared list
 * and saves it to a per-city file. The ringtone row opens AlarmRingSelectActivity, and the next
 * onResume reloads both the list and the ringtone label.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BusLineOffStationAlarm;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.widget.BusLineEditDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OffAlarmSettingActivity extends ExActivity implements
		View.OnClickListener, BusLineEditDialog.BusLineEditListener {
	private TextView leftBtn, titleTv;
	private RelativeLayout alarmRingRelativeLayout;
	private TextView alarmRingTextView;
	/**
	 * Index of the row last long-pressed. It stays -1 until a long press sets it, and
	 * deleteOffStationAlarm removes the entry at this index, so the delete path relies on a long
	 * press having set it first.
	 */
	private int longClickPostion = -1;
	private ListView mOffAlarmListView;
	/**
	 * Same list object as BusOnlineApp.offStationAlarmList, not a copy, so removals from the
	 * shared list show up here.
	 */
	private ArrayList<BusLineOffStationAlarm> mArrayListOffAlarm;
	private OffAlarmSettingAdapter mAdapterOffAlarm;

	/**
	 * Entry 0 is the fixed follow-system label, then one title per notification ringtone in cursor
	 * order; the saved alarm_ring_select preference is an index into this list.
	 */
	private ArrayList<String> alarmRingList;
	public Cursor cursor;
	public RingtoneManager rm;
	private BusLineEditDialog editBusLineUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_off_alarm_setting);
		PrefUtils.init(this);
		titleTv = (TextView) findViewById(R.id.actionbar_title);
		titleTv.setText("下车提醒管理");
		leftBtn = (TextView) findViewById(R.id.actionbar_left);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);

		alarmRingRelativeLayout = (RelativeLayout) findViewById(R.id.rl_alarm_ring_select);
		alarmRingRelativeLayout.setOnClickListener(this);
		alarmRingTextView = (TextView) findViewById(R.id.tv_alarm_ring_select);
		mOffAlarmListView = (ListView) findViewById(R.id.lv_off_alarm_list);
	}

	@Override
	protected void onResume() {

		// The adapter and item listener are set only when the shared list has entries; with a null
		// or empty list the ListView keeps whatever adapter it had before.
		if (BusOnlineApp.offStationAlarmList != null
				&& BusOnlineApp.offStationAlarmList.size() > 0) {
			mArrayListOffAlarm = BusOnlineApp.offStationAlarmList;
			mAdapterOffAlarm = new OffAlarmSettingAdapter(
					OffAlarmSettingActivity.this, mArrayListOffAlarm);
			mOffAlarmListView.setAdapter(mAdapterOffAlarm);
			mOffAlarmListView.setOnItemClickListener(onOffAlarmClickListener);
		}

		// Rebuilt on every resume so a choice made in AlarmRingSelectActivity shows when the user
		// returns. A stored index past the end throws, and the empty catch leaves the label
		// unchanged: for example, 3 when only two ringtones were found, giving a list size of 3.
		getAlarmRing();
		try {
			String ringtoneName = alarmRingList.get(PrefUtils.getInt(
					"alarm_ring_select", 0));
			alarmRingTextView.setText(ringtoneName);
		} catch (Exception e) {

		}

		super.onResume();
	}

	private void getAlarmRing() {
		alarmRingList = new ArrayList<String>();
		alarmRingList.add("跟随系统");
		rm = new RingtoneManager(this);
		rm.setType(RingtoneManager.TYPE_NOTIFICATION);
		try {
			cursor = rm.getCursor();

			if (cursor.moveToFirst()) {
				do {
					// Column 1 of RingtoneManager's cursor is the ringtone title.
					alarmRingList.add(cursor.getString(1));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// On failure the list still holds the follow-system entry, so index 0 still resolves
			// to a label.
			Toast.makeText(this, "获取系统通知音失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void editBusLineDialog() {
		// runOnUiThread runs the block at once when already on the UI thread, as in the long-click
		// listener, so editBusLineUtil is set before showDeleteMode is called right after. An
		// existing dialog is reused rather than rebuilt.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (editBusLineUtil == null)
					editBusLineUtil = new BusLineEditDialog(
							OffAlarmSettingActivity.this, R.style.add_dialog,
							OffAlarmSettingActivity.this);
				editBusLineUtil.show();
			}
		});
	}

	/**
	 * Every dialog callback dismisses the dialog and clears the field, so the next long press
	 * creates a fresh one.
	 */
	@Override
	public void moveToFirst() {
		if (editBusLineUtil != null) {
			editBusLineUtil.dismiss();
			editBusLineUtil = null;
		}
	}

	@Override
	public void modifyAboardStation() {
		if (editBusLineUtil != null) {
			editBusLineUtil.dismiss();
			editBusLineUtil = null;
		}
	}

	@Override
	public void delete() {
		if (editBusLineUtil != null) {
			editBusLineUtil.dismiss();
			editBusLineUtil = null;
		}

		// Removes the long-pressed entry and saves, then hands the adapter the shared list again
		// so the row disappears.
		deleteOffStationAlarm();
		mAdapterOffAlarm.setAlarms(BusOnlineApp.offStationAlarmList);
		mAdapterOffAlarm.notifyDataSetChanged();

		MobclickAgent.onEvent(this, "ev_off_station_delete");
	}

	@Override
	public void cancel() {
		if (editBusLineUtil != null) {
			editBusLineUtil.dismiss();
			editBusLineUtil = null;
		}
	}

	class OffAlarmSettingAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		ArrayList<BusLineOffStationAlarm> alarms;
		Context context;

		@Override
		public Object getItem(int arg0) {
			return getAlarm(arg0);
		}

		OffAlarmSettingAdapter(Context context,
				ArrayList<BusLineOffStationAlarm> alarms) {
			this.context = context;
			this.alarms = alarms;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setAlarms(ArrayList<BusLineOffStationAlarm> alarms) {
			this.alarms = null;
			this.alarms = alarms;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return alarms.size();
		}

		/**
		 * Returns null for positions past the end instead of throwing.
		 */
		public BusLineOffStationAlarm getAlarm(int pos) {
			return pos < alarms.size() ? alarms.get(pos) : null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// A recycled row carries its ViewHolder in its tag, so only new rows are inflated and
			// have their views looked up.
			ViewHolder viewHolder = new ViewHolder();

			if (view != null) {
				viewHolder = (ViewHolder) view.getTag();
			} else {
				view = inflater.inflate(
						R.layout.activity_off_alarm_setting_item, null);
				viewHolder.itemLayout = (LinearLayout) view
						.findViewById(R.id.ll_off_alarm);
				viewHolder.busLineNameView = (TextView) view
						.findViewById(R.id.tv_off_alarm_busline_name);
				viewHolder.directionView = (TextView) view
						.findViewById(R.id.tv_off_alarm_busline_To);
				viewHolder.stationView = (TextView) view
						.findViewById(R.id.tv_off_alarm_station);
				view.setTag(viewHolder);
			}

			if (alarms != null && alarms.size() > 0) {
				final BusLineOffStationAlarm alarm = alarms.get(position);

				viewHolder.busLineNameView.setText(alarm.busLineNameOffAlarm);
				viewHolder.directionView.setText(alarm.directionOffAlarm);
				viewHolder.stationView.setText(alarm.offStationOffAlarm);
			}

			viewHolder.itemLayout
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// Records the row for deleteOffStationAlarm before opening the dialog
							// in delete mode; returning true consumes the press so no normal click
							// follows.
							longClickPostion = position;
							editBusLineDialog();
							editBusLineUtil.showDeleteMode();
							return true;
						}
					});
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					BusLineOffStationAlarm alarm = mAdapterOffAlarm
							.getAlarm(position);

					// Passes the coordinates saved with the alarm, whereas onItemClick passes the
					// device's current location.
					toModifyOffStation(alarm.lineIdOffAlarm,
							alarm.aboardStationIdOffAlarm, alarm.latOffAlarm,
							alarm.lngOffAlarm);
				}
			});

			return view;
		}

		private class ViewHolder {
			LinearLayout itemLayout;
			TextView busLineNameView;
			TextView directionView;
			TextView stationView;
		}
	}

	private void deleteOffStationAlarm() {
		// remove(int) deletes by index. The file name is the selected city code followed by
		// off_station_alarm.dat, so each city keeps its own saved list.
		BusOnlineApp.offStationAlarmList.remove(longClickPostion);
		saveDataObject(CityManager.getInstance().getUserSelectedCityCode()
				+ "off_station_alarm.dat", BusOnlineApp.offStationAlarmList);
	}

	// 修改下车站牌
	private AdapterView.OnItemClickListener onOffAlarmClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			BusLineOffStationAlarm alarm = mAdapterOffAlarm.getAlarm(arg2);

			toModifyOffStation(alarm.lineIdOffAlarm,
					alarm.aboardStationIdOffAlarm,
					BusOnlineApp.getCurrentLocation().getLatitude(),
					BusOnlineApp.getCurrentLocation().getLongitude());
		}
	};

	@Override
	protected void onStop() {

		super.onStop();
	}

	private void toModifyOffStation(String lineId, String stationId,
			double lat, double lng) {
		Intent intent = new Intent(OffAlarmSettingActivity.this,
				ModifyOffStationActivity.class);
		intent.putExtra("isModify", true);
		intent.putExtra("lineId", lineId);
		intent.putExtra("stationId", stationId);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		startActivity(intent);

		MobclickAgent.onEvent(this, "ev_off_station_modify");
	}

	@Override
	public void onClick(View v) {
		try {
			// Any exception from starting an activity is printed and ignored, leaving this screen
			// open.
			switch (v.getId()) {
			case R.id.actionbar_left:
				finish();
				break;
			case R.id.rl_alarm_ring_select:
				startActivity(new Intent(this, AlarmRingSelectActivity.class));
				MobclickAgent.onEvent(this, "ev_off_voice_modify");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
