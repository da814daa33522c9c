// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): geocoding; with no server every lookup fails.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {

	/** Coordinates in AMap's own system. */
	public static final String AMAP = "autonavi";

	/** The network error code that the callers check: the search server can't be reached. */
	private static final int NETWORK_ERROR = 1806;

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onRegeocodeSearched(null, NETWORK_ERROR);
			}
		});
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGeocodeSearched(null, NETWORK_ERROR);
			}
		});
	}

	public interface OnGeocodeSearchListener {

		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
