/*
 * Runs one asynchronous bus route search between two serialized locations and lists the paths it
 * returns. onCreateView reads the start location, end location and tab index from the arguments
 * and builds the from/to pair. onActivityCreated then starts the search, so the views and
 * fromAndTo already exist when the callback fires. onBusRouteSearched wraps each BusPath in a
 * BusPathInfo, keeps them in routeLines and hands them to the adapter, or shows an error text.
 * Tapping a row stores the chosen path and the whole list on the application object, then opens
 * the detail screen with the row position.
 */
package com.quavivio.app.bus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.TransitPlanDetailActivity;
import com.quavivio.app.bus.adapter.TransitSchemeAdapter;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.bean.BusPathInfo;
import com.quavivio.app.bus.util.CityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TransitSchemeFragment extends Fragment implements RouteSearch.OnRouteSearchListener {

	private ListView listView;
	private ProgressBar progressBar;
	private TextView errorView;
	private TransitSchemeAdapter adapter;
	private List<BusPathInfo> routeLines = null;
	private RouteSearch routeSearch = null;
	private RouteSearch.FromAndTo fromAndTo;
	/**
	 * Search mode passed to BusRouteQuery; it stays 0 unless the tab argument maps to another
	 * mode.
	 */
	private int policy = 0;
	private LocationInfo startLocation;
	private LocationInfo endLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_transist_schem, container, false);
		initViews(view);
		Bundle bundle = getArguments();
		// A missing key reads as 0, which selects the first mode; getArguments() must be non-null
		// here or this line throws.
		int tmp = bundle.getInt("quavivio.transit.poi.policy");
		// map the tab index to the bus route search mode
		if (tmp == 0) {
			// Tabs 0 to 3 become modes 0, 2, 3 and 5, so tab 2 gives policy 3; any other index
			// leaves the default 0.
			policy = 0;
		} else if (tmp == 1) {
			policy = 2;
		} else if (tmp == 2) {
			policy = 3;
		} else if (tmp == 3) {
			policy = 5;
		}
		startLocation = (LocationInfo) bundle.getSerializable("quavivio.transit.poi.start");
		endLocation = (LocationInfo) bundle.getSerializable("quavivio.transit.poi.end");
		LatLonPoint startPoint = null;
		// A missing location falls back to latitude and longitude 0,0, so FromAndTo can still be
		// built and the search still runs.
		if (startLocation == null) {
			startPoint = new LatLonPoint(0, 0);
		} else {
			startPoint = new LatLonPoint(startLocation.getLatitude(), startLocation.getLongitude());
		}
		LatLonPoint endPoint = null;
		if (endLocation == null) {
			endPoint = new LatLonPoint(0, 0);
		} else {
			endPoint = new LatLonPoint(endLocation.getLatitude(), endLocation.getLongitude());
		}
		fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The search starts here rather than in onCreateView, after fromAndTo and the views have
		// been set up.
		searchRoute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.busRouteListView);
		progressBar = (ProgressBar) view.findViewById(R.id.pb);
		errorView = (TextView) view.findViewById(R.id.error_textview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no rows until a successful result sets the adapter, so a click
				// always finds adapter assigned.
				BusPathInfo busPathInfo = (BusPathInfo) adapter.getItem(position);
				// The path and the list go through the application object rather than the intent;
				// position is the row's index within routeLines.
				BusOnlineApp.mBusOnlineApp.setSelectedRoutline(busPathInfo.busPath);
				BusOnlineApp.mBusOnlineApp.setListTransitRouteLine(routeLines);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("START", startLocation);
				bundle.putSerializable("END", endLocation);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), TransitPlanDetailActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "ev_transfer_details");
			}

		});
	}

	private void searchRoute() {
		// The progress bar replaces the list until onBusRouteSearched runs.
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// The query is limited to the name of the city the user selected in CityManager.
		String city = CityManager.getInstance().getUserSelectedCity().name;
		routeSearch = new RouteSearch(getActivity());
		routeSearch.setRouteSearchListener(this);
		RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, policy, city, 0);
		// The result arrives in onBusRouteSearched because this fragment was registered as the
		// listener just above.
		routeSearch.calculateBusRouteAsyn(query);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		// 隐藏等待进度条
		progressBar.setVisibility(View.GONE);
		// The list is shown first and then hidden again by every branch that has no paths to show.
		listView.setVisibility(View.VISIBLE);
		if (result == null) {
			listView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			errorView.setText("抱歉，未找到结果");
			return;
		} else if (errorCode == 1000) {
			// Only code 1000 reads the paths; a null or empty path list shows the same not-found
			// text as a null result.
			if (result.getPaths() != null && result.getPaths().size() > 0) {
				List<BusPath> ll = result.getPaths();
				// routeLines is replaced on each result and keeps the order of the returned paths,
				// so adapter positions match list indices.
				routeLines = new ArrayList<BusPathInfo>(ll.size());
				for (BusPath busPath : ll) {
					BusPathInfo info = new BusPathInfo(busPath);
					routeLines.add(info);
				}
				adapter = new TransitSchemeAdapter(getActivity(), routeLines);
				listView.setAdapter(adapter);
			} else {
				listView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				errorView.setText("抱歉，未找到结果");
			}
		} else if (errorCode == 1806) {
			// Code 1806 shows the network error string; every other code shows the not-found text.
			listView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			errorView.setText(R.string.error_network);
		} else {
			listView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			errorView.setText("抱歉，未找到结果");
		}
	}

	/**
	 * Only bus searches are started here, so the drive, walk and ride callbacks are left empty.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {
	}
}
