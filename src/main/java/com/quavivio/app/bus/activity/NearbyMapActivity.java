/*
 * Shows bus stations near a point on an AMap map and keeps three views in step: numbered station
 * markers, a ring marking the search radius, and a horizontal gallery of station cards. The start
 * point comes from intent extras, or else from a stored location fallback, and the station list
 * can come with the intent. When the camera finishes moving to a new target, a nearby-station
 * query is sent through RequestService. The callback swaps in the new list and redraws everything.
 * The fields stations, selectedStation and center are shared by the map listeners, the gallery
 * listener and the service callback, so each redraw reads whatever they hold at that moment.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.service.RequestService.ResponseCallback;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NearbyMapActivity extends ExMapActivity implements OnClickListener,
		InfoWindowAdapter, ResponseCallback {

	public static final String EXTRA_BUS_STATIONS = "intent_bustations";
	public static final String EXTRA_NOW_LAT = "intent_now_lat";
	public static final String EXTRA_NOW_LNG = "intent_now_lng";

	private RequestService queryService;
	private int nearbyRequestId=0;

	/**
	 * Search radii in meters. They are parallel to times_circle and zooms, and radiusIndex picks
	 * the same slot in all three.
	 */
	private static final int[] radius_levels = { 500, 1500, 3000 };
	private final int[] times_circle = { R.drawable.nearby_map_time_circle_5,
			R.drawable.nearby_map_time_circle_15,
			R.drawable.nearby_map_time_circle_30 };
	/**
	 * Zoom levels paired with radius_levels; moveCameraTo always uses zooms[0].
	 */
	private final float[] zooms = { 16.0f, 14.6f, 13.6f};

	private Circle radiusCircle;
	private Marker rangeMarker;
	private Marker myLocationMarker;
	private Marker selectedMarker;
	private int radiusIndex = 0;

	List<Marker> stationMarkers = null;

	private BitmapDescriptor iconNormal;
	private BitmapDescriptor iconSelected;

	private ArrayList<BusStation> stations;
	private BusStation selectedStation;
	private LatLng myLocation;
	private LatLng center;

	/**
	 * Latitude and longitude of the start point. A value of 0 in either one is read as "no
	 * location" throughout this class.
	 */
	double currentLat;
	double currentLng;

	private Gallery gallery;
	private StationAdapter adapter;
	private int progressRequestId;
	

	class ViewHolder {
		public TextView indexView;
		public TextView nameView;
		public TextView navigationView;
		public TextView distanceView;
		public TextView linesView;
		public TextView infoView;
	}

	/**
	 * Map setup must come after mMapView.onCreate and mAMap assignment, since every listener and
	 * overlay below goes through mAMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_map);
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		try {
			double[] lnglat = new double[2];
			// Fills lnglat with latitude at index 0 and longitude at index 1. A non-null return is
			// a message for the user about the fallback.
			String toastMsg = AppUtils.fillLocationFallback(lnglat);
			if (toastMsg != null)
				Toast.makeText(NearbyMapActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
			currentLat = lnglat[0];
			currentLng = lnglat[1];
			stations = (ArrayList<BusStation>) getIntent()
					.getSerializableExtra(EXTRA_BUS_STATIONS);
			double lat = getIntent().getDoubleExtra(EXTRA_NOW_LAT, 0);
			double lng = getIntent().getDoubleExtra(EXTRA_NOW_LNG, 0);
			// Intent coordinates win only when both are nonzero, because getDoubleExtra returns
			// the default 0 when an extra is absent.
			if (lat != 0 && lng != 0) {
				center = new LatLng(lat, lng);
				currentLat = lat;
				currentLng = lng;

			} else
				center = new LatLng(currentLat, currentLng);
		} catch (Exception e) {
			e.printStackTrace();
		}

		queryService = RequestService.getInstance(this);
		queryService.registerCallback(this);
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("附近站点");

		mAMap.setInfoWindowAdapter(this);
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		mAMap.getUiSettings().setScaleControlsEnabled(false);
		mAMap.setOnCameraChangeListener(new OnCameraChangeListener() {
            LatLng lastTarget;
            LatLng currentTarget;
			@Override
			public void onCameraChangeFinish(CameraPosition arg0) {
				try {
					// A shown info window would float at a stale place once the map has moved, so
					// it is hidden first.
					if (selectedMarker != null
							&& selectedMarker.isInfoWindowShown())
						selectedMarker.hideInfoWindow();
					
					currentTarget = arg0.target;
		            
		            // Compares the target at the start of the movement with the final target, so a
		            // camera event that leaves the position unchanged sends no new query.
		            if(arg0.target!=null && (lastTarget.latitude != currentTarget.latitude || lastTarget.longitude != currentTarget.longitude)){
		            	
		            	center = arg0.target;
	
							updateRangeOverlay();
							// 移动地图后自动刷新附近站点列表
							nearbyRequestId=queryService.queryNearbyStations(hashCode() ,
									arg0.target.latitude, arg0.target.longitude,
									0, true);
					
		            	
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared so the next onCameraChange records a fresh starting target.
				lastTarget = null;
			}

			@Override
			public void onCameraChange(CameraPosition arg0) {
				// Records only the first target of a movement, because lastTarget stays set until
				// onCameraChangeFinish clears it.
				if(lastTarget==null && arg0!=null)
					lastTarget = arg0.target;
			}
		});
		mAMap.setOnMarkerClickListener(new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {
				boolean result = false;
				try {
					// Station markers carry their BusStation via setObject. Moving the gallery
					// fires onItemSelected, and that handler redraws the markers with the new
					// selection. Returning true marks the click as handled.
					BusStation s = (BusStation) arg0.getObject();
					selectedStation = s;
					gallery.setSelection(stations.indexOf(s), true);
					result = true;
				} catch (Exception e) {
				}
				return result;
			}
		});

		try {
			// Runs before gallery and adapter are created. refreshAll touches only map overlays
			// and the stations field, so this order works.
			moveCameraTo(currentLat, currentLng);
			selectedStation = null;
			refreshAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 步行时间
		findViewById(R.id.nearby_map_time).setVisibility(View.GONE);
		findViewById(R.id.nearby_map_time).setOnClickListener(this);
		// 定位
		findViewById(R.id.nearby_map_location).setOnClickListener(this);

		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent,
					final View view, final int position, long id) {
				try {
					// The adapter holds its own copy of the list. Position here indexes that copy,
					// which replaceStations keeps equal to stations.
					selectedStation = adapter.getStation(position);
					showStations(stations);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		adapter = new StationAdapter(this, stations);
		gallery.setAdapter(adapter);
		// First query around the start point, sent the same way as the ones sent after the camera
		// moves.
		nearbyRequestId=queryService.queryNearbyStations(hashCode() , currentLat, currentLng, 0,
				true);
	}

	private void moveCameraTo(double lat, double lng) {
		// Either coordinate at 0 means no usable location, so the camera is left where it is.
		if (lat == 0 || lng == 0)
			return;
		if (mMapView == null)
			return;

		if (mAMap != null) {
			center = new LatLng(lat, lng);
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center,
					zooms[0]));
		}
	}

	private void updateMyLocation() {

		// If the app has no fix, with either coordinate 0, the user-selected city's coordinates
		// are used instead.
		double latitude = BusOnlineApp.getCurrentLocation().getLatitude();
		double longitude = BusOnlineApp.getCurrentLocation().getLongitude();

		if (latitude == 0 || longitude == 0) {
			latitude = CityManager.getInstance().getUserSelectedCity().latitude;
			longitude = CityManager.getInstance().getUserSelectedCity().longitude;
		}

		myLocation = new LatLng(latitude, longitude);
		// The marker is created once and only moved afterwards, so repeated calls never stack
		// location icons.
		if (myLocationMarker == null) {
			View mPosition = new View(this);
			mPosition.setBackgroundResource(R.drawable.mylocation);
			BitmapDescriptor desc = BitmapDescriptorFactory.fromView(mPosition);
			myLocationMarker = mAMap.addMarker(new MarkerOptions()
					.position(myLocation).icon(desc).anchor((float) 0.5, (float) 0.5));
		}
		else
			myLocationMarker.setPosition(myLocation);
	}

	/**
	 * 地图覆盖物：中间对齐
	 */
	private void updateRangeOverlay() {
		// Falls back to myLocation, so updateMyLocation must have run first whenever center may be
		// null, as refreshAll does.
		if (center == null) {
			center = myLocation;
		}

		if (radiusCircle == null) {
			radiusCircle = mAMap.addCircle(new CircleOptions()
					.center(center)
					.radius(radius_levels[radiusIndex])
					.fillColor(0x00000000)
					.strokeWidth(4)
					.strokeColor(Color.argb(90,0x10, 0xAB, 0xFE)));
		} else {
			// Reuses the one circle so the radius ring is never drawn twice.
			radiusCircle.setCenter(center);
			radiusCircle.setRadius(radius_levels[radiusIndex]);
		}

		// 0.004436229456270282degree = 500m
		LatLng timeCircle = new LatLng(center.latitude
				+ ((radius_levels[radiusIndex] / radius_levels[0])
						* 0.004436229456270282), center.longitude);
		// The label marker sits north of center by the ring's radius. The integer ratio radius/500
		// scales 0.004436… degrees: index 1 gives 1500/500 = 3, so 3 × 0.004436 ≈ 0.0133 degrees.
		// This holds because every radius is a multiple of 500.
		View timeView = new View(this);
		timeView.setBackgroundResource(times_circle[radiusIndex]);
		BitmapDescriptor desc = BitmapDescriptorFactory.fromView(timeView);
		if (rangeMarker == null) {
			rangeMarker = mAMap.addMarker(new MarkerOptions()
					.position(timeCircle).anchor((float) 0.5, (float) 0.5)
					.icon(desc));
		} else {
			rangeMarker.setPosition(timeCircle);
			rangeMarker.setIcon(desc);
		}
	}

	private void refreshAll() {
		updateMyLocation();
		updateRangeOverlay();
		showStations(stations);
	}

	/**
	 * Rebuilds all station markers from scratch each time, so marker icons always match the
	 * current selection and numbering.
	 */
	private void showStations(ArrayList<BusStation> stations) {

		// remove the old markers
		if (stationMarkers != null) {
			int _count = stationMarkers.size();
			for (int i = 0; i < _count; i++) {
				stationMarkers.get(i).remove();
			}
			stationMarkers.clear();
			stationMarkers = null;
		}
		stationMarkers = new ArrayList<Marker>();

		if (stations != null) {

			// With no selection yet, the first station becomes selected. An empty list leaves it
			// null.
			if (selectedStation == null) {
				if (stations.size() > 0)
					selectedStation = stations.get(0);
			}

			int selectedIndex = -1;
			BusStation selectedStation;
			// The loop runs backward and skips the selected station, which is added after all the
			// others. Matching is by id, not by object identity, so a selection from an earlier
			// list still matches a station in a new one.
			for (int i = stations.size() - 1; i >= 0; i--) {
				selectedStation = stations.get(i);
				if (this.selectedStation != null
						&& selectedStation.id.equals(this.selectedStation.id)) {
					selectedIndex = i;
				} else {
					addStationMarker(selectedStation, i, false);
				}
			}
			if (selectedIndex >= 0) {
				addStationMarker(this.selectedStation, selectedIndex, true);
			}
		}
	}

	private void addStationMarker(BusStation busStation, int index, boolean isSelected) {
		LatLng station = new LatLng(busStation.lat, busStation.lng);
		BitmapDescriptor desc = BitmapDescriptorFactory.fromView(createMarkerView(index, isSelected));
		// The 0.8 vertical anchor puts the coordinate near the bottom of the bubble rather than at
		// its center.
		Marker marker = mAMap.addMarker(new MarkerOptions().position(station)
				.icon(desc).anchor(
						(float) 0.5, (float) 0.8));
		// The attached object lets the marker-click listener and the info-window adapter recover
		// the station.
		marker.setObject(busStation);
		marker.setSnippet(busStation.name);
		stationMarkers.add(marker);
	}
	private View createMarkerView(int index,boolean isSelected){
		View markerView = LayoutInflater.from(this).inflate(R.layout.marker_nearby_station, null);
			
		TextView textView = (TextView) markerView
				.findViewById(R.id.marker_nearby_station_index);
		
		if(isSelected)
			textView.setBackgroundResource(R.drawable.bus_nearby_station_pop_selected);
		else
			textView.setBackgroundResource(R.drawable.bus_nearby_station_pop);
		
		// Shows one-based numbers to match the gallery cards: list index 0 is shown as "1".
		textView.setText(String.valueOf(index+1));
			return markerView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;

		case R.id.nearby_map_location:
			updateMyLocation();
			// Only the position changes, zoom is kept. If the target differs, the camera listener
			// then queries stations around the new point.
			mAMap.animateCamera(CameraUpdateFactory.changeLatLng(myLocation));
			break;

		default:
			break;
		}
	}

	@Override
	public void callback(Response response) {
		try {
			// -551 is handled as a network failure and only shows a toast.
			if (response.errcode == -551) {
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else if (response.requestType==1007 && nearbyRequestId == response.messageid) {
				if (response.data == null || !response.success)
					return;
				ArrayList<BusStation> result = (ArrayList<BusStation>) response.data;
				if (result != null) {
					stations = result;
					adapter.replaceStations(result);
					int count = result.size();
					if (count > 0) {
						// Keeps the gallery position where possible, clamped to the new list. A
						// position of 7 with 5 results selects index 4, and a position of -1
						// (nothing selected) selects index 0.
						int selectedPosition = gallery.getSelectedItemPosition();
						if (selectedPosition > (count - 1)) {
							selectedStation = result.get(count - 1);
						} else {
							selectedStation = result.get(Math.max(selectedPosition, 0));
						}
					} else {
						selectedStation = null;
					}
					refreshAll();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when the response is ignored or throws, so a progress dialog tied to this
			// message id is always closed.
			if (progressRequestId == response.messageid)
				dismissProgressDialog();
		}
	}

	/**
	 * Holds its own copy of the list, so a later change to the activity's stations field reaches
	 * the gallery only through replaceStations.
	 */
	class StationAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<BusStation> stations = new ArrayList<BusStation>();

		public StationAdapter(Context context, ArrayList<BusStation> stations) {
			super();
			this.mContext = context;
			this.stations.clear();
			// The passed list must be non-null, since addAll is called on it directly.
			this.stations.addAll(stations);

		}

		public void replaceStations(ArrayList<BusStation> stations) {
			this.stations.clear();
			this.stations.addAll(stations);
			// Tells the Gallery to rebind its visible cards from the new copy.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return stations.size();
		}

		@Override
		public Object getItem(int position) {
			return getStation(position);
		}

		public BusStation getStation(int position) {
			return stations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the child views only for a new card. Recycled cards reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_gallery_nearbymap, null);
				holder.indexView = (TextView) convertView
						.findViewById(R.id.nearby_map_item_index);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.nearby_map_item_name);
				holder.navigationView = (TextView) convertView
						.findViewById(R.id.nearby_map_item_navigation);
				holder.distanceView = (TextView) convertView
						.findViewById(R.id.nearby_map_item_distance);
				holder.linesView = (TextView) convertView
						.findViewById(R.id.nearby_map_item_lines);
				holder.infoView = (TextView) convertView
						.findViewById(R.id.nearby_map_item_info);
				convertView.setMinimumWidth(BusOnlineApp.sWidth);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.indexView.setText(position + 1 + ".");
			holder.nameView.setText(stations.get(position).name);
			String distance = stations.get(position).distance;
			try {
				// Keeps the whole-meter part, so "123.45" becomes "123". If the split throws, the
				// raw string is kept.
				distance = distance.split("\\.")[0];
			} catch (Exception e) {}
			
			final City city = CityManager.getInstance().getUserSelectedCity();
			
			// When the pending city has changed and the selected city has coordinates, the
			// walking-route button is hidden and the distance text is cleared.
			if(!CityManager.getInstance().isPendingCityUnchanged() && city.latitude != 0 && city.longitude != 0){
				holder.navigationView.setVisibility(View.GONE);
				holder.distanceView.setText("");
			}
			else{
				holder.navigationView.setVisibility(View.VISIBLE);
				holder.distanceView.setText("距离您" + distance + "米");
			}
			String linesStr = stations.get(position).linename;
			holder.linesView.setText("途经 " + linesStr);

			// Handlers are set again on each bind because a recycled card must act on its new
			// position. The final position and city are captured for use inside the handler.
			holder.navigationView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(NearbyMapActivity.this,
								TransitWalkingMapActivity.class);
						// The route starts at the app's current location and is named from the
						// current location info when present, else from a fixed label.
						LocationInfo start_locationInfo = new LocationInfo();
						start_locationInfo.setCity(city.name);
						start_locationInfo.setLatitude(BusOnlineApp.getCurrentLocation().getLatitude());
						start_locationInfo.setLongitude(BusOnlineApp.getCurrentLocation().getLongitude());
						if(BusOnlineApp.mBusOnlineApp.getCurrentLocationInfo()!=null){
							start_locationInfo.setName(BusOnlineApp.mBusOnlineApp.getCurrentLocationInfo().getName());
						}else{							
							start_locationInfo.setName("我的位置");
						}
						intent.putExtra("START", start_locationInfo);
						LocationInfo end_locationInfo = new LocationInfo();
						end_locationInfo.setCity(city.name);
						end_locationInfo.setName(stations.get(position).name);
						if (stations != null && stations.size() > 0) {
							end_locationInfo.setLatitude(stations.get(position).lat);
							end_locationInfo.setLongitude(stations.get(position).lng);
						}
						intent.putExtra("END", end_locationInfo);
						NearbyMapActivity.this.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});

			// Opens the station query with the station's raw, untruncated distance string.
			holder.infoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						openStationQuery(stations.get(position).distance, stations.get(position).name);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}

	}

	private void openStationQuery(String distance, String busStation) {
		Intent stationQueryIntent = new Intent(NearbyMapActivity.this,
				BusStationQueryActivity.class);
		stationQueryIntent.putExtra("distance", distance);
		stationQueryIntent.putExtra("busStation", busStation);
		startActivity(stationQueryIntent);
		// Logs an analytics event each time a station query is opened from this map.
		MobclickAgent.onEvent(NearbyMapActivity.this, "ev_search_station_from_nearbymap");
	}

	@Override
	protected void dismissProgressDialog() {
		// Zeroing the id first means a later response cannot match it and close the dialog a
		// second time.
		progressRequestId = 0;
		super.dismissProgressDialog();
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregistering stops the shared RequestService from calling back into this activity
			// after it is destroyed.
			if(queryService!=null)
				queryService.unregisterCallback(this);
			if(iconNormal!=null){
				iconNormal.recycle();
				iconNormal = null;
			}
			if(iconSelected!=null){
				iconSelected.recycle();
				iconSelected = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public View getInfoContents(Marker arg0) {
		TextView t = new TextView(this);
		t.setTextColor(getResources().getColor(R.color.white));
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources()
						.getDimensionPixelOffset(R.dimen.textsize_xsmall));
		t.setGravity(Gravity.CENTER_HORIZONTAL);
		t.setText(arg0.getTitle());


		try {
			// Uses the selected bubble only when the marker's station id equals the selected one.
			// A marker without a BusStation object, such as the location or range marker, throws
			// inside the try and gets the normal bubble.
			if (selectedStation == null
					|| !((BusStation) arg0.getObject()).id
							.equals(selectedStation.id)) {

				t.setBackgroundResource(R.drawable.bus_nearby_station_pop);
			} else {
				t.setBackgroundResource(R.drawable.bus_nearby_station_pop_selected);
			}
		} catch (Exception e) {
			t.setBackgroundResource(R.drawable.bus_nearby_station_pop);
		}
		

		return t;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		// Builds the same bubble as getInfoContents, with the same selection test and the same
		// fallback when an exception is thrown.
		TextView t = new TextView(this);
		t.setTextColor(getResources().getColor(R.color.white));
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources()
						.getDimensionPixelOffset(R.dimen.textsize_xsmall));
		t.setGravity(Gravity.CENTER_HORIZONTAL);
		t.setText(arg0.getTitle());
		try {
			if (selectedStation == null
					|| !((BusStation) arg0.getObject()).id
							.equals(selectedStation.id)) {

				t.setBackgroundResource(R.drawable.bus_nearby_station_pop);
			} else {
				t.setBackgroundResource(R.drawable.bus_nearby_station_pop_selected);
			}
		} catch (Exception e) {
			t.setBackgroundResource(R.drawable.bus_nearby_station_pop);
		}
		return t;
	}
}
