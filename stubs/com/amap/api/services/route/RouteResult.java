// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): what every route result has.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class RouteResult {

	private LatLonPoint startPos;
	private LatLonPoint targetPos;

	public LatLonPoint getStartPos() {
		return startPos;
	}

	void setStartPos(LatLonPoint startPos) {
		this.startPos = startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}

	void setTargetPos(LatLonPoint targetPos) {
		this.targetPos = targetPos;
	}
}
