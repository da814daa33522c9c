// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): geocoding; a point gives the nearest named place or station of the stand-in bus server's data file and its district, a name still fails.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SearchData;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	/** Coordinates in AMap's own system. */
	public static final String AMAP = "autonavi";

	/** AMap's success code, which the callers check. */
	private static final int SUCCESS = 1000;

	/** The network error code that the callers check: the search server can't be reached. */
	private static final int NETWORK_ERROR = 1806;

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Answers on the main thread with the nearest named place or station, when it lies within the query's
	 * radius, and its address ("深圳南山区欢乐谷"); with none that near, an address with neither. */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SearchData.Place nearest = null;
				float nearestDistance = Float.MAX_VALUE;
				for (SearchData.City city : SearchData.cities()) {
					for (SearchData.Place place : city.places) {
						float distance = SearchData.distance(query.getPoint(), place.point);
						if (distance < nearestDistance) {
							nearest = place;
							nearestDistance = distance;
						}
					}
				}
				List<PoiItem> pois = new ArrayList<PoiItem>();
				String address = null;
				if (nearest != null && nearestDistance <= query.getRadius()) {
					pois.add(SearchData.poiItem(nearest));
					address = nearest.city.name + nearest.district + nearest.name;
				}
				listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address, pois)), SUCCESS);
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
