// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): a subway entrance or exit.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class Doorway {

	private String name;
	private LatLonPoint latLonPoint;

	public String getName() {
		return name;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
