/*
 * Shows a walking route between two LocationInfo points, taken from the launching intent's "START"
 * and "END" extras, on an embedded AMap map, and can hand the same pair to an external map app for
 * voice navigation. onCreate wires the map listeners and views, reads the extras and then starts
 * an asynchronous walk route query. onWalkRouteSearched later hides the progress bar and either
 * draws the first returned path or closes the screen with a toast. mMapView and mAMap come from
 * ExMapActivity, so mMapView.onCreate and getMap must run before anything touches mAMap.
 */
package com.quavivio.app.bus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.NaviPara;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.LocationInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class TransitWalkingMapActivity extends ExMapActivity implements
		View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
		AMap.OnMapClickListener, AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener {

	/**
	 * Custom map controls; initViews turns the built-in zoom controls off, so these replace them.
	 */
	private RelativeLayout naviLayout, zoomInLayout, zoomOutLayout,
			locateLayout;
	/**
	 * Last app-wide location read from BusOnlineApp, re-read on each locate click, so it may be
	 * null until a fix exists.
	 */
	private AMapLocation currentLocation;

	/**
	 * Route endpoints from the intent; if either is null the user is sent to MainActivity, and the
	 * navigation button ignores clicks.
	 */
	private LocationInfo startInfo;
	private LocationInfo endInfo;
	private TextView titleView;
	private ProgressBar progressBar;
	private int position;

	/**
	 * Created only when the intent has extras; this activity is its listener, so results arrive in
	 * onWalkRouteSearched.
	 */
	private RouteSearch routeSearch = null;
	private RouteSearch.FromAndTo fromAndTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transit_walking_map);
		// The map view must receive onCreate with the saved state before getMap is called.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		setMapListeners();
		// initViews reads mAMap's UiSettings and sets titleView, so it must follow getMap and come
		// before the title is set below.
		initViews(savedInstanceState);
		if (getIntent() != null && getIntent().getExtras() != null) {
			Serializable startObj = getIntent().getExtras().getSerializable(
					"START");
			// The instanceof check turns a missing extra or an object of another type into null
			// instead of a ClassCastException.
			if (startObj instanceof LocationInfo) {
				startInfo = (LocationInfo) startObj;
			} else {
				startInfo = null;
			}
			Serializable endObj = getIntent().getExtras().getSerializable(
					"END");
			if (endObj instanceof LocationInfo) {
				endInfo = (LocationInfo) endObj;
			} else {
				endInfo = null;
			}
			position = getIntent().getIntExtra("POSITION", 0);

			routeSearch = new RouteSearch(TransitWalkingMapActivity.this);
			routeSearch.setRouteSearchListener(this);
			// Without both endpoints no query is sent and this screen is replaced by MainActivity.
			if (startInfo == null || endInfo == null) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				titleView.setText("步行导航");
				// The camera is pre-centred on the start point at zoom 14 only when a route line
				// is selected in the app and a current location is known; otherwise it stays put
				// until the search result moves it.
				if (BusOnlineApp.mBusOnlineApp.getSelectedRoutline() != null) {
					currentLocation = BusOnlineApp.getCurrentLocation();
					if (currentLocation != null) {
						LatLng latLng = new LatLng(startInfo.getLatitude(),
								startInfo.getLongitude());
						mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
								14));
					}
				}
				LatLonPoint startPoint = new LatLonPoint(
						startInfo.getLatitude(), startInfo.getLongitude());
				LatLonPoint targePoint = new LatLonPoint(endInfo.getLatitude(),
						endInfo.getLongitude());
				fromAndTo = new RouteSearch.FromAndTo(startPoint, targePoint);
				// The search runs asynchronously, so the progress bar shown by initViews stays
				// visible until onWalkRouteSearched is called.
				RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo,
						0);
				routeSearch.calculateWalkRouteAsyn(query);
			}
		}
	}

	private void setMapListeners() {
		mAMap.setOnMapClickListener(this);
		mAMap.setOnMarkerClickListener(this);
		mAMap.setOnInfoWindowClickListener(this);
		mAMap.setInfoWindowAdapter(this);
	}

	private String getSdCardPath() {
		boolean exist = Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED);
		if (exist) {
			String sdpath = Environment.getExternalStorageDirectory()
					.toString();
			return sdpath;
		} else {
			return null;
		}
	}

	private void initViews(Bundle savedInstanceState) {
		naviLayout = (RelativeLayout) findViewById(R.id.navi_layout);
		naviLayout.setOnClickListener(this);
		TextView mActionbarLeft = (TextView) findViewById(R.id.actionbar_left);
		mActionbarLeft.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.actionbar_title);

		UiSettings settings = mAMap.getUiSettings();
		settings.setZoomControlsEnabled(false);

		zoomInLayout = (RelativeLayout) findViewById(R.id.map_plus_rl);
		zoomInLayout.setOnClickListener(this);
		zoomOutLayout = (RelativeLayout) findViewById(R.id.map_minus_rl);
		zoomOutLayout.setOnClickListener(this);

		locateLayout = (RelativeLayout) findViewById(R.id.locate_current_rl);
		locateLayout.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.pb);
		// Shown from the start; only onWalkRouteSearched hides it.
		progressBar.setVisibility(View.VISIBLE);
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
		// Drops the search reference when the screen is destroyed.
		routeSearch = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.locate_current_rl:
			// Re-reads the shared location at click time; with no fix the button does nothing.
			// changeLatLng keeps the current zoom level.
			currentLocation = BusOnlineApp.getCurrentLocation();
			if (currentLocation != null) {
				LatLng latLng = new LatLng(currentLocation.getLatitude(),
						currentLocation.getLongitude());
				mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
			}
			break;
		case R.id.map_plus_rl:
			mAMap.moveCamera(CameraUpdateFactory.zoomIn());
			break;
		case R.id.map_minus_rl:
			mAMap.moveCamera(CameraUpdateFactory.zoomOut());
			break;
		case R.id.navi_layout:
			// Covers the case where the screen was opened without both endpoints.
			if (startInfo == null || endInfo == null) {
				return;
			}
			openAmapRoute(startInfo, endInfo);
			MobclickAgent.onEvent(TransitWalkingMapActivity.this,
					"ev_transfer_walk_voice");
			break;
		default:
			break;
		}
	}

	/**
	 * 调用高德地图外部应用导航
	 * 
	 * @param s
	 * @param e
	 */
	public void openAmapRoute(LocationInfo s, LocationInfo e) {
		try {
			// Builds a route URI from both coordinates; names go through Uri.encode so spaces, '&'
			// or Chinese characters cannot break the query, e.g. "A&B" becomes "A%26B".
			Intent intent = new Intent("android.intent.action.VIEW",
					android.net.Uri
							.parse("androidamap://route?sourceApplication=busonline&" +
									"slat=" + s.getLatitude() + "&" +
									"slon=" + s.getLongitude() + "&" +
									"sname=" + android.net.Uri.encode(s.getName()) + "&" +
									"dlat=" + e.getLatitude() + "&" +
									"dlon=" + e.getLongitude() + "&" +
									"dname=" + android.net.Uri.encode(e.getName()) + "&" +
									"dev=0&" +
									"m=0&" +
									"t=4"));
			intent.addCategory("android.intent.category.DEFAULT");
			// Because the package is pinned, startActivity throws ActivityNotFoundException when
			// that app is missing, and the catch turns this into the dialog.
			intent.setPackage("com.autonavi.minimap");
			startActivity(intent);
		} catch (Exception ee) {
			// 显示未安装高德地图提示对话框
			showAmapMissingDialog();
		}
	}

	/**
	 * 调用高德地图唤起导航
	 * 
	 * @param latLng
	 */
	public void startAmapNavi(LatLng latLng) {
		// 构造导航参数
		NaviPara naviPara = new NaviPara();
		// 设置终点位置
		naviPara.setTargetPoint(latLng);
		// 设置导航策略
		naviPara.setNaviStyle(4);
		// 调起高德地图导航
		try {
			AMapUtils.openAMapNavi(naviPara, getApplicationContext());
		} catch (AMapException e) {
			// 如果没安装会进入异常，显示提示对话框
			showAmapMissingDialog();
		}

	}

	// 显示未安装高德地图提示对话框
	private void showAmapMissingDialog() {
		// Both buttons only dismiss the dialog; the screen stays open with the drawn route.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您尚未安装高德地图app或app版本过低!");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// Hidden before the result is checked, so the spinner disappears on every outcome.
		progressBar.setVisibility(View.GONE);
		// Only code 1000 with at least one path draws a route. Code 1806 shows the network error
		// string; any other code, or 1000 with a null or empty path list, shows a not-found toast.
		// Each failure branch finishes the activity.
		if (rCode == 1000) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				// Clears earlier markers and lines so that a repeated result does not stack
				// overlays.
				mAMap.clear();
				// Only the first path is drawn; any alternatives are ignored.
				WalkPath walkPath = result.getPaths().get(0);

				WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this,
						mAMap, walkPath, result.getStartPos(),
						result.getTargetPos());
				walkRouteOverlay.removeFromMap();
				walkRouteOverlay.addToMap();

				LatLng latLng = new LatLng(result.getStartPos().getLatitude(),
						result.getStartPos().getLongitude());
				// Zoom 18 focuses on the start of the walk rather than fitting the whole path.
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
			} else {
				Toast.makeText(TransitWalkingMapActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		} else if (rCode == 1806) {
			Toast.makeText(TransitWalkingMapActivity.this,
					R.string.error_network, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(TransitWalkingMapActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public View getInfoContents(Marker m) {
		// Returning null from both adapter methods leaves the map's default info window in use.
		return null;
	}

	@Override
	public View getInfoWindow(Marker m) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	/**
	 * Last marker tapped; null until a marker is tapped. It is kept so that a tap on the empty map
	 * can hide its info window.
	 */
	Marker selectedMarker;

	@Override
	public boolean onMarkerClick(Marker marker) {
		selectedMarker = marker;
		// Returning false leaves the map's default marker handling in place.
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (selectedMarker != null) {
			if (selectedMarker.isInfoWindowShown()) {
				selectedMarker.hideInfoWindow();
			}
		}
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {

	}
}
