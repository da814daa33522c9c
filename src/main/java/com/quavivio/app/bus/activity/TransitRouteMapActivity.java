/*
 * Draws the cached transit routes on an AMap map, with a pager of plan fragments below it.
 * onCreate sets up the MapView and its listeners, builds the pager, draws route 0, then jumps to
 * the requested page; each page selection clears the map and draws the route at that index. Zoom,
 * locate and back controls move the camera or close the screen, and a tap on the map hides the
 * info window of the last tapped marker. The MapView's lifecycle is forwarded from onPause,
 * onResume and onDestroy. A missing route, or any exception while drawing it, finishes the
 * activity.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BusPathInfo;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.fragment.TransitSchemeItemFragment;
import com.quavivio.app.bus.widget.MyViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * 路线地图
 */
public class TransitRouteMapActivity extends ExFragmentActivity implements View.OnClickListener, AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    /* 地图布局 */
    private MapView mapView;

    private RelativeLayout backLayout;

    private RelativeLayout zoomInLayout;

    private RelativeLayout zoomOutLayout;

    private RelativeLayout locateLayout;
    private AMapLocation currentLocation;
    /* 搜索地址部分 */
    private TextView startTextView;

    private TextView endTextView;

    /* viewpager部分 */
    private MyViewPager viewPager;

    private CirclePageIndicator pageIndicator;

    private AMap aMap;

    /**
     * Last marker the user tapped; onMapClick uses it to hide that marker's info window.
     */
    Marker selectedMarker;

    private BusPath busPath;

    private LocationInfo startLocation;

    private LocationInfo endLocation;

    /**
     * Read in onCreate before the pager adapter is created; it only decides how many pages there
     * are.
     */
    private List<BusPathInfo> routeLines = null;
    /* 默认显示的路线 */
    private int position = 0;

    /**
     * Start and end text come from the string extras START and END in setupMap. The coordinates
     * come from the LocationInfo extras quavivio.start and quavivio.end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_query_transfer_route);
        // The order matters: findViews hands the saved state to MapView.onCreate, setupMap then
        // takes aMap from the MapView, and bindMapListeners needs that aMap.
        findViews(savedInstanceState);
        setupMap();
        setListeners();
        bindMapListeners();
        routeLines = BusOnlineApp.mBusOnlineApp.getListTransitRouteLine();
        if (getIntent() != null) {
            Object obj = getIntent().getExtras().getSerializable("quavivio.start");
            if (obj instanceof LocationInfo) {
                startLocation = (LocationInfo) obj;
            } else {
                startLocation = null;
            }
            obj = getIntent().getExtras().getSerializable("quavivio.end");
            if (obj instanceof LocationInfo) {
                endLocation = (LocationInfo) obj;
            } else {
                endLocation = null;
            }
            position = getIntent().getExtras().getInt("position", 0);
            
            RoutePagerAdapter adapter = new RoutePagerAdapter(getSupportFragmentManager());
            viewPager.setOffscreenPageLimit(5);
            viewPager.setAdapter(adapter);
            pageIndicator.setViewPager(viewPager);
            // Route 0 is drawn first; for a nonzero position, setCurrentItem fires onPageSelected,
            // which redraws the map with that route.
            drawRoute(0);
            pageIndicator.setCurrentItem(position);
        }
    }

    private void bindMapListeners() {
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }
    /**
     * Loads the cached route at index i and, when it exists, redraws the map with it, centred on
     * the start point. An index outside the list, or any exception while drawing (for example a
     * null start or end location dereferenced here), finishes the activity.
     */
    private void drawRoute(int i){
            if (BusOnlineApp.mBusOnlineApp.getListTransitRouteLine() != null && BusOnlineApp.mBusOnlineApp.getListTransitRouteLine().size() > i)
            busPath = BusOnlineApp.mBusOnlineApp.getListTransitRouteLine().get(i).getBusPath();
            else {
                busPath = null;
            }
        if (busPath != null) {
            try {
                // Removes the previous route's overlay and any other map objects before the new
                // route is drawn.
                aMap.clear();
                BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, aMap, busPath, new LatLonPoint(
                        startLocation.getLatitude(), startLocation.getLongitude()), new LatLonPoint(endLocation.getLatitude(), endLocation
                        .getLongitude()));
                busRouteOverlay.removeFromMap();
                busRouteOverlay.addToMap();
                LatLng latLng = new LatLng(startLocation.getLatitude(), startLocation.getLongitude());
                // Centres on the start point at zoom level 14.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0F));
            } catch (Exception e) {
                finish();
            }
        }else {
            finish();
        }
    }
    private void findViews(Bundle savedInstanceState) {
        backLayout = (RelativeLayout) findViewById(R.id.actionbar_left_rl);
        mapView = (MapView) findViewById(R.id.bmapView);
        // The MapView must get onCreate with the saved state before setupMap calls getMap on it.
        mapView.onCreate(savedInstanceState);

        zoomInLayout = (RelativeLayout) findViewById(R.id.map_plus_rl);
        zoomOutLayout = (RelativeLayout) findViewById(R.id.map_minus_rl);
        locateLayout = (RelativeLayout) findViewById(R.id.locate_current_rl);
        viewPager = (MyViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        startTextView = (TextView) findViewById(R.id.start_tv);
        endTextView = (TextView) findViewById(R.id.end_tv);
    }

    private void setupMap() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            String startPath = getIntent().getExtras().getString("START");
            startTextView.setText(startPath);
            String endPathPath = getIntent().getExtras().getString("END");
            endTextView.setText(endPathPath);
        } else {
            startTextView.setText("");
            endTextView.setText("");
        }
        // The built-in zoom buttons are hidden because the plus and minus layouts zoom the map
        // through onClick.
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        aMap = mapView.getMap();
    }

    private void setListeners() {
        backLayout.setOnClickListener(this);
        zoomInLayout.setOnClickListener(this);
        zoomOutLayout.setOnClickListener(this);
        locateLayout.setOnClickListener(this);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                drawRoute(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the activity, and resumed before it in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset stop mapView.onDestroy from being called a second time.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locate_current_rl:
                // Uses the app's last known location; when it is null the camera stays where it
                // is. changeLatLng moves the centre without changing the zoom.
                currentLocation = BusOnlineApp.getCurrentLocation();
                if (currentLocation != null) {
                    LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                }
                break;
            case R.id.map_plus_rl:
                aMap.moveCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.map_minus_rl:
                aMap.moveCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.actionbar_left_rl:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returning null from both adapter methods lets AMap draw its default info window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        selectedMarker = marker;
        // Returning false leaves the map's default marker handling in place, such as showing the
        // info window.
        return false;
    }

    @Override
    public void onMapClick(LatLng point) {
        if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
            selectedMarker.hideInfoWindow();
        }
    }

    /**
     * Matches PlanPagerAdapter, except that the map flag passed to each fragment is true.
     */
    class RoutePagerAdapter extends FragmentPagerAdapter {
        public RoutePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int pos) {
            TransitSchemeItemFragment fragment = new TransitSchemeItemFragment();
            Bundle b = new Bundle();
            b.putBoolean("quavivio.transit.poi.map", true);
            b.putInt("quavivio.transit.poi.policy", pos);
            b.putSerializable("quavivio.transit.poi.start", startLocation);
            b.putSerializable("quavivio.transit.poi.end", endLocation);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public int getCount() {
            return routeLines == null ? 0 : routeLines.size();
        }

    }
}
