// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): a bus station.
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

public class BusStationItem {

	private String busStationName;
	private LatLonPoint latLonPoint;

	public String getBusStationName() {
		return busStationName;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
