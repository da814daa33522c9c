// Stand-in for the AMap search server's data (the AMap search server can't be reached here): the named places, stations and bus lines of the stand-in bus server's data file (system property bus.data, default stubs/standin/bus-data.json), read once.
package com.amap.api.services.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SearchData {

	/** A named place or a station. */
	public static final class Place {
		public String name;
		public String snippet;
		public String district;
		public City city;
		public LatLonPoint point;
	}

	/** One direction of a bus line, named as AMap names it: "26路(蛇口港--车公庙)". */
	public static final class Line {
		/** The line's id in the data file, the same for both directions. */
		public String id;
		public String name;
		/** Metres per second. */
		public double speed;
		/** Seconds at each station passed. */
		public int dwell;
		public List<Place> stops = new ArrayList<Place>();
	}

	public static final class City {
		public String name;
		public String code;
		/** Places first, then stations. */
		public List<Place> places = new ArrayList<Place>();
		public List<Line> lines = new ArrayList<Line>();
	}

	private static String loadedPath;
	private static List<City> cities;
	private static int nearbyRadius;

	private SearchData() {
	}

	public static synchronized List<City> cities() {
		load();
		return cities;
	}

	/** How far from a point, in metres, a station counts as near it. */
	public static synchronized int nearbyRadius() {
		load();
		return nearbyRadius;
	}

	/** The place as the search server reports it. */
	public static PoiItem poiItem(Place place) {
		PoiItem item = new PoiItem(place.point, place.name, place.snippet);
		item.setCityName(place.city.name);
		item.setAdName(place.district);
		return item;
	}

	/** Great-circle distance in metres. */
	public static float distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	private static void load() {
		String path = System.getProperty("bus.data", "stubs/standin/bus-data.json");
		if (path.equals(loadedPath)) {
			return;
		}
		JsonObject data;
		try {
			Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			try {
				data = JsonParser.parseReader(reader).getAsJsonObject();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		List<City> read = new ArrayList<City>();
		for (JsonElement ce : data.getAsJsonArray("cities")) {
			read.add(readCity(ce.getAsJsonObject()));
		}
		cities = read;
		nearbyRadius = data.get("nearbyRadius").getAsInt();
		loadedPath = path;
	}

	private static City readCity(JsonObject jc) {
		City city = new City();
		JsonObject info = jc.getAsJsonObject("info");
		city.name = info.get("name").getAsString();
		city.code = info.get("code").getAsString();
		if (jc.has("places")) {
			for (JsonElement pe : jc.getAsJsonArray("places")) {
				JsonObject jp = pe.getAsJsonObject();
				city.places.add(place(city, jp, jp.get("district").getAsString(), jp.get("address").getAsString()));
			}
		}
		JsonObject districts = jc.has("districts") ? jc.getAsJsonObject("districts") : new JsonObject();
		Map<String, Place> stations = new HashMap<String, Place>();
		for (JsonElement se : jc.getAsJsonArray("stations")) {
			JsonObject js = se.getAsJsonObject();
			// The station code starts with its district's two letters.
			String prefix = js.get("code").getAsString().substring(0, 2);
			String district = districts.has(prefix) ? districts.get(prefix).getAsString() : "";
			Place station = place(city, js, district, "");
			stations.put(js.get("id").getAsString(), station);
			city.places.add(station);
		}
		for (JsonElement le : jc.getAsJsonArray("lines")) {
			JsonObject jl = le.getAsJsonObject();
			String lineName = jl.get("name").getAsString();
			for (JsonElement de : jl.getAsJsonArray("directions")) {
				Line line = new Line();
				line.id = jl.get("id").getAsString();
				line.speed = jl.get("speedKmh").getAsDouble() / 3.6;
				line.dwell = jl.get("dwellSeconds").getAsInt();
				for (JsonElement id : de.getAsJsonObject().getAsJsonArray("stations")) {
					Place stop = stations.get(id.getAsString());
					line.stops.add(stop);
					// A station's snippet lists the lines that stop there, as AMap's does: "26路;M375路".
					if (!(";" + stop.snippet + ";").contains(";" + lineName + ";")) {
						stop.snippet = stop.snippet.isEmpty() ? lineName : stop.snippet + ";" + lineName;
					}
				}
				line.name = lineName + "(" + line.stops.get(0).name + "--" + line.stops.get(line.stops.size() - 1).name + ")";
				city.lines.add(line);
			}
		}
		return city;
	}

	private static Place place(City city, JsonObject jp, String district, String snippet) {
		Place place = new Place();
		place.name = jp.get("name").getAsString();
		place.point = new LatLonPoint(jp.get("lat").getAsDouble(), jp.get("lng").getAsDouble());
		place.district = district;
		place.snippet = snippet;
		place.city = city;
		return place;
	}
}
