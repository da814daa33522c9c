package com.quavivio.app.bus.activity;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.quavivio.app.bus.R;

/**
 * Base of the map screens. setContentView finds the layout's MapView (id bmapView); the subclass
 * then calls mMapView.onCreate and takes mAMap from it. Resume, pause, state saving and destroy
 * are passed on to the MapView here. A subclass that destroys the MapView itself sets mMapView to
 * null first.
 */
public abstract class ExMapActivity extends ExActivity {

	protected AMap mAMap;
	protected MapView mMapView;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mMapView = (MapView) findViewById(R.id.bmapView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}
}
