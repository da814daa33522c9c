// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): what every route path has.
package com.amap.api.services.route;

public class Path {

	private float distance;
	private long duration;

	public float getDistance() {
		return distance;
	}

	void setDistance(float distance) {
		this.distance = distance;
	}

	public long getDuration() {
		return duration;
	}

	void setDuration(long duration) {
		this.duration = duration;
	}
}
