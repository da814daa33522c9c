/*
 * Shows one bus line as a scrolling station board with the nearest arriving buses, an optional
 * map, and bottom actions for reversing direction, collecting the line at a station, get-off
 * reminders, refresh and feedback. Data arrives through RequestService: requestData reads the
 * intent and getContentFromNet asks for the line, callback filters responses by type and task id,
 * and parseRefreshResult either builds the screen through init on the first answer or hands later
 * answers to onTrackResult, the same entry that AlarmService tracking calls. The current line and
 * reference station live in BusOnlineApp.sCurrentBusLine and sCurrentStationRef, which most
 * methods read and several replace. count fills carArray and carAll, which updateView, refreshMap
 * and toFeedback then use. Manual refreshes pause tracking and parseRefreshResult resumes it, and
 * contentView being GONE marks that the first load has not finished.
 */
package com.quavivio.app.bus.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.MarkerInfoWindowAdapter;
import com.quavivio.app.bus.bean.BusLinePoint;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.Car;
import com.quavivio.app.bus.bean.CarTrackData;
import com.quavivio.app.bus.bean.EstimatedArrivalingCarInfo;
import com.quavivio.app.bus.bean.FavLine;
import com.quavivio.app.bus.bean.FavoriteManager;
import com.quavivio.app.bus.bean.FavoriteSyncManager;
import com.quavivio.app.bus.bean.LineFeedbackInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.fragment.CollectFragment;
import com.quavivio.app.bus.service.AlarmService;
import com.quavivio.app.bus.service.AlarmServiceConnector;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.ShakeDetector;
import com.quavivio.app.bus.widget.BusInfoItemDetail;
import com.quavivio.app.bus.widget.CustomScrollView;
import com.quavivio.app.bus.widget.ElectronBoardLayout;
import com.quavivio.app.bus.widget.GameInLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks for the action bar, bottom bar and map buttons, and also serves as the
 * RequestService callback, the tracking listener handed to AlarmServiceConnector, the shake
 * listener and the board's station click listener; all of these lead into doRefresh,
 * parseRefreshResult or onTrackResult.
 */
public class EBoardActivity extends ExMapActivity implements View.OnClickListener, AlarmService.TrackListener, RequestService.ResponseCallback, ShakeDetector.ShakeListener,
        ElectronBoardLayout.ItemClickListener {
    private final static String TAG = EBoardActivity.class.getSimpleName();
    /**
     * Request code for SelectCollectGroupActivity; onActivityResult saves the favorite under the
     * returned group name only when the result is RESULT_OK.
     */
    public static final int REQUEST_TO_SELECT = 1000;

    private TextView actionbarBackText, actionbarTitleText, busToText;
    private ImageView actionbarRightText;
    private TextView lineInfoText, bottomReverseText, bottomCollectText, bottomRemindText, bottomRefreshText, bottomFeedbackText;
    private View busInfoItemLayout;
    private BusInfoItemDetail busInfoItem1, busInfoItem2, busInfoItem3;
    private LinearLayout layoutItem1, layoutItem2, layoutItem3;
    private CustomScrollView eboardScrollview;
    private ElectronBoardLayout eBoardLayout;
    private PopupWindow guidePop;
    private View eboardMoreLayout;
    private Handler mHandler;
    /**
     * Both filters are registered to the single ScreenOnOffReceiver created after the first
     * successful load, so screen-on and screen-off both reach the same onReceive.
     */
    private IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    private IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    long time = 0;
    /**
     * 游戏入口
     */
    private GameInLayout gameInLayout = null;
    /**
     * 是否是切换站点
     */
    private boolean isChangeStation = false;
    /**
     * Set when a tracking result replaces the line or when a station switch is applied;
     * onTrackResult then records the line and station once with addLatestBusline and clears it.
     */
    private boolean bStationChanged = false;
    /**
     * Station picked on the board or the map for a realtime line while its doRefresh answer is
     * pending; parseRefreshResult makes it the current station and resets this to null.
     */
    private BusStation mTarBusStationRef;

    /**
     * Last direction seen in a tracking result; a change counts as a station change, so the board
     * reselects the station. It starts at 0, so the first result with any other direction also
     * triggers it.
     */
    private int mDirection;
    /**
     * Time of the last accepted map/list toggle, used by the 500 ms double-tap guard in onClick.
     */
    private long iLastTime = 0;

    /**
     * Up to three cars that pass count's filter, in list order; rebuilt by count and read by
     * updateView to fill the three info cards.
     */
    private ArrayList<Car> carArray = new ArrayList<Car>();
    /**
     * Every car of the latest result, unfiltered; it feeds the map markers, the first-car popup
     * and feedback. count rebuilds it, and for line_type 10 the result list is assigned to it
     * directly.
     */
    private ArrayList<Car> carAll = new ArrayList<Car>();

    private ConnectivityChangeReceiver connReceiver;
    private RequestService mServiceAdapter;
    private AlarmServiceConnector mAlarmServiceAdapter;
    private ShakeDetector mShakeListener;
    private ScreenOnOffReceiver mScreenReceiver;

    /**
     * Task id of the latest requestBusLinesById call; callback drops 1017 responses whose
     * messageid differs, so an older answer cannot overwrite the newest request.
     */
    private int getBusLinesByIdTaskID;
    /**
     * Task id whose response closes the progress dialog; only requests that showed the dialog set
     * it, so silent refreshes never close a dialog opened by another request.
     */
    private int requestProgress;
    /**
     * Task id of the latest requestLinePath call, matched against 1010 responses in callback.
     */
    private int getLinePathTaskID;
    /**
     * Route points cached per line_id, so refreshMap asks the server only the first time a line's
     * map is drawn.
     */
    private HashMap<String, ArrayList<BusLinePoint>> mapLinePaths = new HashMap<String, ArrayList<BusLinePoint>>();
    private boolean isMapInit = false;

    private View mMapLayout;
    private BusMapOverlays eboardMapUtils;
    private TextView trafficTv;
    private TextView zoomTv;
    private TextView locationTv;
    /**
     * Top margin of the board while the map is shown; computed once as half the scroll view height
     * and reused afterwards.
     */
    public int margin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from MapsInitializer is swallowed, so the content view is still set and
        // the line request still goes out.
        try {
            MapsInitializer.initialize(EBoardActivity.this);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_eboard);
        // The map view's own lifecycle gets the saved state before mAMap is read from it;
        // setListener installs map listeners only when mAMap is non-null.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mHandler = new Handler();

        eboardMapUtils = new BusMapOverlays();
        // Shake refresh is enabled here, but the detector runs only between onStart and onStop and
        // is also stopped on screen off.
        mShakeListener = new ShakeDetector(this);
        mShakeListener.setShakeListener(this);
        mShakeListener.setEnabled(true);

        // The callback must be registered before requestData, or the first line response would not
        // reach this activity; onDestroy unregisters it.
        mServiceAdapter = RequestService.getInstance(this);
        mServiceAdapter.registerCallback(this);

        // Views are looked up and listeners attached before requestData, because the response
        // handlers write into these views.
        findViewById();
        setListener();
        MobclickAgent.onEvent(EBoardActivity.this, "v3_8_0_line_detail_appear");
        requestData();
    }

    @Override
    protected void onDestroy() {
        try {
            if (mMapView != null) {
                // Map overlays are cleared before the map view is destroyed, and mMapView is set
                // to null so this block cannot run twice.
                eboardMapUtils.clearMap(mAMap);
                mMapView.onDestroy();
                mMapView = null;
            }
            if (connReceiver != null) {
                unregisterReceiver(connReceiver);
            }
            // mScreenReceiver exists only after the first successful parseRefreshResult, so the
            // null check avoids unregistering a receiver that was never registered.
            if (mScreenReceiver != null) {
                unregisterReceiver(mScreenReceiver);
            }
            if (mShakeListener != null) {
                mShakeListener.stop();
            }
            if (mServiceAdapter != null) {
                mServiceAdapter.unregisterCallback(this);
            }
            if (eBoardLayout != null) {
                eBoardLayout.clear();
            }

            // The connector is created in init only for lines whose isibus is not 0, so planned
            // lines skip this step.
            if (mAlarmServiceAdapter != null) {
                mAlarmServiceAdapter.unbindAlarmService();
                mAlarmServiceAdapter.stopAlarmService();
            }
        } catch (Exception e) {
            // Any teardown failure is printed and swallowed so super.onDestroy still runs.
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private View dimView;

    /**
     * Looks up every view and hides the title, the map toggle, the board and the three bus cards
     * while loading; parseRefreshResult makes them visible again once the first line arrives.
     */
    private void findViewById() {
        findContentById();
        actionbarBackText = (TextView) findViewById(R.id.actionbar_left);
        actionbarTitleText = (TextView) findViewById(R.id.actionbar_title);
        busToText = (TextView) findViewById(R.id.busTo);
        actionbarRightText = (ImageView) findViewById(R.id.actionbar_right_refresh);
        lineInfoText = (TextView) findViewById(R.id.lineinfo);
        bottomReverseText = (TextView) findViewById(R.id.bottom_eboard_reverse);
        bottomCollectText = (TextView) findViewById(R.id.bottom_eboard_collect);
        bottomRemindText = (TextView) findViewById(R.id.bottom_eboard_remind);
        bottomRefreshText = (TextView) findViewById(R.id.bottom_eboard_refresh);
        bottomFeedbackText = (TextView) findViewById(R.id.bottom_eboard_feedback);
        busInfoItemLayout = findViewById(R.id.bus_info_item_layout);
        busInfoItem1 = (BusInfoItemDetail) findViewById(R.id.bus_info_item1);
        busInfoItem2 = (BusInfoItemDetail) findViewById(R.id.bus_info_item2);
        busInfoItem3 = (BusInfoItemDetail) findViewById(R.id.bus_info_item3);
        eboardScrollview = (CustomScrollView) findViewById(R.id.eboard_scrollview);
        eBoardLayout = (ElectronBoardLayout) findViewById(R.id.electronBoard);
        dimView = findViewById(R.id.view_to_listen_for_touch);
        mMapLayout = findViewById(R.id.eboard_map_layout);
        trafficTv = (TextView) findViewById(R.id.eboard_map_traffic);
        zoomTv = (TextView) findViewById(R.id.eboard_map_zoom);
        locationTv = (TextView) findViewById(R.id.eboard_map_location);
        showContentLoading();
        actionbarTitleText.setVisibility(View.GONE);
        actionbarRightText.setVisibility(View.GONE);
        eboardScrollview.setVisibility(View.GONE);
        busInfoItemLayout.setVisibility(View.GONE);
        layoutItem1 = (LinearLayout) findViewById(R.id.layoutItem1);
        layoutItem2 = (LinearLayout) findViewById(R.id.layoutItem2);
        layoutItem3 = (LinearLayout) findViewById(R.id.layoutItem3);
        layoutItem1.setVisibility(View.GONE);
        layoutItem2.setVisibility(View.GONE);
        layoutItem3.setVisibility(View.GONE);

        gameInLayout = (GameInLayout) findViewById(R.id.layoutGameEntrance);

        busInfoItem1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A first card showing status -5 also works as a retry button: tapping it starts a
                // refresh with the progress dialog before the timetable check below.
                if (busInfoItem1.getErrorType() == -5) {
                    doRefresh(false, true);
                }
                switch (v.getId()) {
                    case R.id.history_time_table_center:
                    case R.id.history_time_table_right:
                        Intent intent = new Intent(EBoardActivity.this, HistoryTimeTableActivity.class);
                        StringBuilder busLineName = new StringBuilder();
                        busLineName.append(BusOnlineApp.sCurrentBusLine.line_name);
                        // The original line name is appended in parentheses only when it is not
                        // blank.
                        if (!AppUtils.isBlankString(BusOnlineApp.sCurrentBusLine.originalName)) {
                            busLineName.append("(").append(getString(R.string.orignal_line_name_text));
                            busLineName.append(BusOnlineApp.sCurrentBusLine.originalName);
                            busLineName.append(")");
                        }

                        String busLineTo = String.format(getString(R.string.bus_to), BusOnlineApp.sCurrentBusLine.to);
                        // When line_id is "0", subline_id is sent in its place; otherwise line_id
                        // is used.
                        String sublineid = BusOnlineApp.sCurrentBusLine.line_id.equals("0") ? BusOnlineApp.sCurrentBusLine.subline_id : BusOnlineApp.sCurrentBusLine.line_id;
                        intent.putExtra("name", busLineName.toString());
                        intent.putExtra("to", busLineTo);
                        intent.putExtra("sublineid", sublineid);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void setListener() {
        actionbarBackText.setOnClickListener(this);
        actionbarRightText.setOnClickListener(this);
        bottomReverseText.setOnClickListener(this);
        bottomCollectText.setOnClickListener(this);
        bottomRemindText.setOnClickListener(this);
        bottomRefreshText.setOnClickListener(this);
        bottomFeedbackText.setOnClickListener(this);
        eBoardLayout.setOnItemClickListener(this);

        // While guidePop is showing, touches on this view are consumed so nothing under it reacts;
        // otherwise they pass through.
        dimView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (guidePop != null && guidePop.isShowing()) {
                    return true;
                }
                return false;
            }
        });

        trafficTv.setOnClickListener(this);
        zoomTv.setOnClickListener(this);
        locationTv.setOnClickListener(this);

        if (mAMap != null) {
            // Tapping an empty map area closes car popups and clears the selection, so refreshMap
            // stops reopening a popup for that car.
            mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng latLng) {
                    if (eboardMapUtils.getSelectedCarId() != -1) {
                        eboardMapUtils.clearPopups();
                        eboardMapUtils.setSelectedCarId(-1);
                    }
                }
            });
            mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    try {
                        // A car marker opens its popup and centres the map on the car; returning
                        // true stops the map's default marker handling.
                        if (marker.getObject() != null && marker.getObject() instanceof Car) {// 车
                            Car car = (Car) marker.getObject();
                            eboardMapUtils.showCarPopup(mAMap, car);
                            // 移动到车
                            eboardMapUtils.animateToLocation(mAMap, new LatLng(car.lat, car.lng));
                            return true;
                        } else if (marker.getObject() != null && marker.getObject() instanceof BusStation) {// 站点
                            // For planned lines the station switches locally with no request: it
                            // becomes the current station, the collect button is checked again for
                            // it and the board selects it.
                            if (BusOnlineApp.sCurrentBusLine.isibus == 0) {// 计划线路
                                BusOnlineApp.sCurrentStationRef = (BusStation) marker.getObject();
                                boolean isLineCollected = checkIsBuslineCollected(BusOnlineApp.sCurrentBusLine.line_id,
                                        BusOnlineApp.sCurrentStationRef.id);
                                bottomCollectText.setSelected(isLineCollected);
                                bottomCollectText.setText(isLineCollected ? getString(R.string.bus_collected)
                                        : getString(R.string.bus_collect));
                                eBoardLayout.selectStation(BusOnlineApp.sCurrentStationRef, true);
                            } else {// 实时线路
                                // 切换站点
                                mTarBusStationRef = (BusStation) marker.getObject();
                                // Realtime lines need new arrival data for the tapped station, so
                                // doRefresh runs with a station change; parseRefreshResult applies
                                // mTarBusStationRef when the answer comes.
                                doRefresh(true, true);
                            }
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Other markers, and a marker whose handling threw, fall through to the map's
                    // default behaviour.
                    return false;
                }
            });
        }

        // Registered once here and unregistered in onDestroy; a lost connection only shows the -5
        // status and does not stop tracking.
        connReceiver = new ConnectivityChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connReceiver, filter);
    }

    /**
     * 初始化卡片基本信息
     */
    @SuppressLint("DefaultLocale")
    private void init(ArrayList<Car> carArray, EstimatedArrivalingCarInfo esInfo) {
        // Fills the screen once the first line answer arrives. Lines with line_type 10 skip the
        // station board, because parseRefreshResult shows them on the map only.
        if (BusOnlineApp.sCurrentBusLine.line_type != 10) {
            eBoardLayout.setSmoothScrollingEnabled(true);
            eBoardLayout.setStationList(BusOnlineApp.sCurrentBusLine.station);
        }
        /*
         * 线路的基本信息,时间,价格
		 */
        String lineInfo = "";
        // serviceTime must split into exactly two parts around "-": "06:00-22:00" puts both times
        // into line_time, while a value with no dash or with two dashes shows no time.
        String[] stime = BusOnlineApp.sCurrentBusLine.serviceTime.split("-");
        if (stime.length == 2) {
            lineInfo = lineInfo + String.format(getString(R.string.line_time), stime[0], stime[1]);
        }
        // The price is left out when it is empty, the text NULL in any case, or "0" after
        // trimming; otherwise it follows the time after two spaces.
        if (!TextUtils.isEmpty(BusOnlineApp.sCurrentBusLine.price) && !"NULL".equals(BusOnlineApp.sCurrentBusLine.price.toUpperCase())
                && !"0".equals(BusOnlineApp.sCurrentBusLine.price.trim())) {
            lineInfo = lineInfo + "  " + String.format(getString(R.string.line_price), BusOnlineApp.sCurrentBusLine.price);
        }
        lineInfoText.setText(lineInfo);
        /*
         * 标题
		 */
        StringBuffer name = new StringBuffer();
        // The title is the line name, plus the original name in parentheses when that is not
        // blank.
        name.append(BusOnlineApp.sCurrentBusLine.line_name);
        if (!AppUtils.isBlankString(BusOnlineApp.sCurrentBusLine.originalName)) {
            name.append("(原");
            name.append(BusOnlineApp.sCurrentBusLine.originalName);
            name.append(")");
        }
        actionbarTitleText.setText(name.toString());
        actionbarRightText.setImageResource(R.drawable.eboard_tomap);
        // Planned lines (isibus 0) get status -4 and no tracking; other lines bind the alarm
        // service so that tracking results start arriving at onTrackResult.
        if (BusOnlineApp.sCurrentBusLine.isibus == 0) {
            showError(-4, null, false);
        } else {
            mAlarmServiceAdapter = new AlarmServiceConnector(this, this);
            mAlarmServiceAdapter.bindAlarmService();
            // The parameter carArray hides the field here, but count still rebuilds the field
            // lists from it. With no qualifying car, current status 3 shows -2, with isStart true
            // when setOut is non-zero; status 1 only logs.
            if (count(carArray) <= 0) {
                int currentStatus = esInfo.getCurrentStatus();
                boolean isStart = esInfo.getSetOut() == 0 ? false : true;
                switch (currentStatus) {
                    case 1:
                        Log.i(TAG, "in service");
                        break;
                    case 3:
                        showError(-2, null, isStart);
                        break;
                }
            }
        }
        // 更新当前站点状态
        if (BusOnlineApp.sCurrentStationRef != null) {
            // The collect button shows whether this line is saved for the current station in the
            // selected city.
            boolean isLineCollected = checkIsBuslineCollected(BusOnlineApp.sCurrentBusLine.line_id, BusOnlineApp.sCurrentStationRef.id);
            bottomCollectText.setSelected(isLineCollected);
            bottomCollectText.setText(isLineCollected ? getString(R.string.bus_collected) : getString(R.string.bus_collect));
        }
        boolean isReminded = checkIsOffStationAlarmSetted(BusOnlineApp.sCurrentBusLine.line_id);
        bottomRemindText.setSelected(isReminded);
        // Board selection, icons, the tracking line change and the cards are done 200 ms later by
        // UpdateViewRunnable on the handler created in onCreate, after the station list has been
        // set above.
        mHandler.postDelayed(new UpdateViewRunnable(carArray, esInfo), 200);
        busToText.setText(String.format(getString(R.string.bus_to), BusOnlineApp.sCurrentBusLine.to));
    }

    private boolean isValidEstimate(int esStatus) {
        return esStatus == 1 || esStatus == 2;
    }

    /**
     * Formats seconds as optional hours plus minutes, rounding leftover seconds up to a whole
     * minute. 3725 s gives h=1 and m=2 with 5 s left, so m=3; 3599 s gives m=59, which rounds up
     * to 60. Hours are omitted when zero, and minutes always appear, so 0 gives 0 minutes.
     */
    private String translateSeconds(int timeInSecs) {
        String result = "";
        String hour = getResources().getString(R.string.hour);
        String minute = getResources().getString(R.string.minute);
        int h = (int) (timeInSecs / 3600);
        int m = (int) ((timeInSecs % 3600) / 60);

        if ((timeInSecs % 3600) % 60 > 0) {
            m++;
        }
        // The round-up can reach 60, which is carried into the hour so the minutes stay between 0
        // and 59; 3599 s ends as h=1, m=0.
        if (m >= 60) {
            h++;
            m = m - 60;
        }
        if (h > 0) {
            result = h + hour;
        }
        result = result + m + minute;
        return result;
    }

    /**
     * 更新卡片信息
     */
    private void updateView(ArrayList<Car> busArray, EstimatedArrivalingCarInfo estimatedArrivalInfo) {
        // Shows the bus cards for a car list and its arrival estimate. Planned lines always get
        // status -4; any non-null list, even an empty one, is filtered by count, and a null list
        // changes nothing.
        int status;
        boolean isStarted = true;
        if (BusOnlineApp.sCurrentBusLine.isibus == 0) {
            showError(-4, null, false);
        } else if (busArray != null && busArray.size() >= 0) {
            // count refills carArray and carAll; a result of zero means no car passed the filter,
            // so status cards are shown instead of car cards.
            if (count(busArray) == 0) {// 无车
                status = -10;
                if (estimatedArrivalInfo != null) {
                    Log.i(TAG, "updateview esinfo=" + estimatedArrivalInfo.toString());
                    status = estimatedArrivalInfo.getCurrentStatus();
                } else {
                    Log.e(TAG, "updateview esinfo is null");
                }

                // Without estimate info the status stays -10 and the service-time check below
                // decides; statuses not listed, such as 1, leave the cards as they are.
                switch (status) {
                    case -10:
                        // checkTimeRanges compares the service time, the run time to the reference
                        // station and the server time; code 1 shows -2, and 0 or any other code
                        // shows -3.
                        int runTime = AppUtils.getStationDuration(BusOnlineApp.sCurrentBusLine,
                                BusOnlineApp.sCurrentStationRef);
                        int checkCode = AppUtils.checkTimeRanges(BusOnlineApp.sCurrentBusLine.serviceTime, runTime, BusOnlineApp.sCurrentBusLine.systime);
                        if (checkCode == 0) {
                            showError(-3, null, false);
                        } else if (checkCode == 1) {
                            showError(-2, null, false);
                        } else {
                            showError(-3, null, false);
                        }
                        break;
                    case 0:
                        showError(-3, getResources().getString(R.string.waiting_bus_departure), false);
                        break;
                    case 3:
                        isStarted = estimatedArrivalInfo.getSetOut() == 0 ? false : true;
                        showError(-2, null, isStarted);
                        break;
                    case 2:
                        // Status 2 shows the wait as setOut plus onWay seconds: setOut 120 and
                        // onWay 300 give 420 s, shown as 7 minutes, with isStart true because
                        // setOut is not 0.
                        showError(-1, translateSeconds(estimatedArrivalInfo.getSetOut() + estimatedArrivalInfo.getOnWay()), estimatedArrivalInfo.getSetOut() == 0 ? false : true);
                        break;
                }
            } else {// 有车
                // showError stretches the first card to fill its parent, so the fixed card size is
                // restored before car details go in.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.bus_item_width1),
                        getResources().getDimensionPixelSize(R.dimen.bus_item_height1));
                busInfoItem1.setLayoutParams(lp);
                // carArray here is the field that count just filled, holding at most three cars:
                // one or two cars show that many cards, and three use the default branch.
                int carCount = carArray.size();
                switch (carCount) {
                    case 1:
                        setBusText(carArray.get(0), 0, busInfoItem1);
                        layoutItem1.setVisibility(View.VISIBLE);
                        layoutItem2.setVisibility(View.GONE);
                        layoutItem3.setVisibility(View.GONE);
                        break;
                    case 2:
                        setBusText(carArray.get(0), 0, busInfoItem1);
                        setBusText(carArray.get(1), 1, busInfoItem2);
                        layoutItem1.setVisibility(View.VISIBLE);
                        layoutItem2.setVisibility(View.VISIBLE);
                        layoutItem3.setVisibility(View.GONE);
                        break;
                    case 0:
                        break;
                    default:
                        setBusText(carArray.get(0), 0, busInfoItem1);
                        setBusText(carArray.get(1), 1, busInfoItem2);
                        setBusText(carArray.get(2), 2, busInfoItem3);
                        layoutItem1.setVisibility(View.VISIBLE);
                        layoutItem2.setVisibility(View.VISIBLE);
                        layoutItem3.setVisibility(View.VISIBLE);
                        break;
                }
            }
            // The board always gets the full list so it can place every car, not only the three
            // shown on the cards.
            eBoardLayout.updateCars(busArray);
        }
    }

    /**
     * 筛选当前站点之后的车辆
     */
    private int count(ArrayList<Car> busArray) {
        // Keeps every car in carAll and counts the cars with diff above 0, or with diff 0 and
        // staticinRefState 1, copying the first three such cars in order into carArray. For diffs
        // -1, 0 (state 1), 0 (state 2), 2, 3, 5 the count is 4 and carArray holds the cars with 0,
        // 2 and 3.
        int count = 0;
        carAll.clear();
        if (busArray != null) {
            carAll.addAll(busArray);
        }
        carArray.clear();
        carArray = new ArrayList<Car>();
        if (busArray != null) {
            for (Car carItem : busArray) {
                if (carItem.diff > 0 || (carItem.diff == 0 && carItem.staticinRefState == 1)) {
                    count++;
                    if (carArray.size() < 3)
                        carArray.add(carItem);
                }
            }
        }
        return count;
    }

    /**
     * 反向
     */
    private void doReverse() {
        // Asks for the opposite direction, line_id2, with station id "0", around the current
        // station when there is one and around the device location otherwise. Tracking is paused
        // until the answer, and requestProgress lets callback close the dialog.
        if (mAlarmServiceAdapter != null) {
            mAlarmServiceAdapter.pauseTrack();
        }
        showProgressDialog("正在查询...");
        double lat = BusOnlineApp.getCurrentLocation().getLatitude();
        double lng = BusOnlineApp.getCurrentLocation().getLongitude();
        if (BusOnlineApp.sCurrentStationRef != null) {
            lat = BusOnlineApp.sCurrentStationRef.lat;
            lng = BusOnlineApp.sCurrentStationRef.lng;
        }
        getBusLinesByIdTaskID = mServiceAdapter.requestBusLinesById(hashCode(), BusOnlineApp.sCurrentBusLine.line_id2, "0", lat, lng);
        requestProgress = getBusLinesByIdTaskID;
    }


    /**
     * Syncs the reminder and collect buttons again each time the screen returns, so changes made
     * while another activity was in front show up; this happens only once content is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mShakeListener != null) {
            mShakeListener.start();
        }
        if (BusOnlineApp.sCurrentBusLine != null && contentView.getVisibility() == View.VISIBLE) {
            boolean isRemindSetted = checkIsOffStationAlarmSetted(BusOnlineApp.sCurrentBusLine.line_id);
            bottomRemindText.setSelected(isRemindSetted);
            boolean isLineCollected = false;
            if (BusOnlineApp.sCurrentStationRef.id != null) {
                isLineCollected = checkIsBuslineCollected(BusOnlineApp.sCurrentBusLine.line_id,
                        BusOnlineApp.sCurrentStationRef.id);
            }
            bottomCollectText.setSelected(isLineCollected);
            bottomCollectText.setText(isLineCollected ? getString(R.string.bus_collected) : getString(R.string.bus_collect));
        }
    }

    /**
     * Closes any open progress dialog when the activity leaves the foreground, and stops the shake
     * detector until the next onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
        dismissProgressDialog();
    }

    /**
     * 刷新 isChange表示是否进行站点切换
     *
     * @param isChange
     * @param showDialog 是否显示对话框
     */
    private void doRefresh(boolean isChange, boolean showDialog) {
        // Requests fresh arrivals for the current line and does nothing without a current line and
        // station. isChange switches to mTarBusStationRef, and showDialog decides whether the
        // progress dialog is shown and later closed by callback.
        Log.i(TAG, "doRefresh changeStation=" + isChange + ", showDialog=" + showDialog);
        if (BusOnlineApp.sCurrentBusLine == null || BusOnlineApp.sCurrentStationRef == null) {
            return;
        }
        if (mServiceAdapter != null) {
            if (mAlarmServiceAdapter != null) {
                // Tracking stays paused until parseRefreshResult resumes it, or until callback
                // does so on a -551 error for this task.
                mAlarmServiceAdapter.pauseTrack();
            }
            if (showDialog) {
                showProgressDialog("正在查询...");
            }
            String stationid = BusOnlineApp.sCurrentStationRef.id;
            double Lat = BusOnlineApp.getCurrentLocation().getLatitude();
            double Lng = BusOnlineApp.getCurrentLocation().getLongitude();
            // Lines other than line_type 10 query around the reference station, or around the
            // target station on a switch; line_type 10 uses the device location, and its station
            // id still comes from the current station.
            if (BusOnlineApp.sCurrentBusLine.line_type != 10) {
                Lat = BusOnlineApp.sCurrentStationRef.lat;
                Lng = BusOnlineApp.sCurrentStationRef.lng;
                if (isChange && mTarBusStationRef != null) {
                    stationid = mTarBusStationRef.id;
                    Lat = mTarBusStationRef.lat;
                    Lng = mTarBusStationRef.lng;
                }
            }
            getBusLinesByIdTaskID = mServiceAdapter.requestBusLinesById(hashCode(), BusOnlineApp.sCurrentBusLine.line_id, stationid, Lat, Lng);
            // Remembered so parseRefreshResult knows whether to apply mTarBusStationRef when this
            // answer comes.
            isChangeStation = isChange;
            // Silent refreshes, such as the one after screen-on, leave requestProgress unchanged
            // so they never close a dialog that another request opened.
            if (showDialog) {
                requestProgress = getBusLinesByIdTaskID;
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                onBackPressed();
                break;
            case R.id.actionbar_right_refresh:
                // Taps within 500 ms of the last accepted one are ignored: a second tap 300 ms
                // later does nothing, while one 600 ms later toggles again.
                if (System.currentTimeMillis() - iLastTime < 500) {
                    return;
                }
                iLastTime = System.currentTimeMillis();
                try {
                    // Map visibility decides the direction: a visible map goes back to the list,
                    // otherwise the map opens. Errors during the switch are swallowed.
                    if (mMapLayout.getVisibility() == View.VISIBLE) {
                        MobclickAgent.onEvent(EBoardActivity.this, "ev_list");
                        showMap(false);
                    } else {
                        showMap(true);
                        MobclickAgent.onEvent(EBoardActivity.this, "v3_8_0_line_detail_right_item_click");
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.eboard_map_traffic:
                if (mMapLayout.getVisibility() == View.VISIBLE) {
                    // The traffic state is read back after it is set, so the button shows what the
                    // map actually did.
                    boolean isOn = mAMap.isTrafficEnabled();
                    eboardMapUtils.setTrafficLayer(mAMap, !isOn);
                    isOn = mAMap.isTrafficEnabled();
                    v.setSelected(isOn);
                    if (isOn) {
                        MobclickAgent.onEvent(EBoardActivity.this, "ev_map_traffic");
                    }
                }
                break;
            case R.id.eboard_map_zoom:
                if (mMapLayout.getVisibility() == View.VISIBLE) {
                    // The zoom button toggles: when unselected it zooms to the route and becomes
                    // selected; when selected it zooms back to the cars.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        eboardMapUtils.zoomToCars(mAMap);
                    } else {
                        v.setSelected(true);
                        eboardMapUtils.zoomToRoute(mAMap);
                    }
                }
                break;
            case R.id.eboard_map_location:
                if (mMapLayout.getVisibility() == View.VISIBLE) {
                    eboardMapUtils.animateToLocation(mAMap,
                            new LatLng(BusOnlineApp.getCurrentLocation().getLatitude(), BusOnlineApp.getCurrentLocation().getLongitude()));
                }
                break;
            case R.id.bottom_eboard_reverse:
                // Reversing needs a second line id that is non-null, not "0", not empty and not
                // equal to line_id; otherwise a toast says the line runs in one direction only.
                if (BusOnlineApp.sCurrentBusLine == null || BusOnlineApp.sCurrentBusLine.line_id2 == null
                        || "0".equals(BusOnlineApp.sCurrentBusLine.line_id2) || BusOnlineApp.sCurrentBusLine.line_id2.length() == 0
                        || BusOnlineApp.sCurrentBusLine.line_id2.equals(BusOnlineApp.sCurrentBusLine.line_id)) {
                    Toast.makeText(EBoardActivity.this, "此线路是单方向线路，不能切换方向", Toast.LENGTH_SHORT).show();
                } else {
                    doReverse();
                }
                break;
            case R.id.bottom_eboard_collect:
                // Selected means collected: a tap removes the favorite and hides the board icon
                // only if the removal succeeded. Otherwise the station is validated and the group
                // picker opens, and onActivityResult does the saving.
                if (v.isSelected()) {
                    if (deleteBusLine()) {
                        eBoardLayout.hideCollectIcon(BusOnlineApp.sCurrentStationRef.id);
                        bottomCollectText.setSelected(false);
                        bottomCollectText.setText(getString(R.string.bus_collect));
                    }
                } else {
                    MobclickAgent.onEvent(EBoardActivity.this, "ev_collect");
                    if (verifyCollectStation()) {
                        startActivityForResult(new Intent(EBoardActivity.this, SelectCollectGroupActivity.class), REQUEST_TO_SELECT);
                    }
                }
                break;
            case R.id.bottom_eboard_refresh:
                doRefresh(false, true);
                break;
            case R.id.bottom_eboard_remind:
                // Selected means a get-off reminder exists for this line: it is removed and then
                // checked again, so the button and toast show the real result. Otherwise
                // ModifyOffStationActivity sets one and onActivityResult updates the icon.
                if (v.isSelected()) {
                    String stationid = getOffAlarmOffStation(BusOnlineApp.sCurrentBusLine.line_id);
                    deleteOffStationAlarm(BusOnlineApp.sCurrentBusLine.line_id);
                    boolean isRemindSetted = checkIsOffStationAlarmSetted(BusOnlineApp.sCurrentBusLine.line_id);
                    v.setSelected(isRemindSetted);
                    if (isRemindSetted) {
                        Toast.makeText(EBoardActivity.this, "取消下车提醒失败", Toast.LENGTH_SHORT).show();
                    } else {
                        eBoardLayout.hideOffIcon(stationid);
                        Toast.makeText(EBoardActivity.this, "取消下车提醒成功", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MobclickAgent.onEvent(this, "ev_off_alarm");
                    try {
                        startActivityForResult(new Intent(EBoardActivity.this, ModifyOffStationActivity.class), ModifyOffStationActivity.REQUEST_CODE);
                    } catch (Exception e) {
                        Toast.makeText(EBoardActivity.this, "设置下车提醒失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.bottom_eboard_feedback:
                toFeedback();
                break;
        }
    }

    /**
     * Switches between list and map. Map mode locks the board's scrolling at the top, pushes the
     * board down by margin with an animation and sets the map's bottom margin from the board's
     * start; list mode animates the margin back to 0 and hides the map.
     */
    private void showMap(boolean show) {

        if (show) {
            eBoardLayout.setMode(1);
            eboardScrollview.setScrollable(false);
            eboardScrollview.setEnabled(false);
            eboardScrollview.scrollTo(0, 0);
            actionbarRightText.setImageResource(R.drawable.eboard_tolist);
            mMapLayout.setVisibility(View.VISIBLE);
            if (!isMapInit) {
                initMap();
            }
            // margin is computed only the first time: a scroll view 800 px high gives 400, and
            // later calls keep 400 even if the height changes.
            margin = margin == 0 ? eboardScrollview.getHeight() / 2 : margin;
            animateSetEboardMarginTop(0, margin);
            int offsetY = eBoardLayout.getStart();
            // With getStart returning 120 and margin at 400, the map's bottom margin becomes -520.
            setMapMarginBottom(-offsetY - margin);

            // Both flags are true, so everything is drawn, the first car's popup opens and the map
            // zooms to the cars.
            refreshMap(true, true);
        } else {
            eBoardLayout.setMode(0);
            eboardScrollview.setScrollable(true);
            eboardScrollview.setEnabled(true);
            if (margin != 0) {
                animateSetEboardMarginTop(getEboardMarginTop(), 0);
            }
            int offsetY = eBoardLayout.getStart();
            // The map margin is reset only when the board reports a non-zero start.
            if (offsetY != 0) {
                setMapMarginBottom(-offsetY);
            }
            actionbarRightText.setImageResource(R.drawable.eboard_tomap);
            mMapLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the map only while it is visible. Without a cached route for the current line it
     * only requests the path, and callback calls this again with both flags true once the points
     * arrive. Otherwise it clears the map and draws the route, the device location, the stations
     * and every car in carAll.
     */
    private void refreshMap(boolean toCurrentStation, boolean isFirst) {
        if (mMapLayout.getVisibility() == View.VISIBLE) {
            ArrayList<BusLinePoint> lineArr = mapLinePaths.get(BusOnlineApp.sCurrentBusLine.line_id);
            if (lineArr == null || lineArr.size() == 0) {
                getLinePathTaskID = mServiceAdapter.requestLinePath(hashCode(), BusOnlineApp.sCurrentBusLine.line_id);
            } else {
                mAMap.clear();
                eboardMapUtils.drawRoute(mAMap, lineArr);
                eboardMapUtils.showMyLocation(mAMap);
                eboardMapUtils.showStations(mAMap, BusOnlineApp.sCurrentBusLine.station);
                eboardMapUtils.showCars(mAMap, carAll);
                // isFirst takes precedence over toCurrentStation: it opens the first car's popup,
                // resets the zoom button and zooms to the cars.
                if (isFirst) {
                    // 第一次居中在车中心
                    if (carAll != null && carAll.size() > 0) {
                        eboardMapUtils.showCarPopup(mAMap, carAll.get(0));
                    }
                    zoomTv.setSelected(false);
                    eboardMapUtils.zoomToCars(mAMap);
                } else if (toCurrentStation) {
                    eboardMapUtils.animateToLocation(mAMap,
                            new LatLng(BusOnlineApp.sCurrentStationRef.lat, BusOnlineApp.sCurrentStationRef.lng));
                    eboardMapUtils.setSelectedCarId(-1);
                } else {
                    // A plain update keeps the user's selection: the clear above removed all
                    // popups, so the popup is reopened for the car whose carid matches the
                    // selected id.
                    try {
                        if (eboardMapUtils.getSelectedCarId() != -1) {
                            for (int i = 0; i < carAll.size(); i++) {
                                if (carAll.get(i).carid == eboardMapUtils.getSelectedCarId()) {
                                    eboardMapUtils.showCarPopup(mAMap, carAll.get(i));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sets up the map UI: no scale or zoom controls, traffic off, and the info window adapter used
     * for marker popups.
     */
    private void initMap() {
        mAMap.getUiSettings().setScaleControlsEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        eboardMapUtils.setTrafficLayer(mAMap, false);

        mAMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(0));
    }

    /**
     * Returns the current pixel height of the three-card area, which is 0 before layout.
     */
    public int getBusInfoItemLayoutHeight() {
        return busInfoItemLayout.getHeight();
    }

    /**
     * Reads the board's top margin; the cast requires the scroll view's parent to be a
     * RelativeLayout.
     */
    public int getEboardMarginTop() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) eboardScrollview.getLayoutParams();
        return lp.topMargin;
    }

    /**
     * Moves the board's top margin from start to toValue, and does nothing when the two are equal.
     * From KITKAT up it animates over 300 ms with setEboardMarginTop called on every frame; older
     * versions jump straight to toValue.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void animateSetEboardMarginTop(int start, int toValue) {
        if (start == toValue)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ValueAnimator animator = ValueAnimator.ofInt(start, toValue);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Integer value = (Integer) animator.getAnimatedValue();
                    setEboardMarginTop(value);
                }
            });
            animator.setDuration(300);
            animator.start();
        } else {
            setEboardMarginTop(toValue);
        }

    }

    /**
     * Writes the top margin and requests a layout so the change takes effect; the animation calls
     * it on every frame.
     */
    public void setEboardMarginTop(int toValue) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) eboardScrollview.getLayoutParams();
        lp.topMargin = toValue;
        eboardScrollview.requestLayout();
    }

    public int getMapMarginBottom() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMapLayout.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * Writes the map's bottom margin and requests a layout; showMap passes negative values derived
     * from the board's start and margin.
     */
    public void setMapMarginBottom(int toValue) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMapLayout.getLayoutParams();
        lp.bottomMargin = toValue;
        mMapLayout.requestLayout();
    }

    /**
     * 收藏站点之前验证是否可以收藏
     */
    private boolean verifyCollectStation() {
        // Checks run before the group picker opens: a current station with an id is always
        // required, and lines other than line_type 10 also need a non-empty board station list
        // whose last entry is non-null. Any failure shows a toast and returns false.
        if (BusOnlineApp.sCurrentBusLine.line_type == 10) {
            if (BusOnlineApp.sCurrentStationRef == null || BusOnlineApp.sCurrentStationRef.id == null) {
                Toast.makeText(EBoardActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            ArrayList<BusStation> stationList = eBoardLayout.getStationList();
            if (BusOnlineApp.sCurrentStationRef == null || BusOnlineApp.sCurrentStationRef.id == null || stationList == null || stationList.size() < 1
                    || stationList.get(stationList.size() - 1) == null) {
                Toast.makeText(EBoardActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the line feedback form with the line, the current station, the location and the time;
     * car fields are filled from the first car in carAll only when there is one.
     */
    private void toFeedback() {
        Intent i = new Intent(EBoardActivity.this, LineFeedbackActivity.class);
        LineFeedbackInfo lineInfo = new LineFeedbackInfo();
        if (carAll != null && carAll.size() > 0) {
            lineInfo.carid = String.valueOf(carAll.get(0).carid);
            lineInfo.carname = carAll.get(0).name;
        }
        // mainLineId is sent as lineid when it is neither blank nor null, otherwise line_id is
        // sent; sublineid is always line_id.
        lineInfo.lineid = AppUtils.isBlankOrNullString(BusOnlineApp.sCurrentBusLine.mainLineId) ? BusOnlineApp.sCurrentBusLine.line_id : BusOnlineApp.sCurrentBusLine.mainLineId;
        lineInfo.linename = BusOnlineApp.sCurrentBusLine.line_name;
        lineInfo.sublineid = BusOnlineApp.sCurrentBusLine.line_id;
        lineInfo.servicetime = BusOnlineApp.sCurrentBusLine.serviceTime;
        lineInfo.quavivio_price = BusOnlineApp.sCurrentBusLine.price;
        lineInfo.lat = BusOnlineApp.getCurrentLocation().getLatitude();
        lineInfo.lng = BusOnlineApp.getCurrentLocation().getLongitude();
        lineInfo.stationid = BusOnlineApp.sCurrentStationRef.id;
        lineInfo.stationname = BusOnlineApp.sCurrentStationRef.name;
        lineInfo.user_time = System.currentTimeMillis();
        i.putExtra("line_feedbackinfo", lineInfo);
        startActivity(i);
        MobclickAgent.onEvent(EBoardActivity.this, "ev_correct_line");
    }

    @Override
    public void onItemClick(View view, int position) {
        if (BusOnlineApp.sCurrentBusLine.isibus == 0) {
            BusOnlineApp.sCurrentStationRef = eBoardLayout.getStationList().get(position);
            boolean isLineCollected = checkIsBuslineCollected(BusOnlineApp.sCurrentBusLine.line_id, BusOnlineApp.sCurrentStationRef.id);
            bottomCollectText.setSelected(isLineCollected);
            bottomCollectText.setText(isLineCollected ? getString(R.string.bus_collected) : getString(R.string.bus_collect));
            eBoardLayout.selectStation(BusOnlineApp.sCurrentStationRef, true);
        } else {
            mTarBusStationRef = eBoardLayout.getStationList().get(position);
            doRefresh(true, true);
        }
    }

    @Override
    public void onShake() {
        if (!isShakeRefresh) {
            isShakeRefresh = true;
            doRefresh(false, true);
        }
    }

    @Override
    public void onTrackStart() {

    }

    @Override
    public void onTrackError(String result) {
        showError(-5, result, false);
    }

    @Override
    public void onTrackStop() {

    }

    private boolean isShakeRefresh = false;

    @Override
    public void onTrackPause() {

    }

    @Override
    public void onTrackResult(CarTrackData carTrackData) {

        boolean stationChanged = false;
        if (carTrackData != null) {
            try {
                // Same line: only the server time is copied. A result with no line counts as the
                // same line as long as a current line exists.
                if (BusOnlineApp.sCurrentBusLine != null && (carTrackData.line == null
                        || carTrackData.line.line_id.equals(BusOnlineApp.sCurrentBusLine.line_id))) {
                    if (carTrackData.line != null) {
                        BusOnlineApp.sCurrentBusLine.systime = carTrackData.line.systime;
                    }
                } else {// 线路发生改变
                    // Otherwise the result's line replaces the current one, the board and its
                    // icons are rebuilt for lines other than line_type 10, and the time and price
                    // text is rebuilt the same way init builds it.
                    BusOnlineApp.sCurrentBusLine = carTrackData.line;
                    bStationChanged = true;
                    if (BusOnlineApp.sCurrentBusLine.line_type != 10) {
                        eBoardLayout.setStationList(BusOnlineApp.sCurrentBusLine.station);
                        eBoardLayout.updateIcons(getBuslineCollectAboardStation(BusOnlineApp.sCurrentBusLine.line_id),
                                getOffAlarmOffStation(BusOnlineApp.sCurrentBusLine.line_id));
                    }
                    // 更新时间价格信息
                    String lineInfo = "";
                    String[] stime = BusOnlineApp.sCurrentBusLine.serviceTime.split("-");
                    if (stime.length == 2) {
                        lineInfo = lineInfo + String.format(getString(R.string.line_time), stime[0], stime[1]);
                    }
                    if (!TextUtils.isEmpty(BusOnlineApp.sCurrentBusLine.price) && !"NULL".equals(BusOnlineApp.sCurrentBusLine.price.toUpperCase())
                            && !"0".equals(BusOnlineApp.sCurrentBusLine.price.trim())) {
                        lineInfo = lineInfo + "  " + String.format(getString(R.string.line_price), BusOnlineApp.sCurrentBusLine.price);
                    }
                    lineInfoText.setText(lineInfo);
                }

                if (carTrackData.refBusStation != null) {
                    BusStation refStation = carTrackData.refBusStation;
                    // The station counts as changed when its name differs from the current one;
                    // for lines other than line_type 10, the current station becomes the
                    // same-named station of the result's line, falling back to the result's own
                    // station.
                    stationChanged = !BusOnlineApp.sCurrentStationRef.name.equals(carTrackData.refBusStation.name);
                    if (BusOnlineApp.sCurrentBusLine.line_type == 10) {
                        BusOnlineApp.sCurrentStationRef = refStation;
                    } else {
                        BusOnlineApp.sCurrentStationRef = searchMatchStation(BusOnlineApp.sCurrentStationRef.name, carTrackData);
                    }
                    boolean isLineCollected = checkIsBuslineCollected(BusOnlineApp.sCurrentBusLine.line_id, BusOnlineApp.sCurrentStationRef.id);
                    bottomCollectText.setSelected(isLineCollected);
                    bottomCollectText.setText(isLineCollected ? getString(R.string.bus_collected) : getString(R.string.bus_collect));
                    boolean isReminded = checkIsOffStationAlarmSetted(BusOnlineApp.sCurrentBusLine.line_id);
                    bottomRemindText.setSelected(isReminded);
                    // Direction is read from carTrackData.line here, and a new direction also
                    // makes the board reselect the station and redraw its icons.
                    if (mDirection != carTrackData.line.direction) {
                        mDirection = carTrackData.line.direction;
                        stationChanged = true;
                    }

                    if (stationChanged && BusOnlineApp.sCurrentBusLine.line_type != 10) {
                        eBoardLayout.selectStation(BusOnlineApp.sCurrentStationRef, stationChanged);
                        eBoardLayout.updateIcons(getBuslineCollectAboardStation(BusOnlineApp.sCurrentBusLine.line_id),
                                getOffAlarmOffStation(BusOnlineApp.sCurrentBusLine.line_id));
                    }
                }

                // line_type 10 lines have no cards, so only carAll is replaced for the map; other
                // lines go through updateView, which rebuilds carAll through count.
                if (BusOnlineApp.sCurrentBusLine.line_type == 10) {
                    carAll = carTrackData.busCarList;
                } else {
                    updateView(carTrackData.busCarList, carTrackData.estimatedArrivalingCarInfo);
                }
                // 刷新地图
                refreshMap(stationChanged, false);
                // Set by a line replacement above or by a station switch in parseRefreshResult;
                // the line is recorded as recent once and the flag is cleared.
                if (bStationChanged) {
                    bStationChanged = false;
                    BusOnlineApp.addLatestBusline(BusOnlineApp.sCurrentBusLine, BusOnlineApp.sCurrentStationRef);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在新线路中查找匹配站点
     */
    private BusStation searchMatchStation(String stationName, CarTrackData carTrackData) {
        // Returns the first station of the result's line whose name matches exactly, or the
        // result's reference station when none matches.
        BusStation station = null;
        for (BusStation bs : carTrackData.line.station) {
            if (stationName.equals(bs.name)) {
                station = bs;
                break;
            }
        }
        if (station == null) {
            station = carTrackData.refBusStation;
        }
        return station;
    }

    /**
     * Intent values for the first request; getContentFromNet reuses them, so a retry asks for the
     * same line, station and point.
     */
    String lineId = "", stationId = "";
    double lat = 0, lng = 0;

    /**
     * Reads the line id, the station id and a point from the intent, defaulting the point to the
     * device location. An empty or missing line id shows a toast and finishes the activity instead
     * of sending a request.
     */
    private void requestData() {
        if (getIntent() != null) {
            lineId = getIntent().getStringExtra("lineId");
            stationId = getIntent().getStringExtra("stationId");
            lat = getIntent().getDoubleExtra("lat", BusOnlineApp.getCurrentLocation().getLatitude());
            lng = getIntent().getDoubleExtra("lng", BusOnlineApp.getCurrentLocation().getLongitude());
        }

        if (TextUtils.isEmpty(lineId)) {
            Toast.makeText(this, "错误的公交线路", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            getContentFromNet();
        }
    }

    @Override
    protected void getContentFromNet() {
        if (stationId == null) {
            stationId = "";
        }

        if (lineId == null) {
            lineId = "";
        }
        showContentLoading();
        getBusLinesByIdTaskID = mServiceAdapter.requestBusLinesById(hashCode(), lineId, stationId, lat, lng);
    }

    @Override
    public void callback(final Response res) {
        try {
            if (res == null) {
                return;
            }
            // A -551 error shows the -5 card. If it belongs to the latest line request, tracking
            // resumes and shake refresh is allowed again, because parseRefreshResult will not run
            // for that request.
            if (res.errcode == -551) {
                if (res.requestType == 1017 && getBusLinesByIdTaskID == res.messageid) {
                    isShakeRefresh = false;
                    if (mAlarmServiceAdapter != null) {
                        mAlarmServiceAdapter.resumeTrack();
                    }
                }
                showError(-5, null, false);
            } else if (res.requestType == 1000) {
                Log.i(TAG, "location changed");
            } else if (res.requestType == 1017 && getBusLinesByIdTaskID == res.messageid) {
                parseRefreshResult(res);
            } else if (res.requestType == 1010 && res.messageid == getLinePathTaskID) {// 获取公交线路路径
                // A non-empty path is cached under the current line_id and the map is redrawn as a
                // first draw; an empty path is ignored.
                if (res.success && res.data != null) {
                    ArrayList<BusLinePoint> llList = (ArrayList<BusLinePoint>) res.data;
                    if (llList.size() > 0) {
                        mapLinePaths.put(BusOnlineApp.sCurrentBusLine.line_id, llList);
                        refreshMap(true, true);
                    }
                } else {
                    Log.i(TAG, "get line path response is null");
                }
            } else if (res.requestType == 1079) {
                showOrDismissGameIcon();
            }
        } catch (Exception e) {
            // A failure during handling shows the full-screen error only while the first load is
            // unfinished; later failures leave the screen as it is.
            if (contentView != null && contentView.getVisibility() == View.GONE) {
                showContentError(R.drawable.net_error, getString(R.string.error_query_failed));
            }
        } finally {
            // Runs for every non-null response, including failed ones, so the matching request's
            // dialog always closes 200 ms later.
            if (res != null && requestProgress == res.messageid) {
                System.out.println("EBoardActivity+ 7" + System.currentTimeMillis());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                }, 200);
            }
        }
    }

    private void parseRefreshResult(Response res) {
        // Handles the answer to a line request, re-enabling shake refresh and tracking first
        // whatever the outcome. Failures become a -6 card whose message depends on errtab: 0 gives
        // the network message, 1 the server message, and 2 the version message for errcode -10007
        // and query failed otherwise; any other errtab keeps query failed.
        isShakeRefresh = false;
        if (mAlarmServiceAdapter != null) {
            mAlarmServiceAdapter.resumeTrack();
        }
        if (res == null || !res.success) {
            String errInfo = getString(R.string.error_query_failed);
            if (res == null) {
                Log.i(TAG, "parseRefreshResult response is null");
            } else {
                switch (res.errtab) {
                    case 0:
                        errInfo = getString(R.string.error_network);
                        break;
                    case 1:
                        errInfo = getString(R.string.error_server);
                        break;
                    case 2:
                        if (res.errcode == -10007)
                            errInfo = getString(R.string.error_version_too_lower);
                        else
                            errInfo = getString(R.string.error_query_failed);
                        break;
                }
            }
            showError(-6, errInfo, false);
        } else {
            // Content still GONE means this is the first answer, so the whole screen is set up;
            // later answers take the else branch.
            if (contentView.getVisibility() == View.GONE) {
                CarTrackData carTrackData = (CarTrackData) res.data;
                // Missing estimate objects are replaced with empty ones so that init, updateView
                // and the log can call their getters.
                if (carTrackData.estimatedArrivalingCarInfo == null) {
                    carTrackData.estimatedArrivalingCarInfo = new EstimatedArrivalingCarInfo();
                }
                Log.i(TAG, "parseRefreshResult esInfo=" + carTrackData.estimatedArrivalingCarInfo.toString());

                if (carTrackData.line != null) {
                    if (carTrackData.line.estimateInfo == null) {
                        carTrackData.line.estimateInfo = new EstimatedArrivalingCarInfo();
                    }

                    Log.i(TAG, "parseRefreshResult line=" + carTrackData.line);
                    BusOnlineApp.sCurrentBusLine = carTrackData.line;
                    // The result's reference station takes precedence. With none, and no current
                    // station either, the second-to-last station is used, for example index 8 on a
                    // 10-station line. Fewer than two stations throws; the exception is printed
                    // and the station stays null, and UpdateViewRunnable later finds it null and
                    // finishes with a toast.
                    if (carTrackData.refBusStation != null) {
                        BusOnlineApp.sCurrentStationRef = carTrackData.refBusStation;
                    } else if (BusOnlineApp.sCurrentStationRef == null) {// 默认为终点站之前的站点
                        try {
                            BusOnlineApp.sCurrentStationRef = BusOnlineApp.sCurrentBusLine.station.get(BusOnlineApp.sCurrentBusLine.station.size() - 2);// 当前站点可能为空
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Every first load records the line and station as recently viewed.
                    BusOnlineApp.addLatestBusline(BusOnlineApp.sCurrentBusLine, BusOnlineApp.sCurrentStationRef);
                }

                init(carTrackData.busCarList, carTrackData.estimatedArrivalingCarInfo);
                // line_type 10 lines show only the map: its layout drops ALIGN_BOTTOM and sits
                // above the bottom bar, and the board, the cards and the toggle button are hidden
                // below. Other lines start in list mode.
                if (BusOnlineApp.sCurrentBusLine.line_type == 10) {
                    initMap();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMapLayout.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                    lp.addRule(RelativeLayout.ABOVE, R.id.eboard_bottom);
                    mMapLayout.setLayoutParams(lp);
                    mMapLayout.setVisibility(View.VISIBLE);
                    // 实时线路
                    eboardMapUtils.setViewMode(10);
                    refreshMap(true, true);
                } else {
                    showMap(false);
                }
                // The screen receiver is created here, once the line is known, so onDestroy
                // unregisters it only after a first successful load.
                mScreenReceiver = new ScreenOnOffReceiver();
                try {
                    registerReceiver(mScreenReceiver, screenOffFilter);
                    registerReceiver(mScreenReceiver, screenOnFilter);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                showContent();
                actionbarTitleText.setVisibility(View.VISIBLE);
                if (BusOnlineApp.sCurrentBusLine.line_type != 10) {
                    actionbarRightText.setVisibility(View.VISIBLE);
                    eboardScrollview.setVisibility(View.VISIBLE);
                    busInfoItemLayout.setVisibility(View.VISIBLE);
                } else {
                    actionbarRightText.setVisibility(View.GONE);
                    eboardScrollview.setVisibility(View.GONE);
                    busInfoItemLayout.setVisibility(View.GONE);
                }

                // The direction guide flag is cleared on the first success; onWindowFocusChanged
                // clears it as well.
                PrefUtils.init(getApplicationContext());
                if (PrefUtils.getBoolean("showguide_change_direction", true)) {
                    PrefUtils.putBoolean("showguide_change_direction", false);
                }
            } else {
                // A pending station switch is applied before the result is merged: the target
                // becomes the current station, the map and the board move to it, and the tracking
                // connector gets the new station id.
                if (isChangeStation && BusOnlineApp.sCurrentBusLine.line_type != 10) {
                    isChangeStation = false;
                    bStationChanged = true;
                    BusOnlineApp.sCurrentStationRef = mTarBusStationRef;
                    boolean isLineCollected = checkIsBuslineCollected(BusOnlineApp.sCurrentBusLine.line_id, BusOnlineApp.sCurrentStationRef.id);
                    bottomCollectText.setSelected(isLineCollected);
                    bottomCollectText.setText(isLineCollected ? getString(R.string.bus_collected) : getString(R.string.bus_collect));
                    mTarBusStationRef = null;
                    eboardMapUtils.animateToLocation(mAMap, new LatLng(BusOnlineApp.sCurrentStationRef.lat, BusOnlineApp.sCurrentStationRef.lng));

                    eBoardLayout.selectStation(BusOnlineApp.sCurrentStationRef, true);
                    if (mAlarmServiceAdapter != null) {
                        mAlarmServiceAdapter.changeStation(BusOnlineApp.sCurrentStationRef.id);
                    }
                }
                // Later answers are merged like tracking results; the bStationChanged flag set
                // above makes onTrackResult record the station as recent.
                onTrackResult((CarTrackData) res.data);
            }
        }

        try {
            // A failure while building the destination text, for example with no current line, is
            // printed and ignored.
            busToText.setText(String.format(getString(R.string.bus_to), BusOnlineApp.sCurrentBusLine.to));
        } catch (Exception e) {
            e.printStackTrace();
        }

        showOrDismissGameIcon();
    }

    /**
     * 设置游戏列表是否显示
     */
    private void showOrDismissGameIcon() {
        // Asks the game entry to load its content with a null argument; this runs after every line
        // answer and every 1079 response.
        if (gameInLayout != null) {
            gameInLayout.loadAdver(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                // The reminder button is checked again either way; RESULT_OK shows the get-off
                // icon at the reminder's station, and any other result hides the icon for the
                // station the remaining reminder points to.
                case ModifyOffStationActivity.REQUEST_CODE:
                    switch (resultCode) {
                        case RESULT_OK:
                            boolean isRemindSetted = checkIsOffStationAlarmSetted(BusOnlineApp.sCurrentBusLine.line_id);
                            bottomRemindText.setSelected(isRemindSetted);
                            // 更新当前站点的状态
                            String stationid = getOffAlarmOffStation(BusOnlineApp.sCurrentBusLine.line_id);
                            eBoardLayout.showOffIcon(stationid);
                            break;
                        default:
                            isRemindSetted = checkIsOffStationAlarmSetted(BusOnlineApp.sCurrentBusLine.line_id);
                            bottomRemindText.setSelected(isRemindSetted);
                            // 更新当前站点的状态
                            stationid = getOffAlarmOffStation(BusOnlineApp.sCurrentBusLine.line_id);
                            eBoardLayout.hideOffIcon(stationid);
                            break;
                    }
                    break;
                // The picker supplies the group name and whether the group was newly created, and
                // both go straight to saveBusLineCollect.
                case REQUEST_TO_SELECT:
                    if (resultCode == RESULT_OK) {
                        String strTag = data.getStringExtra("Tag");
                        boolean isCreated = data.getBooleanExtra("addTag", false);
                        saveBusLineCollect(strTag, isCreated);
                    }
                    break;
                // A car list under "CARS" refreshes the cards with no estimate, so a list without
                // qualifying cars falls through to the service-time check; tracking and the board
                // then move to the current station.
                case 10010:
                    if (resultCode == RESULT_OK) {
                        ArrayList<Car> carsArray = (ArrayList<Car>) data.getSerializableExtra("CARS");
                        if (carsArray != null) {
                            updateView(carsArray, null);
                        }
                        if (mAlarmServiceAdapter != null) {
                            mAlarmServiceAdapter.changeStation(BusOnlineApp.sCurrentStationRef.id);
                        }
                        eBoardLayout.selectStation(BusOnlineApp.sCurrentStationRef, true);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the -5 card whenever a connectivity broadcast finds no active network or one that is
     * not connected; a restored network does nothing here.
     */
    public class ConnectivityChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if ((netInfo == null || !netInfo.isConnected())) {
                    Log.i(TAG, "network is not connected");
                    showError(-5, null, false);
                }
            }

        }

    }

    /**
     * When the screen turns off, stops shake detection and pauses tracking; when it turns on,
     * restarts both and runs a refresh without a dialog to catch up.
     */
    public class ScreenOnOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (mShakeListener != null) {
                    mShakeListener.stop();
                }
                if (mAlarmServiceAdapter != null) {
                    mAlarmServiceAdapter.pauseTrack();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (mShakeListener != null) {
                    mShakeListener.start();
                }
                if (mAlarmServiceAdapter != null) {
                    mAlarmServiceAdapter.resumeTrack();
                }
                doRefresh(false, false);
            }
        }
    }

    /**
     * Picks the card's display mode: 2 for diff 0 with staticinRefState 1, 1 for diff 1 with
     * staticinRefState 2 and waittime below 60, and 0 otherwise. A null car or card does nothing.
     */
    private void setBusText(Car ai, int index, BusInfoItemDetail holder) {
        if (ai == null || holder == null) {
            return;
        }
        holder.setVisibility(View.VISIBLE);
        int diff = ai.diff;
        if (diff == 0 && ai.staticinRefState == 1) {
            holder.setBusInfo(2, ai, index);
        } else if (diff == 1 && ai.staticinRefState == 2 && ai.waittime < 60) {
            holder.setBusInfo(1, ai, index);
        } else {
            holder.setBusInfo(0, ai, index);
        }
    }

    /**
     * Before the first load finishes, the status becomes the full-screen error with reason as its
     * text. Afterwards the first card is stretched to fill the card area and shows the status,
     * while the other two cards are hidden.
     */
    public void showError(int type, String reason, boolean isStart) {
        if (contentView.getVisibility() == View.GONE) {
            showContentError(R.drawable.net_error, reason);
        } else {
            busInfoItem1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            busInfoItem1.showStatus(type, reason, isStart);
            layoutItem1.setVisibility(View.VISIBLE);
            layoutItem2.setVisibility(View.GONE);
            layoutItem3.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        boolean processed = false;
        if (guidePop != null && guidePop.isShowing()) {
            processed = true;
        } else if (eboardMoreLayout != null && eboardMoreLayout.getVisibility() == View.VISIBLE) {
            eboardMoreLayout.setVisibility(View.GONE);
            processed = true;
        }
        if (!processed) {
            finish();
        }
    }

    /**
     * 保存线路到收藏
     *
     * @param tagName
     */
    private void saveBusLineCollect(String tagName, boolean addTag) {
        // Saves the current line at the current station under tagName in the user's selected city,
        // both locally and for sync, then reads the favorite back so the button, the toast and the
        // board icon show the stored state.
        CollectFragment.doGetCollectBuslineNearestCar = true;
        FavLine lineInfo = new FavLine();
        lineInfo.sublineID = BusOnlineApp.sCurrentBusLine.line_id;
        lineInfo.name = BusOnlineApp.sCurrentBusLine.line_name;
        lineInfo.endStation = BusOnlineApp.sCurrentBusLine.to;
        // isOpen is "1" only when isibus is 1; any other value is stored as "0".
        lineInfo.isOpen = BusOnlineApp.sCurrentBusLine.isibus == 1 ? "1" : "0";
        lineInfo.referStationId = BusOnlineApp.sCurrentStationRef.id;
        lineInfo.referStationName = BusOnlineApp.sCurrentStationRef.name;
        lineInfo.referStationCode = BusOnlineApp.sCurrentStationRef.code;
        // 收藏到指定城市
        String settedCity = CityManager.getInstance().getUserSelectedCityCode();
        // 添加到缓存
        FavoriteManager.getInstance().addLine(settedCity, tagName, lineInfo);
        // 保存到本地
        FavoriteManager.getInstance().saveCurrent();
        // A group created in the picker is added to sync before the line that goes into it.
        if (addTag) {// 添加分组
            FavoriteSyncManager.getInstance().addTag(tagName, settedCity);
        }
        FavoriteSyncManager.getInstance().addLine(tagName, lineInfo, settedCity);
        boolean isLineCollected = checkIsBuslineCollected(BusOnlineApp.sCurrentBusLine.line_id, BusOnlineApp.sCurrentStationRef.id);
        bottomCollectText.setSelected(isLineCollected);
        bottomCollectText.setText(isLineCollected ? getString(R.string.bus_collected) : getString(R.string.bus_collect));

        if (isLineCollected) {
            Toast.makeText(EBoardActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
            // The collect icon is shown only when the re-check reports success.
            eBoardLayout.showCollectIcon(BusOnlineApp.sCurrentStationRef.id);
        } else {
            Toast.makeText(EBoardActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除收藏线路
     */
    private boolean deleteBusLine() {
        // Removes the favorite for the current line and station in the selected city. Only a
        // removed entry is saved and sent to sync, and the return value tells onClick whether to
        // reset the button.
        boolean isSucceed = false;
        String settedCity = CityManager.getInstance().getUserSelectedCityCode();
        String lineId = BusOnlineApp.sCurrentBusLine.line_id;
        // 删除内存中缓存一份
        String tagName = FavoriteManager.getInstance().findTitleByLine(settedCity, lineId, BusOnlineApp.sCurrentStationRef.id);
        // The group title is looked up while the entry still exists, because the sync delete needs
        // it together with the removed item.
        FavLine item = FavoriteManager.getInstance().removeLine(settedCity, lineId, BusOnlineApp.sCurrentStationRef.id);
        if (item != null) {// 删除成功
            // 保存缓存,一份到本地
            FavoriteManager.getInstance().saveCurrent();
            FavoriteSyncManager.getInstance().deleteLine(tagName, item, settedCity);
            Toast.makeText(EBoardActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
            isSucceed = true;
        } else {
            Toast.makeText(EBoardActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
        }
        return isSucceed;
    }

    /**
     * True when FavoriteManager holds this line at this station for the selected city.
     */
    private boolean checkIsBuslineCollected(String lineId, String stationId) {
        FavLine line = FavoriteManager.getInstance().getLine(CityManager.getInstance().getUserSelectedCityCode(), lineId, stationId);
        return line != null ? true : false;
    }

    /**
     * Replaces the in-memory reminder list with the city's saved file and leaves the list empty
     * when nothing could be read; the file name is the city code followed by
     * off_station_alarm.dat, the same file deleteOffStationAlarm writes.
     */
    protected void loadOffStationAlarm() {// 加载现在的设置信息
        ArrayList list = (ArrayList) AppUtils.readObjectFromFile(EBoardActivity.this, CityManager.getInstance()
                .getUserSelectedCityCode()
                + "off_station_alarm.dat");
        BusOnlineApp.offStationAlarmList.clear();
        if (list != null) {
            BusOnlineApp.offStationAlarmList.addAll(list);
        }
    }

    /**
     * 删除一个下车提醒
     *
     * @param lineid
     */
    private void deleteOffStationAlarm(String lineid) {

        // Removes only the first reminder for this line and then rewrites the city's file; a null
        // or empty id, or no match, changes nothing.
        if (lineid == null || "".equals(lineid)) {
            return;
        }

        boolean bFound = false;
        int index = 0;
        for (; index < BusOnlineApp.offStationAlarmList.size(); index++) {
            if (lineid.equals(BusOnlineApp.offStationAlarmList.get(index).lineIdOffAlarm)) {
                bFound = true;
                break;
            }
        }
        if (bFound) {
            BusOnlineApp.offStationAlarmList.remove(index);

            saveDataObject(CityManager.getInstance().getUserSelectedCityCode() + "off_station_alarm.dat", BusOnlineApp.offStationAlarmList);
        }
    }

    /**
     * Searches the shared reminder list linearly by line id and returns true on the first match;
     * lineid must be non-null.
     */
    private Boolean checkIsOffStationAlarmSetted(String lineid) {
        for (int index = 0; index < BusOnlineApp.offStationAlarmList.size(); index++) {
            if (lineid.equals(BusOnlineApp.offStationAlarmList.get(index).lineIdOffAlarm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取站点对应的收藏Id
     */
    private ArrayList<String> getBuslineCollectAboardStation(String lineId) {
        // Returns the ids of stations that have a favorite on the current line's line_id in the
        // selected city, which are used to mark collect icons on the board.
        return FavoriteManager.getInstance().getStationIds(CityManager.getInstance().getUserSelectedCityCode(), BusOnlineApp.sCurrentBusLine.line_id);
    }

    /**
     * Returns the station id of the first reminder for the line, or null when there is none;
     * callers pass it to the board's show and hide icon calls.
     */
    private String getOffAlarmOffStation(String lineId) {
        for (int index = 0; index < BusOnlineApp.offStationAlarmList.size(); index++) {
            if (lineId.equals(BusOnlineApp.offStationAlarmList.get(index).lineIdOffAlarm)) {
                return BusOnlineApp.offStationAlarmList.get(index).offStationIdOffAlarm;
            }
        }
        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        PrefUtils.init(getApplicationContext());
        if (hasFocus && contentView.getVisibility() == View.VISIBLE && PrefUtils.getBoolean("showguide_change_direction", true)) {
            PrefUtils.putBoolean("showguide_change_direction", false);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Carries one car list and estimate, so the delayed board update from init uses that answer's
     * data rather than whatever the fields hold 200 ms later.
     */
    private class UpdateViewRunnable implements Runnable {
        ArrayList<Car> carList;
        EstimatedArrivalingCarInfo estimateInfo;

        public UpdateViewRunnable(ArrayList<Car> carList, EstimatedArrivalingCarInfo estimateInfo) {
            this.carList = carList;
            this.estimateInfo = estimateInfo;
        }

        @Override
        public void run() {
            // Without a current line or station there is nothing to show, so it shows a toast and
            // finishes. line_type 10 lines only tell tracking the line and station and keep the
            // list for the map; other lines also select the station on the board, mark the icons
            // and fill the cards.
            if (BusOnlineApp.sCurrentStationRef != null && BusOnlineApp.sCurrentBusLine != null) {
                if (BusOnlineApp.sCurrentBusLine.line_type == 10) {
                    if (mAlarmServiceAdapter != null) {
                        mAlarmServiceAdapter.changeLine(BusOnlineApp.sCurrentBusLine.line_id, BusOnlineApp.sCurrentStationRef.id);
                    }
                    carAll = carList;
                } else {
                    eBoardLayout.selectStation(BusOnlineApp.sCurrentStationRef, true);
                    eBoardLayout.updateIcons(getBuslineCollectAboardStation(BusOnlineApp.sCurrentBusLine.line_id),
                            getOffAlarmOffStation(BusOnlineApp.sCurrentBusLine.line_id));
                    if (mAlarmServiceAdapter != null) {
                        mAlarmServiceAdapter.changeLine(BusOnlineApp.sCurrentBusLine.line_id, BusOnlineApp.sCurrentStationRef.id);
                    }
                    updateView(carList, estimateInfo);
                }
            } else {
                Toast.makeText(EBoardActivity.this, "获取线路信息失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }
}
