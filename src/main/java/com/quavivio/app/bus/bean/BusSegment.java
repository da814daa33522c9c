/*
 * Wraps one step of an AMap bus route as either a walking or a riding segment, and exposes its
 * start and end names and coordinates plus a line name and a count. Both constructors set the
 * walking flag before calling resolveStations. For riding steps, resolveStations takes the first
 * bus line's stations and overrides any LocationInfo values passed in. Walking steps keep the
 * passed-in endpoints, or nulls with the two-argument constructor.
 */
package com.quavivio.app.bus.bean;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusStep;

public class BusSegment {
	private BusStep busStep;
	
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	private String startName;
	private String endName;
	private boolean walking;

	public BusSegment(BusStep busStep, boolean walking) {
		this.busStep = busStep;
		this.walking = walking;
		resolveStations();
	}

	public BusSegment(BusStep busStep, boolean walking, LocationInfo start, LocationInfo end) {
		this.busStep = busStep;
		this.walking = walking;

		//步行段使用传入的起止点名称和坐标，乘车段由resolveStations覆盖
		if(start != null){
			startName = start.getName();
			startPoint = new LatLonPoint(start.getLatitude(), start.getLongitude());
		}
		if(end != null){
			endName = end.getName();
			endPoint = new LatLonPoint(end.getLatitude(), end.getLongitude());
		}
		resolveStations();
	}

	public BusStep getBusStep() {
		return busStep;
	}
	
	/**
	 * A riding step needs at least one bus line, since index 0 is read. The entrance and exit
	 * names are appended in brackets after the station names. For example, departure station "A"
	 * with entrance "B" gives startName "A(B)".
	 */
	private void resolveStations() {
		if(walking){
			return ;
		}
		if (busStep.getBusLines().get(0).getDepartureBusStation() != null) {
			startName = busStep.getBusLines().get(0).getDepartureBusStation().getBusStationName();
			startPoint = busStep.getBusLines().get(0).getDepartureBusStation().getLatLonPoint();
		}
		if (busStep.getEntrance() != null) {
			startName += "(" + busStep.getEntrance().getName() + ")";
		}
		if (busStep.getBusLines().get(0).getArrivalBusStation() != null) {
			endName = busStep.getBusLines().get(0).getArrivalBusStation().getBusStationName();
			endPoint = busStep.getBusLines().get(0).getArrivalBusStation().getLatLonPoint();
		}
		if (busStep.getExit() != null) {
			endName +=  "(" +busStep.getExit().getName() + ")";
		}
	}
	public LatLonPoint getStartPoint() {
		return startPoint;
	}

	public LatLonPoint getEndPoint() {
		return endPoint;
	}

	public String getStartName() {
		return startName;
	}

	public String getEndName() {
		return endName;
	}

	/**
	 * Only the first bus line of the step is used, even for walking segments.
	 */
	public String getLineName() {
		return busStep.getBusLines().get(0).getBusLineName();
	}

	/**
	 * A walking segment returns the walk distance truncated to int. A riding segment counts passed
	 * stations plus one; for example, 5 passed stations gives 6.
	 */
	public int getStopCount() {
		return walking ? (int)busStep.getWalk().getDistance() : busStep.getBusLines().get(0).getPassStationNum() + 1;
	}

	public boolean isWalking() {
		return walking;
	}
}
