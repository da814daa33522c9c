// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): one step of a bus path.
package com.amap.api.services.route;

import java.util.List;

public class BusStep {

	private RouteBusWalkItem walk;
	private List<RouteBusLineItem> busLines;
	private Doorway entrance;
	private Doorway exit;

	public RouteBusWalkItem getWalk() {
		return walk;
	}

	void setWalk(RouteBusWalkItem walk) {
		this.walk = walk;
	}

	public List<RouteBusLineItem> getBusLines() {
		return busLines;
	}

	void setBusLines(List<RouteBusLineItem> busLines) {
		this.busLines = busLines;
	}

	public Doorway getEntrance() {
		return entrance;
	}

	public Doorway getExit() {
		return exit;
	}
}
