/*
 * Shows where a red packet was placed on an AMap map. It draws a red packet marker with a name
 * bubble at the packet's coordinates, a marker for the user's position, and a shaded circle for
 * the allocation range with a distance label, then fits the camera around that range. onCreate
 * reads the packet from the redpacket_data extra, sets up the map view and hands off to
 * initRedPacketLocation, which parses the coordinates into location and adds each overlay. The
 * shown name is kept in locationName, which the shared info window adapter reads each time the red
 * packet marker's window is drawn.
 */
package com.quavivio.app.redpacket.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.ExMapActivity;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.redpacket.util.DistanceFormatter;
import com.quavivio.app.redpacket.util.RedPacketExtendInfo;
import com.quavivio.app.redpacket.util.RedPacketInfo;

public class RedPacketMapActivity extends ExMapActivity implements View.OnClickListener {
    private View infoWindowView;
    /**
     * Stays empty until a name is known; while it is empty the info window is drawn invisible.
     */
    private String locationName = "";
    private RedPacketInfo redPacketInfo;
    /**
     * Parsed packet coordinates that every overlay is placed from; addRedPacketMarker and
     * updateRangeCircle do nothing while this is null.
     */
    private LatLng location;
    private Marker myLocationMarker, redPacketMarker, distanceMarker;
    private Circle rangeCircle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_map);

        View backView = findViewById(R.id.actionbar_left);
        backView.setOnClickListener(this);
        ((TextView)findViewById(R.id.actionbar_title)).setText(R.string.redpacket_map_location);

        if (getIntent() != null && getIntent().hasExtra("redpacket_data")) {
            redPacketInfo = (RedPacketInfo) getIntent().getSerializableExtra("redpacket_data");
        }
        if (redPacketInfo == null) {
            finish();
        }
        try {
            // Any failure here is swallowed, and set-up carries on with the map view.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
        }
        // The MapView gets onCreate before getMap is used. The adapter is attached before any
        // marker exists, so the first showInfoWindow already goes through it.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mAMap.setInfoWindowAdapter(infoWindowAdapter);
        if (redPacketInfo != null) {
            initRedPacketLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myLocationMarker != null) {
            myLocationMarker.destroy();
            myLocationMarker = null;
        }
        if (distanceMarker != null) {
            distanceMarker.destroy();
            distanceMarker = null;
        }
    }

    private void initRedPacketLocation() {
        RedPacketExtendInfo extendInfo = redPacketInfo.getExtend_item();
        if (extendInfo == null) {
            finish();
            return;
        }

        // Double.parseDouble throws on a null or non-numeric lat or lng string. A non-numeric one
        // (such as "") leaves no coordinates, so the screen closes as it does without extendInfo.
        try {
            location = new LatLng(Double.parseDouble(extendInfo.getLat()), Double.parseDouble(extendInfo.getLng()));
        } catch (NumberFormatException e) {
            finish();
            return;
        }

        // 移动聚焦
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The camera moves only once the map reports that it has loaded. If fitting the
                // bounds throws, the error is printed and the map keeps its current view.
                try {
                    moveCameraToRange(location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 添加我的位置
        updateMyLocationMarker();

        // 显示红包地点
        if (redPacketInfo.getExtend_item() != null && !TextUtils.isEmpty(redPacketInfo.getExtend_item().getLoc_name())) {
            // A name supplied with the packet is shown at once. Otherwise the position is reverse
            // geocoded and the returned POI title is shown; a null result leaves locationName
            // empty, so the bubble stays invisible.
            showLocationName(redPacketInfo.getExtend_item().getLoc_name());
        } else {
            AppUtils.reverseGeocode(this, location, new AppUtils.AddressCallback() {
                @Override
                public void onAddressBack(PoiItem address) {
                    if (address != null) {
                        showLocationName(address.getTitle());
                    }
                }
            });
        }

        // showLocationName may already have created the marker, so this adds it only when the
        // geocode path is still pending.
        if (redPacketMarker == null) {
            addRedPacketMarker();
        }

        // 添加范围和标签说明
        updateRangeCircle();
    }

    private void showLocationName(String name) {
        if (redPacketMarker == null) {
            addRedPacketMarker();
        }
        // The name must be stored before getInfoWindow runs, because the adapter reads
        // locationName to fill the bubble and decide whether to show it.
        locationName = name;
        redPacketMarker.setPosition(location);
        redPacketMarker.setTitle(name);
        infoWindowAdapter.getInfoWindow(redPacketMarker);
        redPacketMarker.showInfoWindow();
    }

    private void moveCameraToRange(LatLng location) {
        if (location == null || mMapView == null || mAMap == null) {
            return;
        }
        // res is the half-span in degrees: alloc_range times 1.1, divided by 500, times the fixed
        // factor. For alloc_range 500 it is 1.1 × 0.004436… ≈ 0.00488, so the four points lie that
        // far on each side of location.
        double res = redPacketInfo.getAlloc_range() * 1.1f / 500.0f * 0.004436229456270282;
        LatLng west = new LatLng(location.latitude, location.longitude - res);
        LatLng east = new LatLng(location.latitude, location.longitude + res);
        LatLng north = new LatLng(location.latitude - res, location.longitude);
        LatLng south = new LatLng(location.latitude + res, location.longitude);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(west);
        builder.include(east);
        builder.include(north);
        builder.include(south);
        // The bounds of the four points are fitted with 30 pixels of padding, so the whole range
        // plus its 10% margin stays in view.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 30));
    }

    private void updateMyLocationMarker() {
        double latitude = BusOnlineApp.getCurrentLocation().getLatitude();
        double longitude = BusOnlineApp.getCurrentLocation().getLongitude();

        // A latitude or longitude of exactly zero counts as having no position, and the user's
        // selected city coordinates are used instead.
        if ( latitude == 0 || longitude == 0){
            latitude = CityManager.getInstance().getUserSelectedCity().latitude;
            longitude = CityManager.getInstance().getUserSelectedCity().longitude;
        }

        LatLng ltlng = new LatLng(latitude, longitude);
        // The marker is created once; later calls only move it.
        if (myLocationMarker == null) {
            View markerView = new View(this);
            markerView.setBackgroundResource(R.drawable.mylocation);
            BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromView(markerView);
            myLocationMarker = mAMap.addMarker(new MarkerOptions().position(ltlng).icon(bitmapDes).anchor(0.5f, 0.5f));
        } else {
            myLocationMarker.setPosition(ltlng);
        }
    }

    private void addRedPacketMarker() {
        // No marker is made without parsed coordinates. The info window opens straight away but
        // stays invisible until locationName is set.
        if (location != null) {
            View markerView = new View(this);
            markerView.setBackgroundResource(R.drawable.map_redpacket_icon);
            BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromView(markerView);
            redPacketMarker = mAMap.addMarker(new MarkerOptions().position(location).icon(bitmapDes).anchor(0.5f, 0.5f));
            redPacketMarker.showInfoWindow();
        }
    }

    private void updateRangeCircle() {
        // Nothing is drawn for a range of 0 or less. The circle radius is alloc_range in metres,
        // and repeated calls move and resize the existing circle instead of adding another.
        if (location != null && redPacketInfo.getAlloc_range() > 0) {
            if (rangeCircle == null) {
                rangeCircle = mAMap.addCircle(new CircleOptions().center(location).radius(redPacketInfo.getAlloc_range())
                        .fillColor(Color.argb(50, 0, 122, 200)).strokeWidth(4f).strokeColor(Color.argb(90, 16, 171, 254)));
            } else {
                rangeCircle.setCenter(location);
                rangeCircle.setRadius(redPacketInfo.getAlloc_range());
            }

            // The label sits straight south of the centre, offset without the 1.1 camera margin,
            // so it lands inside the framed area.
            LatLng latlng = offsetLatLng(redPacketInfo.getAlloc_range(), location);
            TextView rangeLabelTextView = new TextView(this);
            rangeLabelTextView.setPadding(getResources().getDimensionPixelOffset(R.dimen.space_5x), 0, getResources().getDimensionPixelOffset(R.dimen.space), 0);
            rangeLabelTextView.setText(DistanceFormatter.format(this, redPacketInfo.getAlloc_range()));
            rangeLabelTextView.setGravity(Gravity.CENTER);
            rangeLabelTextView.setTextColor(getResources().getColor(R.color.redpacket_map_blue));
            rangeLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text));
            rangeLabelTextView.setBackgroundResource(R.drawable.rp_distance_bg);
            // The label view is rendered into a fresh bitmap on each call, so the marker icon
            // always shows the current range text.
            BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromView(rangeLabelTextView);
            if (distanceMarker == null) {
                distanceMarker = mAMap.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.5f).icon(bitmapDes));
            } else {
                distanceMarker.setPosition(latlng);
                distanceMarker.setIcon(bitmapDes);
            }
        }
    }
    
    /**
     * Moves location south by radius / 500 times the same factor the camera uses, leaving
     * longitude unchanged. For radius 1000 that is 2 × 0.004436… ≈ 0.00887 degrees of latitude;
     * because radius is a float, the division keeps fractions.
     */
    public LatLng offsetLatLng(float radius, LatLng location){
        return new LatLng((location.latitude - radius / 500 * 0.004436229456270282), location.longitude);
    }

    private AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        // Title view of the single inflated window, looked up once together with infoWindowView.
        TextView titleView;

        @Override
        public View getInfoWindow(Marker marker) {
            // One window view is inflated on first use and reused on every later call, so each
            // call only refreshes its visibility and title text.
            if (infoWindowView == null) {
                infoWindowView = LayoutInflater.from(RedPacketMapActivity.this).inflate(R.layout.rp_custom_info_window, null);
                titleView = (TextView) infoWindowView.findViewById(R.id.textViewTitle);
            }
            infoWindowView.setBackgroundResource(R.color.transparent);
            if (TextUtils.isEmpty(locationName)) {
                infoWindowView.setVisibility(View.INVISIBLE);
            } else {
                infoWindowView.setVisibility(View.VISIBLE);
                titleView.setText(locationName);
            }
            return infoWindowView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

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
}
