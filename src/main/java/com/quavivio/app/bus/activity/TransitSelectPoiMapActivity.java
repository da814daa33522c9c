/*
 * Map screen for picking the place at the map centre. After the map loads, a GeocodeSearch is
 * created and the current location is reverse geocoded. Each finished camera move reverse geocodes
 * the new centre, and onRegeocodeSearched keeps the first returned POI as selectedPoi and shows
 * its title. The confirm button routes selectedPoi by mode the same way as the search screen:
 * TYPE_SELECT returns RESULT_OK, while start or end stores the point and opens the transit home or
 * main screen.
 */
package com.quavivio.app.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.LocationInfo;

import java.util.List;

public class TransitSelectPoiMapActivity extends ExMapActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

	private AMapLocation currentLocation;

	private RelativeLayout zoomInLayout, zoomOutLayout, locateLayout;

	private TextView centerInfoView;
	/**
	 * Set only from reverse-geocoding results and cleared by showNoResult; confirm does nothing
	 * while it is null.
	 */
	private PoiItem selectedPoi;

	/**
	 * Null until onMapLoaded runs; lookups before that end in showNoResult.
	 */
	private GeocodeSearch geocodeSearch;

	private TextView confirmButton;

	/**
	 * When true, onMapLoaded skips the initial lookup of the current location.
	 */
	private boolean skipGeocode = false;

	/**
	 * Read from the same extra as the search screen, defaulting to TYPE_START.
	 */
	private int mode = TransitSearchPoiActivity.TYPE_START;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_location2);
		mMapView.onCreate(bundle);
		mAMap = mMapView.getMap();

		// Without an intent only a toast is shown, and mode stays TYPE_START.
		if (getIntent() == null) {
			Toast.makeText(this, "换乘没有指定起终点类型", Toast.LENGTH_SHORT).show();
		} else {
			mode = getIntent().getIntExtra(TransitSearchPoiActivity.SELECT_CAT_EXTRA, TransitSearchPoiActivity.TYPE_START);
		}

		initMapViews(bundle);

		currentLocation = BusOnlineApp.getCurrentLocation();
		if (currentLocation != null) {
			LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			// Centres on the last known position at zoom 14; the address lookup waits until
			// onMapLoaded creates geocodeSearch.
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
		} else {
			Toast.makeText(this, "未获取当前位置", Toast.LENGTH_SHORT).show();
		}
	}

	private void initMapViews(Bundle bundle) {
		((TextView) findViewById(R.id.actionbar_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("地图选点");
		mAMap.getUiSettings().setZoomControlsEnabled(false);

		centerInfoView = ((TextView) findViewById(R.id.cll_center_info));

		confirmButton = ((TextView) findViewById(R.id.actionbar_right));
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText("确定");

		zoomInLayout = (RelativeLayout) findViewById(R.id.map_plus_rl);
		zoomInLayout.setOnClickListener(this);
		zoomOutLayout = (RelativeLayout) findViewById(R.id.map_minus_rl);
		zoomOutLayout.setOnClickListener(this);

		locateLayout = (RelativeLayout) findViewById(R.id.locate_current_rl);
		locateLayout.setOnClickListener(this);

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before any successful lookup, or after one with no POIs, are ignored.
				if (null != selectedPoi) {
					LocationInfo selectLoc = new LocationInfo();
					selectLoc.setCity(selectedPoi.getCityName());
					selectLoc.setName(selectedPoi.getTitle());
					selectLoc.setAddress(selectedPoi.getAdName());
					selectLoc.setLatitude(selectedPoi.getLatLonPoint().getLatitude());
					selectLoc.setLongitude(selectedPoi.getLatLonPoint().getLongitude());
					
					if (mode == TransitSearchPoiActivity.TYPE_START) {
						BusOnlineApp.mBusOnlineApp.setTransitStartLocationInfo(selectLoc);
					} else if (TransitSearchPoiActivity.TYPE_END == mode) {
						BusOnlineApp.mBusOnlineApp.setTransitEndLocationInfo(selectLoc);
					} else if (TransitSearchPoiActivity.TYPE_SELECT == mode) {
						// Because the search screen launched this with FORWARD_RESULT, this
						// RESULT_OK reaches the original caller.
						BusOnlineApp.mBusOnlineApp.setSelectLocationInfo(selectLoc);

						setResult(Activity.RESULT_OK);
						finish();
						return;
					}
					// 直接跳到换乘首页
					Class<?> targetClazz = MainActivity.class;
					TabHost tabHost = MainActivity.getTabHost();
					if (tabHost != null && "traffic".equals(tabHost.getCurrentTabTag())) {
						targetClazz = TransitMainActivity.class;
					}
					final Intent intent = new Intent(TransitSelectPoiMapActivity.this, targetClazz);
					startActivity(intent);
					finish();
				}
			}
		});

		mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

			@Override
			public void onMapLoaded() {
				// Created only once the map is ready, so reverseGeocode has nothing to call before
				// this point.
				geocodeSearch = new GeocodeSearch(TransitSelectPoiMapActivity.this);
				geocodeSearch.setOnGeocodeSearchListener(TransitSelectPoiMapActivity.this);

				if (null != currentLocation) {
					LatLonPoint point = new LatLonPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
					if (!skipGeocode) {
						searchAddressAt(point);
					}
				}
			}

		});

		mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				try {
					// A null position falls back to the map's current camera, so the lookup always
					// uses the visible centre.
					if (null == position) {
						position = mAMap.getCameraPosition();
					}
					LatLng target = position.target;

					searchAddressAt(new LatLonPoint(target.latitude, target.longitude));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onCameraChange(CameraPosition position) {
			}
		});
	}

	/**
	 * Shows a loading label on the UI thread, then starts the lookup. The label stays until
	 * onRegeocodeSearched or showNoResult replaces it.
	 */
	void searchAddressAt(final LatLonPoint latLonPoint) {
		runOnUiThread(new Runnable() { // get the center location info

				@Override
				public void run() {
					centerInfoView.setText("正在加载...");
					centerInfoView.setVisibility(View.VISIBLE);
				}
			});

		reverseGeocode(latLonPoint);
	}

	void showNoResult() {
		centerInfoView.setText("没有结果");
		// Clearing the pick keeps confirm from saving a place whose lookup failed.
		selectedPoi = null;
	}

	/**
	 * 发起地理编码
	 */
	public void geocodeName(String name, String city) {
		// Forward lookup by name and city, with results going to onGeocodeSearched. It relies on
		// geocodeSearch, which exists only after onMapLoaded.
		GeocodeQuery query = new GeocodeQuery(name, city);
		geocodeSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * 发起逆地理编码
	 */
	public void reverseGeocode(LatLonPoint latLonPoint) {
		// Asks for addresses and POIs within a radius of 200 around the point, using the
		// GeocodeSearch.AMAP coordinate type.
		RegeocodeQuery regecQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		if (null != geocodeSearch) {
			geocodeSearch.getFromLocationAsyn(regecQuery);
		} else {
			showNoResult();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != geocodeSearch) {
			geocodeSearch = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.locate_current_rl:
			// Re-reads the app's current location on each tap, so a fix obtained after creation is
			// used.
			currentLocation = BusOnlineApp.getCurrentLocation();
			if (null != currentLocation) {
				LatLng target = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				searchAddressAt(new LatLonPoint(target.latitude, target.longitude));
				mAMap.moveCamera(CameraUpdateFactory.changeLatLng(target));
			}
			break;
		case R.id.map_plus_rl:
			mAMap.moveCamera(CameraUpdateFactory.zoomIn());
			break;
		case R.id.map_minus_rl:
			mAMap.moveCamera(CameraUpdateFactory.zoomOut());
			break;
		default:
			break;
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Any other rCode leaves both the loading label and the previous selection as they were.
		if (rCode == 1000) {
			centerInfoView.setVisibility(View.VISIBLE);
			if (null != result && null != result.getRegeocodeAddress() && null != result.getRegeocodeAddress().getFormatAddress()) {
				List<PoiItem> poiIts = result.getRegeocodeAddress().getPois();
				// A lookup with no POIs clears selectedPoi, so confirm saves no place that is no
				// longer under the centre.
				if (null != poiIts && poiIts.size() != 0) {
					// The first POI in the returned list becomes the pick, and its title labels
					// the centre.
					selectedPoi = poiIts.get(0);
					centerInfoView.setText(selectedPoi.getTitle());
				} else {
					showNoResult();
				}
			} else {
				showNoResult();
			}
		}
	}
}
