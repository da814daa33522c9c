// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): route planning over the stations and lines of the stand-in bus server's data file; walks are straight lines.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RouteSearch {

	public static final int BusDefault = 0;
	public static final int WalkDefault = 0;

	/** The bus modes, as AMap numbers them, that order the paths otherwise than fastest first. */
	private static final int BusLeaseChange = 2;
	private static final int BusLeaseWalk = 3;

	/** AMap's success code, which the callers check. */
	private static final int SUCCESS = 1000;

	/** Walking pace in metres per second. */
	private static final double WALK_SPEED = 1.2;

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/** Answers on the main thread with the paths that ride one line, or else two lines changing at a station,
	 * from a station near the start to one near the end (within the data file's nearbyRadius); an empty list
	 * when there are none. */
	public void calculateBusRouteAsyn(final BusRouteQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BusRouteResult result = new BusRouteResult();
				result.setStartPos(query.fromAndTo.from);
				result.setTargetPos(query.fromAndTo.to);
				result.setPaths(busPaths(query.fromAndTo.from, query.fromAndTo.to, query.mode));
				listener.onBusRouteSearched(result, SUCCESS);
			}
		});
	}

	/** Answers on the main thread with one path: the straight line between the two points. */
	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				WalkRouteResult result = new WalkRouteResult();
				result.setStartPos(query.fromAndTo.from);
				result.setTargetPos(query.fromAndTo.to);
				WalkPath path = new WalkPath();
				walk(path, SearchData.distance(query.fromAndTo.from, query.fromAndTo.to));
				List<WalkPath> paths = new ArrayList<WalkPath>();
				paths.add(path);
				result.setPaths(paths);
				listener.onWalkRouteSearched(result, SUCCESS);
			}
		});
	}

	/** One ride: a line from the station at one index to the station at a later one. */
	private static class Leg {
		final SearchData.Line line;
		final int board;
		final int alight;

		Leg(SearchData.Line line, int board, int alight) {
			this.line = line;
			this.board = board;
			this.alight = alight;
		}
	}

	/** The best path for each line, or pair of lines, in the order the mode asks for. */
	private static List<BusPath> busPaths(LatLonPoint from, LatLonPoint to, int mode) {
		int radius = SearchData.nearbyRadius();
		Map<String, BusPath> best = new LinkedHashMap<String, BusPath>();
		for (SearchData.City city : SearchData.cities()) {
			for (SearchData.Line line : city.lines) {
				for (int i = 0; i < line.stops.size(); i++) {
					if (SearchData.distance(from, line.stops.get(i).point) > radius) {
						continue;
					}
					for (int j = i + 1; j < line.stops.size(); j++) {
						if (SearchData.distance(to, line.stops.get(j).point) <= radius) {
							keepFaster(best, line.name, busPath(from, to, new Leg(line, i, j)));
						}
					}
				}
			}
		}
		if (best.isEmpty()) {
			for (SearchData.City city : SearchData.cities()) {
				for (SearchData.Line first : city.lines) {
					for (int i = 0; i < first.stops.size(); i++) {
						if (SearchData.distance(from, first.stops.get(i).point) > radius) {
							continue;
						}
						for (int k = i + 1; k < first.stops.size(); k++) {
							for (SearchData.Line second : city.lines) {
								if (second.id.equals(first.id)) {
									continue;
								}
								int m = second.stops.indexOf(first.stops.get(k));
								for (int j = m + 1; m >= 0 && j < second.stops.size(); j++) {
									if (SearchData.distance(to, second.stops.get(j).point) <= radius) {
										keepFaster(best, first.name + "/" + second.name,
												busPath(from, to, new Leg(first, i, k), new Leg(second, m, j)));
									}
								}
							}
						}
					}
				}
			}
		}
		List<BusPath> paths = new ArrayList<BusPath>(best.values());
		final Comparator<BusPath> faster = new Comparator<BusPath>() {
			@Override
			public int compare(BusPath a, BusPath b) {
				return Long.compare(a.getDuration(), b.getDuration());
			}
		};
		Comparator<BusPath> order = faster;
		if (mode == BusLeaseChange) {
			order = new Comparator<BusPath>() {
				@Override
				public int compare(BusPath a, BusPath b) {
					int byRides = Integer.compare(rides(a), rides(b));
					return byRides != 0 ? byRides : faster.compare(a, b);
				}
			};
		} else if (mode == BusLeaseWalk) {
			order = new Comparator<BusPath>() {
				@Override
				public int compare(BusPath a, BusPath b) {
					int byWalk = Float.compare(a.getWalkDistance(), b.getWalkDistance());
					return byWalk != 0 ? byWalk : faster.compare(a, b);
				}
			};
		}
		Collections.sort(paths, order);
		return paths;
	}

	private static void keepFaster(Map<String, BusPath> best, String key, BusPath path) {
		if (!best.containsKey(key) || path.getDuration() < best.get(key).getDuration()) {
			best.put(key, path);
		}
	}

	private static int rides(BusPath path) {
		int rides = 0;
		for (BusStep step : path.getSteps()) {
			rides += step.getBusLines().size();
		}
		return rides;
	}

	/** Each step walks to its boarding station and rides; a last step walks from the last station to the end. */
	private static BusPath busPath(LatLonPoint from, LatLonPoint to, Leg... legs) {
		List<BusStep> steps = new ArrayList<BusStep>();
		LatLonPoint at = from;
		float walked = 0;
		float distance = 0;
		long duration = 0;
		for (Leg leg : legs) {
			SearchData.Place board = leg.line.stops.get(leg.board);
			SearchData.Place alight = leg.line.stops.get(leg.alight);
			BusStep step = new BusStep();
			RouteBusWalkItem walk = new RouteBusWalkItem();
			walk(walk, SearchData.distance(at, board.point));
			step.setWalk(walk);
			float ride = 0;
			for (int s = leg.board; s < leg.alight; s++) {
				ride += SearchData.distance(leg.line.stops.get(s).point, leg.line.stops.get(s + 1).point);
			}
			RouteBusLineItem bus = new RouteBusLineItem();
			bus.setBusLineName(leg.line.name);
			bus.setBusLineType("普通公交");
			bus.setDepartureBusStation(station(board));
			bus.setArrivalBusStation(station(alight));
			bus.setPassStationNum(leg.alight - leg.board - 1);
			List<RouteBusLineItem> buses = new ArrayList<RouteBusLineItem>();
			buses.add(bus);
			step.setBusLines(buses);
			steps.add(step);
			walked += walk.getDistance();
			distance += walk.getDistance() + ride;
			duration += walk.getDuration() + Math.round(ride / leg.line.speed) + (long) leg.line.dwell * bus.getPassStationNum();
			at = alight.point;
		}
		float last = SearchData.distance(at, to);
		if (last > 0) {
			BusStep step = new BusStep();
			RouteBusWalkItem walk = new RouteBusWalkItem();
			walk(walk, last);
			step.setWalk(walk);
			step.setBusLines(new ArrayList<RouteBusLineItem>());
			steps.add(step);
			walked += last;
			distance += last;
			duration += walk.getDuration();
		}
		BusPath path = new BusPath();
		path.setSteps(steps);
		path.setWalkDistance(walked);
		path.setDistance(distance);
		path.setDuration(duration);
		return path;
	}

	private static void walk(Path walk, float distance) {
		walk.setDistance(distance);
		walk.setDuration(Math.round(distance / WALK_SPEED));
	}

	private static BusStationItem station(SearchData.Place place) {
		BusStationItem station = new BusStationItem();
		station.setBusStationName(place.name);
		station.setLatLonPoint(place.point);
		return station;
	}

	public static class FromAndTo {

		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class BusRouteQuery {

		private final FromAndTo fromAndTo;
		private final int mode;
		private final String city;
		private final int nightFlag;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
			this.city = city;
			this.nightFlag = nightFlag;
		}
	}

	public static class WalkRouteQuery {

		private final FromAndTo fromAndTo;
		private final int mode;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
		}
	}

	public interface OnRouteSearchListener {

		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);

		void onRideRouteSearched(RideRouteResult result, int rCode);
	}
}
