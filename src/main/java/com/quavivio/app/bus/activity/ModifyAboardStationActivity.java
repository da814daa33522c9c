/*
 * Lets the user pick a boarding station on the current bus line, either to change the reference
 * station of an existing favorite or, in collect mode, to add the line to a favorite group.
 * onCreate reads the intent, registers for RequestService callbacks and requests the line by id.
 * callback then stores the reply in the shared BusOnlineApp.sCurrentBusLine and
 * sCurrentStationRef, and refreshLineInfo fills the header and the AboardStationAdapter list from
 * them. Row taps update selectedStationIndex, and the right button either saves the change through
 * FavoriteManager and FavoriteSyncManager or opens SelectCollectGroupActivity, whose result drives
 * addToCollect. In collect mode the reverse control requests the opposite-direction line, and the
 * same callback rebuilds the screen.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BusLine;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.CarTrackData;
import com.quavivio.app.bus.bean.FavLine;
import com.quavivio.app.bus.bean.FavoriteManager;
import com.quavivio.app.bus.bean.FavoriteSyncManager;
import com.quavivio.app.bus.bean.Favorite;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.fragment.CollectFragment;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.AutoResizeTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ModifyAboardStationActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {

	/**
	 * Request code passed to startActivityForResult in openCollectGroupPicker and matched in
	 * onActivityResult; any other request code is ignored there.
	 */
	public static final int REQUEST_SELECT_COLLECT_GROUP = 1000;

	/**
	 * Index into sCurrentBusLine.station of the row the user has chosen; -1 means none yet, which
	 * makes the right button show a prompt instead of saving.
	 */
	private int selectedStationIndex = -1;

	private TextView titleView;
	private TextView leftButton;
	private TextView rightButton;
	private ArrayList<BusLine> lines;
	private ListView stationListView;
	private AboardStationAdapter stationAdapter;
	private TextView lineNumView;
	private TextView fromView;
	private TextView toView;
	private TextView lineInfoView;
	private RequestService queryService;
	/**
	 * Message id of the outstanding line query; callback only processes a type-1017 reply whose
	 * messageid equals it, so replies to other requests are skipped.
	 */
	private int pendingQueryId;
	@SuppressWarnings("unused")
	private int extraQueryId;
	/**
	 * Set to the same id as pendingQueryId at each request; callback's finally block dismisses the
	 * progress dialog only for a reply carrying this id.
	 */
	private int latestQueryId;
	/**
	 * Positions of the favorite group and of the line inside it, passed in the intent; when
	 * editing, they index FavoriteManager.getFavorites(city) and that group's lines list.
	 */
	private int longClickGroupPosition = -1;
	private int longClickChildPosition = -1;
	/**
	 * Station index the screen opened on. It stays tappable even when its id is collected, and
	 * choosing it again outside collect mode closes the screen without saving.
	 */
	private int originalStationIndex = 0;
	/**
	 * Ids of stations on this line already stored as favorites for the selected city, reloaded in
	 * refreshLineInfo; such rows get a label and ignore taps unless they are the original station.
	 */
	private ArrayList<String> collectedStationIds = new ArrayList<String>();
	/**
	 * True when opened with the isCollect extra; it chooses between adding a new favorite and
	 * editing the one at the long-click positions.
	 */
	private boolean isCollectMode = false;
	private View reverseLayout;// 切换方向

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, which Android requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_aboard_station);
		if (this.getIntent() != null) {
			isCollectMode = this.getIntent().getBooleanExtra("isCollect", false);
			longClickGroupPosition = this.getIntent().getIntExtra("longClickGroupPosition", -1);
			longClickChildPosition = this.getIntent().getIntExtra("longClickChildPosition", -1);
		}
		findContentById();

		titleView = (TextView) findViewById(R.id.actionbar_title);
		titleView.setText("保存上车站");
		leftButton = (TextView) findViewById(R.id.actionbar_left);
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(View.VISIBLE);
		rightButton = (TextView) findViewById(R.id.actionbar_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);

		reverseLayout = findViewById(R.id.modify_aboard_station_reverse_layout);// 切换方向
		queryService = RequestService.getInstance(this);
		queryService.registerCallback(this);

		// 是从收藏里面打开的话才显示换向，否则不显示
		if (isCollectMode) {
			reverseLayout.setVisibility(View.VISIBLE);
			reverseLayout.setOnClickListener(this);
		} else {
			reverseLayout.setVisibility(View.GONE);
		}

		// Content, title and save button stay hidden until the first successful reply makes
		// callback reveal them; callback also treats a GONE contentView as the sign of a first
		// load, choosing a full-screen error over a toast.
		contentView.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		// Runs last because it starts the network query, and the callback needs the views and
		// service set up above.
		readIntentExtras();
	}

	/**
	 * Rebuilds the header and station list from BusOnlineApp.sCurrentBusLine after every
	 * successful reply, including after a direction change; without a line or line name it shows a
	 * toast and closes the screen.
	 */
	private void refreshLineInfo() {

		if (BusOnlineApp.sCurrentBusLine == null
				|| AppUtils.isEmptyString(BusOnlineApp.sCurrentBusLine.line_name)) {
			Toast.makeText(this, "未获取到当前线路", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Loaded before the adapter is set, because both getView and the click listener consult
		// this list.
		collectedStationIds = FavoriteManager.getInstance().getStationIds(
				CityManager.getInstance().getUserSelectedCityCode(),
				BusOnlineApp.sCurrentBusLine.line_id);

		lineNumView = (TextView) findViewById(R.id.head_lineinfo_linenum);
		fromView = (TextView) findViewById(R.id.head_lineinfo_from);
		toView = (TextView) findViewById(R.id.head_lineinfo_to);
		lineInfoView = (TextView) findViewById(R.id.head_lineinfo_info);

		// Runs before the adapter receives originalStationIndex, so the first highlight and scroll
		// position use the matched index.
		findCurrentStationIndex();

		lineNumView.setVisibility(View.VISIBLE);
		lineNumView.setText(BusOnlineApp.sCurrentBusLine.line_name);
		fromView.setText(BusOnlineApp.sCurrentBusLine.from);
		toView.setText("开往 " + BusOnlineApp.sCurrentBusLine.to);
		// The price appears only when it is non-null, not "0" after trimming, non-empty and not
		// "null" in any letter case; for example " 0 " falls back to the service-time-only string.
		if (null != BusOnlineApp.sCurrentBusLine.price
				&& !("0".equals(BusOnlineApp.sCurrentBusLine.price.trim()))
				&& !TextUtils.isEmpty(BusOnlineApp.sCurrentBusLine.price)
				&& !("NULL".equals(BusOnlineApp.sCurrentBusLine.price.toUpperCase()))) {
			lineInfoView.setText(String.format(getString(R.string.eboard_head_lineinfo),
					AppUtils.insertSpaces(BusOnlineApp.sCurrentBusLine.serviceTime, "-"),
					AppUtils.insertSpaces(BusOnlineApp.sCurrentBusLine.price, "-")));

		} else {
			lineInfoView.setText(String.format(getString(R.string.server_time),
					AppUtils.insertSpaces(BusOnlineApp.sCurrentBusLine.serviceTime, "-")));
		}
		stationListView = (ListView) findViewById(R.id.lv_modify_aboard_station);

		stationAdapter = new AboardStationAdapter(this);
		stationListView.setAdapter(stationAdapter);
		stationListView.setOnItemClickListener(itemClickListener);

		// Preselects and scrolls to the station found above; if nothing matched,
		// originalStationIndex keeps its earlier value, 0 on the first load.
		stationAdapter.setSelectedPosition(originalStationIndex);
		stationAdapter.notifyDataSetChanged();
		stationListView.setSelection(originalStationIndex);
	}

	/**
	 * Finds the reference station's index on the current line by id: in collect mode the id comes
	 * from sCurrentStationRef, otherwise from the favorite line at the long-click positions.
	 * Neither index is reset first, so with no match both keep their previous values; any
	 * exception during the lookup, such as from a null reference, sets both to 0.
	 */
	private void findCurrentStationIndex() {
		try {
			for (int i = 0; i < BusOnlineApp.sCurrentBusLine.station.size(); i++) {
				if (isCollectMode) {// 如果是收藏里面的站点信息的话
					if (BusOnlineApp.sCurrentStationRef.id
							.equals(BusOnlineApp.sCurrentBusLine.station.get(i).id)) {
						selectedStationIndex = i;// 当前选中的item
						originalStationIndex = i;
						break;
					}
				} else {
					// Outside collect mode the reference id comes from the favorite line the user
					// long-clicked, located first by group position and then by child position.
					List<FavLine> favoriteLines = ((Favorite) FavoriteManager.getInstance()
							.getFavorites(
									CityManager.getInstance().getUserSelectedCityCode())
							.get(longClickGroupPosition)).lines;
					if (favoriteLines.get(longClickChildPosition).referStationId
							.equals(BusOnlineApp.sCurrentBusLine.station.get(i).id)) {
						selectedStationIndex = i;// 当前选中的item
						originalStationIndex = i;
						break;
					}
				}
			}
		} catch (Exception e) {
			selectedStationIndex = 0;
			originalStationIndex = 0;
		}

	}

	/**
	 * Handles the back, save and reverse controls; any exception is printed and the screen stays
	 * open.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.actionbar_left:
				finish();
				break;
			case R.id.actionbar_right:
				// No selection gives a prompt; editing with an unchanged station just closes;
				// collect mode defers to the group picker; otherwise the favorite is rewritten and
				// the screen closes whether or not the save succeeded.
				if (selectedStationIndex == -1) {
					Toast.makeText(this, "请选择上车站", Toast.LENGTH_SHORT).show();
				} else if (!isCollectMode && selectedStationIndex == originalStationIndex) {
					finish();
				} else if (isCollectMode) {
					openCollectGroupPicker();
				} else {
					try {
						saveAboardStation();
						Toast.makeText(this, "上车站保存成功", Toast.LENGTH_SHORT).show();
						// Result code 1004 with an empty intent is set only after a successful
						// save; on failure the screen closes without this result being set.
						setResult(1004, new Intent());
					} catch (Exception e) {
						Toast.makeText(this, "上车站保存失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					finish();
				}
				break;
			case R.id.modify_aboard_station_reverse_layout:// 切换方向
				// A reverse direction is accepted only when line_id2 is non-null, non-empty, not
				// "0" and different from line_id; for example line_id "12" with line_id2 "12"
				// gives the single-direction toast.
				if (BusOnlineApp.sCurrentBusLine != null
						&& BusOnlineApp.sCurrentBusLine.line_id2 != null
						&& !"0".equals(BusOnlineApp.sCurrentBusLine.line_id2)
						&& BusOnlineApp.sCurrentBusLine.line_id2.length() != 0
						&& !BusOnlineApp.sCurrentBusLine.line_id2
								.equals(BusOnlineApp.sCurrentBusLine.line_id)) {
					reverseDirection();
				} else {
					Toast.makeText(this, "此线路是单方向线路，不能切换方向", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the reference station of the favorite at the long-click positions with the selected
	 * station. A copy of the line is taken before the change so FavoriteSyncManager receives both
	 * old and new values, and the local store is saved before syncing. Exceptions propagate to
	 * onClick, which shows the failure toast.
	 */
	private void saveAboardStation() {
		String cityCode = CityManager.getInstance().getUserSelectedCityCode();
		BusStation station = BusOnlineApp.sCurrentBusLine.station
				.get(selectedStationIndex);
		String id = station.id;
		String name = station.name;
		Favorite f = (Favorite) FavoriteManager.getInstance().getFavorites(cityCode)
				.get(longClickGroupPosition);
		FavLine line = f.lines.get(longClickChildPosition);
		FavLine lineOld = new FavLine(line);
		line.referStationId = id;
		line.referStationName = name;
		FavoriteManager.getInstance().saveCurrent();
		FavoriteSyncManager.getInstance().modifyLine(f.title, line, lineOld, cityCode);
	}

	/**
	 * Ignores taps on stations whose id is already collected unless the row is the original
	 * station; for example with collected rows 3 and 5 and original row 5, tapping 3 does nothing
	 * while tapping 5 selects it again.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (collectedStationIds
					.contains(BusOnlineApp.sCurrentBusLine.station.get(position).id)
					&& (originalStationIndex != position)) {
				return;
			} else {
				selectedStationIndex = position;
				stationAdapter.setSelectedPosition(selectedStationIndex);
				stationAdapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Logs an analytics event, then lets the user choose a favorite group; the choice comes back
	 * through onActivityResult.
	 */
	private void openCollectGroupPicker() {
		MobclickAgent.onEvent(this, "ev_collect");
		startActivityForResult(new Intent(this, SelectCollectGroupActivity.class),
				REQUEST_SELECT_COLLECT_GROUP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SELECT_COLLECT_GROUP:
			if (resultCode == RESULT_OK) {
				try {
					// The Tag extra is passed to FavoriteManager and FavoriteSyncManager as the
					// group, and addTag decides whether the tag is also sent on its own.
					// addToCollect rethrows on failure, so MainActivity opens only after storing
					// and syncing went through; a null data intent also ends in the catch.
					addToCollect(data.getStringExtra("Tag"), data.getBooleanExtra(
							"addTag", false));
					startActivity(new Intent(ModifyAboardStationActivity.this,
							MainActivity.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new FavLine from the current line and the selected station, adds it under tag,
	 * saves locally, then syncs the tag (when addTag is set) before the line.
	 */
	private void addToCollect(String tag, boolean addTag) {
		try {
			// Set before anything else, so the flag stays raised even when a later step fails.
			CollectFragment.doGetCollectBuslineNearestCar = true;
			BusStation station = BusOnlineApp.sCurrentBusLine.station
					.get(selectedStationIndex);
			FavLine line = new FavLine();
			line.sublineID = BusOnlineApp.sCurrentBusLine.line_id;
			line.name = BusOnlineApp.sCurrentBusLine.line_name;
			line.endStation = BusOnlineApp.sCurrentBusLine.to;
			// An isibus value of 1 maps to "1"; any other value maps to "0".
			line.isOpen = ((BusOnlineApp.sCurrentBusLine.isibus == 1) ? "1" : "0");
			line.referStationId = station.id;
			line.referStationName = station.name;
			line.referStationCode = station.code;
			String cityCode = CityManager.getInstance().getUserSelectedCityCode();

			FavoriteManager.getInstance().addLine(cityCode, tag, line);
			FavoriteManager.getInstance().saveCurrent();
			if (addTag) {
				FavoriteSyncManager.getInstance().addTag(tag, cityCode);
			}
			FavoriteSyncManager.getInstance().addLine(tag, line, cityCode);
			// The toast appears only when every step above succeeded; failures show an error and
			// are passed on to the caller.
			Toast.makeText(ModifyAboardStationActivity.this, "设置成功", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ModifyAboardStationActivity.this, "设置失败", Toast.LENGTH_SHORT)
					.show();
			throw new RuntimeException(e);
		}
	}

	// 换向
	private void reverseDirection() {
		showProgressDialog("正在查询...");
		double lat = BusOnlineApp.getCurrentLocation().getLatitude();
		double lng = BusOnlineApp.getCurrentLocation().getLongitude();
		if (BusOnlineApp.sCurrentStationRef != null) {
			lat = BusOnlineApp.sCurrentStationRef.lat;
			lng = BusOnlineApp.sCurrentStationRef.lng;
		}
		pendingQueryId = queryService.requestBusLinesById(hashCode(),
				BusOnlineApp.sCurrentBusLine.line_id2, "0", lat, lng);
		// Both ids are updated, so this reply is handled and also dismisses the dialog shown
		// above.
		latestQueryId = pendingQueryId;
	}

	/**
	 * Reads every station straight from the shared BusOnlineApp.sCurrentBusLine, so the list shows
	 * whatever line callback stored last; notifyDataSetChanged is needed after such a change.
	 */
	public class AboardStationAdapter extends BaseAdapter {
		private Context context;
		private int selectedIndex = -1;

		public AboardStationAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Only stores the index; callers follow with notifyDataSetChanged to redraw.
		 */
		public void setSelectedPosition(int position) {
			selectedIndex = position;
		}

		@Override
		public int getCount() {
			return BusOnlineApp.sCurrentBusLine.station.size();
		}

		@Override
		public Object getItem(int position) {
			return getStation(position);
		}

		public BusStation getStation(int position) {
			return BusOnlineApp.sCurrentBusLine.station.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AutoResizeTextView stationNumberTextView;

			TextView stationNameTextView;
			TextView stationNameTextViewStart;
			TextView stationNameTextViewEnd;
			ImageView checkImageView;
			ImageView checkImageViewStart;
			ImageView checkImageViewEnd;
			RelativeLayout stationNameLayout;
			RelativeLayout stationNameLayoutStart;
			RelativeLayout stationNameLayoutEnd;
			RelativeLayout normalStationLayout;
			RelativeLayout startStationLayout;
			RelativeLayout endStationLayout;
			TextView aboardStationNotificationTextView;
			TextView aboardStationNotificationTextViewStart;
			TextView aboardStationNotificationTextViewEnd;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.modify_aboard_station_item_new, null);
			}
			startStationLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_start_station);
			endStationLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_end_station);
			normalStationLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_station_number);
			stationNumberTextView = (AutoResizeTextView) convertView
					.findViewById(R.id.tv_station_number);
			stationNameTextViewStart = (TextView) convertView
					.findViewById(R.id.tv_station_name_start);
			stationNameTextViewEnd = (TextView) convertView
					.findViewById(R.id.tv_station_name_end);
			stationNameTextView = (TextView) convertView
					.findViewById(R.id.tv_station_name);
			stationNameLayoutStart = (RelativeLayout) convertView
					.findViewById(R.id.rl_station_name_start);
			stationNameLayoutEnd = (RelativeLayout) convertView
					.findViewById(R.id.rl_station_name_end);
			stationNameLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_station_name);
			checkImageViewStart = (ImageView) convertView
					.findViewById(R.id.iv_station_checked_start);
			checkImageViewEnd = (ImageView) convertView
					.findViewById(R.id.iv_station_checked_end);
			checkImageView = (ImageView) convertView
					.findViewById(R.id.iv_station_checked);
			aboardStationNotificationTextViewStart = (TextView) convertView
					.findViewById(R.id.tv_aboard_station_notification_start);
			aboardStationNotificationTextViewEnd = (TextView) convertView
					.findViewById(R.id.tv_aboard_station_notification_end);
			aboardStationNotificationTextView = (TextView) convertView
					.findViewById(R.id.tv_aboard_station_notification);
			// Collected stations other than the original get the collected label and a different
			// name color, with one check per layout; for example a collected last row uses the end
			// layout's label.
			if (collectedStationIds
					.contains(BusOnlineApp.sCurrentBusLine.station.get(position).id)
					&& (0 == position)
					&& (originalStationIndex != position)) {
				aboardStationNotificationTextViewStart.setVisibility(View.VISIBLE);
				aboardStationNotificationTextViewStart.setText("已收藏");
				stationNameTextViewStart.setTextColor(Color.parseColor("#7b808a"));
			} else {
				aboardStationNotificationTextViewStart.setVisibility(View.GONE);
				stationNameTextViewStart.setTextColor(Color.parseColor("#4a5361"));
			}

			if (collectedStationIds
					.contains(BusOnlineApp.sCurrentBusLine.station.get(position).id)
					&& (position == (BusOnlineApp.sCurrentBusLine.station.size() - 1))
					&& (originalStationIndex != position)) {
				aboardStationNotificationTextViewEnd.setVisibility(View.VISIBLE);
				aboardStationNotificationTextViewEnd.setText("已收藏");
				stationNameTextViewEnd.setTextColor(Color.parseColor("#7b808a"));
			} else {
				aboardStationNotificationTextViewEnd.setVisibility(View.GONE);
				stationNameTextViewEnd.setTextColor(Color.parseColor("#4a5361"));
			}

			if (collectedStationIds
					.contains(BusOnlineApp.sCurrentBusLine.station.get(position).id)
					&& (0 != position)
					&& (position != (BusOnlineApp.sCurrentBusLine.station.size() - 1))
					&& (originalStationIndex != position)) {
				aboardStationNotificationTextView.setVisibility(View.VISIBLE);
				aboardStationNotificationTextView.setText("已收藏");
				stationNameTextView.setTextColor(Color.parseColor("#7b808a"));
			} else {
				aboardStationNotificationTextView.setVisibility(View.GONE);
				stationNameTextView.setTextColor(Color.parseColor("#4a5361"));
			}

			boolean isFirstStation = false;
			boolean isLastStation = false;
			if (0 == position) {
				isFirstStation = true;
			}
			if (position == (BusOnlineApp.sCurrentBusLine.station.size() - 1)) {
				isLastStation = true;
			}

			if (isFirstStation) {
				normalStationLayout.setVisibility(View.GONE);
				endStationLayout.setVisibility(View.GONE);
				startStationLayout.setVisibility(View.VISIBLE);
				stationNameTextViewStart
						.setText(BusOnlineApp.sCurrentBusLine.station.get(position).name);
				stationNameTextViewStart.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			} else if (isLastStation) {
				normalStationLayout.setVisibility(View.GONE);
				startStationLayout.setVisibility(View.GONE);
				endStationLayout.setVisibility(View.VISIBLE);
				stationNameTextViewEnd
						.setText(BusOnlineApp.sCurrentBusLine.station.get(position).name);
				stationNameTextViewEnd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			} else {
				startStationLayout.setVisibility(View.GONE);
				endStationLayout.setVisibility(View.GONE);
				normalStationLayout.setVisibility(View.VISIBLE);
				// Middle rows show their 1-based number, for example position 4 shows "5".
				stationNumberTextView.setText(String.valueOf(position + 1));
				stationNameTextView
						.setText(BusOnlineApp.sCurrentBusLine.station.get(position).name);
				stationNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			}

			// Selection styling runs after the collected styling, so the selected row's name color
			// overrides it.
			if ((selectedIndex == position) && (selectedIndex == 0)) {
				stationNameTextViewStart.setTextColor(Color.parseColor("#10abfe"));
				stationNameLayoutStart.setBackgroundColor(Color.parseColor("#ededef"));
				checkImageViewStart.setVisibility(View.VISIBLE);
			} else {
				stationNameLayoutStart.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				checkImageViewStart.setVisibility(View.GONE);
			}

			if ((selectedIndex == position)
					&& (selectedIndex == (BusOnlineApp.sCurrentBusLine.station.size() - 1))) {
				stationNameTextViewEnd.setTextColor(Color.parseColor("#10abfe"));
				stationNameLayoutEnd.setBackgroundColor(Color.parseColor("#ededef"));
				checkImageViewEnd.setVisibility(View.VISIBLE);
			} else {
				stationNameLayoutEnd.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				checkImageViewEnd.setVisibility(View.GONE);
			}

			if ((selectedIndex == position) && (selectedIndex != 0)
					&& (selectedIndex != (BusOnlineApp.sCurrentBusLine.station.size() - 1))) {
				stationNameTextView.setTextColor(Color.parseColor("#10abfe"));
				stationNameLayout.setBackgroundColor(Color.parseColor("#ededef"));
				stationNumberTextView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.modify_aboard_station_item_circle_choosed));
				stationNumberTextView.setTextColor(Color.parseColor("#ffffff"));
				checkImageView.setVisibility(View.VISIBLE);
			} else {
				stationNameLayout.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				stationNumberTextView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.modify_aboard_station_item_circle));
				stationNumberTextView.setTextColor(Color.parseColor("#4a5361"));
				checkImageView.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Reads the line id, station id and coordinates from the intent, defaulting the coordinates to
	 * the device location, then starts the query.
	 */
	private void readIntentExtras() {
		if (getIntent() != null) {
			lineId = getIntent().getStringExtra("lineId");
			stationId = getIntent().getStringExtra("stationId");
			lat = getIntent().getDoubleExtra("lat",
					BusOnlineApp.getCurrentLocation().getLatitude());
			lng = getIntent().getDoubleExtra("lng",
					BusOnlineApp.getCurrentLocation().getLongitude());
		}
		getContentFromNet();
	}

	/**
	 * Query parameters filled by readIntentExtras and read by getContentFromNet; lat and lng stay
	 * 0 until then.
	 */
	String lineId = null;
	String stationId = null;
	double lat = 0;
	double lng = 0;

	/**
	 * Overrides the base-class loading hook and serves as the first load. A blank lineId ends the
	 * screen, and a null stationId is sent as an empty string.
	 */
	@Override
	protected void getContentFromNet() {
		if (!AppUtils.isBlankString(lineId)) {
			if (stationId == null) {
				stationId = "";
			}
			showContentLoading();
			pendingQueryId = queryService.requestBusLinesById(hashCode(), lineId, stationId,
					lat, lng);
			latestQueryId = pendingQueryId;
		} else {
			Toast.makeText(this, "未获取到当前线路", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void callback(Response r) {
		if (r == null) {
			return;
		}
		try {
			// -551: network failure
			if (r.errcode == -551) {
				if (contentView != null && contentView.getVisibility() == View.GONE) {
					showContentError(R.drawable.net_error, getString(R.string.network_error));
				} else {
					Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
							.show();
				}
				return;
			}
			// 1017: car track query
			if (r.requestType == 1017
					&& pendingQueryId == r.messageid) {
				if (r.data != null && (r.success)) {
					// The selected station's name is read before sCurrentBusLine may be replaced,
					// so the same-named station can be found on the new line; with no selection
					// the lookup throws and the name stays null.
					String currentStationName = null;
					try {
						currentStationName = BusOnlineApp.sCurrentBusLine.station
								.get(selectedStationIndex).name;
					} catch (Exception ex) {
					}
					CarTrackData queryData = (CarTrackData) r.data;
					// Keeps the existing line object when the reply has no line or the same
					// line_id, copying only systime. Otherwise, including when no line was loaded
					// yet, the reply's line becomes sCurrentBusLine.
					if (BusOnlineApp.sCurrentBusLine != null
							&& (queryData.line == null || queryData.line.line_id
									.equals(BusOnlineApp.sCurrentBusLine.line_id))) {
						if (queryData.line != null) {
							BusOnlineApp.sCurrentBusLine.systime = queryData.line.systime;
						}
					} else {
						BusOnlineApp.sCurrentBusLine = queryData.line;
					}
					// Picks the reference station: the same-named station on the new line, or else
					// the reply's refBusStation. An exception here leaves sCurrentStationRef
					// unchanged.
					if (queryData.refBusStation != null) {
						try {
							if (AppUtils.isBlankString(currentStationName)) {
								currentStationName = BusOnlineApp.sCurrentStationRef.name;
							}
							if (AppUtils.isBlankString(currentStationName)) {
								BusOnlineApp.sCurrentStationRef = queryData.refBusStation;
							} else {
								BusOnlineApp.sCurrentStationRef = findStationByName(
										currentStationName, queryData);
							}
						} catch (Exception e) {
						}
					}
					// Rebuilds header and list from the updated shared fields; refreshLineInfo
					// closes the screen if no line name arrived.
					refreshLineInfo();
					if (contentView != null && contentView.getVisibility() == View.GONE) {
						showContent();
						titleView.setVisibility(View.VISIBLE);
						rightButton.setVisibility(View.VISIBLE);
					}
				} else {
					String msg = getString(R.string.error_query_failed);
					// errtab picks the message: 0 gives the network string and 1 the server
					// string. 2 gives the version string for errcode -10007 and the generic
					// failure otherwise. Any other value keeps the generic failure.
					switch (r.errtab) {
					case 0:
						msg = getString(R.string.error_network);
						break;
					case 1:
						msg = getString(R.string.error_server);
						break;
					case 2:
						if (r.errcode == -10007)// 版本太低，不能打开
						{
							msg = getString(R.string.error_version_too_lower);
						} else {
							msg = getString(R.string.error_query_failed);
						}
						break;
					default:
						break;
					}
					if (contentView != null && contentView.getVisibility() == View.GONE) {
						showContentError(R.drawable.net_error, msg);
					} else {
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception e) {
			// A failure while handling the matching reply is reported like a query error; failures
			// for other replies are dropped.
			if (pendingQueryId == r.messageid) {
				if (contentView != null && contentView.getVisibility() == View.GONE) {
					showContentError(R.drawable.net_error,
							getString(R.string.error_query_failed));
				} else {
					Toast.makeText(this, R.string.error_query_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
		} finally {
			if (latestQueryId == r.messageid) {
				dismissProgressDialog();
			}
		}
	}

	/**
	 * Returns the first station on the reply's line with exactly this name, or refBusStation if
	 * none matches.
	 */
	private BusStation findStationByName(String currentStationName,
			CarTrackData queryData) {
		for (BusStation station : queryData.line.station) {
			if (currentStationName.equals(station.name)) {
				return station;
			}
		}
		return queryData.refBusStation;
	}

	/**
	 * Removes this activity from the shared RequestService callbacks it joined in onCreate.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (queryService != null) {
				queryService.unregisterCallback(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
