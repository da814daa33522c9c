// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): keyword POI search over the named places and stations of the stand-in bus server's data file.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SearchData;

import java.util.ArrayList;

public class PoiSearch {

	/** AMap's success code, which the callers check. */
	private static final int SUCCESS = 1000;

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** Answers on the main thread with the places of the query's city (all cities when none is named) whose
	 * name holds the keyword, exact names first; a keyword that matches nothing gives an empty list. */
	public void searchPOIAsyn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ArrayList<PoiItem> exact = new ArrayList<PoiItem>();
				ArrayList<PoiItem> others = new ArrayList<PoiItem>();
				String keyword = query.query == null ? "" : query.query.trim();
				if (!keyword.isEmpty()) {
					for (SearchData.City city : SearchData.cities()) {
						if (query.city != null && !query.city.isEmpty() && !query.city.equals(city.name)
								&& !query.city.equals(city.code)) {
							continue;
						}
						for (SearchData.Place place : city.places) {
							if (place.name.equals(keyword)) {
								exact.add(SearchData.poiItem(place));
							} else if (place.name.contains(keyword)) {
								others.add(SearchData.poiItem(place));
							}
						}
					}
				}
				exact.addAll(others);
				listener.onPoiSearched(new PoiResult(query, exact), SUCCESS);
			}
		});
	}

	public static class Query {

		private final String query;
		private final String category;
		private final String city;

		public Query(String query, String category, String city) {
			this.query = query;
			this.category = category;
			this.city = city;
		}
	}

	public interface OnPoiSearchListener {

		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}
}
