package com.quavivio.app.bus.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.quavivio.app.bus.BusOnlineApp;

/**
 * Replaces AMap's default info window with a blank square of the given size in pixels. With 0 (as
 * the e-board map passes, which draws its own popups as markers) no info window is seen.
 */
public class MarkerInfoWindowAdapter implements AMap.InfoWindowAdapter {

	private final int size;

	public MarkerInfoWindowAdapter(int size) {
		this.size = size;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = new View(BusOnlineApp.mApp);
		view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
