// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): route planning; with no server every search fails.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class RouteSearch {

	public static final int BusDefault = 0;
	public static final int WalkDefault = 0;

	/** The network error code that the callers check: the search server can't be reached. */
	private static final int NETWORK_ERROR = 1806;

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBusRouteSearched(null, NETWORK_ERROR);
			}
		});
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWalkRouteSearched(null, NETWORK_ERROR);
			}
		});
	}

	public static class FromAndTo {

		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class BusRouteQuery {

		private final FromAndTo fromAndTo;
		private final int mode;
		private final String city;
		private final int nightFlag;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
			this.city = city;
			this.nightFlag = nightFlag;
		}
	}

	public static class WalkRouteQuery {

		private final FromAndTo fromAndTo;
		private final int mode;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
		}
	}

	public interface OnRouteSearchListener {

		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);

		void onRideRouteSearched(RideRouteResult result, int rCode);
	}
}
