/*
 * Turns an AMap bus route's steps into an ordered list of BusSegment objects: one ride segment for
 * each step that has bus lines, and one walk segment for each step whose walk distance is
 * positive. Steps are visited from last to first and each new segment is inserted at the front, so
 * the list ends up in route order with each step's walk before its ride. A walk starts at the
 * previous step's arrival station, or at locFrom for the first step. It ends at the departure
 * station of its own step's line; when the step has no line, the last step's walk ends at locTo
 * and earlier walks end at the step's exit.
 */
package com.quavivio.app.bus.util;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.Doorway;
import com.amap.api.services.route.RouteBusLineItem;
import com.quavivio.app.bus.bean.BusSegment;
import com.quavivio.app.bus.bean.LocationInfo;

import java.util.LinkedList;
import java.util.List;

public final class RouteStepUtil {
	/**
	 * Returns null for null steps and an empty list for no steps. A walk gets no segment when the
	 * previous step has no bus lines or no arrival station. Example: steps [A walk+bus, B walk
	 * only] give walkB (A's arrival to locTo), then rideA, then walkA (locFrom to A's departure),
	 * so the result is [walkA, rideA, walkB].
	 */
	public static List<BusSegment> buildRouteSegments(List<BusStep> steps, LocationInfo locFrom, LocationInfo locTo) {
		if (steps == null) return null;
		
		List<BusSegment> segments = new LinkedList<BusSegment>();
		
		final int stepCount = steps.size();
		int lastStepIndex = stepCount - 1;
		if (lastStepIndex < 0) return segments;
		// The last step is handled apart from the loop because its walk without a line ends at
		// locTo, not at an exit.
		BusStep step1 = steps.get(lastStepIndex);
		boolean hasLine1 = hasBusLines(step1);
		if (hasLine1) {
			// The ride is inserted first so that the walk, inserted afterwards at index 0, lands
			// in front of it.
			segments.add(0, new BusSegment(step1, false));
		}
		if (hasWalk(step1)) {
			BusSegment walkSegment = null;
			final int index2 = lastStepIndex-1;
			if (index2 >= 0) {
				BusStep step2 = steps.get(index2);
				if (hasBusLines(step2)) {
					// Only the first of a step's bus lines is used for station endpoints.
					RouteBusLineItem rbi2 = (RouteBusLineItem) step2.getBusLines().get(0);
					BusStationItem s2 = rbi2.getArrivalBusStation();
					if (s2 != null) {
						LocationInfo l1 = new LocationInfo();
						l1.setName(s2.getBusStationName());
						l1.setLatitude(s2.getLatLonPoint().getLatitude());
						l1.setLongitude(s2.getLatLonPoint().getLongitude());
						
						LocationInfo l2 = null;
						if (hasLine1) {
							RouteBusLineItem rbi1 = (RouteBusLineItem) step1.getBusLines().get(0);
							BusStationItem s1 = rbi1.getDepartureBusStation();
							l2 = new LocationInfo();
							l2.setName(s1.getBusStationName());
							l2.setLatitude(s1.getLatLonPoint().getLatitude());
							l2.setLongitude(s1.getLatLonPoint().getLongitude());
						} else {
							l2 = locTo;
						}
						
						walkSegment = new BusSegment(step1, true, l1, l2);
					}
				}
			} else {
				LocationInfo l2 = null;
				if (hasLine1) {
					RouteBusLineItem rbi1 = (RouteBusLineItem) step1.getBusLines().get(0);
					BusStationItem s1 = rbi1.getDepartureBusStation();
					l2 = new LocationInfo();
					l2.setName(s1.getBusStationName());
					l2.setLatitude(s1.getLatLonPoint().getLatitude());
					l2.setLongitude(s1.getLatLonPoint().getLongitude());
				} else {
					l2 = locTo;
				}
				
				// A route with a single step walks from locFrom.
				walkSegment = new BusSegment(step1, true, locFrom, l2);
			}
			
			if (walkSegment != null) {
				segments.add(0, walkSegment);
			}
		}
		
		BusStep step2;
		// Remaining steps are handled the same way, but a walk without a line ends at that step's
		// exit instead of at locTo.
		for (int i = lastStepIndex - 1; i >= 0; --i) {
			step2 = steps.get(i);
			boolean hasLine2 = hasBusLines(step2);
			if (hasLine2) {
				segments.add(0, new BusSegment(step2, false));
			}
			if (hasWalk(step2)) {
				BusSegment walkSegment = null;
				final int index3 = i-1;
				if (index3 >= 0) {
					BusStep step3 = steps.get(index3);
					if (hasBusLines(step3)) {
						RouteBusLineItem rbi3 = (RouteBusLineItem) step3.getBusLines().get(0);
						BusStationItem s3 = rbi3.getArrivalBusStation();
						if (s3 != null) {
							LocationInfo l1 = new LocationInfo();
							l1.setName(s3.getBusStationName());
							l1.setLatitude(s3.getLatLonPoint().getLatitude());
							l1.setLongitude(s3.getLatLonPoint().getLongitude());
							
							LocationInfo l2 = null;
							if (hasLine2) {
								RouteBusLineItem rbi2 = (RouteBusLineItem) step2.getBusLines().get(0);
								BusStationItem s2 = rbi2.getDepartureBusStation();
								l2 = new LocationInfo();
								l2.setName(s2.getBusStationName());
								l2.setLatitude(s2.getLatLonPoint().getLatitude());
								l2.setLongitude(s2.getLatLonPoint().getLongitude());
							} else {
								// 行走段则到达点为该段出口
								// A walk-only step ends its walk at the step's exit. If there is
								// no exit, the walk is dropped.
								Doorway d3 = step2.getExit();
								if (d3 != null) {
									l2 = new LocationInfo();
									l2.setName(d3.getName());
									l2.setLatitude(d3.getLatLonPoint().getLatitude());
									l2.setLongitude(d3.getLatLonPoint().getLongitude());
								}
							}
							
							if (l2 != null) {
								walkSegment = new BusSegment(step2, true, l1, l2);
							}
						}
					}
				} else {
					// The first step's walk starts at locFrom; here too a walk-only step with no
					// exit produces no segment.
					LocationInfo l2 = null;
					if (hasLine2) {
						RouteBusLineItem rbi2 = (RouteBusLineItem) step2.getBusLines().get(0);
						BusStationItem s2 = rbi2.getDepartureBusStation();
						l2 = new LocationInfo();
						l2.setName(s2.getBusStationName());
						l2.setLatitude(s2.getLatLonPoint().getLatitude());
						l2.setLongitude(s2.getLatLonPoint().getLongitude());
					} else {
						Doorway d2 = step2.getExit();
						if (d2 != null) {
							l2 = new LocationInfo();
							l2.setName(d2.getName());
							l2.setLatitude(d2.getLatLonPoint().getLatitude());
							l2.setLongitude(d2.getLatLonPoint().getLongitude());
						}
					}
					if (l2 != null) {
						walkSegment = new BusSegment(step2, true, locFrom, l2);
					}
				}
				
				if (walkSegment != null) {
					segments.add(0, walkSegment);
				}
			}
		}
		
		return segments;
	}
	
	public static boolean hasWalk(BusStep step) {
		// A missing walk or a walk of zero distance counts as no walk.
		return step.getWalk() != null && step.getWalk().getDistance() > 0.0F;
	}
	
	public static boolean hasBusLines(BusStep step) {
		return step.getBusLines() != null && step.getBusLines().size() > 0;
	}
	
	public static boolean isSubwayStep(BusStep step) {
		// The step must have at least one bus line, so check hasBusLines first; only the first
		// line's type is compared with "地铁" (subway).
		RouteBusLineItem rbi = (RouteBusLineItem) step.getBusLines().get(0);
		return "地铁".equals(rbi.getBusLineType());
	}
}
