/*
 * Lists bus stops near the user with pull-to-refresh, and offers a map view of the same stops.
 * onCreate builds the list, its header text and footer, registers with the shared RequestService,
 * and sends the first query from coordinates supplied by AppUtils.fillLocationFallback. callback()
 * routes location replies (type 1000) to a re-query when the position has moved. It routes stop
 * replies (type 1007) that match the latest request id to onStationsReceived. That method copies
 * the stops into the app-wide BusOnlineApp.nearByBusStationsList, which the map screen also
 * receives, and hands them to StationAdapter. Errors go through handleQueryError and showError.
 * Depending on the screen state, showError shows the full error page, a toast or the header text.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.ListViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NearbyActivity extends ExActivity implements View.OnClickListener,
        RequestService.ResponseCallback {

    /**
     * Radius passed to every nearby-stop query made by this activity.
     */
    public static final int SEARCH_RADIUS = 1500;

    private PullToRefreshListView pullListView;
    private ListView listView;
    private TextView emptyText;
    private View headerView;
    View footerView;
    private RequestService dataService;

    private ArrayList<BusStation> stations;
    /**
     * Id of the latest nearby query; only type 1007 replies carrying this messageid are rendered,
     * so an older reply that arrives after a refresh is dropped.
     */
    private int requestId;
    private StationAdapter stopAdapter;

    private ImageView leftButton;
    private ImageView rightButton;

    /**
     * Id of the query that opened a progress dialog, or 0 when there is none; callback() closes
     * the dialog only for that reply, and dismissProgressDialog resets the id to 0.
     */
    private int progressRequestId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        initViews();
        setupListView();
        setupAdapter();

        dataService = RequestService.getInstance(this);
        dataService.registerCallback(this);
        getContentFromNet();
    }

    private void initViews() {
        findContentById();
        showContentLoading();
        pullListView = (PullToRefreshListView) findViewById(R.id.lv_nearby_bus_stop);
        leftButton = (ImageView) findViewById(R.id.actionbar_left);
        rightButton = (ImageView) findViewById(R.id.actionbar_right);
        rightButton.setImageResource(R.drawable.actionbar_tomap);
        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText("附近站点");
    }

    private void setupListView() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-to-refresh query shows no toast and no progress dialog; the
                        // finally block in callback() ends the refresh animation.
                        requestNearby(SEARCH_RADIUS, false, false);
                    }
                });
        ListViewUtil.setupRefreshView(getResources(), pullListView);
        listView = pullListView.getRefreshableView();
        registerForContextMenu(listView);
        headerView = LayoutInflater.from(this).inflate(
                R.layout.item_nearby_head, null);
        emptyText = (TextView) headerView.findViewById(R.id.item_nearby_head_tv);
        // Any exception from adding the header is ignored. The header's text starts hidden and
        // later holds the empty-list or error message.
        try {
            listView.addHeaderView(headerView);
            emptyText.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    private void setupAdapter() {
        stations = new ArrayList<BusStation>();
        LayoutInflater inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflate.inflate(R.layout.item_footer_divider, null, false);
        // The footer is only a divider row and is disabled.
        footerView.setEnabled(false);
        listView.setFooterDividersEnabled(true);
        listView.addFooterView(footerView);
        stopAdapter = new StationAdapter(this, stations);
        listView.setAdapter(stopAdapter);
        // stations was just created empty, so only the else branch runs here, and footer dividers
        // start switched off.
        if (stations != null && !stations.isEmpty()) {
            pullListView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
            listView.setFooterDividersEnabled(true);
        } else {
            pullListView.setVisibility(View.VISIBLE);
            listView.setFooterDividersEnabled(false);
        }
    }

    private void openMap() {
        final Intent intent = new Intent(NearbyActivity.this,
                NearbyMapActivity.class);
        // Passes the app-wide list that onStationsReceived fills, so the map shows the same stops
        // as this list.
        intent.putExtra("intent_bustations", BusOnlineApp.nearByBusStationsList);
        NearbyActivity.this.startActivity(intent);
        MobclickAgent.onEvent(NearbyActivity.this, "v3_2_1_near_map");
    }

    @Override
    protected void getContentFromNet() {
        double[] data = new double[2];
        // Fills the two coordinates into data; a non-null return is a tip that is shown as a toast
        // before querying.
        String tip = AppUtils.fillLocationFallback(data);
        if (tip != null) {
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        }
        showContentLoading();
        requestId = dataService.queryNearbyStations(hashCode(), data[0], data[1], SEARCH_RADIUS, false);
    }

    @Override
    protected void onDestroy() {
        if (this.dataService != null) {
            this.dataService.unregisterCallback(this);
        }
        super.onDestroy();
    }

    @Override
    public void callback(Response rsp) {
        try {
            // Any reply with errcode -551, whatever its messageid, is reported through showError.
            if (rsp.errcode == -551) {
                showError(getString(R.string.network_error));
                return;
            }
            // Location replies are not filtered by messageid; only stop replies must match
            // requestId.
            if (rsp.requestType == 1000) {
                onLocationReceived(rsp);
            } else if (rsp.requestType == 1007
                    && this.requestId == rsp.messageid) {
                onStationsReceived(rsp);
            }
        } catch (Exception e) {
            // Failures thrown while handling a reply, such as a failed cast of its data, are
            // reported only when the reply belongs to the current query.
            if (this.requestId == rsp.messageid) {
                showError(getString(R.string.error_query_failed));
            }
        } finally {
            try {
                // Closes the dialog only for the reply to the query that opened it.
                if (progressRequestId == rsp.messageid) {
                    dismissProgressDialog();
                }
                // Runs after every reply, including errors and unrelated ones, so the
                // pull-to-refresh spinner always stops.
                pullListView.onRefreshComplete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 位置信息的返回
     *
     * @param rsp
     */
    private void onLocationReceived(Response rsp) {
        // A new query is sent only when a location arrives and differs from the app's current
        // location.
        AMapLocation location = (AMapLocation) rsp.data;
        if (location != null && isLocationChanged(location)) {
            requestNearby(SEARCH_RADIUS, false, false);
        }
    }

    private boolean isLocationChanged(AMapLocation location) {
        // True when latitude or longitude differs by more than 0.00001 degrees; for example, a
        // latitude shift of 0.00002 re-queries, while shifts of 0.000005 in both do not.
        boolean b1 = Math.abs(location.getLatitude()
                - BusOnlineApp.getCurrentLocation().getLatitude()) > 0.00001;
        boolean b2 = Math.abs(location.getLongitude()
                - BusOnlineApp.getCurrentLocation().getLongitude()) > 0.00001;
        return b1 || b2;
    }

    /**
     * 站点的返回
     *
     * @param rsp
     */
    private void onStationsReceived(Response rsp) {

        // On a non-empty success, stations becomes the same object as
        // BusOnlineApp.nearByBusStationsList, so a later stations.clear() in the empty branch also
        // empties the list the map screen receives.
        if (rsp.data != null && rsp.success) {
            ArrayList<BusStation> data = (ArrayList<BusStation>) rsp.data;
            if (data != null && data.size() > 0) {
                // clear plus addAll keeps the same shared list object instead of replacing it.
                BusOnlineApp.nearByBusStationsList.clear();
                BusOnlineApp.nearByBusStationsList.addAll(data);
                stations = BusOnlineApp.nearByBusStationsList;
                stopAdapter.setStations(stations);
                showContent();
            } else {
                // A successful but empty reply clears the list, shows the no-station text in the
                // header, turns off footer dividers and returns early.
                if (stations != null) {
                    stations.clear();
                    stopAdapter.setStations(stations);
                    emptyText.setText(R.string.nearby_no_station);
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setFooterDividersEnabled(false);
                }
                pullListView.onRefreshComplete();
                showContent();
                return;
            }
        } else {
            // On failure the previous stops stay in the adapter; only the error message is shown.
            handleQueryError(rsp);
        }
        // Keeps the header text and the footer dividers consistent with whether any stops are
        // listed.
        if (stations != null && !stations.isEmpty()) {
            emptyText.setVisibility(View.GONE);
            listView.setFooterDividersEnabled(true);
        } else {
            listView.setFooterDividersEnabled(false);
        }
        pullListView.onRefreshComplete();
    }

    @Override
    protected void dismissProgressDialog() {
        // Reset before closing so that later replies do not match a finished dialog.
        progressRequestId = 0;
        super.dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.actionbar_right:
                openMap();
                break;
        }
    }

    /**
     * 请求附近站点
     *
     * @param searchRadius
     * @param query_on_error
     * @param showProgress
     */
    private void requestNearby(int searchRadius, boolean query_on_error,
                               boolean showProgress) {
        // query_on_error only decides whether the fallback tip is toasted. showProgress opens a
        // dialog and records the new requestId in progressRequestId so callback() closes it on
        // that reply; both callers in this activity pass false for both flags.
        double[] data = new double[2];
        String tip = AppUtils.fillLocationFallback(data);
        if (tip != null && query_on_error) {
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        }
        if (showProgress) {
            showProgressDialog("正在查询...");
        }
        requestId = dataService.queryNearbyStations(hashCode(), data[0], data[1],
                searchRadius, false);
        if (showProgress) {
            progressRequestId = requestId;
        }
    }

    /**
     * Holds its own list, copied element by element from the one it is given, so rows change only
     * through setStations. walkingHeadIndex is recomputed on every copy.
     */
    class StationAdapter extends BaseAdapter {

        List<BusStation> stations = new ArrayList<BusStation>();
        LayoutInflater inflater = null;
        /**
         * Position of the first stop farther than 500 by distance, or -1 when no stop is.
         */
        int walkingHeadIndex = -1;

        StationAdapter(Context context, ArrayList<BusStation> stations) {
            this.stations.clear();
            if (stations != null) {
                this.stations.addAll(stations);
            }
            walkingHeadIndex = findWalkingHeadIndex(this.stations);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setStations(ArrayList<BusStation> stations) {
            this.stations.clear();
            if (stations != null) {
                this.stations.addAll(stations);
            }
            walkingHeadIndex = findWalkingHeadIndex(this.stations);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return stations == null ? 0 : stations.size();
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            try {
                obj = stations.get(position);
            } catch (Exception e) {
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_bus_stop, null);
                vh.headView = convertView.findViewById(R.id.bus_stop_head);
                vh.layoutView = convertView.findViewById(R.id.bus_stop_layout);
                vh.headTextView = (TextView) convertView.findViewById(R.id.bus_stop_head_tv);
                vh.indexView = (TextView) convertView.findViewById(R.id.bus_stop_index);
                vh.nameView = (TextView) convertView.findViewById(R.id.bus_stop_name);
                vh.navigationView = (TextView) convertView.findViewById(R.id.bus_stop_navigation);
                vh.distanceView = (TextView) convertView.findViewById(R.id.bus_stop_distance);
                vh.linesView = (TextView) convertView.findViewById(R.id.bus_stop_lines);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Rows show a section head at walkingHeadIndex and at position 0. For example,
            // distances "120.5", "480" and "730.2" give index 2, so rows 0 and 2 get heads. If the
            // first stop is already over 500, row 0 shows only the 5-15 minute label.
            if (position == walkingHeadIndex) {
                vh.headView.setVisibility(View.VISIBLE);
                vh.headTextView.setText("步行5-15分钟");
            } else {
                if (position == 0) {
                    vh.headView.setVisibility(View.VISIBLE);
                    vh.headTextView.setText("步行5分钟");
                } else {
                    vh.headView.setVisibility(View.GONE);
                }
            }
            vh.indexView.setText((position + 1) + ".");
            final BusStation station = this.stations.get(position);
            vh.nameView.setText(station.name);
            String distance = station.distance;
            try {
                // Drops the fraction and left-pads to width 5, so "730.2" becomes "  730". If
                // distance is null, the exception is ignored and the raw value is kept.
                distance = String.format("%5s", distance.split("\\.")[0]);
            } catch (Exception e) {
            }
            final City city = CityManager.getInstance().getUserSelectedCity();
            // Navigation and distance are hidden when isPendingCityUnchanged is false and the
            // selected city has non-zero coordinates; otherwise the distance is shown with a meter
            // suffix.
            if (!CityManager.getInstance().isPendingCityUnchanged()
                    && city.latitude != 0 && city.longitude != 0) {
                vh.navigationView.setVisibility(View.GONE);
                vh.distanceView.setText("");
            } else {
                vh.navigationView.setVisibility(View.VISIBLE);
                vh.distanceView.setText(distance + "米");
            }
            String linename = station.linename;
            vh.linesView.setText("途经 " + linename);
            // Listeners are set again on every call, because a recycled row would otherwise keep
            // the listeners of the stop it last showed.
            vh.layoutView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the raw distance string, not the padded text shown in the row.
                    openStationQuery(station.distance, station.name);
                }
            });
            vh.navigationView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(NearbyActivity.this, TransitWalkingMapActivity.class);
                        // The start point is the app's current location, named from the current
                        // location info when there is one and otherwise given a default name; the
                        // end point is the tapped stop. Both use the selected city's name.
                        LocationInfo start = new LocationInfo();
                        start.setCity(city.name);
                        start.setLatitude(BusOnlineApp.getCurrentLocation().getLatitude());
                        start.setLongitude(BusOnlineApp.getCurrentLocation().getLongitude());
                        if (BusOnlineApp.mBusOnlineApp.getCurrentLocationInfo() != null) {
                            start.setName(BusOnlineApp.mBusOnlineApp.getCurrentLocationInfo().getName());
                        } else {
                            start.setName("我的位置");
                        }
                        intent.putExtra("START", start);
                        LocationInfo end = new LocationInfo();
                        end.setCity(city.name);
                        end.setName(station.name);
                        end.setLatitude(station.lat);
                        end.setLongitude(station.lng);
                        intent.putExtra("END", end);
                        NearbyActivity.this.startActivity(intent);
                        MobclickAgent.onEvent(NearbyActivity.this, "v3_2_1_near_navigation");
                    } catch (Exception e) {
                    }
                }
            });
            return convertView;
        }

        private int findWalkingHeadIndex(List<BusStation> stations) {
            if (stations != null && !stations.isEmpty()) {
                int size = stations.size();
                for (int i = 0; i < size; i++) {
                    String distance = stations.get(i).distance;
                    try {
                        // Only the integer part is compared, so "500.9" gives 500, which is not
                        // over 500. Entries that fail to parse are skipped.
                        if (Integer.parseInt(distance.split("\\.")[0]) > 500) {
                            return i;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return -1;
        }

        private class ViewHolder {
            public View headView;
            public View layoutView;
            public TextView headTextView;
            public TextView indexView;
            public TextView nameView;
            public TextView navigationView;
            public TextView distanceView;
            public TextView linesView;
        }
    }

    private void openStationQuery(String distance, String name) {
        Intent intent = new Intent(NearbyActivity.this, BusStationQueryActivity.class);
        intent.putExtra("distance", distance);
        intent.putExtra("busStation", name);
        NearbyActivity.this.startActivity(intent);
        MobclickAgent.onEvent(NearbyActivity.this, "ev_search_station_from_search");
    }

    private void handleQueryError(Response rsp) {
        // Starts from the generic query-failed message, which is kept for a null reply or an
        // errtab other than 0, 1 or 2.
        String errorText = getString(R.string.error_query_failed);
        if (rsp != null) {
            // errtab 0 gives the wifi-login message for -50 and the network message otherwise;
            // errtab 1 gives the server message; errtab 2 gives the version message for -10007,
            // the no-line message for -10021, and the query-failed message otherwise.
            switch (rsp.errtab) {
                case 0:
                    if (rsp.errcode == -50) {
                        errorText = getString(R.string.error_wifi_not_login);
                    } else {
                        errorText = getString(R.string.error_network);
                    }
                    break;
                case 1:
                    errorText = getString(R.string.error_server);
                    break;
                case 2:
                    if (rsp.errcode == -10007) {
                        errorText = getResources().getString(R.string.error_version_too_lower);
                    } else if (rsp.errcode == -10021) {
                        errorText = getString(R.string.error_has_no_line);
                    } else {
                        errorText = getString(R.string.error_query_failed);
                    }
                    break;
            }
        }
        showError(errorText);
    }

    private void showError(String text) {
        // A hidden content view, as during loading or on the error page, gets the full error page.
        // Otherwise an already filled shared list keeps showing and gets a toast, and an empty one
        // shows the message in the header text.
        if (contentView != null && contentView.getVisibility() == View.GONE) {
            showContentError(R.drawable.net_error, text);
        } else if (BusOnlineApp.nearByBusStationsList != null && !BusOnlineApp.nearByBusStationsList.isEmpty()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        } else {
            emptyText.setText(text);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

}
