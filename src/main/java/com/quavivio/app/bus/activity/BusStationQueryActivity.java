/*
 * Shows the bus lines serving one station and keeps them fresh. onCreate wires the views, the
 * RequestService callback and an AMap RouteSearch, then requests the station's lines. callback
 * accepts only the response whose messageid matches pendingRequestId, and refreshAfterQuery
 * re-sorts the list, updates the header text and restarts a countdown of about 29 seconds on the
 * handler. A query is also sent by a shake, by regaining window focus, or when the countdown ends
 * while the window is focused; two static flags shared by every instance keep these triggers from
 * stacking. Tapping the navigation label runs a bus route search that falls back to a walking
 * search and opens the matching route screen.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.BusLineAdapter;
import com.quavivio.app.bus.bean.BusLine;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.ListViewUtil;
import com.quavivio.app.bus.util.ShakeDetector;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class BusStationQueryActivity extends ExActivity implements View.OnClickListener,
        RouteSearch.OnRouteSearchListener, RequestService.ResponseCallback {
    /**
     * Static, so shared by every instance of this activity. Set when a shake or a focus change has
     * sent a query, so further shakes are ignored until resetFlags clears it after the results are
     * shown.
     */
    private static boolean s_nHasShaked = false;
    /**
     * Set when the countdown sends a query. While it is true a shake only vibrates and regaining
     * focus does not query. It is also static.
     */
    private static boolean s_nIgnoreHasShake = false;
    /**
     * Starting arg1 for the countdown message. The handler re-posts the message once a second
     * until arg1 reaches 0, so the automatic refresh comes about 29 seconds after
     * scheduleCountdown.
     */
    private static final int refreshCountdown = 29;

    private String sublineId;
    private String stationId;
    private String stationName;
    /**
     * Distance text from the intent, or computed once by updateDistance. It is then reused on
     * every later call because it is no longer blank.
     */
    private String distance;
    private boolean fromSearch = false;
    /**
     * Pattern for Vibrator.vibrate: wait 200 ms, vibrate 150 ms, pause 200 ms, vibrate 100 ms.
     */
    private long[] pattern = {200, 150, 200, 100};
    private ShakeDetector shakeDetector;
    private TextView titleView;
    public TextView stopNameView;
    public TextView linesView;
    public TextView navigationView;
    public TextView distanceView;
    private ListView listView;
    private PullToRefreshListView pullListView;
    private BusLineAdapter adapter;
    private ArrayList<BusLine> busLines;
    private View errorLayout;
    private TextView errorText;
    private ImageView errorCloseButton;
    private RequestService busQueryService;

    /**
     * Id of the newest station request. callback drops any 1006 response with a different
     * messageid, so an older answer cannot overwrite newer data.
     */
    private int pendingRequestId;
    /**
     * Id of the request that opened the progress dialog, or 0. Only the response with this id
     * dismisses the dialog in callback.
     */
    private int progressRequestId;
    /**
     * Time the last queryBusLines call started. refreshAfterQuery uses it to keep at least one
     * second between the query and the list update.
     */
    private long lastQueryTime;
    /**
     * Deferred refresh scheduled by refreshAfterQuery. It is cancelled before a new one is created
     * and again in onDestroy.
     */
    private Timer timer;
    private Handler handler;
    /**
     * Last focus state seen by onWindowFocusChanged. When the countdown ends it sends a query only
     * while this is true.
     */
    private boolean windowFocused;
    /**
     * True from initStationInfo until the first onWindowFocusChanged, so the first focus after
     * onCreate does not repeat the initial request.
     */
    private boolean skipFocusQuery;
    LocationInfo startLocation;
    LocationInfo endLocation;
    private RouteSearch.FromAndTo fromAndTo = null;

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the dialog here also resets progressRequestId through the override below.
        dismissProgressDialog();
    }

    @Override
    protected void dismissProgressDialog() {
        super.dismissProgressDialog();
        // Resetting to 0 means the next dismissal through callback is tied to a fresh
        // queryBusLines(true) call, not to an old request id.
        progressRequestId = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_bus_station1);
        findContentById();
        showContentLoading();

        // bindViews must run before initStationInfo, which writes to those views. initStationInfo
        // in turn creates listView, which bindListeners needs.
        bindViews();
        initStationInfo();
        bindListeners();
        busQueryService = RequestService.getInstance(this);
        busQueryService.registerCallback(this);
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // The handler must exist before resetFlags and scheduleCountdown, because both clear or
        // post to its queue.
        initHandler();
        resetFlags();
        scheduleCountdown();
        // Initial load. Since firstLoad is still true, its result is shown without the one-second
        // wait.
        getContentFromNet();
    }

    /**
     * Message 1 carries the seconds left in arg1 and drives the automatic refresh.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Each tick re-posts itself one second later with arg1 reduced by one,
                        // e.g. 29, 28, … 0, so the else branch runs after 29 delayed posts.
                        int count = msg.arg1 - 1;
                        if (msg.arg1 > 0) {
                            Message message = obtainMessage(1);
                            message.arg1 = count;
                            sendMessageDelayed(message, 1000);
                        } else {
                            if (windowFocused) {
                                // 不需要再判断是否能摇一摇,因为摇一摇只在onFouse=true时才会被设置成false
                                // 能进入到这个方法,onFouse一定是true,不可能false
                                s_nIgnoreHasShake = true;
                                // The ignore flag set above stops a shake from sending a second
                                // request while this one is pending. resetFlags clears it once the
                                // results are shown.
                                queryBusLines(false);
                            } else {
                                // Without focus the cycle starts again from 29 instead of
                                // querying, so an unfocused screen just keeps counting.
                                scheduleCountdown();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void bindViews() {
        findContentById();
        showContentLoading();
        titleView = (TextView) findViewById(R.id.actionbar_title);
        stopNameView = (TextView) findViewById(R.id.bus_stop_name);
        linesView = (TextView) findViewById(R.id.bus_stop_lines);
        navigationView = (TextView) findViewById(R.id.bus_stop_navigation);
        distanceView = (TextView) findViewById(R.id.bus_stop_distance);
        pullListView = (PullToRefreshListView) findViewById(R.id.lv_buslines);
        errorLayout = findViewById(R.id.error_layout);
        errorText = (TextView) findViewById(R.id.error_textview);
        errorCloseButton = (ImageView) findViewById(R.id.error_close);
        findViewById(R.id.bus_stop_arror).setVisibility(View.GONE);
    }

    /**
     * Reads the station name, distance and fromSearch flag from the intent, fills the header, and
     * creates the list, pull-to-refresh and adapter.
     */
    private void initStationInfo() {
        // Set here so the first onWindowFocusChanged after creation skips its query, because
        // onCreate already sends one.
        skipFocusQuery = true;
        if (getIntent() != null) {
        	stationName = getIntent().getStringExtra("busStation");
            distance = getIntent().getStringExtra("distance");
            fromSearch = getIntent().getBooleanExtra("fromSearch", false);
        }
        titleView.setText("站点信息");
        stopNameView.setText(stationName);
        // busLines is still null at this point, so joinLineNames returns an empty string until the
        // first response arrives.
        linesView.setText(joinLineNames(busLines));
        City city = CityManager.getInstance().getUserSelectedCity();
        // If the pending city differs from the selected one and that city has nonzero coordinates,
        // both labels are hidden. Otherwise navigation is offered.
        if (!CityManager.getInstance().isPendingCityUnchanged()
                && city.latitude != 0D && city.longitude != 0D) {
            navigationView.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
        } else {
            // When opened from search, the label reads "去这里" and the distance is hidden. Otherwise
            // the distance is shown.
            if (fromSearch) {
                navigationView.setText("去这里");
                distanceView.setVisibility(View.GONE);
            } else {
                // With no distance in the intent and no lines yet, updateDistance takes its
                // exception path and leaves the label unchanged.
                updateDistance();
            }
        }
        if (busLines == null) {
            busLines = new ArrayList<BusLine>();
        }
        reorderByBusType();
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A pull-down sends a new station request directly, not through queryBusLines, so
        // lastQueryTime is not updated for it.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                pendingRequestId = busQueryService.requestStationBuses(this.hashCode(), stationName);
            }
        });
        ListViewUtil.applyRefreshStyle(getResources(), pullListView);
        listView = pullListView.getRefreshableView();
        registerForContextMenu(listView);
        // The adapter starts with this same list object. Later results replace busLines and are
        // passed on through setLines in refreshAdapter.
        adapter = new BusLineAdapter(this, busLines);
        listView.setAdapter(adapter);

    }

    private void bindListeners() {
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
        navigationView.setOnClickListener(this);
        shakeDetector = new ShakeDetector(this);
        shakeDetector.setOnShakeListener(new ShakeDetector.ShakeListener() {

            @Override
            public void onShake() {
                // Shakes are ignored while a shake or focus query is pending.
                if (!s_nHasShaked) {
                    // If the countdown has a query in flight, the shake still vibrates but sends
                    // nothing. s_nHasShaked stays false, so another shake can do the same.
                    if (!s_nIgnoreHasShake) {
                        // resetFlags also removes the queued countdown message, so the shake's
                        // query replaces the automatic one.
                        resetFlags();
                        s_nHasShaked = true;
                        queryBusLines(false);
                    }
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // A repeat index of -1 plays the pattern once.
                    vibrator.vibrate(pattern, -1);
                }
            }
        });
        errorCloseButton.setOnClickListener(this);
    }

    /**
     * Clears both flags and removes the queued countdown message. Callers that want the cycle to
     * go on call scheduleCountdown afterwards.
     */
    private void resetFlags() {
        s_nIgnoreHasShake = false;
        s_nHasShaked = false;
        handler.removeMessages(1);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions include header views. For example, with one header, position 3 maps to
            // adapter index 2.
            int index = listView.getHeaderViewsCount() > 0 ? position
                    - listView.getHeaderViewsCount() : position;
            openLineDetail(index);
        }
    };

    /**
     * Opens EBoardActivity for the tapped line, passing the line id, station id and a coordinate
     * pair.
     */
    private void openLineDetail(int index) {
        BusLine busLine = (BusLine) adapter.getItem(index);
        if (busLine != null) {
            BusOnlineApp.setSelectedStationLocation(busLine.selectedBusStation);
            sublineId = busLine.subline_id;
            // The coordinates default to the current location. They switch to the station's own
            // when line_type is not 10 and both station coordinates are nonzero.
            double defaultLat = BusOnlineApp.getCurrentLocation().getLatitude();
            double defaultLng = BusOnlineApp.getCurrentLocation().getLongitude();
            if (busLine.selectedBusStation != null) {
                // When the line has no selected station, stationId keeps the value from an earlier
                // tap.
                stationId = busLine.selectedBusStation.id;
                if (busLine.line_type != 10
                        && busLine.selectedBusStation.lat != 0D
                        && busLine.selectedBusStation.lng != 0D) {
                    defaultLat = busLine.selectedBusStation.lat;
                    defaultLng = busLine.selectedBusStation.lng;
                }
            }
            Intent intent = new Intent(BusStationQueryActivity.this, EBoardActivity.class);
            intent.putExtra("lineId", sublineId);
            intent.putExtra("stationId", stationId);
            intent.putExtra("lat", defaultLat);
            intent.putExtra("lng", defaultLng);
            startActivity(intent);
            MobclickAgent.onEvent(BusStationQueryActivity.this, "ev_search_line_from_nearby_click");
        }
    }

    /**
     * True until the first refreshAfterQuery, which therefore refreshes without waiting.
     */
    boolean firstLoad = true;

    /**
     * Puts lines whose isibus is nonzero before those with 0, and sorts each group by name. For
     * example, [B(0), A(1), C(1)] becomes [A, C, B]. The list is rebuilt in place.
     */
    private void reorderByBusType() {
        if (busLines != null) {
            ArrayList<BusLine> hasBuses = new ArrayList<BusLine>();
            ArrayList<BusLine> noBuses = new ArrayList<BusLine>();
            for (BusLine busLine : busLines) {
                if (busLine.isibus == 0) {
                    noBuses.add(busLine);
                } else {
                    hasBuses.add(busLine);
                }
            }
            busLines.clear();
            sortByLineName(hasBuses);
            sortByLineName(noBuses);
            busLines.addAll(hasBuses);
            busLines.addAll(noBuses);
        }
    }

    private void refreshAdapter() {
        if (busLines != null) {
            adapter.setLines(busLines);
        }
    }

    private void refreshLinesText() {
        if (busLines != null) {
            linesView.setText(joinLineNames(busLines));
            // Called here once lines exist, so the first station's coordinates can be used when no
            // distance came with the intent.
            updateDistance();
        }
    }

    /**
     * When distance is blank, it is computed as the straight-line meters from the first line's
     * selected station to the current location. Only the part before the dot is kept,
     * right-aligned to five characters; e.g. "123.45" becomes "  123米".
     */
    private void updateDistance() {
        String text;
        try {
            if (AppUtils.isBlankString(distance)) {
                distance = String
                        .valueOf(AMapUtils.calculateLineDistance(new LatLng(busLines.get(0).selectedBusStation.lat,
                                        busLines.get(0).selectedBusStation.lng),
                                new LatLng(BusOnlineApp.getCurrentLocation().getLatitude(),
                                        BusOnlineApp.getCurrentLocation().getLongitude())));
            }
        	String[] distances = distance.split("\\.");
        	text = String.format("%5s", distances[0]) + "米";
        } catch (Exception e) {
        	// Any failure, such as an empty list or a missing station, leaves the label as it was.
        	return;
        }
        if (distanceView != null) {
            distanceView.setText(text);
        }
    }

    /**
     * 为了将刷新时间保持在1秒以上
     */
    private void refreshAfterQuery() {
        // Example: if the query was sent 300 ms ago, delay is 300 and the refresh runs 700 ms
        // later.
        long delay = System.currentTimeMillis() - lastQueryTime;
        if (firstLoad || delay >= 1000) {
            reorderByBusType();
            refreshAdapter();
            refreshLinesText();
            // resetFlags followed by scheduleCountdown starts the 29-second cycle again after
            // every refresh.
            resetFlags();
            scheduleCountdown();
        } else {
            // Cancelling first means at most one deferred refresh is waiting.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on a background thread, so the view updates are sent back to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reorderByBusType();
                            refreshAdapter();
                            refreshLinesText();
                            resetFlags();
                            scheduleCountdown();
                        }
                    });
                }
            }, 1000 - delay);
        }
        // Cleared on both paths, so only the first result skips the wait.
        firstLoad = false;
    }

    private void scheduleCountdown() {
        // 启动倒计时,约29秒后如果窗口仍有焦点,则进行一次自动刷新
        Message message = handler.obtainMessage(1);
        // The first message is sent without delay. The handler then spaces the remaining ticks one
        // second apart.
        message.arg1 = refreshCountdown;
        handler.sendMessage(message);
    }

    /**
     * 根据线路名称排序
     */
    private void sortByLineName(ArrayList<BusLine> list) {

        try {
            // This property asks the Arrays sort to use its older merge sort, which does not throw
            // when a comparator is inconsistent. The comparator below returns 0 whenever either
            // line or its name is null.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareLines((BusLine) lhs, (BusLine) rhs);
            }

            public int compareLines(BusLine m1, BusLine m2) {
                int res = 0;
                if (m1 == null || m2 == null || m1.line_name == null || m2.line_name == null) {
                    return res;
                } else {
                    // The comparison ignores case, and the result is reduced to -1, 0 or 1.
                    res = m1.line_name.compareToIgnoreCase(m2.line_name);
                    if (res != 0) {
                        res = (res > 0) ? 1 : -1;
                    }
                    return res;
                }
            }
        });
    }

    /**
     * 根据等待时间排序
     */
    private ArrayList<BusLine> sortByWaitTime(ArrayList<BusLine> buses) {
        // Sorts the given list in place by ascending waitTime and returns that same list.
        Collections.sort(buses, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareWaitTime((BusLine) lhs, (BusLine) rhs);
            }

            public int compareWaitTime(BusLine m1, BusLine m2) {
                return Integer.valueOf(m1.waitTime).compareTo(Integer.valueOf(m2.waitTime));
            }
        });
        return buses;
    }

    /**
     * 将同名的公交放在一起
     */
    private ArrayList<BusLine> groupByLineName(ArrayList<BusLine> buses) {
        // Moves the first remaining line to the output and pulls one later line with the same name
        // in right after it. The input list is left empty. Example: [A1, B, A2, A3] becomes [A1,
        // A2, B, A3].
        ArrayList<BusLine> groupedBuses = new ArrayList<BusLine>();
        while (buses.size() > 0) {
            BusLine bus = buses.get(0);
            buses.remove(0);
            groupedBuses.add(bus);
            for (int i = 0; i < buses.size(); i++) {
                BusLine item = buses.get(i);
                // Only the taken line's name is trimmed before comparing. The break limits each
                // pass to one match.
                if (bus.line_name.trim().equals(item.line_name)) {
                    buses.remove(item);
                    groupedBuses.add(item);
                    break;
                }
            }
        }
        return groupedBuses;
    }

    @Override
    public void callback(Response response) {
        try {
            // For error -551 a network error is shown, and a 1006 response still runs
            // refreshAfterQuery, which redraws the current lines and restarts the countdown. The
            // finally block runs despite the return.
            if (response.errcode == -551) {
                showErrorMessage(getString(R.string.network_error));
                if (response.requestType == 1006) {
                    refreshAfterQuery();
                }
                return;
            }
            switch (response.requestType) {
                case 1006:
                    // Responses for older requests fall through here, so they change nothing.
                    if (pendingRequestId == response.messageid) {
                        hideErrorLayout();
                        if (response.success) {
                            hideErrorLayout();
                            ArrayList<BusLine> data = (ArrayList<BusLine>) response.data;
                            // Null data keeps the previous list.
                            if (data != null) {
                                busLines = data;
                            }
                            if (contentView != null && contentView.getVisibility() == View.GONE) {
                                showContent();
                            }
                        } else {
                            showQueryError(response, response.requestType);
                        }
                        // Runs on both success and failure, so the countdown always starts again.
                        refreshAfterQuery();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the response that opened the progress dialog closes it.
            if (progressRequestId == response.messageid) {
                dismissProgressDialog();
            }
            // Ends the pull-to-refresh animation after every response, even when no pull started
            // it.
            pullListView.onRefreshComplete();
        }
    }

    @Override
    protected void getContentFromNet() {
        showContentLoading();
        pendingRequestId = busQueryService.requestStationBuses(this.hashCode(), stationName);
    }

    /**
     * Every call in this class passes false, so these queries open no progress dialog and leave
     * progressRequestId unchanged.
     */
    private void queryBusLines(boolean showProgress) {
        lastQueryTime = System.currentTimeMillis();
        if (showProgress) {
            showProgressDialog("正在查询...");
        }
        pendingRequestId = busQueryService.requestStationBuses(this.hashCode(), stationName);
        if (showProgress) {
            progressRequestId = pendingRequestId;
        }
    }

    @Override
    public void finish() {
        super.finish();
        BusOnlineApp.isHiden = false;
        BusOnlineApp.isQueryHiden = false;
        BusOnlineApp.isOftenHiden = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.error_close:
                hideErrorLayout();
                break;
            case R.id.bus_stop_navigation:
                // The dialog stays up until a route callback, or a failure in startRouteSearch,
                // dismisses it.
                showProgressDialog("正在查询...");
                buildRouteLocations();
                if (fromSearch) {
                    // When opened from search a bus route (type 1) is requested; otherwise a
                    // walking route (type 2).
                    startRouteSearch(1);
                } else {
                    startRouteSearch(2);
                }
                MobclickAgent.onEvent(BusStationQueryActivity.this, "ev_station_to_transfer");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the start point from the current location and the end point from the station. Both
     * are later passed to the route screens.
     */
    private void buildRouteLocations() {
        String city = CityManager.getInstance().getUserSelectedCity().name;
        startLocation = new LocationInfo();
        startLocation.setCity(city);
        startLocation.setLatitude(BusOnlineApp.getCurrentLocation().getLatitude());
        startLocation.setLongitude(BusOnlineApp.getCurrentLocation().getLongitude());
        if (BusOnlineApp.mBusOnlineApp.getCurrentLocationInfo() != null) {
            startLocation.setName(BusOnlineApp.mBusOnlineApp.getCurrentLocationInfo().getName());
        } else {
            // Used when the app has no current location info.
            startLocation.setName("我的位置");
        }
        endLocation = new LocationInfo();
        endLocation.setCity(city);
        endLocation.setName(stationName);
        // The end takes the first line's selected station coordinates. Without them, latitude and
        // longitude keep the LocationInfo defaults.
        if(busLines!=null && busLines.size()>0 && busLines.get(0)!=null && busLines.get(0).selectedBusStation!=null){
            endLocation.setLatitude(busLines.get(0).selectedBusStation.lat);
            endLocation.setLongitude(busLines.get(0).selectedBusStation.lng);
        }
    }

    /**
     * errtab selects the category. 0 uses a network message, or error_wifi_not_login for errcode
     * -50. 1 is a server error. 2 maps -10007 and -10021 to their own strings. Any other errtab
     * keeps the generic message. A null response shows nothing.
     */
    private void showQueryError(Response response, long requestType) {
        String errorMessage = getString(R.string.error_query_failed);
        if (response != null) {
            switch (response.errtab) {
                case 0:
                    errorMessage = response.errcode == -50 ?
                            getString(R.string.error_wifi_not_login)
                            : getString(R.string.error_network);
                    break;
                case 1:
                    errorMessage = getString(R.string.error_server);
                    break;
                case 2:
                    if (response.errcode == -10007) {
                        errorMessage = getString(R.string.error_version_too_lower);
                    } else if (response.errcode == -10021) {
                        errorMessage = getString(R.string.error_has_no_line);
                    } else {
                        errorMessage = getString(R.string.error_query_failed);
                    }
                    break;
                default:
                    break;
            }
            showErrorMessage(errorMessage);
        }
    }

    private void showErrorResource(int messageId) {
        String message = getString(messageId);
        showErrorMessage(message);
    }

    /**
     * Error display tries three places in order. If the main content is hidden, a full error
     * screen is shown; otherwise the error banner; and with no banner, a toast.
     */
    private void showErrorMessage(String message) {
        if (contentView != null && contentView.getVisibility() == View.GONE) {
            showContentError(R.drawable.net_error, message);
        } else if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(message);
        } else {
            Toast.makeText(BusStationQueryActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void hideErrorLayout() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !skipFocusQuery
                && !s_nHasShaked && !s_nIgnoreHasShake) {
            resetFlags();
            s_nHasShaked = true;
            queryBusLines(false);
        }
        windowFocused = hasFocus;
        // Cleared on the first call whichever way focus changed, so only that one call is skipped.
        skipFocusQuery = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detector listens only while the activity is resumed.
        shakeDetector.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        shakeDetector.stop();
    }

    @Override
    public void onDestroy() {
        try {
            routeSearch = null;
            if (busLines != null) {
                busLines.clear();
                busLines = null;
            }
            if (busQueryService != null) {
                busQueryService.unregisterCallback(this);
            }
            if (handler != null) {
                handler.removeMessages(1);
            }
            if (timer != null) {
                timer.cancel();
            }
            if (shakeDetector != null) {
                shakeDetector.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private RouteSearch routeSearch = null;

    /**
     * Type 1 starts an asynchronous bus route search and type 2 a walking one, with results in
     * onBusRouteSearched and onWalkRouteSearched. Any other type, or an exception such as
     * startLocation not built yet, dismisses the dialog.
     */
    private void startRouteSearch(int type) {
        try {
            LatLonPoint startPoint = new LatLonPoint(startLocation.getLatitude(), startLocation
                    .getLongitude());
            LatLonPoint endPoint = new LatLonPoint(endLocation.getLatitude(), endLocation
                    .getLongitude());
            fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            switch (type) {
                case 1:
                    String city = CityManager.getInstance().getUserSelectedCity().name;
                    if(city == null){
                        // A fixed default city is used when the selected city has no name.
                        city = "深圳";
                    }
                    RouteSearch.BusRouteQuery busQuery = new RouteSearch.BusRouteQuery(fromAndTo,
                            RouteSearch.BusDefault, city, 0);
                    routeSearch.calculateBusRouteAsyn(busQuery);
                    break;
                case 2:
                    RouteSearch.WalkRouteQuery walkQuery = new RouteSearch.WalkRouteQuery(fromAndTo,
                            RouteSearch.WalkDefault);
                    routeSearch.calculateWalkRouteAsyn(walkQuery);
                    break;
                default:
                    dismissProgressDialog();
                    break;
            }
        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errcode) {
        if (errcode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                Intent it = new Intent(BusStationQueryActivity.this, TransitPlanActivity.class);
                it.putExtra("quavivio.transit.poi.start", startLocation);
                it.putExtra("quavivio.transit.poi.end", endLocation);
                startActivity(it);
                MobclickAgent.onEvent(BusStationQueryActivity.this, "v3_2_1_navigation");
            } else {
                // 没有公交方案时改为步行路线查询,进度框保持显示
                startRouteSearch(2);
                return;
            }
        } else if (errcode == 1806) {
            Toast.makeText(BusStationQueryActivity.this, R.string.error_network, Toast.LENGTH_SHORT)
                    .show();
        } else {
            startRouteSearch(2);
            return;
        }
        dismissProgressDialog();
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errcode) {
        if (errcode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                Intent it = new Intent(BusStationQueryActivity.this, TransitWalkingMapActivity.class);
                it.putExtra("START", startLocation);
                it.putExtra("END", endLocation);
                startActivity(it);
                MobclickAgent.onEvent(BusStationQueryActivity.this, "v3_2_1_navigation");
            } else {
                Toast.makeText(BusStationQueryActivity.this, "抱歉，路径导航失败" + errcode,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (errcode == 1806) {
            Toast.makeText(BusStationQueryActivity.this, R.string.error_network, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(BusStationQueryActivity.this, "抱歉，路径导航失败" + errcode,
                    Toast.LENGTH_SHORT).show();
        }
        dismissProgressDialog();
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errcode) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errcode) {
    }

    /**
     * Joins distinct, non-blank line names with commas in list order. For example, [1路, 2路, 1路]
     * gives "1路,2路". A null or empty list gives an empty string.
     */
    private String joinLineNames(ArrayList<BusLine> lines) {
        if (lines == null || lines.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        ArrayList<String> lineNames = new ArrayList<String>();
        int size = lines.size();
        for (int i = 0; i < size; i++) {
            BusLine busLine = lines.get(i);
            String lineName = busLine.line_name;
            if (!AppUtils.isBlankString(lineName) && !lineNames.contains(lineName)) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(lineName);
                lineNames.add(lineName);
            }
        }
        return sb.toString();
    }
}
