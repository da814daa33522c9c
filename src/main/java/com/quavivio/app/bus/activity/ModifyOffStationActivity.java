/*
 * Screen that lets the user pick the station to get off at on one bus line, after the boarding
 * station, and stores that choice as an off-station alarm in the app-wide alarm list. In add mode
 * it reads the current line and boarding station from BusOnlineApp globals right away. In modify
 * mode it first fetches the line by id through RequestService and copies the response into those
 * globals. bindCurrentLine then finds any existing alarm for the line and the boarding and
 * off-station indexes, fills the header, and builds StationAdapter. Tapping the right action-bar
 * button writes the alarm, saves the whole list to a per-city file and finishes with RESULT_OK.
 */
package com.quavivio.app.bus.activity;

import android.app.Activity;
import android.content.Context;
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
import com.quavivio.app.bus.bean.BusLineOffStationAlarm;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.CarTrackData;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.widget.AutoResizeTextView;

import java.util.ArrayList;

/**
 * Activity that picks and saves the off station for the current line; it also receives
 * RequestService responses when it is opened to modify an alarm.
 */
public class ModifyOffStationActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {
    public static final int REQUEST_CODE = 100;

    private TextView titleView, leftButton, rightButton;
    private TextView lineNumView, fromView, toView, infoView;
    /**
     * Replaced by the global current line in bindCurrentLine; the empty instance only keeps the
     * field non-null before that.
     */
    private BusLine currentLine = new BusLine();
    private ListView stationListView;
    private StationAdapter adapter;
    /**
     * After binding this is the same list object as BusOnlineApp.offStationAlarmList, not a copy.
     */
    private ArrayList<BusLineOffStationAlarm> alarmList = new ArrayList<BusLineOffStationAlarm>();
    /**
     * Integer.MAX_VALUE means nothing has been picked yet; onClick refuses to save while it holds
     * this value.
     */
    private int selectedIndex = Integer.MAX_VALUE;
    /**
     * Position in the global alarm list of the alarm for the current line, or -1 when the line has
     * none yet.
     */
    private int alarmIndex = -1;
    /**
     * Row of the boarding station; it stays 0 when no station id matches.
     */
    private int boardIndex = 0;
    /**
     * Row of the already saved off station, or -1 when there is none.
     */
    private int offIndex = -1;

    private boolean isModify = false;//true 修改,false 新增,默认新增

    // 网络请求相关
    private RequestService stationService;
    private int requestId;// 请求id

    /**
     * Set only after a successful save so onBackPressed does not overwrite RESULT_OK.
     */
    boolean saved = false;

    /**
     * Only stations after the boarding one can be picked; with boardIndex 3, tapping row 3 or 2
     * shows the toast and tapping row 4 selects it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position <= boardIndex) {
                Toast.makeText(ModifyOffStationActivity.this, "请选择上车站之后的站点", Toast.LENGTH_SHORT).show();
                return;
            }
            selectedIndex = position;
            adapter.setSelected(position);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modify_off_station);

        // Without the isModify extra the screen runs in add mode.
        if (getIntent() != null) {
            isModify = getIntent().getBooleanExtra("isModify", false);
        }

        findContentById();

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText("保存下车站");
        leftButton = (TextView) findViewById(R.id.actionbar_left);
        leftButton.setOnClickListener(this);
        leftButton.setVisibility(View.VISIBLE);
        rightButton = (TextView) findViewById(R.id.actionbar_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        lineNumView = (TextView) findViewById(R.id.head_lineinfo_linenum);
        fromView = (TextView) findViewById(R.id.head_lineinfo_from);
        toView = (TextView) findViewById(R.id.head_lineinfo_to);
        infoView = (TextView) findViewById(R.id.head_lineinfo_info);

        stationListView = (ListView) findViewById(R.id.lv_modify_off_station);

        if (isModify) {// 修改就会有网络请求
            showContentLoading();

            // Title and save button stay hidden until the line has been loaded, so nothing can be
            // saved against an empty line.
            titleView.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            stationService = RequestService.getInstance(this);
            stationService.registerCallback(this);

            loadIntentExtras();
        } else {
            // In add mode the globals must already hold the line and station, so the list is bound
            // at once.
            showContent();
            bindCurrentLine();
        }
    }

    /**
     * Fills the header and station list from the global current line; it finishes the activity if
     * the line, its name or the alarm list is missing.
     */
    private void bindCurrentLine() {
        if (BusOnlineApp.sCurrentBusLine == null || AppUtils.isEmptyString(BusOnlineApp.sCurrentBusLine.line_name)
                || BusOnlineApp.offStationAlarmList == null) {
            Toast.makeText(this, "未获取到当前线路", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        currentLine = BusOnlineApp.sCurrentBusLine;
        alarmList = BusOnlineApp.offStationAlarmList;

        // The alarm index is found first because the board and off indexes read the alarm at that
        // position.
        findAlarmIndex();
        findBoardIndex();
        findOffIndex();

        lineNumView.setVisibility(View.VISIBLE);
        lineNumView.setText(BusOnlineApp.sCurrentBusLine.line_name);
        fromView.setText(BusOnlineApp.sCurrentBusLine.from);
        toView.setText(String.format(getString(R.string.bus_to), BusOnlineApp.sCurrentBusLine.to));
        // Price is shown only when it is non-null, non-empty, not "0" after trimming and not
        // "null" in any letter case; a price of "2" gives the service-time-and-price text, while
        // "0" gives the service time alone.
        if (BusOnlineApp.sCurrentBusLine.price != null && !"0".equals(BusOnlineApp.sCurrentBusLine.price.trim()) && !TextUtils.isEmpty(BusOnlineApp.sCurrentBusLine.price) && !"NULL".equals(BusOnlineApp.sCurrentBusLine.price.toUpperCase())) {
            infoView.setText(String.format(getString(R.string.eboard_head_lineinfo), AppUtils.insertSpaces(BusOnlineApp.sCurrentBusLine.serviceTime, (CharSequence) "-"), AppUtils.insertSpaces(BusOnlineApp.sCurrentBusLine.price, (CharSequence) "-")));
        } else {
            infoView.setText(String.format(getString(R.string.server_time), AppUtils.insertSpaces(BusOnlineApp.sCurrentBusLine.serviceTime, (CharSequence) "-")));
        }

        // The adapter keeps its own copy of the alarm list taken here.
        adapter = new StationAdapter(this, currentLine, alarmList);
        stationListView.setAdapter(adapter);
        stationListView.setOnItemClickListener(itemClickListener);
        // Only the adapter highlight is restored; selectedIndex keeps its sentinel until the user
        // taps a row.
        if (offIndex != -1) {
            adapter.setSelected(offIndex);
            adapter.notifyDataSetChanged();
        }
        // Scrolls so the boarding station is the first visible row.
        stationListView.setSelection(boardIndex);
    }

    /**
     * Takes the first alarm whose line id equals the current line id; alarmIndex keeps its
     * previous value when none matches.
     */
    private void findAlarmIndex(){
		for (int i = 0; i < BusOnlineApp.offStationAlarmList.size(); i++) {
			if (BusOnlineApp.sCurrentBusLine.line_id.equals(BusOnlineApp.offStationAlarmList.get(i).lineIdOffAlarm)) {
				alarmIndex = i;
				break;
			}
		}
	}

	/**
	 * With a saved alarm the boarding row comes from its stored boarding station id; otherwise
	 * from the current reference station. The first matching station wins.
	 */
	private void findBoardIndex(){
		if (alarmIndex != -1) {
			for (int i = 0; i < BusOnlineApp.sCurrentBusLine.station.size(); i++) {
				if (BusOnlineApp.offStationAlarmList.get(alarmIndex).aboardStationIdOffAlarm
						.equals(BusOnlineApp.sCurrentBusLine.station.get(i).id)) {
					boardIndex = i;
					break;
				}
			}
		} else {
			for (int i = 0; i < BusOnlineApp.sCurrentBusLine.station.size(); i++) {
				if (BusOnlineApp.sCurrentStationRef.id.equals(BusOnlineApp.sCurrentBusLine.station.get(i).id)) {
					boardIndex = i;
					break;
				}
			}
		}
	}

	/**
	 * Only a saved alarm with a non-empty off-station id can set offIndex; in every other case it
	 * stays -1.
	 */
	private void findOffIndex(){
		if (alarmIndex != -1) {
			for (int i = 0; i < BusOnlineApp.sCurrentBusLine.station.size(); i++) {
				if (BusOnlineApp.offStationAlarmList.get(alarmIndex) != null
						&& !AppUtils.isEmptyString(BusOnlineApp.offStationAlarmList.get(alarmIndex).offStationIdOffAlarm)
						&& BusOnlineApp.offStationAlarmList.get(alarmIndex).offStationIdOffAlarm
								.equals(BusOnlineApp.sCurrentBusLine.station.get(i).id)) {
					offIndex = i;
					break;
				}
			}
		}
	}
    
    /**
     * Draws one row per station of the line, with separate layouts for the first, last and middle
     * stations, shading by position relative to boardIndex and a highlight on the selected row.
     */
    public class StationAdapter extends BaseAdapter {
        private Context context;
        private BusLine line;
        private ArrayList<BusLineOffStationAlarm> alarms;
        /**
         * Integer.MAX_VALUE matches no position, so no row is highlighted until setSelected is
         * called.
         */
        private int selected = Integer.MAX_VALUE;

        public StationAdapter(Context context, BusLine line, ArrayList<BusLineOffStationAlarm> alarms) {
            this.context = context;
            this.line = line;
            // A new list is filled so later changes to the caller's list do not change what the
            // adapter holds.
            this.alarms = new ArrayList<BusLineOffStationAlarm>();
            this.alarms.addAll(alarms);
        }

        public void setSelected(int index) {
            selected = index;
        }

        /**
         * Swaps in a new line and a fresh copy of the alarms, then redraws the list.
         */
        public void setData(BusLine line, ArrayList<BusLineOffStationAlarm> alarms) {
            this.line = null;
            this.alarms = null;
            this.line = line;
            this.alarms = new ArrayList<BusLineOffStationAlarm>();
            this.alarms.addAll(alarms);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return line.station.size();
        }

        @Override
        public Object getItem(int position) {
            return getStation(position);
        }

        public BusStation getStation(int position) {
            return line.station.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so every view state set here is also reset in the other branch;
         * otherwise a reused row would keep an old highlight or label.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflating with a null parent means the item layout's root layout parameters are not
            // applied from a parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.modify_aboard_station_item_new, null);
            }
            RelativeLayout rl_start_station = (RelativeLayout) convertView.findViewById(R.id.rl_start_station);
            RelativeLayout rl_end_station = (RelativeLayout) convertView.findViewById(R.id.rl_end_station);
            RelativeLayout rl_station_number = (RelativeLayout) convertView.findViewById(R.id.rl_station_number);
            AutoResizeTextView tv_station_number = (AutoResizeTextView) convertView.findViewById(R.id.tv_station_number);
            TextView stationNameStart = (TextView) convertView.findViewById(R.id.tv_station_name_start);// 开始站点
            TextView stationNameEnd = (TextView) convertView.findViewById(R.id.tv_station_name_end);// 结束站点
            TextView stationName = (TextView) convertView.findViewById(R.id.tv_station_name);// 普通站点
            RelativeLayout stationNameLayoutStart = (RelativeLayout) convertView.findViewById(R.id.rl_station_name_start);
            RelativeLayout stationNameLayoutEnd = (RelativeLayout) convertView.findViewById(R.id.rl_station_name_end);
            RelativeLayout stationNameLayout = (RelativeLayout) convertView.findViewById(R.id.rl_station_name);
            ImageView stationStartChecked = (ImageView) convertView.findViewById(R.id.iv_station_checked_start);
            ImageView stationEndChecked = (ImageView) convertView.findViewById(R.id.iv_station_checked_end);
            ImageView stationChecked = (ImageView) convertView.findViewById(R.id.iv_station_checked);
            TextView tv_aboard_station_notification_start = (TextView) convertView.findViewById(R.id.tv_aboard_station_notification_start);
            TextView tv_aboard_station_notification_end = (TextView) convertView.findViewById(R.id.tv_aboard_station_notification_end);
            TextView tv_aboard_station_notification = (TextView) convertView.findViewById(R.id.tv_aboard_station_notification);

            // alarmIndex was found in the global list; the adapter's copy has the same order as
            // that list when the adapter is built.
            String boardStationName = null;
			try {
				if (alarmIndex != -1) {
				    boardStationName = alarms.get(alarmIndex).aboardStationOffAlarm;
				} else {
					boardStationName = BusOnlineApp.sCurrentStationRef.name;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

            // The boarding label is matched by station name, not id, and shown in the variant for
            // the row type: start, end or middle.
            if (boardStationName != null && boardStationName.equals(line.station.get(position).name)
                    && position == 0) {
                tv_aboard_station_notification_start.setVisibility(View.VISIBLE);
            } else {
                tv_aboard_station_notification_start.setVisibility(View.GONE);
            }
            if (boardStationName != null && boardStationName.equals(line.station.get(position).name)
                    && position == line.station.size() - 1) {
                tv_aboard_station_notification_end.setVisibility(View.VISIBLE);
            } else {
                tv_aboard_station_notification_end.setVisibility(View.GONE);
            }
            if (boardStationName != null && boardStationName.equals(line.station.get(position).name)
                    && position != 0 && position != line.station.size() - 1) {
                tv_aboard_station_notification.setVisibility(View.VISIBLE);
            } else {
                tv_aboard_station_notification.setVisibility(View.GONE);
            }

            // A line with one station uses the start layout, because this branch is checked before
            // the last-station one.
            if (position == 0) {
                rl_station_number.setVisibility(View.GONE);
                rl_end_station.setVisibility(View.GONE);
                rl_start_station.setVisibility(View.VISIBLE);
                stationNameStart.setText(line.station.get(position).name);
                // Stations before boarding are grey at 17dip, the boarding station dark at 19dip,
                // and later stations dark at 17dip.
                if(position < boardIndex) {
                    stationNameStart.setTextColor(Color.parseColor("#7b808a"));
                    stationNameStart.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }else if(position == boardIndex){
                    stationNameStart.setTextColor(Color.parseColor("#4a5361"));
                    stationNameStart.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
                } else {
                    stationNameStart.setTextColor(Color.parseColor("#4a5361"));
                    stationNameStart.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }
            } else if (position == line.station.size() - 1) {
                rl_station_number.setVisibility(View.GONE);
                rl_start_station.setVisibility(View.GONE);
                rl_end_station.setVisibility(View.VISIBLE);
                stationNameEnd.setText(line.station.get(position).name);
                if(position < boardIndex){
                    stationNameEnd.setTextColor(Color.parseColor("#7b808a"));
                    stationNameEnd.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }else if(position == boardIndex){
                    stationNameEnd.setTextColor(Color.parseColor("#4a5361"));
                    stationNameEnd.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
                }else{
                    stationNameEnd.setTextColor(Color.parseColor("#4a5361"));
                    stationNameEnd.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }
            } else {
                rl_start_station.setVisibility(View.GONE);
                rl_end_station.setVisibility(View.GONE);
                rl_station_number.setVisibility(View.VISIBLE);
                // Middle rows show a 1-based number, so position 4 shows "5".
                tv_station_number.setText(String.valueOf(position + 1));
                stationName.setText(line.station.get(position).name);
                if(position < boardIndex){
                    stationName.setTextColor(Color.parseColor("#7b808a"));
                    stationName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }else if(position == boardIndex){
                    stationName.setTextColor(Color.parseColor("#4a5361"));
                    stationName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
                }else {
                    stationName.setTextColor(Color.parseColor("#4a5361"));
                    stationName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }
            }

            // The selected first station gets blue text, a grey background and its check mark;
            // every other row restores the boarding-based style and clears them.
            if (selected == position && selected == 0) {
                stationNameStart.setTextColor(Color.parseColor("#10abfe"));
                stationNameLayoutStart.setBackgroundColor(Color.parseColor("#ededef"));
                stationStartChecked.setVisibility(View.VISIBLE);
            } else {
                if(position < boardIndex) {
                    stationNameStart.setTextColor(Color.parseColor("#7b808a"));
                    stationNameStart.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }else if(position == boardIndex){
                    stationNameStart.setTextColor(Color.parseColor("#4a5361"));
                    stationNameStart.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
                }else {
                    stationNameStart.setTextColor(Color.parseColor("#4a5361"));
                    stationNameStart.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }
                stationNameLayoutStart.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
                stationStartChecked.setVisibility(View.GONE);
            }
            // Same highlight-or-reset step for the last-station layout.
            if (selected == position && selected == line.station.size() - 1) {
                stationNameEnd.setTextColor(Color.parseColor("#10abfe"));
                stationNameLayoutEnd.setBackgroundColor(Color.parseColor("#ededef"));
                stationEndChecked.setVisibility(View.VISIBLE);
            } else {
                if(position < boardIndex){
                    stationNameEnd.setTextColor(Color.parseColor("#7b808a"));
                    stationNameEnd.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }else if(position == boardIndex){
                    stationNameEnd.setTextColor(Color.parseColor("#4a5361"));
                    stationNameEnd.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
                }else {
                    stationNameEnd.setTextColor(Color.parseColor("#4a5361"));
                    stationNameEnd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                }
                stationNameLayoutEnd.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
                stationEndChecked.setVisibility(View.GONE);
            }
            // A selected middle station also gets the filled number circle with white digits;
            // unselected ones get the plain circle and dark digits.
            if (selected == position && selected != 0 && selected != line.station.size() - 1) {
                stationName.setTextColor(Color.parseColor("#10abfe"));
                stationNameLayout.setBackgroundColor(Color.parseColor("#ededef"));
                tv_station_number.setBackgroundDrawable(getResources().getDrawable(R.drawable.modify_aboard_station_item_circle_choosed));
                tv_station_number.setTextColor(Color.parseColor("#ffffff"));
                stationChecked.setVisibility(View.VISIBLE);
            } else {
                if(position < boardIndex) {
                    stationName.setTextColor(Color.parseColor("#7b808a"));
                    stationName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }else if(position == boardIndex){
                    stationName.setTextColor(Color.parseColor("#4a5361"));
                    stationName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
                }else {
                    stationName.setTextColor(Color.parseColor("#4a5361"));
                    stationName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }
                stationNameLayout.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
                tv_station_number.setBackgroundDrawable(getResources().getDrawable(R.drawable.modify_aboard_station_item_circle));
                tv_station_number.setTextColor(Color.parseColor("#4a5361"));
                stationChecked.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Exceptions from either button are caught and only printed, so a failed save leaves the
     * screen open without a message.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.actionbar_left:
                    finish();
                    break;

                case R.id.actionbar_right:
                    // Saving needs a row picked in this session.
                    if (selectedIndex == Integer.MAX_VALUE) {
                        Toast.makeText(this, "请选择下车站", Toast.LENGTH_SHORT).show();
                    } else {
                        saveOffStationAlarm();

                        Toast.makeText(this, "设置下车提醒成功", Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the caller an alarm was written.
                        setResult(Activity.RESULT_OK);

                        saved = true;

                        finish();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back reports RESULT_CANCELED unless a save already set RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (!saved) {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Creates or updates the alarm for the current line and writes the whole global list to
     * storage.
     */
    private void saveOffStationAlarm() {
        BusLineOffStationAlarm alarm;

        // No alarm for this line yet, so one is built from the current line and boarding station
        // and appended to the global list.
        if (alarmIndex == -1) {
            alarm = new BusLineOffStationAlarm();

            alarm.busLineNameOffAlarm = BusOnlineApp.sCurrentBusLine.line_name;
            alarm.lineIdOffAlarm = BusOnlineApp.sCurrentBusLine.line_id;
            alarm.aboardStationOffAlarm = BusOnlineApp.sCurrentStationRef.name;
            alarm.aboardStationIdOffAlarm = BusOnlineApp.sCurrentStationRef.id;
            alarm.directionOffAlarm = BusOnlineApp.sCurrentBusLine.to;

            BusOnlineApp.offStationAlarmList.add(alarm);
        } else {
            // An existing alarm is changed in place, so its boarding station and direction stay as
            // they were.
            alarm = BusOnlineApp.offStationAlarmList.get(alarmIndex);
        }

        // selectedIndex is a position in the current line's station list, so the stored name, id
        // and coordinates all come from that station.
        alarm.offStationOffAlarm = BusOnlineApp.sCurrentBusLine.station.get(selectedIndex).name;
        alarm.offStationIdOffAlarm = BusOnlineApp.sCurrentBusLine.station.get(selectedIndex).id;
        alarm.lngOffAlarm = BusOnlineApp.sCurrentBusLine.station.get(selectedIndex).lng;
        alarm.latOffAlarm = BusOnlineApp.sCurrentBusLine.station.get(selectedIndex).lat;
        // The new off station starts with its dialog flag cleared.
        alarm.isShowDialog = false;

        // The file name is the selected city code followed by off_station_alarm.dat, giving each
        // city its own file.
        saveDataObject(CityManager.getInstance().getUserSelectedCityCode() + "off_station_alarm.dat",
                BusOnlineApp.offStationAlarmList);
    }

    /**
     * Request parameters for modify mode, read from the intent extras.
     */
    String lineId = null;
    String stationId = null;
    double lat = 0;
    double lng = 0;

    /**
     * Reads the line, station and coordinates to query; without a line id it shows a toast and
     * finishes without sending a request.
     */
    private void loadIntentExtras() {
        if (getIntent() != null) {
            lineId = getIntent().getStringExtra("lineId");
            stationId = getIntent().getStringExtra("stationId");
            // Default arguments are evaluated before the lookup, so the current location is read
            // even when the lat and lng extras are present.
            lat = getIntent().getDoubleExtra("lat", BusOnlineApp.getCurrentLocation().getLatitude());
            lng = getIntent().getDoubleExtra("lng", BusOnlineApp.getCurrentLocation().getLongitude());
        }

        if (AppUtils.isBlankString(lineId)) {
            Toast.makeText(this, "未获取到当前线路", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            getContentFromNet();
        }
    }

    @Override
    protected void getContentFromNet() {
        // Null ids are sent as empty strings.
        if (lineId == null) {
            lineId = "";
        }

        if (stationId == null) {
            stationId = "";
        }

        showContentLoading();

        // The returned id is kept so callback handles only the response to this request.
        requestId = stationService.requestBusLinesById(hashCode(), lineId, stationId, lat, lng);
    }

    @Override
    public void callback(Response response) {
        try {
            // A null response is ignored and leaves the loading state unchanged.
            if (response == null) {
                return;
            }

            // Error code -551 shows the network toast for any response, whether or not it belongs
            // to this request.
            if (response.errcode == -551) {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else if (response.requestType == 1017 && requestId == response.messageid) {
                if (response.data == null || !response.success) {
                    String errorMessage = getString(R.string.error_query_failed);

                    // errtab 0 means a network error and 1 a server error; errtab 2 with errcode
                    // -10007 means the app version is too low; any other value keeps the generic
                    // query-failed text.
                    switch (response.errtab) {
                        case 0:
                            errorMessage = getString(R.string.error_network);
                            break;
                        case 1:
                            errorMessage = getString(R.string.error_server);
                            break;
                        case 2:
                            switch (response.errcode) {
                                case -10007:
                                    errorMessage = getString(R.string.error_version_too_lower);
                                    break;
                                default:
                                    errorMessage = getString(R.string.error_query_failed);
                                    break;
                            }
                            break;
                    }

                    // When content is already on screen the error is a toast; otherwise the error
                    // page replaces the loading view.
                    if (contentView == null || contentView.getVisibility() == View.VISIBLE) {
                        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        showContentError(R.drawable.net_error, errorMessage);
                    }
                    return;
                }
                // A successful response replaces the global current line and reference station,
                // which bindCurrentLine then reads.
                CarTrackData trackData = (CarTrackData) response.data;
                BusOnlineApp.sCurrentBusLine = trackData.line;
                BusOnlineApp.sCurrentStationRef = trackData.refBusStation;

                bindCurrentLine();
                // The title and save button hidden in onCreate come back only once content
                // replaces the hidden view.
                if (contentView != null && contentView.getVisibility() == View.GONE) {
                    showContent();
                    titleView.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (contentView == null || contentView.getVisibility() == View.VISIBLE) {
                Toast.makeText(this, R.string.error_query_failed, Toast.LENGTH_SHORT).show();
            } else {
                showContentError(R.drawable.net_error, getString(R.string.error_query_failed));
            }
        } finally {
            // The progress dialog is dismissed only for this screen's own request, including on
            // failure.
            if (response != null && requestId == response.messageid) {
                dismissProgressDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The service exists only in modify mode; unregistering stops it from calling back
            // into a destroyed activity.
            if (stationService != null) {
                stationService.unregisterCallback(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
