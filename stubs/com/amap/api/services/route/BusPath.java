// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): a bus (transit) path.
package com.amap.api.services.route;

import java.util.List;

public class BusPath extends Path {

	private float walkDistance;
	private List<BusStep> steps;

	public float getWalkDistance() {
		return walkDistance;
	}

	void setWalkDistance(float walkDistance) {
		this.walkDistance = walkDistance;
	}

	public List<BusStep> getSteps() {
		return steps;
	}

	void setSteps(List<BusStep> steps) {
		this.steps = steps;
	}
}
