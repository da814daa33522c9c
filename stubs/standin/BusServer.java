// Stand-in for the app maker's bus data server (api.transit.example and the cities' API hosts, which can't be had): answers the client's bus calls from bus-data.json and from what clients stored.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A loopback HTTP server for /v1/bus/mbcommonservice?method=NAME (parameters from the query and a
 * form or multipart body) and the two bus-police addresses. Lines, stations, timetables, ads,
 * notices, app config and the newest app version come from the data file (system property bus.data,
 * default stubs/standin/bus-data.json); live buses are worked out from each direction's timetable and
 * speed at the current time (Asia/Shanghai). Favourites (per user), ad counts, line reports and
 * feedback, uploaded pictures and logs, bus-police reports with their photos, users (per phone
 * number), their sessions (per ticket) and the clock-in game (at the game's clock, see clockNow) are
 * kept in memory; /store/NAME shows some of them, and
 * /files/ serves the newest version's app file. Methods it does not serve answer success=false,
 * errcode -1, msg "not served".
 */
public class BusServer {

	private static final String SERVICE_PATH = "/v1/bus/mbcommonservice";
	private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final int NO_SUCH_LINE = -10021;

	private final HttpServer server;
	private final JsonObject data;
	private final List<City> cities = new ArrayList<City>();
	private final Map<String, Dir> dirs = new HashMap<String, Dir>();
	private final Map<String, JsonObject> favorites = new HashMap<String, JsonObject>();
	private final Map<String, int[]> adCounts = new HashMap<String, int[]>();
	private final List<JsonObject> lineReports = new ArrayList<JsonObject>();

	static class City {
		JsonObject info;
		String code, name, platePrefix;
		double lat, lng;
		boolean hot;
		Map<String, Stop> stops = new LinkedHashMap<String, Stop>();
		List<Line> lines = new ArrayList<Line>();
	}

	static class Stop {
		String id, name, code, subway;
		double lat, lng;
		List<Dir> dirs = new ArrayList<Dir>();
	}

	static class Line {
		String id, name, originalName, price;
		int isopen, lineType;
		City city;
		List<Dir> dirs = new ArrayList<Dir>();
	}

	static class Dir {
		String id, first, last;
		int direction, serial;
		Line line;
		List<Stop> stops = new ArrayList<Stop>();
		double[] cum; // metres from the first station
		int[] arrive, leave; // seconds after the departure from the first station
		List<Integer> departures = new ArrayList<Integer>(); // seconds after midnight
		List<Integer> marks = new ArrayList<Integer>();
	}

	static class Car {
		int id, stop, state;
		long off;
		double pos, lat, lng;
		int course;
	}

	private BusServer(int port, File dataFile) throws IOException {
		Reader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
		try {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
		for (JsonElement ce : data.getAsJsonArray("cities")) {
			cities.add(readCity(ce.getAsJsonObject()));
		}
		readCommunity();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	public static BusServer start(int port) {
		try {
			return new BusServer(port, new File(System.getProperty("bus.data", "stubs/standin/bus-data.json")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		BusServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("bus server on 127.0.0.1:" + s.getPort() + " (run the app with -Dbus.server=127.0.0.1:"
				+ s.getPort() + ")");
	}

	// ---- data file ----

	private City readCity(JsonObject jc) {
		City city = new City();
		city.info = jc.getAsJsonObject("info");
		city.code = city.info.get("code").getAsString();
		city.name = city.info.get("name").getAsString();
		city.lat = city.info.get("latitude").getAsDouble();
		city.lng = city.info.get("longitude").getAsDouble();
		city.hot = jc.get("hot").getAsBoolean();
		city.platePrefix = jc.get("platePrefix").getAsString();
		for (JsonElement se : jc.getAsJsonArray("stations")) {
			JsonObject js = se.getAsJsonObject();
			Stop stop = new Stop();
			stop.id = js.get("id").getAsString();
			stop.name = js.get("name").getAsString();
			stop.code = js.get("code").getAsString();
			stop.subway = js.get("nearsubway").getAsString();
			stop.lat = js.get("lat").getAsDouble();
			stop.lng = js.get("lng").getAsDouble();
			city.stops.put(stop.id, stop);
		}
		for (JsonElement le : jc.getAsJsonArray("lines")) {
			JsonObject jl = le.getAsJsonObject();
			Line line = new Line();
			line.id = jl.get("id").getAsString();
			line.name = jl.get("name").getAsString();
			line.originalName = jl.get("original_name").getAsString();
			line.price = jl.get("price").getAsString();
			line.isopen = jl.get("isopen").getAsInt();
			line.lineType = jl.get("line_type").getAsInt();
			line.city = city;
			double speed = jl.get("speedKmh").getAsDouble() / 3.6;
			int dwell = jl.get("dwellSeconds").getAsInt();
			for (JsonElement de : jl.getAsJsonArray("directions")) {
				Dir dir = readDir(de.getAsJsonObject(), city, speed, dwell);
				dir.line = line;
				dir.serial = dirs.size() + 1;
				line.dirs.add(dir);
				dirs.put(dir.id, dir);
			}
			city.lines.add(line);
		}
		return city;
	}

	private static Dir readDir(JsonObject jd, City city, double speed, int dwell) {
		Dir dir = new Dir();
		dir.id = jd.get("id").getAsString();
		dir.direction = jd.get("direction").getAsInt();
		for (JsonElement id : jd.getAsJsonArray("stations")) {
			Stop stop = city.stops.get(id.getAsString());
			dir.stops.add(stop);
			stop.dirs.add(dir);
		}
		int n = dir.stops.size();
		dir.cum = new double[n];
		dir.arrive = new int[n];
		dir.leave = new int[n];
		dir.arrive[0] = -dwell; // the bus waits at the first station before it leaves
		for (int i = 1; i < n; i++) {
			dir.cum[i] = dir.cum[i - 1] + metres(dir.stops.get(i - 1).lat, dir.stops.get(i - 1).lng,
					dir.stops.get(i).lat, dir.stops.get(i).lng);
			dir.arrive[i] = dir.leave[i - 1] + (int) Math.round((dir.cum[i] - dir.cum[i - 1]) / speed);
			dir.leave[i] = dir.arrive[i] + dwell;
		}
		dir.first = jd.get("first").getAsString();
		dir.last = jd.get("last").getAsString();
		int last = secondOfDay(dir.last);
		JsonArray peaks = jd.getAsJsonArray("peaks");
		for (int t = secondOfDay(dir.first); t <= last; ) {
			JsonObject peak = peakAt(peaks, t);
			dir.departures.add(t);
			dir.marks.add(peak == null ? 0 : peak.get("mark").getAsInt());
			t += 60 * (peak == null ? jd.get("interval").getAsInt() : peak.get("interval").getAsInt());
			if (t > last && dir.departures.get(dir.departures.size() - 1) < last) {
				t = last;
			}
		}
		return dir;
	}

	private static JsonObject peakAt(JsonArray peaks, int t) {
		for (JsonElement pe : peaks) {
			JsonObject peak = pe.getAsJsonObject();
			if (t >= secondOfDay(peak.get("begin").getAsString()) && t < secondOfDay(peak.get("end").getAsString())) {
				return peak;
			}
		}
		return null;
	}

	// ---- transport ----

	private synchronized void serve(HttpExchange ex) throws IOException {
		JsonObject reply;
		String method = ex.getRequestURI().getPath();
		if (method.startsWith("/upload/")) {
			serveUpload(ex, method);
			return;
		}
		if (method.startsWith("/img/") || method.startsWith("/pages/")) {
			System.out.println("[bus-server] GET " + method);
			send(ex, method.startsWith("/img/") ? "image/png" : "text/html; charset=utf-8",
					method.startsWith("/img/") ? image(method) : page(method));
			return;
		}
		if (method.startsWith("/files/") || method.startsWith("/store/")) {
			serveFileOrStore(ex, method);
			return;
		}
		Map<String, String> p = new LinkedHashMap<String, String>();
		fileParts.clear();
		try {
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if ("POST".equals(ex.getRequestMethod()) && type != null
					&& type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
			} else if ("POST".equals(ex.getRequestMethod()) && type != null
					&& type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(readAll(ex.getRequestBody()), type, p);
			}
			if (SERVICE_PATH.equals(method)) {
				method = p.remove("method");
			}
			System.out.println("[bus-server] " + ex.getRequestMethod() + " " + method + " " + p);
			reply = answer(method, p);
		} catch (RuntimeException e) {
			System.out.println("[bus-server] " + method + " failed: " + e);
			reply = fail(-1, "bad request: " + e);
		}
		send(ex, "application/json; charset=utf-8", GSON.toJson(reply).getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * A picture a client uploaded, else a plain picture for an ad: one solid colour, taken from the name, in the size
	 * the name's kind suggests.
	 */
	private byte[] image(String path) throws IOException {
		if (uploads.containsKey(path)) {
			return uploads.get(path);
		}
		int w = path.contains("banner") ? 640 : 320, h = path.contains("banner") ? 160 : 480;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x404040 | (path.hashCode() & 0x7f7f7f)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The page an ad opens: the ad's name; a page of the data file's "pages": its title. */
	private byte[] page(String path) throws IOException {
		String title = data.getAsJsonObject("pages").has(path) ? str(data.getAsJsonObject("pages"), path) : path;
		for (JsonElement ae : data.getAsJsonArray("ads")) {
			if (path.equals(ae.getAsJsonObject().get("adverJpumpUrl").getAsString())) {
				title = ae.getAsJsonObject().get("name").getAsString();
			}
		}
		return ("<html><body><h1>" + title + "</h1></body></html>").getBytes("UTF-8");
	}

	/** Data-file addresses that start with "/" are on this server. */
	private String here(String url) {
		return url.startsWith("/") ? "http://127.0.0.1:" + getPort() + url : url;
	}

	private JsonObject answer(String method, Map<String, String> p) {
		long now = System.currentTimeMillis() / 1000;
		if (java.util.Arrays.asList(System.getProperty("bus.refuse", "").split(",")).contains(method)) {
			return fail(-1, "服务器维护中");
		} else if ("add_topic".equals(method)) {
			return addTopic(p);
		} else if ("bus_realtime_city".equals(method)) {
			return ok(realtimeCities(p));
		} else if ("search".equals(method)) {
			return search(p);
		} else if ("station_lines".equals(method)) {
			return ok(stationLines(p, now));
		} else if ("nearby_stations".equals(method)) {
			return ok(nearbyStations(p));
		} else if ("getnearcarinfov5".equals(method)) {
			return nearCarInfo(p, now);
		} else if ("get_track".equals(method)) {
			return track(p);
		} else if ("get_city_realtime_linesv5".equals(method)) {
			return ok(cityLines(p));
		} else if ("timetable".equals(method)) {
			return timetable(p);
		} else if ("get_nearest_car".equals(method)) {
			return ok(nearestCars(p, now));
		} else if ("station_codes".equals(method)) {
			return ok(stationCodes(p));
		} else if ("sync_favorites".equals(method)) {
			return syncFavorites(p);
		} else if ("sync_favorite_op".equals(method)) {
			return favoriteOp(p);
		} else if ("get_ads".equals(method)) {
			return ok(ads(p));
		} else if ("upload_ad_click".equals(method)) {
			return ok(adClick(p));
		} else if ("app_config".equals(method)) {
			return ok(appConfig());
		} else if ("check_update".equals(method)) {
			return ok(checkUpdate(p));
		} else if ("get_notices".equals(method)) {
			return ok(notices(p, now));
		} else if ("line_report".equals(method)) {
			return ok(lineReport(p, now));
		} else if ("line_feedback".equals(method)) {
			return ok(lineFeedback(p, now));
		} else if ("upload_image".equals(method)) {
			return uploadImage(p);
		} else if ("upload_log".equals(method)) {
			return ok(uploadLog(p, now));
		} else if ("transcard_balance".equals(method)) {
			return transCard(p);
		} else if ("/postAlarmContent".equals(method)) {
			return ok(alarm(p, now));
		} else if ("/postAlarmPic".equals(method)) {
			return alarmPic(p);
		} else if ("sms_token".equals(method)) {
			return smsToken();
		} else if ("send_sms_code".equals(method)) {
			return sendSmsCode(p);
		} else if ("login_phone".equals(method)) {
			return loginPhone(p);
		} else if ("user_info".equals(method)) {
			return userInfo(p);
		} else if ("modify_user".equals(method)) {
			return modifyUser(p);
		} else if ("logout".equals(method)) {
			return logout(p);
		} else if ("square_topics".equals(method)) {
			return squareTopics(p);
		} else if ("recommend_topics".equals(method)) {
			return recommendTopics(p);
		} else if ("attention_topics".equals(method)) {
			return attentionTopics(p);
		} else if ("section_topics".equals(method)) {
			return sectionTopics(p, false);
		} else if ("essence_topics".equals(method)) {
			return sectionTopics(p, true);
		} else if ("user_topics".equals(method)) {
			return userTopics(p);
		} else if ("section_list".equals(method)) {
			return sectionList(p);
		} else if ("section".equals(method)) {
			return section(p);
		} else if ("topic_detail".equals(method)) {
			return topicDetail(p);
		} else if ("reply_list".equals(method)) {
			return replyList(p);
		} else if ("add_comment".equals(method)) {
			return addComment(p);
		} else if ("delete_content".equals(method)) {
			return deleteContent(p);
		} else if ("praise".equals(method)) {
			return praise(p);
		} else if ("follow_user".equals(method)) {
			return followUser(p);
		} else if ("set_blacklist".equals(method)) {
			return setBlacklist(p);
		} else if ("follow_list".equals(method)) {
			return followList(p);
		} else if ("fans_list".equals(method)) {
			return fansList(p);
		} else if ("blacklist".equals(method)) {
			return blacklist(p);
		} else if ("section_followers".equals(method)) {
			return sectionFollowers(p);
		} else if ("topic_followers".equals(method)) {
			return topicFollowers(p);
		} else if ("search_users".equals(method)) {
			return searchUsers(p);
		} else if ("nearby_users".equals(method)) {
			return nearbyUsers(p);
		} else if ("upload_user_location".equals(method)) {
			return uploadUserLocation(p);
		} else if ("comment_list".equals(method)) {
			return commentList(p);
		} else if ("balance".equals(method)) {
			return balance(p);
		} else if ("trade_records".equals(method)) {
			return tradeRecords(p);
		} else if ("recharge".equals(method)) {
			return recharge(p, now);
		} else if ("op1112".equals(method)) {
			return orderStatus(p);
		} else if ("withdraw_settings".equals(method)) {
			return ok(withdrawSettings());
		} else if ("withdraw_info".equals(method)) {
			return withdrawInfo(p);
		} else if ("bank_name".equals(method)) {
			return bankName(p);
		} else if ("withdraw".equals(method)) {
			return withdraw(p, now);
		} else if ("send_message".equals(method)) {
			return sendPrivateMessage(p);
		} else if ("messages".equals(method)) {
			return privateMessages(p);
		} else if ("chatroom_list".equals(method)) {
			return chatroomList(p);
		} else if ("im_send".equals(method)) {
			return imSend(p);
		} else if ("im_poll".equals(method)) {
			return imPoll(p);
		} else if ("im_join".equals(method)) {
			return imJoin(p, true);
		} else if ("im_leave".equals(method)) {
			return imJoin(p, false);
		} else if ("im_members".equals(method)) {
			return imMembers(p);
		} else if ("im_settings".equals(method)) {
			return imSettings(p);
		} else if ("clock_signup".equals(method)) {
			return clockSignup(p);
		} else if ("clock_join_info".equals(method)) {
			return clockJoinInfo(p);
		} else if ("clock_checkin".equals(method)) {
			return clockCheckin(p);
		} else if ("clock_history".equals(method)) {
			return clockHistory(p);
		} else if ("clock_rank".equals(method)) {
			return clockRank(p);
		} else if ("clock_praise".equals(method)) {
			return clockPraise(p);
		} else if ("clock_spurs".equals(method)) {
			return clockSpurs(p);
		} else if ("clock_participants".equals(method)) {
			return clockParticipants();
		} else if ("life_map".equals(method)) {
			return lifeMap(p);
		} else if ("gift_list".equals(method)) {
			return giftList(p);
		} else if ("gift_detail".equals(method)) {
			return giftDetail(p);
		} else if ("gift_buy".equals(method)) {
			return giftBuy(p);
		} else if ("bind_taobao".equals(method)) {
			return bindTaobao(p);
		} else if ("gift_order".equals(method)) {
			return giftOrder(p);
		} else if ("task_list".equals(method)) {
			return taskList(p);
		} else if ("task_detail".equals(method)) {
			return taskDetail(p);
		} else if ("update_task".equals(method)) {
			return updateTask(p);
		} else if ("cashback".equals(method)) {
			return cashBack(p);
		} else if ("lottery_list".equals(method)) {
			return lotteryList();
		} else if ("lottery_detail".equals(method)) {
			return lotteryDetail(p);
		} else if ("lottery_grab".equals(method)) {
			return lotteryGrab(p, now);
		} else if ("product_list".equals(method)) {
			return productList(p);
		} else if ("redpacket_open".equals(method)) {
			return redpacketOpen(p, now);
		} else if ("redpacket_allocs".equals(method)) {
			return redpacketAllocs(p);
		} else if ("op1115".equals(method)) {
			return dailyRedpacket(p);
		} else if ("create_redpacket".equals(method)) {
			return createRedpacket(p, now);
		} else if ("activity_categories".equals(method)) {
			return actCategories();
		} else if ("activity_list".equals(method)) {
			return actList(p);
		} else if ("activity_detail".equals(method)) {
			return actDetail(p);
		} else if ("op1072".equals(method)) {
			return actApply(p);
		} else if ("my_activities".equals(method)) {
			return myActivities(p);
		} else if ("im_room_settings".equals(method)) {
			return imRoomSettings(p);
		} else if ("im_rooms".equals(method)) {
			return imRooms(p);
		}
		return fail(-1, "not served");
	}

	private static JsonObject ok(JsonElement payload) {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		o.addProperty("errcode", 0);
		o.addProperty("msg", "");
		o.add("data", payload);
		o.addProperty("tm", System.currentTimeMillis());
		return o;
	}

	private static JsonObject fail(int errcode, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		o.addProperty("errcode", errcode);
		o.addProperty("msg", msg);
		o.add("data", null);
		o.addProperty("tm", System.currentTimeMillis());
		return o;
	}

	private static void parseForm(String form, Map<String, String> p) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// the cached client writes some values unencoded: keep them as sent
			}
			p.put(name, value);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	// ---- cities, lines, stations ----

	private JsonObject realtimeCities(Map<String, String> p) {
		double lat = num(p, "lat"), lng = num(p, "lng");
		JsonArray list = new JsonArray();
		StringBuilder hot = new StringBuilder();
		City nearest = null;
		for (City city : cities) {
			JsonObject c = city.info.deepCopy();
			c.addProperty("domain", "127.0.0.1:" + getPort());
			c.addProperty("MetroMap", here(c.get("MetroMap").getAsString()));
			list.add(c);
			if (city.hot) {
				hot.append(hot.length() > 0 ? "," : "").append(city.name);
			}
			if (nearest == null || metres(lat, lng, city.lat, city.lng) < metres(lat, lng, nearest.lat, nearest.lng)) {
				nearest = city;
			}
		}
		JsonObject o = new JsonObject();
		if (lat != 0 && lng != 0 && nearest != null) { // without a fix there is no current city
			JsonObject curr = new JsonObject();
			curr.addProperty("code", nearest.code);
			o.add("currCity", curr);
		}
		o.add("cityList", list);
		o.addProperty("hotCities", hot.toString());
		return o;
	}

	private City city(Map<String, String> p) {
		for (City city : cities) {
			if (city.code.equals(p.get("citycode"))) {
				return city;
			}
		}
		return null;
	}

	private JsonObject search(Map<String, String> p) {
		City city = city(p);
		String key = p.containsKey("keyword") ? p.get("keyword").trim().toLowerCase() : "";
		JsonArray lines = new JsonArray();
		JsonArray stations = new JsonArray();
		if (city != null && !key.isEmpty()) {
			for (Line line : city.lines) {
				if (line.name.toLowerCase().contains(key)) {
					for (Dir dir : line.dirs) {
						lines.add(lineBrief(dir));
					}
				}
			}
			Set<String> names = new LinkedHashSet<String>();
			for (Stop stop : city.stops.values()) {
				if (stop.name.toLowerCase().contains(key)) {
					names.add(stop.name);
				}
			}
			for (String name : names) {
				JsonObject s = new JsonObject();
				s.addProperty("name", name);
				s.addProperty("num", linesAt(city, name).size());
				stations.add(s);
			}
		}
		if (lines.size() == 0 && stations.size() == 0) {
			return fail(NO_SUCH_LINE, "没有找到相关线路或站点");
		}
		JsonObject o = new JsonObject();
		o.add("line", lines);
		o.add("station", stations);
		return ok(o);
	}

	/** Names of the lines that stop at any station called name. */
	private static Set<String> linesAt(City city, String name) {
		Set<String> names = new LinkedHashSet<String>();
		for (Stop stop : city.stops.values()) {
			if (stop.name.equals(name)) {
				for (Dir dir : stop.dirs) {
					names.add(dir.line.name);
				}
			}
		}
		return names;
	}

	private JsonArray cityLines(Map<String, String> p) {
		JsonArray lines = new JsonArray();
		City city = city(p);
		if (city != null) {
			for (Line line : city.lines) {
				for (Dir dir : line.dirs) {
					lines.add(lineBrief(dir));
				}
			}
		}
		return lines;
	}

	private static JsonObject lineBrief(Dir dir) {
		JsonObject l = new JsonObject();
		l.addProperty("id", dir.id);
		l.addProperty("line_name", dir.line.name);
		l.addProperty("dir", dir.direction);
		l.addProperty("start_station", dir.stops.get(0).name);
		l.addProperty("end_station", dir.stops.get(dir.stops.size() - 1).name);
		l.addProperty("begin_time", dir.first);
		l.addProperty("end_time", dir.last);
		l.addProperty("isopen", dir.line.isopen);
		l.addProperty("price", dir.line.price);
		l.addProperty("line_type", dir.line.lineType);
		return l;
	}

	private JsonArray stationLines(Map<String, String> p, long now) {
		JsonArray list = new JsonArray();
		City city = city(p);
		if (city == null) {
			return list;
		}
		for (Line line : city.lines) {
			for (Dir dir : line.dirs) {
				int i = 0;
				while (i < dir.stops.size() && !dir.stops.get(i).name.equals(p.get("station"))) {
					i++;
				}
				if (i == dir.stops.size()) {
					continue;
				}
				JsonObject l = dirInfo(dir);
				l.add("station", station(dir, i, 0, 0));
				List<JsonObject> cars = cars(dir, i, now);
				l.add("expect", expect(dir, i, cars, now));
				JsonObject car = nearest(cars);
				if (car != null) {
					l.add("car", car);
				}
				list.add(l);
			}
		}
		return list;
	}

	private JsonArray nearbyStations(Map<String, String> p) {
		JsonArray list = new JsonArray();
		City city = city(p);
		if (city == null) {
			return list;
		}
		final double lat = num(p, "lat"), lng = num(p, "lng");
		double radius = num(p, "radius") > 0 ? num(p, "radius") : data.get("nearbyRadius").getAsDouble();
		List<Stop> near = new ArrayList<Stop>();
		for (Stop stop : city.stops.values()) {
			if (metres(lat, lng, stop.lat, stop.lng) <= radius) {
				near.add(stop);
			}
		}
		Collections.sort(near, new Comparator<Stop>() {
			@Override
			public int compare(Stop a, Stop b) {
				return Double.compare(metres(lat, lng, a.lat, a.lng), metres(lat, lng, b.lat, b.lng));
			}
		});
		for (Stop stop : near) {
			JsonObject s = stopInfo(stop);
			s.addProperty("distance", String.valueOf(Math.round(metres(lat, lng, stop.lat, stop.lng))));
			list.add(s);
		}
		return list;
	}

	private static JsonObject stopInfo(Stop stop) {
		JsonObject s = new JsonObject();
		s.addProperty("id", stop.id);
		s.addProperty("name", stop.name);
		s.addProperty("lat", stop.lat);
		s.addProperty("lng", stop.lng);
		s.addProperty("code", stop.code);
		s.addProperty("nearsubway", stop.subway);
		Set<String> names = new LinkedHashSet<String>();
		for (Dir dir : stop.dirs) {
			names.add(dir.line.name);
		}
		s.addProperty("num", String.valueOf(names.size()));
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			sb.append(sb.length() > 0 ? "," : "").append(name);
		}
		s.addProperty("linename", sb.toString());
		s.addProperty("del", false);
		return s;
	}

	/** Station i of dir: its place on the line, the run time to it and, with a fix, its distance. */
	private static JsonObject station(Dir dir, int i, double lat, double lng) {
		Stop stop = dir.stops.get(i);
		JsonObject s = stopInfo(stop);
		s.addProperty("seq", i + 1);
		s.addProperty("waittime", String.valueOf(Math.max(0, dir.arrive[i])));
		if (lat != 0 && lng != 0) {
			s.addProperty("distance", String.valueOf(Math.round(metres(lat, lng, stop.lat, stop.lng))));
		}
		return s;
	}

	private static JsonObject dirInfo(Dir dir) {
		JsonObject d = new JsonObject();
		d.addProperty("id", dir.id);
		d.addProperty("name", dir.line.name);
		d.addProperty("original_name", dir.line.originalName);
		d.addProperty("direction", dir.direction);
		d.addProperty("start_station", dir.stops.get(0).name);
		d.addProperty("end_station", dir.stops.get(dir.stops.size() - 1).name);
		d.addProperty("service_time", dir.first + "-" + dir.last);
		d.addProperty("price", dir.line.price);
		d.addProperty("isopen", dir.line.isopen);
		d.addProperty("line_type", dir.line.lineType);
		return d;
	}

	private JsonObject nearCarInfo(Map<String, String> p, long now) {
		Dir dir = dirs.get(p.get("sublineid"));
		if (dir == null) {
			return fail(NO_SUCH_LINE, "线路不存在");
		}
		double lat = num(p, "lat"), lng = num(p, "lng");
		int ref = refIndex(dir, p.get("stationId"), lat, lng);
		List<JsonObject> cars = cars(dir, ref, now);
		JsonObject o = new JsonObject();
		o.addProperty("line", dir.id);
		o.addProperty("systime", now);
		o.addProperty("line_type", dir.line.lineType);
		o.add("station", station(dir, ref, lat, lng));
		o.add("expect", expect(dir, ref, cars, now));
		JsonArray carArray = new JsonArray();
		for (JsonObject car : cars) {
			carArray.add(car);
		}
		o.add("cars", carArray);
		JsonObject info = new JsonObject();
		info.addProperty("id", dir.line.id);
		info.addProperty("name", dir.line.name);
		info.addProperty("original_name", dir.line.originalName);
		info.addProperty("isopen", dir.line.isopen);
		o.add("lineinfo", info);
		JsonArray dirArray = new JsonArray();
		for (Dir d : dir.line.dirs) {
			JsonObject dj = dirInfo(d);
			JsonArray stations = new JsonArray();
			for (int i = 0; i < d.stops.size(); i++) {
				stations.add(station(d, i, lat, lng));
			}
			dj.add("stations", stations);
			dirArray.add(dj);
		}
		o.add("dir", dirArray);
		return ok(o);
	}

	/** The given station on dir; else the one nearest the fix; else the first. */
	private static int refIndex(Dir dir, String stationId, double lat, double lng) {
		int best = 0;
		for (int i = 0; i < dir.stops.size(); i++) {
			Stop stop = dir.stops.get(i);
			if (stop.id.equals(stationId)) {
				return i;
			}
			if (metres(lat, lng, stop.lat, stop.lng) < metres(lat, lng, dir.stops.get(best).lat, dir.stops.get(best).lng)) {
				best = i;
			}
		}
		return lat != 0 && lng != 0 ? best : 0;
	}

	private JsonObject track(Map<String, String> p) {
		Dir dir = dirs.get(p.get("sublineID"));
		if (dir == null) {
			return fail(NO_SUCH_LINE, "线路不存在");
		}
		JsonArray points = new JsonArray();
		for (Stop stop : dir.stops) {
			JsonObject pt = new JsonObject();
			pt.addProperty("lat", stop.lat);
			pt.addProperty("lng", stop.lng);
			points.add(pt);
		}
		return ok(points);
	}

	private JsonObject timetable(Map<String, String> p) {
		Dir dir = dirs.get(p.get("sublineid"));
		if (dir == null) {
			return fail(NO_SUCH_LINE, "线路不存在");
		}
		JsonArray periods = new JsonArray();
		JsonObject period = null;
		for (int k = 0; k < dir.departures.size(); k++) {
			int t = dir.departures.get(k);
			if (period == null || period.get("mark").getAsInt() != dir.marks.get(k)) {
				period = new JsonObject();
				period.addProperty("begin", t);
				period.addProperty("mark", dir.marks.get(k));
				period.add("depart_time", new JsonArray());
				periods.add(period);
			}
			period.addProperty("end", t);
			period.getAsJsonArray("depart_time").add(t);
			if (k == dir.departures.size() - 1) {
				period.addProperty("latest", t);
			}
		}
		JsonObject o = new JsonObject();
		o.add("timetable", periods);
		return ok(o);
	}

	private JsonObject nearestCars(Map<String, String> p, long now) {
		String[] lineIds = p.containsKey("lineid") ? p.get("lineid").split(",") : new String[0];
		String[] stationIds = p.containsKey("stationid") ? p.get("stationid").split(",") : new String[0];
		JsonArray list = new JsonArray();
		for (int k = 0; k < lineIds.length; k++) {
			String stationId = k < stationIds.length ? stationIds[k] : "";
			Dir dir = dirs.get(lineIds[k]);
			int ref = -1;
			for (int i = 0; dir != null && i < dir.stops.size(); i++) {
				if (dir.stops.get(i).id.equals(stationId)) {
					ref = i;
				}
			}
			JsonObject e = new JsonObject();
			e.addProperty("lineid", lineIds[k]);
			e.addProperty("referStationId", stationId);
			JsonObject car = null;
			if (ref < 0) {
				e.addProperty("line_status", 1); // no such line or station: invalid
				e.addProperty("line_type", 0);
			} else {
				List<JsonObject> cars = cars(dir, ref, now);
				e.addProperty("line_status", dir.line.isopen == 1 ? 0 : 2);
				e.addProperty("line_type", dir.line.lineType);
				e.add("expect", expect(dir, ref, cars, now));
				car = nearest(cars);
			}
			e.add("car", car == null ? new JsonObject() : car);
			list.add(e);
		}
		JsonObject o = new JsonObject();
		o.addProperty("systime", now);
		o.add("car", list);
		return o;
	}

	private JsonObject stationCodes(Map<String, String> p) {
		JsonObject o = new JsonObject();
		String ids = p.get("stationids");
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			for (City city : cities) {
				Stop stop = city.stops.get(id);
				if (stop != null) {
					o.addProperty(id, stop.code);
				}
			}
		}
		return o;
	}

	// ---- live buses ----

	/**
	 * The buses on dir at now, seen from station ref, furthest along first. A bus waits dwell
	 * seconds at each station and runs at the line's speed between them.
	 */
	private List<JsonObject> cars(Dir dir, int ref, long now) {
		List<Car> cars = new ArrayList<Car>();
		int n = dir.stops.size();
		if (dir.line.isopen != 1) {
			return new ArrayList<JsonObject>();
		}
		long midnight = midnight(now);
		for (int day = -1; day <= 0; day++) {
			for (int k = 0; k < dir.departures.size(); k++) {
				long off = now - (midnight + day * 86400L + dir.departures.get(k));
				if (off < dir.arrive[0] || off > dir.leave[n - 1]) {
					continue;
				}
				Car car = new Car();
				car.id = dir.serial * 1000 + k;
				car.off = off;
				int i = 0;
				while (off > dir.leave[i] && !(off < dir.arrive[i + 1])) {
					i++;
				}
				Stop a = dir.stops.get(i);
				Stop b = dir.stops.get(i < n - 1 ? i + 1 : i);
				car.stop = i;
				if (off <= dir.leave[i]) {
					car.state = 1;
					car.pos = dir.cum[i];
					car.lat = a.lat;
					car.lng = a.lng;
				} else {
					double f = (off - dir.leave[i]) / (double) (dir.arrive[i + 1] - dir.leave[i]);
					car.state = 2;
					car.pos = dir.cum[i] + f * (dir.cum[i + 1] - dir.cum[i]);
					car.lat = a.lat + f * (b.lat - a.lat);
					car.lng = a.lng + f * (b.lng - a.lng);
				}
				Stop from = i < n - 1 ? a : dir.stops.get(i - 1);
				Stop to = i < n - 1 ? b : a;
				car.course = bearing(from.lat, from.lng, to.lat, to.lng);
				cars.add(car);
			}
		}
		Collections.sort(cars, new Comparator<Car>() {
			@Override
			public int compare(Car x, Car y) {
				return Double.compare(y.pos, x.pos);
			}
		});
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Car car : cars) {
			boolean passed = car.stop > ref || (car.stop == ref && car.state == 2);
			JsonObject c = new JsonObject();
			c.addProperty("carid", car.id);
			c.addProperty("name", dir.line.city.platePrefix + String.format("%05d", car.id % 100000) + "D");
			c.addProperty("course", car.course);
			c.addProperty("distance", Math.round(dir.cum[ref] - car.pos)); // negative once passed
			c.addProperty("waittime", passed ? -1 : Math.max(0, dir.arrive[ref] - car.off));
			c.addProperty("lat", Math.round(car.lat * 1e6) / 1e6);
			c.addProperty("lng", Math.round(car.lng * 1e6) / 1e6);
			c.addProperty("stationid", dir.stops.get(car.stop).id);
			c.addProperty("stationstate", car.state);
			c.addProperty("diff", ref - car.stop);
			c.addProperty("gpstime", now - now % 10);
			list.add(c);
		}
		return list;
	}

	/** The bus that reaches station ref first, or null. */
	private static JsonObject nearest(List<JsonObject> cars) {
		JsonObject best = null;
		for (JsonObject car : cars) {
			long wait = car.get("waittime").getAsLong();
			if (wait >= 0 && (best == null || wait < best.get("waittime").getAsLong())) {
				best = car;
			}
		}
		return best;
	}

	/**
	 * current_status 1 with a bus on its way (on_way = its wait), 2 before the next departure
	 * (set_out = seconds to it, on_way = run time to the station), 3 after the last bus (set_out =
	 * seconds to tomorrow's first departure), 0 without real-time data.
	 */
	private JsonObject expect(Dir dir, int ref, List<JsonObject> cars, long now) {
		JsonObject e = new JsonObject();
		int status = 0;
		long setOut = 0, onWay = 0;
		JsonObject car = nearest(cars);
		if (dir.line.isopen != 1) {
			status = 0;
		} else if (car != null) {
			status = 1;
			onWay = car.get("waittime").getAsLong();
		} else {
			status = 3;
			long midnight = midnight(now);
			setOut = midnight + 86400 + dir.departures.get(0) - now;
			onWay = Math.max(0, dir.arrive[ref]);
			for (int t : dir.departures) {
				if (midnight + t + dir.arrive[0] > now) {
					status = 2;
					setOut = midnight + t - now;
					onWay = Math.max(0, dir.arrive[ref]);
					break;
				}
			}
		}
		e.addProperty("set_out", setOut);
		e.addProperty("on_way", onWay);
		e.addProperty("current_status", status);
		return e;
	}

	// ---- favourites, per user (the ticket's uid) ----

	private JsonObject syncFavorites(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject stored = userFavorites(uidOf(me));
		JsonObject upload = JsonParser.parseString(p.get("favorites")).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : upload.entrySet()) {
			JsonArray merged = e.getValue().getAsJsonArray().deepCopy();
			JsonArray old = stored.has(e.getKey()) ? stored.getAsJsonArray(e.getKey()) : new JsonArray();
			for (JsonElement oldTag : old) {
				JsonObject tag = tag(merged, oldTag.getAsJsonObject().get("title").getAsString());
				if (tag == null) {
					merged.add(oldTag);
					continue;
				}
				JsonArray lines = lines(tag);
				for (JsonElement line : lines(oldTag.getAsJsonObject())) {
					if (indexOfLine(lines, line.getAsJsonObject()) < 0) {
						lines.add(line);
					}
				}
			}
			stored.add(e.getKey(), merged);
		}
		return ok(stored);
	}

	private JsonObject favoriteOp(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject op = JsonParser.parseString(p.get("op")).getAsJsonObject();
		String optype = op.get("optype").getAsString();
		String opobj = op.get("opobj").getAsString();
		JsonObject d = op.getAsJsonObject("data");
		JsonObject stored = userFavorites(uidOf(me));
		String citycode = op.get("citycode").getAsString();
		if (!stored.has(citycode)) {
			stored.add(citycode, new JsonArray());
		}
		JsonArray tags = stored.getAsJsonArray(citycode);
		String title = d.has("title") ? d.get("title").getAsString() : d.get("old_title").getAsString();
		JsonObject tag = tag(tags, title);
		if ("add".equals(optype) && tag == null) {
			tag = new JsonObject();
			tag.addProperty("title", title);
			tag.add("lines", new JsonArray());
			tags.add(tag);
		}
		if (tag == null) {
			return ok(null); // nothing of that name: nothing to change
		}
		if ("tag".equals(opobj)) {
			if ("modify".equals(optype)) {
				tag.addProperty("title", d.get("new_title").getAsString());
			} else if ("delete".equals(optype)) {
				tags.remove(tag);
			} else if ("deleteAllLine".equals(optype)) {
				tag.add("lines", new JsonArray());
			} else if ("top".equals(optype)) {
				toFront(tags, indexOf(tags, tag));
			}
		} else if ("settings".equals(opobj)) {
			tag.add("settings", d.get("settings"));
		} else if ("line".equals(opobj)) {
			JsonArray lines = lines(tag);
			JsonObject line = d.getAsJsonObject("line");
			int at = indexOfLine(lines, "modify".equals(optype) ? d.getAsJsonObject("oldLine") : line);
			if ("add".equals(optype) && at < 0) {
				lines.add(line);
			} else if ("modify".equals(optype) && at >= 0) {
				lines.set(at, line);
			} else if ("delete".equals(optype) && at >= 0) {
				lines.remove(at);
			} else if ("top".equals(optype) && at >= 0) {
				toFront(lines, at);
			}
		}
		return ok(null);
	}

	private static void toFront(JsonArray list, int at) {
		JsonElement e = list.get(at);
		for (int i = at; i > 0; i--) {
			list.set(i, list.get(i - 1));
		}
		list.set(0, e);
	}

	private static int indexOf(JsonArray list, JsonElement e) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == e) {
				return i;
			}
		}
		return -1;
	}

	private JsonObject userFavorites(String uid) {
		if (!favorites.containsKey(uid)) {
			favorites.put(uid, new JsonObject());
		}
		return favorites.get(uid);
	}

	private static JsonObject tag(JsonArray tags, String title) {
		for (JsonElement t : tags) {
			if (t.getAsJsonObject().get("title").getAsString().equals(title)) {
				return t.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray lines(JsonObject tag) {
		if (!tag.has("lines") || !tag.get("lines").isJsonArray()) {
			tag.add("lines", new JsonArray());
		}
		return tag.getAsJsonArray("lines");
	}

	/** A favourite line is one line direction at one station. */
	private static int indexOfLine(JsonArray lines, JsonObject line) {
		for (int i = 0; i < lines.size(); i++) {
			JsonObject l = lines.get(i).getAsJsonObject();
			if (str(l, "sublineID").equals(str(line, "sublineID"))
					&& str(l, "referStationId").equals(str(line, "referStationId"))) {
				return i;
			}
		}
		return -1;
	}

	// ---- ads, config, update, notices, reports ----

	private JsonArray ads(Map<String, String> p) {
		String citycode = p.containsKey("citycode") ? p.get("citycode") : "";
		JsonArray list = new JsonArray();
		for (JsonElement ae : data.getAsJsonArray("ads")) {
			JsonObject ad = ae.getAsJsonObject().deepCopy();
			JsonArray only = (JsonArray) ad.remove("cities");
			ad.addProperty("adverUrl", here(ad.get("adverUrl").getAsString()));
			ad.addProperty("adverJpumpUrl", here(ad.get("adverJpumpUrl").getAsString()));
			boolean shown = citycode.isEmpty() || only.size() == 0;
			for (JsonElement code : only) {
				shown |= code.getAsString().equals(citycode);
			}
			if (shown) {
				list.add(ad);
			}
		}
		return list;
	}

	private JsonObject adClick(Map<String, String> p) {
		String id = p.get("ad_id");
		if (!adCounts.containsKey(id)) {
			adCounts.put(id, new int[2]);
		}
		int[] counts = adCounts.get(id);
		counts["1".equals(p.get("type")) ? 0 : 1]++;
		JsonObject o = new JsonObject();
		o.addProperty("ad_id", id);
		o.addProperty("click", counts[0]);
		o.addProperty("show", counts[1]);
		return o;
	}

	private JsonObject checkUpdate(Map<String, String> p) {
		JsonObject v = data.getAsJsonObject("version");
		int sent = (int) num(p, "vercode");
		JsonObject o = new JsonObject();
		o.addProperty("update", sent < v.get("verCode").getAsInt());
		o.addProperty("patchUpdate", false);
		o.addProperty("verCode", v.get("verCode").getAsString());
		o.addProperty("verName", v.get("verName").getAsString());
		o.addProperty("desc", v.get("desc").getAsString());
		o.addProperty("url", here(v.get("url").getAsString()));
		byte[] file = apk(v.get("url").getAsString());
		o.addProperty("newMd5", md5(file));
		o.addProperty("targetSize", String.valueOf(file.length));
		o.addProperty("patchCode", "");
		return o;
	}

	/** flag 1: the newest notices newer than modifytime; flag 2: the page older than it. */
	private JsonArray notices(Map<String, String> p, long now) {
		long since = (long) num(p, "modifytime");
		int size = (int) num(p, "size");
		boolean newer = !"2".equals(p.get("flag"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement ne : data.getAsJsonArray("notices")) {
			JsonObject n = ne.getAsJsonObject();
			String city = n.get("citycode").getAsString();
			long time = n.get("modifytime").getAsLong();
			if ((city.isEmpty() || city.equals(p.get("citycode"))) && n.get("from").getAsLong() <= now
					&& n.get("to").getAsLong() >= now && (newer ? time > since : time < since)) {
				JsonObject copy = n.deepCopy();
				copy.remove("citycode");
				found.add(copy);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("modifytime").getAsLong(), a.get("modifytime").getAsLong());
			}
		});
		JsonArray list = new JsonArray();
		for (int i = 0; i < found.size() && (size <= 0 || i < size); i++) {
			list.add(found.get(i));
		}
		return list;
	}

	private JsonElement lineReport(Map<String, String> p, long now) {
		JsonObject report = new JsonObject();
		for (Map.Entry<String, String> e : p.entrySet()) {
			report.addProperty(e.getKey(), e.getValue());
		}
		report.addProperty("time", now);
		lineReports.add(report);
		return new JsonPrimitive(String.valueOf(lineReports.size()));
	}

	// ---- login and profile: users per phone number, sessions per ticket ----

	private final java.security.SecureRandom random = new java.security.SecureRandom();
	private final Set<String> smsTokens = new LinkedHashSet<String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>(); // phone -> the code last sent
	private final Map<String, JsonObject> usersByPhone = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>(); // ticket -> user
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>(); // /upload/NAME -> file

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private JsonObject smsToken() {
		String token = randomHex(8);
		smsTokens.add(token);
		return ok(new JsonPrimitive(token));
	}

	/** No SMS can be sent from here: the code is kept for the number and written to standard output. */
	private JsonObject sendSmsCode(Map<String, String> p) {
		String phone = p.containsKey("phone") ? p.get("phone") : "";
		if (!smsTokens.remove(p.get("token"))) {
			return fail(-1, "token无效");
		}
		if (!phone.matches("1\\d{10}")) {
			return fail(-1, "手机号码有误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[bus-server] sms code for " + phone + ": " + code);
		return ok(null);
	}

	/** The code last sent to the number logs in once; the number's user is made on its first login. */
	private JsonObject loginPhone(Map<String, String> p) {
		String phone = p.get("phone");
		String code = smsCodes.get(phone);
		if (code == null || !code.equals(p.get("code"))) {
			return fail(3006, "验证码错误");
		}
		smsCodes.remove(phone);
		JsonObject user = usersByPhone.get(phone);
		if (user == null) {
			String uid = String.valueOf(10001 + usersByPhone.size());
			user = new JsonObject();
			user.addProperty("uid", uid);
			user.addProperty("display_uid", uid);
			user.addProperty("name", "用户" + uid);
			user.addProperty("img", "");
			user.addProperty("label", "");
			user.addProperty("sex", 0);
			user.addProperty("tel", phone);
			user.addProperty("loginType", 1);
			user.addProperty("local_code", "");
			user.addProperty("location", "");
			usersByPhone.put(phone, user);
		}
		String ticket = randomHex(16);
		sessions.put(ticket, user);
		JsonObject taobao = new JsonObject();
		taobao.addProperty("id", "");
		taobao.addProperty("status", 0);
		JsonObject o = new JsonObject();
		o.add("userinfo", userJson(user, ticket));
		o.add("taobao", user.has("taobao") ? user.get("taobao") : taobao); // a shop id bound with 1129
		return ok(o);
	}

	/** The ticket's user, or null when the ticket is one this server did not give (or gave and took back). */
	private JsonObject session(Map<String, String> p) {
		String ticket = p.get("ticket");
		return ticket == null ? null : sessions.get(ticket);
	}

	private static boolean hasTicket(Map<String, String> p) {
		return p.get("ticket") != null && !p.get("ticket").isEmpty();
	}

	/** uid "0": the ticket's own user, with its ticket; else the user of that uid, without phone or ticket. */
	private JsonObject userInfo(Map<String, String> p) {
		JsonObject me = session(p);
		String uid = p.containsKey("uid") ? p.get("uid") : "0";
		if (me == null && (hasTicket(p) || "0".equals(uid))) {
			return fail(3003, "请重新登录");
		}
		if ("0".equals(uid)) {
			JsonObject o = userJson(me, p.get("ticket"));
			for (String count : new String[] { "topic_count", "follow_count", "fans_count" }) {
				o.add(count, cmUserJson(me, uidOf(me)).get(count));
			}
			return ok(o);
		}
		JsonObject user = cmUser(uid);
		if (user != null) {
			return ok(cmUserJson(user, uidOf(me)));
		}
		return fail(-1, "用户不存在");
	}

	private JsonObject userJson(JsonObject user, String ticket) {
		JsonObject o = user.deepCopy();
		o.addProperty("img", user.get("img").getAsString().isEmpty() ? "" : here(user.get("img").getAsString()));
		if (ticket != null) {
			o.addProperty("ticket", ticket);
		}
		return o;
	}

	/** Changes the fields sent; a name must be free and not blank or in the app's reserved form. */
	private JsonObject modifyUser(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		if (p.containsKey("name")) {
			String name = p.get("name").trim();
			if (name.isEmpty() || name.startsWith("quavivio_")) {
				return fail(3015, "昵称不合法");
			}
			for (JsonObject user : usersByPhone.values()) {
				if (user != me && name.equals(user.get("name").getAsString())) {
					return fail(3011, "昵称已被使用");
				}
			}
			me.addProperty("name", name);
		}
		if (p.containsKey("label")) {
			me.addProperty("label", p.get("label"));
		}
		if (p.containsKey("sex")) {
			me.addProperty("sex", Integer.parseInt(p.get("sex")));
		}
		if (p.containsKey("local_code")) {
			me.addProperty("local_code", p.get("local_code"));
			me.addProperty("location", regionName(p.get("local_code")));
		}
		if (p.containsKey("img")) {
			me.addProperty("img", p.get("img"));
		}
		if (p.containsKey("background")) {
			me.add("background", cmPictures(p.get("background")));
		}
		return ok(null);
	}

	/**
	 * The place a local code names, as the app writes it: "86" + province id + city id (city "00": the
	 * province alone), "860000" abroad, anything else undisclosed. Names from the data file's regions.
	 */
	private String regionName(String code) {
		if ("860000".equals(code)) {
			return "海外";
		}
		for (JsonElement pe : data.getAsJsonArray("regions")) {
			JsonObject province = pe.getAsJsonObject();
			if (code.length() == 6 && code.startsWith("86") && code.substring(2, 4).equals(str(province, "id"))) {
				for (JsonElement ce : province.getAsJsonArray("citys")) {
					if (code.substring(4).equals(str(ce.getAsJsonObject(), "id"))) {
						return str(province, "name") + str(ce.getAsJsonObject(), "name");
					}
				}
				return str(province, "name");
			}
		}
		return "保密";
	}

	/** Keeps a picture sent as the multipart part "file" and answers where it is served. */
	private JsonObject uploadImage(Map<String, String> p) {
		String path = p.get("file");
		if (hasTicket(p) && session(p) == null) {
			uploads.remove(path);
			return fail(3003, "请重新登录");
		}
		BufferedImage img = null;
		try {
			img = path == null || !uploads.containsKey(path) ? null
					: ImageIO.read(new java.io.ByteArrayInputStream(uploads.get(path)));
		} catch (IOException e) {
			img = null;
		}
		if (img == null) {
			uploads.remove(path);
			return fail(-1, "不是图片");
		}
		JsonObject o = new JsonObject();
		o.addProperty("source_image", here(path));
		o.addProperty("domain", "http://127.0.0.1:" + getPort());
		o.addProperty("img_path", path);
		o.addProperty("width", img.getWidth());
		o.addProperty("height", img.getHeight());
		return ok(o);
	}

	/** Ends the session of the ticket. */
	private JsonObject logout(Map<String, String> p) {
		if (session(p) == null) {
			return fail(3003, "请重新登录");
		}
		sessions.remove(p.get("ticket"));
		return ok(null);
	}

	// ---- chat: private messages over HTTP (1053, 1055), chat rooms of the data file (1130), and the IM stand-in's
	// store (im_*): messages per conversation, room members, each user's IM settings ----

	private final List<JsonObject> privateMsgs = new ArrayList<JsonObject>(); // {mid, from, to, time, content}
	private final List<JsonObject> imMessages = new ArrayList<JsonObject>(); // {id, from, to, type, time, ...}
	private final Map<String, Set<String>> roomMembers = new HashMap<String, Set<String>>(); // room id -> uids
	private final Map<String, JsonObject> imSettings = new HashMap<String, JsonObject>(); // uid -> settings
	private final Map<String, List<String>> imPushes = new HashMap<String, List<String>>(); // uid -> pushes not yet fetched
	private final Map<String, Long> imOnline = new HashMap<String, Long>(); // uid -> time of the last im_poll

	private JsonObject sendPrivateMessage(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String content = p.get("message");
		if (content == null || content.trim().isEmpty() || p.get("uid") == null) {
			return fail(-1, "内容不能为空");
		}
		JsonObject m = new JsonObject();
		synchronized (privateMsgs) {
			m.addProperty("mid", privateMsgs.size() + 1);
			m.addProperty("from", me.get("uid").getAsString());
			m.addProperty("to", p.get("uid"));
			m.addProperty("time", System.currentTimeMillis() / 1000);
			m.addProperty("content", content);
			privateMsgs.add(m);
		}
		return ok(null);
	}

	/** The messages between the ticket's user and uid, oldest first: newer than mid, or the page before it. */
	private JsonObject privateMessages(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String uid = me.get("uid").getAsString(), peer = p.get("uid");
		int mid = p.containsKey("mid") ? Integer.parseInt(p.get("mid")) : 0;
		boolean newer = "1".equals(p.get("newer"));
		int size = p.containsKey("size") ? Integer.parseInt(p.get("size")) : 20;
		List<JsonObject> between = new ArrayList<JsonObject>();
		synchronized (privateMsgs) {
			for (JsonObject m : privateMsgs) {
				String from = m.get("from").getAsString(), to = m.get("to").getAsString();
				int id = m.get("mid").getAsInt();
				if (((from.equals(uid) && to.equals(peer)) || (from.equals(peer) && to.equals(uid)))
						&& (mid == 0 || (newer ? id > mid : id < mid))) {
					between.add(m);
				}
			}
		}
		if (newer) {
			between = between.subList(0, Math.min(size, between.size()));
		} else {
			between = between.subList(Math.max(0, between.size() - size), between.size());
		}
		JsonArray list = new JsonArray();
		for (JsonObject m : between) {
			JsonObject o = new JsonObject();
			o.add("mid", m.get("mid"));
			o.add("time", m.get("time"));
			o.add("content", m.get("content"));
			o.addProperty("direc", m.get("from").getAsString().equals(uid) ? 1 : 0);
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("msgList", list);
		return ok(o);
	}

	private JsonObject chatroomList(Map<String, String> p) {
		JsonObject o = new JsonObject();
		o.add("chatrooms", cityRooms(p.get("citycode")));
		return ok(o);
	}

	/** The data file's chat rooms of the city, with their member counts. */
	private JsonArray cityRooms(String citycode) {
		JsonArray rooms = new JsonArray();
		if (data.has("chatrooms")) {
			for (JsonElement re : data.getAsJsonArray("chatrooms")) {
				JsonObject r = re.getAsJsonObject();
				if (r.get("citycode").getAsString().equals(citycode)) {
					JsonObject o = r.deepCopy();
					o.addProperty("image", here(str(r, "image")));
					o.addProperty("member_cnt", members(r.get("id").getAsString()).size());
					rooms.add(o);
				}
			}
		}
		return rooms;
	}

	private JsonObject room(String id) {
		if (data.has("chatrooms")) {
			for (JsonElement re : data.getAsJsonArray("chatrooms")) {
				if (re.getAsJsonObject().get("id").getAsString().equals(id)) {
					return re.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private Set<String> members(String roomId) {
		synchronized (roomMembers) {
			Set<String> set = roomMembers.get(roomId);
			if (set == null) {
				set = new LinkedHashSet<String>();
				roomMembers.put(roomId, set);
			}
			return set;
		}
	}

	/** A message to a user (type 0, to = uid) or to a room the sender is in (to = room id): text, or voice as base64. */
	private JsonObject imSend(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String uid = me.get("uid").getAsString(), to = p.get("to");
		int type = Integer.parseInt(p.get("type"));
		if (to == null || (type != 0 && !members(to).contains(uid))) {
			return fail(-1, "not in the room");
		}
		JsonObject m = new JsonObject();
		synchronized (imMessages) {
			m.addProperty("id", imMessages.size() + 1);
			m.addProperty("from", uid);
			m.addProperty("to", to);
			m.addProperty("type", type);
			m.addProperty("time", System.currentTimeMillis());
			for (String key : new String[] { "body", "text", "voice", "duration", "ext" }) {
				if (p.get(key) != null) {
					m.addProperty(key, p.get(key));
				}
			}
			imMessages.add(m);
		}
		return ok(m);
	}

	/**
	 * The messages after id "after" that the user sent or was sent, and those of the rooms the user is in; then the
	 * user's pushes made since the last poll, each as {"push": the message}.
	 */
	private JsonObject imPoll(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String uid = me.get("uid").getAsString();
		long after = p.containsKey("after") ? Long.parseLong(p.get("after")) : 0;
		JsonArray list = new JsonArray();
		synchronized (imMessages) {
			for (JsonObject m : imMessages) {
				if (m.get("id").getAsLong() <= after) {
					continue;
				}
				boolean room = m.get("type").getAsInt() != 0;
				String from = m.get("from").getAsString(), to = m.get("to").getAsString();
				if (room ? members(to).contains(uid) : (from.equals(uid) || to.equals(uid))) {
					list.add(m);
				}
			}
		}
		imOnline.put(uid, System.currentTimeMillis());
		for (String push : imPushes.containsKey(uid) ? imPushes.remove(uid) : new ArrayList<String>()) {
			JsonObject o = new JsonObject();
			o.addProperty("push", push);
			list.add(o);
		}
		return ok(list);
	}

	private JsonObject imJoin(Map<String, String> p, boolean join) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject room = room(p.get("room"));
		if (room == null) {
			return fail(-1, "no such room");
		}
		Set<String> set = members(p.get("room"));
		synchronized (roomMembers) {
			if (join) {
				set.add(me.get("uid").getAsString());
			} else {
				set.remove(me.get("uid").getAsString());
			}
		}
		return ok(room);
	}

	/** The room's members: uid, name and picture of each. */
	private JsonObject imMembers(Map<String, String> p) {
		if (session(p) == null) {
			return fail(3003, "请重新登录");
		}
		JsonArray list = new JsonArray();
		synchronized (roomMembers) {
			for (String uid : members(p.get("room"))) {
				for (JsonObject u : usersByPhone.values()) {
					if (u.get("uid").getAsString().equals(uid)) {
						JsonObject o = new JsonObject();
						o.addProperty("uid", Long.parseLong(uid));
						JsonObject own = imRoomSetting(p.get("room"), uid);
						o.add("nickname", own.has("nickname") ? own.get("nickname") : u.get("name"));
						o.addProperty("avatar", own.has("avatar") ? str(own, "avatar") : userJson(u, null).get("img").getAsString());
						list.add(o);
					}
				}
			}
		}
		return ok(list);
	}

	/** The user's IM settings (do-not-disturb uids, push switches): read, or with "set" merged into them. */
	private JsonObject imSettings(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		synchronized (imSettings) {
			JsonObject s = imSettings.get(me.get("uid").getAsString());
			if (s == null) {
				s = new JsonObject();
				imSettings.put(me.get("uid").getAsString(), s);
			}
			if (p.get("set") != null) {
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(p.get("set")).getAsJsonObject().entrySet()) {
					s.add(e.getKey(), e.getValue());
				}
			}
			return ok(s.deepCopy());
		}
	}

	/**
	 * The data file's rooms, each with "member": whether the user is in it. The classic rooms (mode 1) are persistent
	 * groups that every user who signs in to the IM is a member of: the user is put among their members.
	 */
	private JsonObject imRooms(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonArray list = new JsonArray();
		if (data.has("chatrooms")) {
			for (JsonElement re : data.getAsJsonArray("chatrooms")) {
				JsonObject r = re.getAsJsonObject();
				if (r.get("mode").getAsInt() == 1) {
					Set<String> set = members(r.get("id").getAsString());
					synchronized (roomMembers) {
						set.add(me.get("uid").getAsString());
					}
				}
				JsonObject o = r.deepCopy();
				o.addProperty("member", members(r.get("id").getAsString()).contains(me.get("uid").getAsString()));
				list.add(o);
			}
		}
		return ok(list);
	}

	/** Text parts into p; each file part is kept under /upload/ and its address put into p. */
	private void parseMultipart(byte[] body, String contentType, Map<String, String> p) throws IOException {
		java.nio.charset.Charset raw = java.nio.charset.StandardCharsets.ISO_8859_1;
		String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, raw).split(java.util.regex.Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.endsWith("\r\n")) {
				continue; // the preamble and the closing "--"
			}
			String headers = part.substring(0, head);
			byte[] content = part.substring(head + 4, part.length() - 2).getBytes(raw);
			String name = headers.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
			if (headers.toLowerCase().contains("filename=")) {
				String file = headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
				String ext = file.contains(".") ? file.substring(file.lastIndexOf('.')).toLowerCase() : "";
				String path = "/upload/" + md5(content) + ext;
				uploads.put(path, content);
				p.put(name, path);
				FilePart filePart = new FilePart();
				filePart.name = name;
				filePart.fileName = file;
				filePart.bytes = content;
				fileParts.add(filePart);
			} else {
				p.put(name, new String(content, "UTF-8"));
			}
		}
	}

	private static String md5(byte[] content) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(content)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private void serveUpload(HttpExchange ex, String path) throws IOException {
		System.out.println("[bus-server] GET " + path);
		byte[] file = uploads.get(path);
		if (file == null) { // NAME_WxH.EXT asks for NAME.EXT at a size: the stored picture, not scaled
			file = uploads.get(path.replaceFirst("_\\d+x\\d+(\\.[^./]*)?$", "$1"));
		}
		if (file == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
	}

	// ---- mine tab and settings: line feedback, uploads, logs, transit card, bus-police reports, app file ----

	private final List<JsonObject> lineFeedbacks = new ArrayList<JsonObject>();
	private final List<JsonObject> logs = new ArrayList<JsonObject>();
	private final List<JsonObject> alarms = new ArrayList<JsonObject>();
	private final Map<String, AlarmPic> alarmPics = new LinkedHashMap<String, AlarmPic>();
	/** The file parts of the request being answered (serve is synchronized). */
	private final List<FilePart> fileParts = new ArrayList<FilePart>();

	static class FilePart {
		String name, fileName;
		byte[] bytes;
	}

	/** A bus-police photo as far as its chunks have come in. */
	static class AlarmPic {
		String md5;
		long total;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	}


	private FilePart filePart(String name) {
		for (FilePart part : fileParts) {
			if (part.name.equals(name)) {
				return part;
			}
		}
		return null;
	}

	/**
	 * /files/NAME: the app file the version in the data file names (with Range, as FileDownloader
	 * asks for parts); /store/NAME: what clients stored, as JSON (lineFeedbacks, logs, alarms).
	 */
	private void serveFileOrStore(HttpExchange ex, String path) throws IOException {
		System.out.println("[bus-server] " + ex.getRequestMethod() + " " + path);
		if (path.startsWith("/store/")) {
			String name = path.substring("/store/".length());
			List<JsonObject> list = "lineFeedbacks".equals(name) ? lineFeedbacks : "logs".equals(name) ? logs
					: "alarms".equals(name) ? alarms : new ArrayList<JsonObject>();
			JsonArray out = new JsonArray();
			for (JsonObject o : list) {
				out.add(o.deepCopy());
			}
			if ("alarms".equals(name)) {
				for (JsonElement e : out) {
					e.getAsJsonObject().add("photos", alarmPhotos(e.getAsJsonObject().get("pic").getAsString()));
				}
			}
			send(ex, "application/json; charset=utf-8", GSON.toJson(out).getBytes("UTF-8"));
			return;
		}
		if (!path.equals(data.getAsJsonObject("version").get("url").getAsString())) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] file = apk(path);
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null && range.startsWith("bytes=")) {
			String[] ends = range.substring("bytes=".length()).split("-");
			int from = Integer.parseInt(ends[0].trim());
			int to = ends.length > 1 && !ends[1].trim().isEmpty() ? Math.min(Integer.parseInt(ends[1].trim()), file.length - 1)
					: file.length - 1;
			byte[] part = java.util.Arrays.copyOfRange(file, from, to + 1);
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
			ex.sendResponseHeaders(206, part.length);
			OutputStream out = ex.getResponseBody();
			out.write(part);
			out.close();
		} else {
			ex.sendResponseHeaders(200, file.length);
			OutputStream out = ex.getResponseBody();
			out.write(file);
			out.close();
		}
	}

	/**
	 * The app file of the data file's version: made here, a small zip holding a note of the version it
	 * stands for (the same bytes every time, so its size and MD5 can be announced).
	 */
	private byte[] apk(String path) {
		JsonObject v = data.getAsJsonObject("version");
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			ZipEntry entry = new ZipEntry("version.txt");
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(("stand-in for " + path + ": " + v.get("verName").getAsString() + " (" + v.get("verCode").getAsString()
					+ ")\n").getBytes("UTF-8"));
			zip.closeEntry();
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** RT 1065: a line error report; the line's name in the data file is kept with it. */
	private JsonElement lineFeedback(Map<String, String> p, long now) {
		JsonObject report = new JsonObject();
		for (Map.Entry<String, String> e : p.entrySet()) {
			report.addProperty(e.getKey(), e.getValue());
		}
		Dir dir = dirs.get(p.get("sublineid"));
		report.addProperty("line", dir == null ? "" : dir.line.name);
		report.addProperty("time", now);
		lineFeedbacks.add(report);
		return new JsonPrimitive(String.valueOf(lineFeedbacks.size()));
	}


	/** RT 1077: log files; their names, sizes and first lines are kept. */
	private JsonElement uploadLog(Map<String, String> p, long now) {
		JsonObject log = new JsonObject();
		log.addProperty("extra", p.containsKey("extra") ? p.get("extra") : "");
		log.addProperty("time", now);
		JsonArray files = new JsonArray();
		for (FilePart part : fileParts) {
			JsonObject f = new JsonObject();
			f.addProperty("name", part.fileName);
			f.addProperty("size", part.bytes.length);
			String text = new String(part.bytes, java.nio.charset.StandardCharsets.UTF_8);
			f.addProperty("text", text);
			files.add(f);
		}
		log.add("files", files);
		logs.add(log);
		return new JsonPrimitive(String.valueOf(logs.size()));
	}

	/** RT 1061: a transit card of the data file. */
	private JsonObject transCard(Map<String, String> p) {
		for (JsonElement ce : data.getAsJsonArray("transCards")) {
			JsonObject card = ce.getAsJsonObject();
			if (card.get("cardNo").getAsString().equals(p.get("cardid"))) {
				return ok(card);
			}
		}
		return fail(-2, "卡号不存在");
	}

	/** postAlarmContent: a bus-police report; pic names its photos, each "md5_size;". */
	private JsonElement alarm(Map<String, String> p, long now) {
		JsonObject report = new JsonObject();
		for (Map.Entry<String, String> e : p.entrySet()) {
			report.addProperty(e.getKey(), e.getValue());
		}
		report.addProperty("received", now);
		alarms.add(report);
		return new JsonPrimitive(String.valueOf(alarms.size()));
	}

	/** The state of a report's photos: bytes received of the size announced, and done when the MD5 fits. */
	private JsonArray alarmPhotos(String pic) {
		JsonArray photos = new JsonArray();
		for (String key : pic.split(";")) {
			if (key.isEmpty()) {
				continue;
			}
			AlarmPic stored = alarmPics.get(key.substring(0, key.lastIndexOf('_')));
			JsonObject o = new JsonObject();
			o.addProperty("key", key);
			o.addProperty("offset", stored == null ? 0 : stored.bytes.size());
			o.addProperty("total", Long.parseLong(key.substring(key.lastIndexOf('_') + 1)));
			o.addProperty("finish", stored != null && stored.bytes.size() == stored.total
					&& md5(stored.bytes.toByteArray()).equalsIgnoreCase(stored.md5));
			photos.add(o);
		}
		return photos;
	}

	/**
	 * postAlarmPic: one chunk of a photo. The XOR of its whole 4-byte little-endian words must match
	 * xor, else the chunk is refused. A chunk that does not start at the offset kept for the photo
	 * is not stored, and the kept offset is answered, so a client that starts again from 0 resumes
	 * there. finish once all bytes are in.
	 */
	private JsonObject alarmPic(Map<String, String> p) {
		FilePart part = filePart("content");
		String md5 = p.get("md5");
		if (part == null || md5 == null) {
			return fail(-1, "no photo");
		}
		AlarmPic pic = alarmPics.get(md5);
		if (pic == null) {
			pic = new AlarmPic();
			pic.md5 = md5;
			pic.total = Long.parseLong(p.get("total_size"));
			alarmPics.put(md5, pic);
		}
		long xor = 0;
		for (int i = 0; i + 4 <= part.bytes.length; i += 4) {
			xor ^= (part.bytes[i] & 0xffL) | (part.bytes[i + 1] & 0xffL) << 8 | (part.bytes[i + 2] & 0xffL) << 16
					| (part.bytes[i + 3] & 0xffL) << 24;
		}
		JsonObject state = new JsonObject();
		if (xor != Long.parseLong(p.get("xor")) || part.bytes.length != Integer.parseInt(p.get("size"))) {
			JsonObject o = fail(-3, "xor check failed");
			state.addProperty("finish", false);
			state.addProperty("offset", pic.bytes.size());
			o.add("data", state);
			return o;
		}
		if (Long.parseLong(p.get("offset")) == pic.bytes.size() && pic.bytes.size() < pic.total) {
			pic.bytes.write(part.bytes, 0, (int) Math.min(part.bytes.length, pic.total - pic.bytes.size()));
		}
		boolean finish = pic.bytes.size() == pic.total;
		state.addProperty("finish", finish);
		state.addProperty("offset", pic.bytes.size());
		state.addProperty("photo-md5", finish ? md5(pic.bytes.toByteArray()) : "");
		return ok(state);
	}

	// ---- clock-in game ("on time to work"): players, their check-ins per day and spurs ----

	private final Map<String, JsonObject> clockPlayers = new LinkedHashMap<String, JsonObject>(); // uid -> player
	private final Map<String, Map<String, JsonObject>> clockDays = new HashMap<String, Map<String, JsonObject>>(); // yyyy-MM-dd -> uid -> check-in
	private final List<JsonObject> clockSpurs = new ArrayList<JsonObject>(); // oldest first

	/**
	 * The game's clock: the system property bus.clock (a local date-time in Asia/Shanghai, e.g.
	 * 2026-12-14T08:40), which only tests set, else the current time.
	 */
	private static java.time.ZonedDateTime clockNow() {
		String fixed = System.getProperty("bus.clock");
		return fixed == null || fixed.isEmpty() ? java.time.ZonedDateTime.now(ZONE)
				: java.time.LocalDateTime.parse(fixed).atZone(ZONE);
	}

	private int clockConfig(String name) {
		return data.getAsJsonObject("appConfig").get(name).getAsInt();
	}

	/** Joins the game or changes the work place and time of the ticket's user. */
	private JsonObject clockSignup(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		int timepoint = (int) num(p, "timepoint");
		if (timepoint < clockConfig("game_ontime_begin") || timepoint > clockConfig("game_ontime_end")
				|| p.get("place") == null || p.get("place").isEmpty()) {
			return fail(-1, "报名信息有误");
		}
		String uid = str(me, "uid");
		JsonObject player = clockPlayers.get(uid);
		if (player == null) {
			player = new JsonObject();
			player.addProperty("uid", uid);
			player.addProperty("create_time", clockNow().toEpochSecond());
			player.addProperty("read_spurs", 0);
			clockPlayers.put(uid, player);
		}
		player.addProperty("place_name", p.get("place"));
		player.addProperty("city", p.containsKey("city") ? p.get("city") : "");
		player.addProperty("lng", num(p, "lng"));
		player.addProperty("lat", num(p, "lat"));
		player.addProperty("timepoint", timepoint);
		return ok(null);
	}

	/** A player's state (target_uid); no data when that user has not joined. */
	private JsonObject clockJoinInfo(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String uid = p.containsKey("target_uid") ? p.get("target_uid") : str(me, "uid");
		JsonObject player = clockPlayers.get(uid);
		if (player == null) {
			return ok(null);
		}
		java.time.LocalDate today = clockNow().toLocalDate();
		boolean checked = clockCheckinOf(uid, today) != null;
		int keep = clockKeep(uid, checked ? today : today.minusDays(1));
		int medal = 0;
		for (int day : new int[] { 5, 9, 19, 27, 30 }) {
			medal += keep >= day ? 1 : 0;
		}
		int received = 0;
		for (JsonObject spur : clockSpurs) {
			received += uid.equals(str(spur, "to")) ? 1 : 0;
		}
		JsonObject user = clockUser(uid);
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		o.addProperty("name", str(user, "name"));
		o.addProperty("img", str(user, "img"));
		o.addProperty("place_name", str(player, "place_name"));
		o.addProperty("forbid_checkin", 0);
		o.addProperty("modify", 0);
		o.addProperty("lng", player.get("lng").getAsDouble());
		o.addProperty("lat", player.get("lat").getAsDouble());
		o.addProperty("create_time", player.get("create_time").getAsLong());
		o.addProperty("spur_num", received);
		o.addProperty("unread_spur_num", uid.equals(str(me, "uid")) ? received - player.get("read_spurs").getAsInt() : 0);
		o.addProperty("timepoint", player.get("timepoint").getAsInt());
		o.addProperty("keep", keep);
		o.addProperty("today_checked", checked ? 1 : 0);
		o.addProperty("medal", medal);
		o.addProperty("gold", 0);
		o.addProperty("modify_desc", "");
		return ok(o);
	}

	/**
	 * Checks the ticket's user in for today, at the game's clock: once a day, from
	 * game_ontime_checkin_begin on, within game_ontime_range metres of the work place. The score is
	 * the seconds before the work time (negative: late).
	 */
	private JsonObject clockCheckin(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String uid = str(me, "uid");
		JsonObject player = clockPlayers.get(uid);
		if (player == null) {
			return fail(-1, "还没有报名");
		}
		java.time.ZonedDateTime now = clockNow();
		if (clockCheckinOf(uid, now.toLocalDate()) != null) {
			return fail(3005, "今天已经打过卡了");
		}
		int second = now.toLocalTime().toSecondOfDay();
		if (second < clockConfig("game_ontime_checkin_begin")) {
			return fail(3029, "还没到打卡时间");
		}
		double distance = metres(num(p, "lat"), num(p, "lng"), player.get("lat").getAsDouble(),
				player.get("lng").getAsDouble());
		if (distance > clockConfig("game_ontime_range")) {
			return fail(3027, "离上班地点太远");
		}
		JsonObject checkin = new JsonObject();
		checkin.addProperty("uid", uid);
		checkin.addProperty("time", now.toEpochSecond());
		checkin.addProperty("score", player.get("timepoint").getAsInt() - second);
		checkin.addProperty("distance", (int) Math.round(distance));
		String date = now.toLocalDate().toString();
		if (!clockDays.containsKey(date)) {
			clockDays.put(date, new LinkedHashMap<String, JsonObject>());
		}
		clockDays.get(date).put(uid, checkin);
		return ok(null);
	}

	/** A player's days since joining, newest first, from page (an offset) on. */
	private JsonObject clockHistory(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String uid = p.containsKey("userid") ? p.get("userid") : "";
		JsonObject player = clockPlayers.get(uid);
		int page = (int) num(p, "page"), size = (int) num(p, "size");
		java.time.LocalDate today = clockNow().toLocalDate();
		JsonArray history = new JsonArray();
		if (player != null) {
			java.time.LocalDate first = Instant.ofEpochSecond(player.get("create_time").getAsLong()).atZone(ZONE).toLocalDate();
			java.time.LocalDate day = today.minusDays(page);
			for (; !day.isBefore(first) && history.size() < size; day = day.minusDays(1)) {
				String date = day.toString();
				JsonObject checkin = clockCheckinOf(uid, day);
				List<JsonObject> ranking = clockRanking(date);
				JsonObject item = new JsonObject();
				item.addProperty("time", checkin != null ? checkin.get("time").getAsLong()
						: day.atStartOfDay(ZONE).toEpochSecond());
				item.addProperty("holiday", 0);
				item.addProperty("rank", ranking.indexOf(checkin) + 1);
				item.addProperty("score", checkin != null ? checkin.get("score").getAsInt() : 0);
				if (!ranking.isEmpty()) {
					JsonObject champion = new JsonObject();
					champion.addProperty("name", str(clockUser(str(ranking.get(0), "uid")), "name"));
					item.add("champion", champion);
				}
				item.addProperty("keep", checkin != null ? clockKeep(uid, day) : 0);
				item.addProperty("spur_count", clockSpurCount(null, uid, date));
				item.addProperty("liked", clockSpurCount(str(me, "uid"), uid, date) > 0 ? 1 : 0);
				history.add(item);
			}
		}
		JsonObject o = new JsonObject();
		o.add("readpos", clockReadpos(page + history.size()));
		o.add("history", history);
		o.addProperty("today_checkin", clockCheckinOf(uid, today) != null ? 1 : 0);
		return ok(o);
	}

	/** The check-ins of a day (yyyy-MM-dd) by rank, from pointer on; target: the player uid on that day. */
	private JsonObject clockRank(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String date = p.get("date");
		int pointer = (int) num(p, "pointer"), size = (int) num(p, "size");
		List<JsonObject> ranking = clockRanking(date);
		JsonArray list = new JsonArray();
		for (int i = pointer; i < ranking.size() && list.size() < size; i++) {
			list.add(clockRankInfo(str(ranking.get(i), "uid"), date, ranking, str(me, "uid")));
		}
		JsonObject o = new JsonObject();
		o.add("rankinglist", list);
		o.add("readpos", clockReadpos(pointer + list.size()));
		String uid = p.containsKey("uid") ? p.get("uid") : "";
		if (clockPlayers.containsKey(uid)) {
			JsonObject target = clockRankInfo(uid, date, ranking, str(me, "uid"));
			int players = 0;
			for (JsonObject player : clockPlayers.values()) {
				players += Instant.ofEpochSecond(player.get("create_time").getAsLong()).atZone(ZONE).toLocalDate()
						.toString().compareTo(date) <= 0 ? 1 : 0;
			}
			int rank = target.get("rank").getAsInt();
			target.addProperty("percentage", rank > 0 && players > 0
					? String.format(java.util.Locale.ROOT, "%.1f", (players - rank) * 100.0 / players) : "");
			o.add("target", target);
		}
		o.addProperty("date", date);
		return ok(o);
	}

	/** The ticket's user spurs the player uid for a day, once. */
	private JsonObject clockPraise(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String to = p.containsKey("uid") ? p.get("uid") : "", date = p.get("date");
		if (!clockPlayers.containsKey(to) || to.equals(str(me, "uid")) || date == null) {
			return fail(-1, "不能鼓励");
		}
		if (clockSpurCount(str(me, "uid"), to, date) > 0) {
			return fail(3008, "已经鼓励过了");
		}
		JsonObject spur = new JsonObject();
		spur.addProperty("from", str(me, "uid"));
		spur.addProperty("to", to);
		spur.addProperty("date", date);
		spur.addProperty("timestamp", clockNow().toEpochSecond());
		clockSpurs.add(spur);
		return ok(null);
	}

	/** The spurs the ticket's user received, newest first, from position on; all count as read. */
	private JsonObject clockSpurs(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String uid = str(me, "uid");
		int position = (int) num(p, "position"), size = (int) num(p, "size"), received = 0;
		JsonArray list = new JsonArray();
		for (int i = clockSpurs.size() - 1; i >= 0; i--) {
			JsonObject spur = clockSpurs.get(i);
			if (uid.equals(str(spur, "to")) && received++ >= position && list.size() < size) {
				JsonObject from = clockUser(str(spur, "from"));
				JsonObject o = new JsonObject();
				o.addProperty("uid", str(spur, "from"));
				o.addProperty("name", str(from, "name"));
				o.addProperty("img", str(from, "img"));
				o.addProperty("timestamp", spur.get("timestamp").getAsLong());
				list.add(o);
			}
		}
		if (clockPlayers.containsKey(uid)) {
			clockPlayers.get(uid).addProperty("read_spurs", received);
		}
		JsonObject o = new JsonObject();
		o.add("readpos", clockReadpos(position + list.size()));
		o.add("spurlist", list);
		return ok(o);
	}

	/** heat: the number of players; participant: the latest check-ins, newest first. */
	private JsonObject clockParticipants() {
		List<JsonObject> checkins = new ArrayList<JsonObject>();
		for (Map<String, JsonObject> day : clockDays.values()) {
			checkins.addAll(day.values());
		}
		Collections.sort(checkins, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
			}
		});
		JsonArray list = new JsonArray();
		for (int i = 0; i < checkins.size() && i < 20; i++) {
			JsonObject o = new JsonObject();
			o.addProperty("name", str(clockUser(str(checkins.get(i), "uid")), "name"));
			o.addProperty("score", checkins.get(i).get("score").getAsInt());
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("heat", clockPlayers.size());
		o.add("participant", list);
		return ok(o);
	}

	private JsonObject clockCheckinOf(String uid, java.time.LocalDate day) {
		Map<String, JsonObject> checkins = clockDays.get(day.toString());
		return checkins == null ? null : checkins.get(uid);
	}

	/** Days checked in one after another up to the given day. */
	private int clockKeep(String uid, java.time.LocalDate day) {
		int keep = 0;
		for (; clockCheckinOf(uid, day) != null; day = day.minusDays(1)) {
			keep++;
		}
		return keep;
	}

	/** A day's check-ins, most seconds before the work time first, then the earlier. */
	private List<JsonObject> clockRanking(String date) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (clockDays.containsKey(date)) {
			list.addAll(clockDays.get(date).values());
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = Integer.compare(b.get("score").getAsInt(), a.get("score").getAsInt());
				return c != 0 ? c : Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong());
			}
		});
		return list;
	}

	private JsonObject clockRankInfo(String uid, String date, List<JsonObject> ranking, String me) {
		JsonObject checkin = clockDays.containsKey(date) ? clockDays.get(date).get(uid) : null;
		JsonObject user = clockUser(uid);
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		o.addProperty("name", str(user, "name"));
		o.addProperty("img", str(user, "img"));
		o.addProperty("rank", ranking.indexOf(checkin) + 1);
		o.addProperty("score", checkin != null ? checkin.get("score").getAsInt() : 0);
		o.addProperty("keep", checkin != null ? clockKeep(uid, java.time.LocalDate.parse(date)) : 0);
		o.addProperty("distance", checkin != null ? checkin.get("distance").getAsInt() : 0);
		o.addProperty("timepoint", clockPlayers.get(uid).get("timepoint").getAsInt());
		o.addProperty("liked", clockSpurCount(me, uid, date) > 0 ? 1 : 0);
		o.addProperty("spur_count", clockSpurCount(null, uid, date));
		return o;
	}

	/** Spurs to the player for the day, from the given user (null: from anyone). */
	private int clockSpurCount(String from, String to, String date) {
		int count = 0;
		for (JsonObject spur : clockSpurs) {
			count += (from == null || from.equals(str(spur, "from"))) && to.equals(str(spur, "to"))
					&& date.equals(str(spur, "date")) ? 1 : 0;
		}
		return count;
	}

	private static JsonObject clockReadpos(int pointer) {
		JsonObject readpos = new JsonObject();
		readpos.addProperty("pointer", pointer);
		return readpos;
	}

	/** The user of the uid as the client shows it (name, img), or an empty object. */
	private JsonObject clockUser(String uid) {
		for (JsonObject user : usersByPhone.values()) {
			if (uid.equals(str(user, "uid"))) {
				return userJson(user, null);
			}
		}
		return new JsonObject();
	}

	// ---- community people: the app config's pages on this server ----

	/** The data file's app config; its addresses that start with "/" are on this server. */
	private JsonObject appConfig() {
		JsonObject o = data.getAsJsonObject("appConfig").deepCopy();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
				e.setValue(new JsonPrimitive(here(e.getValue().getAsString())));
			}
		}
		return o;
	}

	/** A community user of the data file with a phone number: logging in by that number is being that user. */
	private void cmPhoneUser(JsonObject user) {
		user.addProperty("display_uid", str(user, "uid"));
		user.addProperty("tel", str(user, "phone"));
		user.addProperty("loginType", 1);
		user.addProperty("local_code", "");
		user.addProperty("location", "");
		usersByPhone.put(str(user, "phone"), user);
	}

	// ---- community: topics, replies, praises, follows and blacklists ----

	private final Map<String, JsonObject> cmUsers = new LinkedHashMap<String, JsonObject>(); // the data file's users
	private final List<JsonObject> cmSections = new ArrayList<JsonObject>();
	private final List<JsonObject> cmTopics = new ArrayList<JsonObject>(); // newest last
	private final List<JsonObject> cmReplies = new ArrayList<JsonObject>(); // oldest first
	private final Map<String, Map<String, Long>> cmPraises = new HashMap<String, Map<String, Long>>(); // content id -> uid -> time
	private final Map<String, Map<String, Long>> cmFollows = new HashMap<String, Map<String, Long>>(); // uid -> followed uid -> time
	private final Map<String, Set<String>> cmBlacklists = new HashMap<String, Set<String>>(); // uid -> blocked uids
	private final Map<String, Long> cmInboxRead = new HashMap<String, Long>(); // uid -> time the inbox was last read
	private final Map<String, Long> cmFansRead = new HashMap<String, Long>(); // uid -> time the fans were last read
	private double[] cmLocation; // the last position a client reported (upload_user_location carries no ticket)
	private int cmNextId = 60001;

	/** The data file's community users, sections and topics; topic times are minutes before the start. */
	private void readCommunity() {
		JsonObject c = data.getAsJsonObject("community");
		long now = System.currentTimeMillis() / 1000;
		for (JsonElement ue : c.getAsJsonArray("users")) {
			JsonObject u = ue.getAsJsonObject().deepCopy();
			u.addProperty("img", "");
			cmUsers.put(str(u, "uid"), u);
			if (u.has("phone")) {
				cmPhoneUser(u);
			}
		}
		for (JsonElement se : c.getAsJsonArray("sections")) {
			cmSections.add(se.getAsJsonObject().deepCopy());
		}
		List<JsonObject> topics = new ArrayList<JsonObject>();
		for (JsonElement te : c.getAsJsonArray("topics")) {
			JsonObject t = te.getAsJsonObject().deepCopy();
			t.addProperty("time", now - 60L * t.remove("ageMinutes").getAsLong());
			t.addProperty("citycode", str(cmSection(str(t, "section")), "citycode"));
			t.add("pics", new JsonArray());
			topics.add(t);
		}
		Collections.sort(topics, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong());
			}
		});
		cmTopics.addAll(topics);
	}

	/** A user of the data file or one who logged in here, or null. */
	private JsonObject cmUser(String uid) {
		if (uid == null) {
			return null;
		}
		if (cmUsers.containsKey(uid)) {
			return cmUsers.get(uid);
		}
		for (JsonObject user : usersByPhone.values()) {
			if (uid.equals(uidOf(user))) {
				return user;
			}
		}
		return null;
	}

	/** The ticket's user, or null. */
	private JsonObject cmMe(Map<String, String> p) {
		return session(p);
	}

	private static String uidOf(JsonObject user) {
		return user == null ? "" : str(user, "uid");
	}

	private JsonObject cmSection(String id) {
		for (JsonObject s : cmSections) {
			if (str(s, "id").equals(id)) {
				return s;
			}
		}
		return null;
	}

	private JsonObject cmTopic(String id) {
		for (JsonObject t : cmTopics) {
			if (str(t, "id").equals(id)) {
				return t;
			}
		}
		return null;
	}

	private JsonObject cmReply(String id) {
		for (JsonObject r : cmReplies) {
			if (str(r, "id").equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static <V> Map<String, V> entry(Map<String, Map<String, V>> map, String key) {
		if (!map.containsKey(key)) {
			map.put(key, new LinkedHashMap<String, V>());
		}
		return map.get(key);
	}

	private Set<String> blacklistOf(String uid) {
		if (!cmBlacklists.containsKey(uid)) {
			cmBlacklists.put(uid, new LinkedHashSet<String>());
		}
		return cmBlacklists.get(uid);
	}

	private boolean follows(String uid, String other) {
		return cmFollows.containsKey(uid) && cmFollows.get(uid).containsKey(other);
	}

	/** What the viewer sees of a user: listen 1 followed, 2 blacklisted, 0 neither; counts computed. */
	private JsonObject cmUserJson(JsonObject user, String viewer) {
		String uid = uidOf(user);
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		o.addProperty("display_uid", uid);
		o.addProperty("name", str(user, "name"));
		o.addProperty("img", str(user, "img").isEmpty() ? "" : here(str(user, "img")));
		o.addProperty("label", str(user, "label"));
		o.addProperty("sex", user.has("sex") ? user.get("sex").getAsInt() : 0);
		o.addProperty("vtype", 0);
		o.addProperty("location", str(user, "location"));
		o.addProperty("listen", blacklistOf(viewer).contains(uid) ? 2 : follows(viewer, uid) ? 1 : 0);
		int topics = 0;
		for (JsonObject t : cmTopics) {
			topics += str(t, "uid").equals(uid) ? 1 : 0;
		}
		int fans = 0;
		for (Map<String, Long> f : cmFollows.values()) {
			fans += f.containsKey(uid) ? 1 : 0;
		}
		o.addProperty("topic_count", topics);
		o.addProperty("follow_count", cmFollows.containsKey(uid) ? cmFollows.get(uid).size() : 0);
		o.addProperty("fans_count", fans);
		if (user.has("background")) {
			o.add("background", user.get("background"));
		}
		return o;
	}

	private JsonObject cmUserJson(String uid, String viewer) {
		JsonObject user = cmUser(uid);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("uid", uid);
		}
		return cmUserJson(user, viewer);
	}

	private JsonObject cmSectionJson(JsonObject s) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(s, "id"));
		o.addProperty("name", str(s, "name"));
		o.addProperty("desc", str(s, "desc"));
		o.addProperty("citycode", str(s, "citycode"));
		o.addProperty("img", "");
		int count = 0, classic = 0;
		Set<String> active = new LinkedHashSet<String>();
		for (JsonObject t : cmTopics) {
			if (str(t, "section").equals(str(s, "id"))) {
				count++;
				classic += t.get("classic").getAsInt();
				active.add(str(t, "uid"));
				for (JsonObject r : cmReplies) {
					if (str(r, "topicid").equals(str(t, "id"))) {
						active.add(str(r, "uid"));
					}
				}
			}
		}
		o.addProperty("topic_count", count);
		o.addProperty("classic_topic_count", classic);
		o.addProperty("active_count", active.size());
		o.addProperty("hot", 0);
		return o;
	}

	/** Pictures sent as "path,width,height|…" (paths on this server). */
	private JsonArray cmPictures(String pics) {
		JsonArray list = new JsonArray();
		for (String pic : pics == null ? new String[0] : pics.split("\\|")) {
			String[] f = pic.split(",");
			if (f[0].isEmpty()) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("picture", here(f[0]));
			o.addProperty("thumbnailUrl", here(f[0]));
			o.addProperty("width", f.length > 1 ? Integer.parseInt(f[1].trim()) : 0);
			o.addProperty("height", f.length > 2 ? Integer.parseInt(f[2].trim()) : 0);
			list.add(o);
		}
		return list;
	}

	private int praiseCount(String id) {
		return cmPraises.containsKey(id) ? cmPraises.get(id).size() : 0;
	}

	private List<JsonObject> children(String replyId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : cmReplies) {
			if (str(r, "pid").equals(replyId)) {
				list.add(r);
			}
		}
		return list;
	}

	private JsonObject cmMark(JsonObject content) {
		JsonObject mark = new JsonObject();
		mark.addProperty("classic", content.has("classic") ? content.get("classic").getAsInt() : 0);
		for (String name : new String[] { "hot", "top", "squareTop", "sp", "redpacket", "alphaRec" }) {
			mark.addProperty(name, 0);
		}
		return mark;
	}

	private JsonObject cmStatic(int replies, String id) {
		JsonObject o = new JsonObject();
		o.addProperty("replycount", replies);
		o.addProperty("praisecount", praiseCount(id));
		return o;
	}

	/** A topic as the viewer sees it; distance from the given position when there is one. */
	private JsonObject cmTopicJson(JsonObject t, String viewer, double[] from) {
		String id = str(t, "id");
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("content", str(t, "content"));
		o.add("pictures", t.get("pics"));
		o.addProperty("create_time", t.get("time").getAsString());
		o.addProperty("display_time", t.get("time").getAsString());
		o.addProperty("citycode", str(t, "citycode"));
		o.addProperty("status", 0);
		o.add("user", cmUserJson(str(t, "uid"), viewer));
		JsonObject section = cmSection(str(t, "section"));
		if (section != null) {
			o.add("section", cmSectionJson(section));
		}
		o.add("mark", cmMark(t));
		JsonObject redpacket = topicRedpacket(id, viewer, from);
		if (redpacket != null) {
			o.getAsJsonObject("mark").addProperty("redpacket", 1);
			o.add("redpacket_detail", redpacket);
		}
		int replies = 0;
		for (JsonObject r : cmReplies) {
			replies += str(r, "topicid").equals(id) ? 1 : 0;
		}
		o.add("static", cmStatic(replies, id));
		Map<String, Long> praisers = cmPraises.containsKey(id) ? cmPraises.get(id) : new HashMap<String, Long>();
		o.addProperty("praise_flag", praisers.containsKey(viewer) ? 1 : 0);
		JsonArray praiseUsers = new JsonArray();
		for (String uid : praisers.keySet()) {
			praiseUsers.add(cmUserJson(uid, viewer));
		}
		o.add("praise_user", praiseUsers);
		if (from != null && t.has("lat")) {
			o.addProperty("distance", Math.round(metres(from[0], from[1], t.get("lat").getAsDouble(), t.get("lng").getAsDouble())));
		}
		return o;
	}

	private JsonObject cmReplyJson(JsonObject r, String viewer, boolean twoLevel) {
		String id = str(r, "id");
		List<JsonObject> kids = children(id);
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("content", str(r, "content"));
		o.add("pictures", r.get("pics"));
		o.addProperty("create_time", r.get("time").getAsString());
		o.add("replyer", cmUserJson(str(r, "uid"), viewer));
		if (!str(r, "touid").isEmpty() && !"0".equals(str(r, "touid"))) {
			o.add("to_user", cmUserJson(str(r, "touid"), viewer));
		}
		o.addProperty("praise_flag", cmPraises.containsKey(id) && cmPraises.get(id).containsKey(viewer) ? 1 : 0);
		o.add("static", cmStatic(kids.size(), id));
		o.addProperty("floor", r.get("floor").getAsInt());
		o.addProperty("comment_pid", Integer.parseInt(str(r, "pid")));
		o.add("mark", cmMark(r));
		if (twoLevel) {
			o.addProperty("reply_count", kids.size());
			JsonArray recent = new JsonArray();
			for (int i = Math.max(0, kids.size() - 2); i < kids.size(); i++) {
				recent.add(cmReplyJson(kids.get(i), viewer, false));
			}
			o.add("recent_reply", recent);
		}
		return o;
	}

	/** A page of a newest-first list: pointer = how many came before, id = the last one's id. */
	private JsonObject page(List<JsonObject> all, Map<String, String> p, String listName, JsonArray out) {
		int from = (int) num(p, "pointer"), size = (int) num(p, "size");
		size = size <= 0 ? 15 : size;
		int to = Math.min(all.size(), from + size);
		for (int i = from; i < to; i++) {
			out.add(all.get(i));
		}
		JsonObject readpos = new JsonObject();
		readpos.addProperty("id", to > 0 && to <= all.size() ? str(all.get(to - 1), "id") : "0");
		readpos.addProperty("pointer", Math.max(from, to));
		readpos.addProperty("type", "");
		readpos.addProperty("end", to >= all.size());
		JsonObject o = new JsonObject();
		o.add("readpos", readpos);
		o.add(listName, out);
		return o;
	}

	/** Topics that pass the filter, newest first, less those of users the viewer blacklisted; as a Topics page. */
	private JsonObject cmTopicPage(Map<String, String> p, String viewer, double[] from, TopicFilter filter) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = cmTopics.size() - 1; i >= 0; i--) {
			JsonObject t = cmTopics.get(i);
			if (filter.accept(t) && !blacklistOf(viewer).contains(str(t, "uid"))) {
				list.add(cmTopicJson(t, viewer, from));
			}
		}
		return page(list, p, "topics", new JsonArray());
	}

	interface TopicFilter {
		boolean accept(JsonObject topic);
	}

	private JsonObject squareTopics(Map<String, String> p) {
		final String city = p.get("citycode");
		JsonObject o = cmTopicPage(p, uidOf(cmMe(p)), null, new TopicFilter() {
			public boolean accept(JsonObject t) {
				return str(t, "citycode").equals(city);
			}
		});
		if (num(p, "pointer") == 0) {
			o.add("sections", cmSectionList(city));
			o.add("activities", actSquare(city));
			o.add("chatrooms", cityRooms(city));
		}
		return ok(o);
	}

	private JsonArray cmSectionList(String city) {
		JsonArray sections = new JsonArray();
		for (JsonObject s : cmSections) {
			if (str(s, "citycode").equals(city)) {
				sections.add(cmSectionJson(s));
			}
		}
		return sections;
	}

	/** source 2: the city's topics nearest the last reported position first; otherwise newest first. */
	private JsonObject recommendTopics(Map<String, String> p) {
		final String city = p.get("citycode");
		String viewer = uidOf(cmMe(p));
		final double[] from = "2".equals(p.get("source")) ? cmLocation : null;
		JsonObject o = cmTopicPage(p, viewer, from, new TopicFilter() {
			public boolean accept(JsonObject t) {
				return str(t, "citycode").equals(city);
			}
		});
		if (from != null) {
			JsonArray all = new JsonArray();
			Map<String, String> whole = new HashMap<String, String>();
			whole.put("size", String.valueOf(Integer.MAX_VALUE));
			List<JsonObject> sorted = new ArrayList<JsonObject>();
			for (JsonElement e : cmTopicPage(whole, viewer, from, new TopicFilter() {
				public boolean accept(JsonObject t) {
					return str(t, "citycode").equals(city);
				}
			}).getAsJsonArray("topics")) {
				sorted.add(e.getAsJsonObject());
			}
			Collections.sort(sorted, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong());
				}
			});
			o = page(sorted, p, "topics", all);
		}
		return ok(o);
	}

	private JsonObject attentionTopics(Map<String, String> p) {
		final JsonObject me = cmMe(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		return ok(cmTopicPage(p, uidOf(me), null, new TopicFilter() {
			public boolean accept(JsonObject t) {
				return follows(uidOf(me), str(t, "uid")) || str(t, "uid").equals(uidOf(me));
			}
		}));
	}

	private JsonObject sectionTopics(Map<String, String> p, final boolean classicOnly) {
		final String section = p.get("sectionid");
		return ok(cmTopicPage(p, uidOf(cmMe(p)), null, new TopicFilter() {
			public boolean accept(JsonObject t) {
				return str(t, "section").equals(section) && (!classicOnly || t.get("classic").getAsInt() == 1);
			}
		}));
	}

	private JsonObject userTopics(Map<String, String> p) {
		final String uid = "0".equals(p.get("userid")) ? uidOf(cmMe(p)) : p.get("userid");
		return ok(cmTopicPage(p, uidOf(cmMe(p)), null, new TopicFilter() {
			public boolean accept(JsonObject t) {
				return str(t, "uid").equals(uid);
			}
		}));
	}

	/** The city's sections, a page at a time from the pointer (how many came before). */
	private JsonObject sectionList(Map<String, String> p) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement s : cmSectionList(p.get("citycode"))) {
			all.add(s.getAsJsonObject());
		}
		return ok(page(all, p, "sections", new JsonArray()));
	}

	private JsonObject section(Map<String, String> p) {
		JsonObject s = cmSection(p.get("sectionid"));
		if (s == null) {
			return fail(-1, "版块不存在");
		}
		JsonObject o = cmSectionJson(s);
		JsonArray users = new JsonArray();
		for (JsonElement u : sectionUsers(str(s, "id"))) {
			users.add(cmUserJson(u.getAsString(), uidOf(cmMe(p))));
		}
		o.add("users", users);
		return ok(o);
	}

	/** The section's active users: who posted or replied there, most recent first. */
	private JsonArray sectionUsers(String sectionId) {
		List<JsonObject> acts = new ArrayList<JsonObject>();
		for (JsonObject t : cmTopics) {
			if (str(t, "section").equals(sectionId)) {
				acts.add(t);
				for (JsonObject r : cmReplies) {
					if (str(r, "topicid").equals(str(t, "id"))) {
						acts.add(r);
					}
				}
			}
		}
		Collections.sort(acts, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
			}
		});
		Set<String> uids = new LinkedHashSet<String>();
		for (JsonObject a : acts) {
			uids.add(str(a, "uid"));
		}
		JsonArray list = new JsonArray();
		for (String uid : uids) {
			list.add(uid);
		}
		return list;
	}

	/** A topic, or a reply shown as one (ReplyDetailActivity asks for its main reply this way). */
	private JsonObject topicDetail(Map<String, String> p) {
		String viewer = uidOf(cmMe(p));
		JsonObject t = cmTopic(p.get("id"));
		if (t != null) {
			return ok(cmTopicJson(t, viewer, null));
		}
		JsonObject r = cmReply(p.get("id"));
		if (r == null) {
			return fail(2006, "帖子已删除");
		}
		JsonObject o = cmReplyJson(r, viewer, false);
		o.add("user", o.remove("replyer"));
		o.addProperty("display_time", str(o, "create_time"));
		o.addProperty("citycode", str(cmTopic(str(r, "topicid")), "citycode"));
		return ok(o);
	}

	/**
	 * With replyid: that reply's answers, oldest first, in "reply". Without: the topic's main replies by
	 * floor (sort 1 newest first) with their latest answers, in "normal_comment" (new_comment 1).
	 */
	private JsonObject replyList(Map<String, String> p) {
		String viewer = uidOf(cmMe(p));
		List<JsonObject> all = new ArrayList<JsonObject>();
		JsonObject o;
		if (p.containsKey("replyid")) {
			if (cmReply(p.get("replyid")) == null) {
				return fail(2006, "评论已删除");
			}
			for (JsonObject r : children(p.get("replyid"))) {
				all.add(cmReplyJson(r, viewer, false));
			}
			o = page(all, p, "reply", new JsonArray());
		} else {
			if (cmTopic(p.get("topicid")) == null) {
				return fail(2006, "帖子已删除");
			}
			for (JsonObject r : cmReplies) {
				if (str(r, "topicid").equals(p.get("topicid")) && "0".equals(str(r, "pid"))) {
					all.add(cmReplyJson(r, viewer, true));
				}
			}
			if ("1".equals(p.get("sort"))) {
				Collections.reverse(all);
			}
			o = page(all, p, "normal_comment", new JsonArray());
			o.add("hot_comment", new JsonArray());
			o.addProperty("new_comment", 1);
		}
		JsonObject readpos = o.getAsJsonObject("readpos");
		JsonObject down = new JsonObject();
		down.add("id", readpos.get("id"));
		down.add("pointer", readpos.get("pointer"));
		o.add("down_readpos", down);
		o.addProperty("first_page", num(p, "pointer") == 0 ? 1 : 0);
		return ok(o);
	}

	/** A reply to the topic (parentid empty) or to one of its replies; answers the new reply's id. */
	private JsonObject addComment(Map<String, String> p) {
		JsonObject me = cmMe(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject t = cmTopic(p.get("topicid"));
		if (t == null) {
			return fail(2006, "帖子已删除");
		}
		String content = p.containsKey("content") ? p.get("content").trim() : "";
		JsonArray pics = cmPictures(p.get("pics"));
		if (content.isEmpty() && pics.size() == 0) {
			return fail(-1, "评论内容不能为空");
		}
		if (blacklistOf(str(t, "uid")).contains(uidOf(me))) {
			return fail(2011, "没有权限");
		}
		String pid = p.containsKey("parentid") && !p.get("parentid").isEmpty() ? p.get("parentid") : "0";
		JsonObject parent = "0".equals(pid) ? null : cmReply(pid);
		if (!"0".equals(pid) && parent == null) {
			return fail(2006, "评论已删除");
		}
		if (parent != null && !"0".equals(str(parent, "pid"))) {
			pid = str(parent, "pid"); // an answer to an answer joins its main reply's thread
		}
		int floor = 0;
		if ("0".equals(pid)) {
			for (JsonObject r : cmReplies) {
				if (str(r, "topicid").equals(str(t, "id")) && "0".equals(str(r, "pid"))) {
					floor = Math.max(floor, r.get("floor").getAsInt());
				}
			}
			floor++;
		}
		JsonObject r = new JsonObject();
		r.addProperty("id", String.valueOf(cmNextId++));
		r.addProperty("topicid", str(t, "id"));
		r.addProperty("pid", pid);
		r.addProperty("uid", uidOf(me));
		String to = p.containsKey("touid") ? p.get("touid") : "0";
		r.addProperty("touid", cmUser(to) == null ? (parent == null ? "0" : str(parent, "uid")) : to);
		r.addProperty("content", content);
		r.add("pics", pics);
		r.addProperty("time", System.currentTimeMillis() / 1000);
		r.addProperty("floor", floor);
		cmReplies.add(r);
		String author = "0".equals(pid) ? str(t, "uid") : "0";
		cmPush(author, me, 1, "评论了你的帖子：" + content);
		if (!str(r, "touid").equals(author)) {
			cmPush(str(r, "touid"), me, 1, "回复了你：" + content);
		}
		return ok(new JsonPrimitive(str(r, "id")));
	}

	/** Deletes one's own topic (topicid "0") or reply, a reply's answers with it, a topic's replies with it. */
	private JsonObject deleteContent(Map<String, String> p) {
		JsonObject me = cmMe(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String id = p.get("id");
		JsonObject t = cmTopic(id);
		JsonObject r = t == null ? cmReply(id) : null;
		if (t == null && r == null) {
			return fail(2006, "内容已删除");
		}
		if (!str(t != null ? t : r, "uid").equals(uidOf(me))) {
			return fail(2011, "没有权限");
		}
		List<JsonObject> gone = new ArrayList<JsonObject>();
		for (JsonObject x : cmReplies) {
			if (t != null ? str(x, "topicid").equals(id) : (x == r || str(x, "pid").equals(id))) {
				gone.add(x);
			}
		}
		cmReplies.removeAll(gone);
		for (JsonObject x : gone) {
			cmPraises.remove(str(x, "id"));
		}
		if (t != null) {
			cmTopics.remove(t);
			cmPraises.remove(id);
		}
		return ok(null);
	}

	/** flag 1 praises, 0 takes the praise back. */
	private JsonObject praise(Map<String, String> p) {
		JsonObject me = cmMe(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String id = p.get("id");
		if (cmTopic(id) == null && cmReply(id) == null) {
			return fail(2006, "内容已删除");
		}
		Map<String, Long> praisers = entry(cmPraises, id);
		if ("0".equals(p.get("flag"))) {
			praisers.remove(uidOf(me));
		} else if (praisers.containsKey(uidOf(me))) {
			return fail(3008, "已经赞过了");
		} else {
			praisers.put(uidOf(me), System.currentTimeMillis() / 1000);
			cmPush(str(cmTopic(id) != null ? cmTopic(id) : cmReply(id), "uid"), me, 3,
					cmTopic(id) != null ? "赞了你的帖子" : "赞了你的评论");
		}
		return ok(null);
	}

	private JsonObject followUser(Map<String, String> p) {
		JsonObject me = cmMe(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String uid = p.get("uid");
		if (cmUser(uid) == null || uid.equals(uidOf(me))) {
			return fail(-1, "用户不存在");
		}
		if ("0".equals(p.get("listen"))) {
			entry(cmFollows, uidOf(me)).remove(uid);
		} else {
			entry(cmFollows, uidOf(me)).put(uid, System.currentTimeMillis() / 1000);
			blacklistOf(uidOf(me)).remove(uid);
			cmPush(uid, me, 4, "关注了你");
		}
		return ok(null);
	}

	/** state 1 blacklists (and stops following), 0 takes the user off the blacklist. */
	private JsonObject setBlacklist(Map<String, String> p) {
		JsonObject me = cmMe(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String uid = p.get("uid");
		if (cmUser(uid) == null || uid.equals(uidOf(me))) {
			return fail(-1, "用户不存在");
		}
		if ("0".equals(p.get("state"))) {
			blacklistOf(uidOf(me)).remove(uid);
		} else {
			blacklistOf(uidOf(me)).add(uid);
			entry(cmFollows, uidOf(me)).remove(uid);
		}
		return ok(null);
	}

	/** A Users page of the given uids as the viewer sees them. */
	private JsonObject usersPage(List<String> uids, Map<String, String> p, String viewer) {
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (String uid : uids) {
			users.add(cmUserJson(uid, viewer));
		}
		return page(users, p, "users", new JsonArray());
	}

	private String listOwner(Map<String, String> p, JsonObject me) {
		return p.get("uid") == null || "0".equals(p.get("uid")) ? uidOf(me) : p.get("uid");
	}

	private JsonObject followList(Map<String, String> p) {
		JsonObject me = cmMe(p);
		String owner = listOwner(p, me);
		List<String> uids = new ArrayList<String>(entry(cmFollows, owner).keySet());
		Collections.reverse(uids);
		return ok(usersPage(uids, p, uidOf(me)));
	}

	/** Fans, newest first; new_fans_count counts those since the owner last looked (isnew 1 shows only them). */
	private JsonObject fansList(Map<String, String> p) {
		JsonObject me = cmMe(p);
		String owner = listOwner(p, me);
		long read = cmFansRead.containsKey(owner) ? cmFansRead.get(owner) : 0;
		final Map<String, Long> since = new HashMap<String, Long>();
		for (Map.Entry<String, Map<String, Long>> f : cmFollows.entrySet()) {
			if (f.getValue().containsKey(owner)) {
				since.put(f.getKey(), f.getValue().get(owner));
			}
		}
		List<String> uids = new ArrayList<String>();
		int fresh = 0;
		for (Map.Entry<String, Long> e : since.entrySet()) {
			fresh += e.getValue() > read ? 1 : 0;
			if (!"1".equals(p.get("isnew")) || e.getValue() > read) {
				uids.add(e.getKey());
			}
		}
		Collections.sort(uids, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Long.compare(since.get(b), since.get(a));
			}
		});
		JsonObject o = usersPage(uids, p, uidOf(me));
		o.addProperty("new_fans_count", fresh);
		o.addProperty("fans_read_pos", read);
		if (owner.equals(uidOf(me))) {
			cmFansRead.put(owner, System.currentTimeMillis() / 1000);
		}
		return ok(o);
	}

	private JsonObject blacklist(Map<String, String> p) {
		JsonObject me = cmMe(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		List<String> uids = new ArrayList<String>(blacklistOf(uidOf(me)));
		Collections.reverse(uids);
		return ok(usersPage(uids, p, uidOf(me)));
	}

	private JsonObject sectionFollowers(Map<String, String> p) {
		List<String> uids = new ArrayList<String>();
		for (JsonElement u : sectionUsers(p.get("sectionid"))) {
			uids.add(u.getAsString());
		}
		return ok(usersPage(uids, p, uidOf(cmMe(p))));
	}

	/** Who praised the topic, latest first. */
	private JsonObject topicFollowers(Map<String, String> p) {
		List<String> uids = new ArrayList<String>(entry(cmPraises, p.get("topicid")).keySet());
		Collections.reverse(uids);
		return ok(usersPage(uids, p, uidOf(cmMe(p))));
	}

	/** Users whose name holds the keyword; type 0 among those one follows, 1 among one's fans, else all. */
	private JsonObject searchUsers(Map<String, String> p) {
		JsonObject me = cmMe(p);
		String keyword = p.containsKey("keyword") ? p.get("keyword").trim() : "";
		List<String> uids = new ArrayList<String>();
		for (JsonObject u : allUsers()) {
			String uid = uidOf(u);
			boolean inList = "0".equals(p.get("type")) ? follows(uidOf(me), uid)
					: "1".equals(p.get("type")) ? follows(uid, uidOf(me)) : true;
			if (!keyword.isEmpty() && str(u, "name").contains(keyword) && inList && !uid.equals(uidOf(me))) {
				uids.add(uid);
			}
		}
		p.put("size", "50");
		return ok(usersPage(uids, p, uidOf(me)));
	}

	private List<JsonObject> allUsers() {
		List<JsonObject> users = new ArrayList<JsonObject>(cmUsers.values());
		for (JsonObject user : usersByPhone.values()) {
			if (!users.contains(user)) {
				users.add(user);
			}
		}
		return users;
	}

	/** Users with a known position, nearest first, of the sex asked for (0 any). */
	private JsonObject nearbyUsers(Map<String, String> p) {
		final double lat = num(p, "lat"), lng = num(p, "lng");
		int sex = (int) num(p, "sex");
		String viewer = uidOf(cmMe(p));
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (JsonObject u : allUsers()) {
			if (u.has("lat") && (sex == 0 || (u.has("sex") && u.get("sex").getAsInt() == sex)) && !uidOf(u).equals(viewer)) {
				JsonObject o = cmUserJson(u, viewer);
				o.addProperty("distance", Math.round(metres(lat, lng, u.get("lat").getAsDouble(), u.get("lng").getAsDouble())));
				users.add(o);
			}
		}
		Collections.sort(users, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
			}
		});
		JsonArray list = new JsonArray();
		for (JsonObject u : users) {
			list.add(u);
		}
		JsonObject o = new JsonObject();
		o.add("users", list);
		return ok(o);
	}

	private JsonObject uploadUserLocation(Map<String, String> p) {
		if (num(p, "lat") != 0 || num(p, "lng") != 0) {
			cmLocation = new double[] { num(p, "lat"), num(p, "lng") };
		}
		return ok(null);
	}

	/**
	 * The inbox: replies to one's topics (type 1) and to one's replies (type 3), praises of either (type 2),
	 * newest first. unread 1 lists only those since the last look; unread_count counts them. Reading the
	 * first page marks all read.
	 */
	private JsonObject commentList(Map<String, String> p) {
		JsonObject me = cmMe(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String uid = uidOf(me);
		List<JsonObject> events = cmInbox(uid);
		long read = cmInboxRead.containsKey(uid) ? cmInboxRead.get(uid) : 0;
		int unread = 0;
		List<JsonObject> shown = new ArrayList<JsonObject>();
		for (JsonObject c : events) {
			boolean fresh = c.get("timestamp").getAsLong() > read;
			unread += fresh ? 1 : 0;
			if (!"1".equals(p.get("unread")) || fresh) {
				shown.add(c);
			}
		}
		JsonObject o = page(shown, p, "comment", new JsonArray());
		o.addProperty("unread_count", unread);
		o.addProperty("new_comment", 1);
		if (num(p, "pointer") == 0) {
			cmInboxRead.put(uid, System.currentTimeMillis() / 1000);
		}
		return ok(o);
	}

	/** The replies to the user and the praises of the user's topics and replies, newest first. */
	private List<JsonObject> cmInbox(String uid) {
		List<JsonObject> events = new ArrayList<JsonObject>();
		for (JsonObject r : cmReplies) {
			JsonObject t = cmTopic(str(r, "topicid"));
			if (str(r, "uid").equals(uid) || t == null || blacklistOf(uid).contains(str(r, "uid"))) {
				continue;
			}
			int type = str(r, "touid").equals(uid) && !"0".equals(str(r, "pid")) ? 3
					: "0".equals(str(r, "pid")) && str(t, "uid").equals(uid) ? 1 : 0;
			if (type == 0 && str(r, "touid").equals(uid)) {
				type = 3;
			}
			if (type != 0) {
				JsonObject c = new JsonObject();
				c.addProperty("type", type);
				c.add("topic", cmTopicJson(t, uid, null));
				c.add("user", cmUserJson(str(r, "uid"), uid));
				c.addProperty("replyId", Long.parseLong(str(r, "id")));
				c.addProperty("commentPid", Long.parseLong(str(r, "pid")));
				c.addProperty("replyRedpacketFlag", 0);
				c.addProperty("content", str(r, "content"));
				c.addProperty("timestamp", r.get("time").getAsLong());
				events.add(c);
			}
		}
		for (Map.Entry<String, Map<String, Long>> e : cmPraises.entrySet()) {
			JsonObject t = cmTopic(e.getKey());
			JsonObject r = t == null ? cmReply(e.getKey()) : null;
			JsonObject content = t != null ? t : r;
			if (content == null || !str(content, "uid").equals(uid)) {
				continue;
			}
			for (Map.Entry<String, Long> praiser : e.getValue().entrySet()) {
				if (praiser.getKey().equals(uid) || blacklistOf(uid).contains(praiser.getKey())) {
					continue;
				}
				JsonObject c = new JsonObject();
				c.addProperty("type", 2);
				c.add("topic", cmTopicJson(t != null ? t : cmTopic(str(r, "topicid")), uid, null));
				c.add("user", cmUserJson(praiser.getKey(), uid));
				c.addProperty("replyId", Long.parseLong(e.getKey()));
				c.addProperty("commentPid", r == null ? 0 : Long.parseLong(str(r, "pid")));
				c.addProperty("replyRedpacketFlag", 0);
				c.addProperty("content", r == null ? "" : str(r, "content"));
				c.addProperty("timestamp", praiser.getValue());
				events.add(c);
			}
		}
		Collections.sort(events, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong());
			}
		});
		return events;
	}

	/**
	 * A push of the push service to the user "to" about what "from" did, made while the user's IM client is online (it
	 * polled in the last five seconds) and the user's push switches (ALL, COMMUNITY) are on; the IM client fetches it
	 * with its next poll. The message is what the app's push receiver reads: the text, the type, and for a reply or a
	 * praise (types 1, 3) the count of unread events in the user's inbox as the badge.
	 */
	private void cmPush(String to, JsonObject from, int type, String text) {
		JsonObject settings = imSettings.containsKey(to) ? imSettings.get(to) : new JsonObject();
		if (to.equals(uidOf(from)) || !imOnline.containsKey(to) || System.currentTimeMillis() - imOnline.get(to) > 5000
				|| blacklistOf(to).contains(uidOf(from)) || (settings.has("push_ALL") && !settings.get("push_ALL").getAsBoolean())
				|| (settings.has("push_COMMUNITY") && !settings.get("push_COMMUNITY").getAsBoolean())) {
			return;
		}
		JsonObject extras = new JsonObject();
		extras.addProperty("type", type);
		if (type == 1 || type == 3) {
			long read = cmInboxRead.containsKey(to) ? cmInboxRead.get(to) : 0;
			int unread = 0;
			for (JsonObject c : cmInbox(to)) {
				unread += c.get("timestamp").getAsLong() > read ? 1 : 0;
			}
			JsonObject aps = new JsonObject();
			aps.addProperty("badge", unread);
			extras.add("aps", aps);
		}
		JsonObject m = new JsonObject();
		m.addProperty("content", str(from, "name") + text);
		m.add("extras", extras);
		if (!imPushes.containsKey(to)) {
			imPushes.put(to, new ArrayList<String>());
		}
		imPushes.get(to).add(GSON.toJson(m));
	}

	// ---- life map: the data file's lifeMap places of a category within its radius of the position sent ----

	private JsonObject lifeMap(Map<String, String> p) {
		JsonObject life = data.getAsJsonObject("lifeMap");
		double lat = num(p, "lat"), lng = num(p, "lng");
		int radius = life.get("radius").getAsInt();
		String category = p.containsKey("categoryid") ? p.get("categoryid") : "0";
		JsonArray categories = new JsonArray();
		for (JsonElement ce : life.getAsJsonArray("categories")) {
			JsonObject c = ce.getAsJsonObject().deepCopy();
			c.addProperty("pic", here(str(c, "pic")));
			c.addProperty("map_pic", here(str(c, "map_pic")));
			categories.add(c);
		}
		JsonArray locations = new JsonArray();
		for (JsonElement le : life.getAsJsonArray("places")) {
			JsonObject place = le.getAsJsonObject();
			boolean ofCategory = "0".equals(category) || str(place, "category_id").equals(category);
			if (ofCategory && metres(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble()) <= radius) {
				locations.add(place);
			}
		}
		JsonObject o = new JsonObject();
		o.add("categories", categories);
		o.add("locations", locations);
		o.addProperty("radius", radius);
		return ok(o);
	}

	// ---- posting a topic (TopicService): the topic with its pictures, already uploaded through upload_image ----

	/** A new topic of the ticket's user, in the section sent ("0": none, the city's square); answers its id. */
	private JsonObject addTopic(Map<String, String> p) {
		JsonObject me = cmMe(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String content = p.containsKey("content") ? p.get("content").trim() : "";
		JsonArray pics = cmPictures(p.get("pics"));
		if (content.isEmpty() && pics.size() == 0) {
			return fail(-1, "发布内容不能为空");
		}
		String section = p.containsKey("sectionid") ? p.get("sectionid") : "0";
		if (!"0".equals(section) && cmSection(section) == null) {
			return fail(-1, "版块不存在");
		}
		JsonObject t = new JsonObject();
		t.addProperty("id", String.valueOf(cmNextId++));
		t.addProperty("uid", uidOf(me));
		t.addProperty("section", section);
		t.addProperty("citycode", "0".equals(section) ? p.get("citycode") : str(cmSection(section), "citycode"));
		t.addProperty("content", content);
		t.add("pics", pics);
		t.addProperty("time", System.currentTimeMillis() / 1000);
		t.addProperty("classic", 0);
		cmTopics.add(t);
		for (Map.Entry<String, Map<String, Long>> f : cmFollows.entrySet()) {
			if (f.getValue().containsKey(uidOf(me))) {
				cmPush(f.getKey(), me, 9, "发布了新帖子");
			}
		}
		return ok(new JsonPrimitive(str(t, "id")));
	}

	// ---- helpers ----

	private static double num(Map<String, String> p, String name) {
		try {
			return Double.parseDouble(p.get(name));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---- gifts and cash-back tasks: the data file's gifts (each with the shop's orders of it), the tasks taken here ----

	private final List<JsonObject> giftTasks = new ArrayList<JsonObject>(); // oldest first

	/**
	 * Task states as the client reads them: 2 the order is one the shop sold of the gift, a photo of the
	 * praise is due; 3 the photo is sent and in review; 6 the shop sold no such order of the gift.
	 */
	static final int TASK_PHOTO_DUE = 2, TASK_PHOTO_SENT = 3, TASK_ORDER_UNKNOWN = 6;

	private JsonObject gift(String id) {
		for (JsonElement e : data.getAsJsonObject("gifts").getAsJsonArray("items")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private int takenOf(JsonObject gift) {
		int n = 0;
		for (JsonObject task : giftTasks) {
			n += str(task, "giftid").equals(str(gift, "id")) ? 1 : 0;
		}
		return n;
	}

	/** The price the shop's order of that gift was paid, or -1 when the shop sold no such order of it. */
	private static long orderPay(JsonObject gift, String orderId) {
		for (JsonElement e : gift.getAsJsonArray("orders")) {
			if (str(e.getAsJsonObject(), "order_id").equals(orderId)) {
				return e.getAsJsonObject().get("pay").getAsLong();
			}
		}
		return -1;
	}

	/** Sets the task's order and the state the order gives it. */
	private void checkOrder(JsonObject task, JsonObject gift, String orderId) {
		task.addProperty("order_id", orderId);
		long pay = orderPay(gift, orderId);
		task.addProperty("pay", Math.max(pay, 0));
		task.addProperty("status", pay < 0 ? TASK_ORDER_UNKNOWN : TASK_PHOTO_DUE);
		task.addProperty("err_reason", pay < 0 ? "店铺没有这个订单号的" + str(gift, "giftName") + "订单" : "");
	}

	private JsonObject taskOf(JsonObject me, String taskId) {
		for (JsonObject task : giftTasks) {
			if (str(task, "id").equals(taskId) && str(task, "uid").equals(uidOf(me))) {
				return task;
			}
		}
		return null;
	}

	/** 1127: the gifts from pointer (the count already sent); a gift all of whose tasks are taken is sold out. */
	private JsonObject giftList(Map<String, String> p) {
		JsonObject gifts = data.getAsJsonObject("gifts");
		JsonArray items = gifts.getAsJsonArray("items");
		int from = p.containsKey("pointer") ? (int) Double.parseDouble(p.get("pointer")) : 0;
		int size = p.containsKey("size") ? Integer.parseInt(p.get("size")) : 15;
		JsonArray list = new JsonArray();
		for (int i = from; i < items.size() && list.size() < size; i++) {
			JsonObject gift = items.get(i).getAsJsonObject();
			JsonObject item = new JsonObject();
			item.addProperty("id", gift.get("id").getAsInt());
			String alert = unavailable(gift);
			item.addProperty("gift_status", "已下架".equals(alert) ? 0 : "已抢光".equals(alert) ? 2 : 1);
			item.addProperty("alert_msg", alert);
			item.addProperty("out_link_type", 0);
			item.addProperty("gift_out_link", here(str(gift, "gift_out_link")));
			item.addProperty("taobao_link", str(gift, "taobao_link"));
			item.addProperty("giftName", str(gift, "giftName"));
			item.addProperty("pic", here(str(gift, "pic")));
			item.add("price", gift.get("price"));
			item.add("refund", gift.get("refund"));
			list.add(item);
		}
		JsonObject o = new JsonObject();
		o.add("gifts", list);
		if (from + list.size() < items.size()) {
			JsonObject readpos = new JsonObject();
			readpos.addProperty("pointer", from + list.size());
			readpos.addProperty("id", str(list.get(list.size() - 1).getAsJsonObject(), "id"));
			o.add("readpos", readpos);
		}
		o.add("group", gifts.get("group"));
		o.add("gift_introduction", gifts.get("introduction"));
		o.add("gift_announcement", gifts.get("announcement"));
		JsonObject video = gifts.getAsJsonObject("video").deepCopy();
		for (String url : new String[] { "url", "pop_pic", "list_pic" }) {
			video.addProperty(url, here(str(video, url)));
		}
		o.add("video", video);
		return ok(o);
	}

	/** Why the gift can't be taken: off sale or all taken; empty when it can. */
	private String unavailable(JsonObject gift) {
		return gift.get("status").getAsInt() != 2 ? "已下架" : takenOf(gift) >= gift.get("num").getAsInt() ? "已抢光" : "";
	}

	/** C17: a gift may be taken while it is on sale and not all taken. */
	private JsonObject giftBuy(Map<String, String> p) {
		JsonObject gift = gift(p.get("giftid"));
		if (gift == null) {
			return fail(3900, "礼物不存在");
		}
		String alert = unavailable(gift);
		return alert.isEmpty() ? ok(new JsonObject()) : fail(3900, alert);
	}

	/** C16: one gift, with what the user may still take of it. */
	private JsonObject giftDetail(Map<String, String> p) {
		JsonObject gift = gift(p.get("giftid"));
		if (gift == null) {
			return fail(3900, "礼物不存在");
		}
		JsonObject o = new JsonObject();
		for (String key : new String[] { "id", "category_id", "giftName", "price", "order_price", "refund", "status", "tb_pwd" }) {
			o.add(key, gift.get(key));
		}
		o.addProperty("pic", here(str(gift, "pic")));
		o.addProperty("num", Math.max(gift.get("num").getAsInt() - takenOf(gift), 0));
		o.addProperty("free", 0);
		o.addProperty("receive", 0);
		o.add("detail_step_pic", new JsonArray());
		o.add("order_step_pic", new JsonArray());
		return ok(o);
	}

	/** 1129: binds the user's shop id (op type 2), one user per id. */
	private JsonObject bindTaobao(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String tbId = p.containsKey("tbid") ? p.get("tbid").trim() : "";
		for (JsonObject user : usersByPhone.values()) {
			if (user != me && user.has("taobao") && tbId.equals(str(user.getAsJsonObject("taobao"), "id"))) {
				return fail(3052, "该淘宝账号已被绑定");
			}
		}
		JsonObject taobao = new JsonObject();
		taobao.addProperty("id", tbId);
		taobao.addProperty("status", "2".equals(p.get("optype")) && !tbId.isEmpty() ? 1 : 0);
		me.add("taobao", taobao);
		return ok(taobao);
	}

	/**
	 * Takes a task of the gift with the order id: the task screen's form (with the shop id) answers the new task's id, the
	 * cash-back screen's form an object. An order id one task has already is refused.
	 */
	private JsonObject giftOrder(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject gift = gift(p.get("giftid"));
		String orderId = p.containsKey("orderid") ? p.get("orderid").trim() : "";
		boolean taskForm = p.containsKey("tbid") && !p.get("tbid").isEmpty();
		if (gift == null) {
			return fail(3900, "请选择要返现的礼物");
		}
		for (JsonObject task : giftTasks) {
			if (orderId.equals(str(task, "order_id"))) {
				return fail(taskForm ? 3047 : 3055, "订单号已提交");
			}
		}
		if (gift.get("status").getAsInt() != 2) {
			return fail(3049, "礼物已下架");
		}
		if (takenOf(gift) >= gift.get("num").getAsInt()) {
			return fail(3050, "礼物已抢光");
		}
		JsonObject task = new JsonObject();
		task.addProperty("id", String.valueOf(7001 + giftTasks.size()));
		task.addProperty("uid", uidOf(me));
		task.addProperty("giftid", str(gift, "id"));
		task.addProperty("time", System.currentTimeMillis() / 1000);
		checkOrder(task, gift, orderId);
		giftTasks.add(task);
		if (taskForm) {
			return ok(new JsonPrimitive(str(task, "id")));
		}
		JsonObject o = new JsonObject();
		o.addProperty("share", 0);
		o.addProperty("share_url", "");
		return ok(o);
	}

	/** 1128: the user's tasks, newest first, from pointer (the count already sent). */
	private JsonObject taskList(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject task : giftTasks) {
			if (str(task, "uid").equals(uidOf(me))) {
				mine.add(0, task);
			}
		}
		int from = p.containsKey("pointer") ? (int) Double.parseDouble(p.get("pointer")) : 0;
		int size = p.containsKey("size") ? Integer.parseInt(p.get("size")) : 15;
		JsonArray list = new JsonArray();
		for (int i = from; i < mine.size() && list.size() < size; i++) {
			JsonObject task = mine.get(i);
			JsonObject gift = gift(str(task, "giftid"));
			JsonObject item = new JsonObject();
			item.addProperty("task_id", str(task, "id"));
			item.addProperty("giftName", str(gift, "giftName"));
			item.addProperty("giftPic", here(str(gift, "pic")));
			item.add("price", gift.get("price"));
			item.add("orderPrice", task.get("pay"));
			item.add("refund", gift.get("refund"));
			item.add("status", task.get("status"));
			item.addProperty("needRead", 0);
			list.add(item);
		}
		JsonObject readpos = new JsonObject();
		readpos.addProperty("pointer", from + list.size());
		readpos.addProperty("id", list.size() > 0 ? str(list.get(list.size() - 1).getAsJsonObject(), "task_id") : "0");
		JsonObject o = new JsonObject();
		o.add("task_list", list);
		o.add("readpos", readpos);
		return ok(o);
	}

	private JsonObject taskDetail(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject task = taskOf(me, p.get("taskid"));
		if (task == null) {
			return fail(3900, "任务不存在");
		}
		JsonObject gift = gift(str(task, "giftid"));
		JsonObject detail = new JsonObject();
		detail.add("status", task.get("status"));
		detail.addProperty("order_id", str(task, "order_id"));
		detail.addProperty("err_reason", str(task, "err_reason"));
		detail.add("err_pic", new JsonArray());
		JsonObject giftDetail = new JsonObject();
		giftDetail.addProperty("tb_pwd", str(gift, "tb_pwd"));
		giftDetail.add("order_step_pic", new JsonArray());
		giftDetail.add("comment_step_pic", new JsonArray());
		giftDetail.add("refund", gift.get("refund"));
		JsonObject o = new JsonObject();
		o.add("task_detail", detail);
		o.add("gift_detail", giftDetail);
		return ok(o);
	}

	/** Op 1: another order id for a task whose order was not found; 2: the praise photo (an upload here); 3: give up. */
	private JsonObject updateTask(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject task = taskOf(me, p.get("taskid"));
		String value = p.containsKey("value") ? p.get("value") : "";
		String op = p.get("op");
		if (task == null) {
			return fail(3900, "任务不存在");
		}
		if ("3".equals(op)) {
			giftTasks.remove(task);
		} else if ("1".equals(op) && task.get("status").getAsInt() == TASK_ORDER_UNKNOWN) {
			for (JsonObject other : giftTasks) {
				if (other != task && value.equals(str(other, "order_id"))) {
					return fail(3047, "订单号已提交");
				}
			}
			checkOrder(task, gift(str(task, "giftid")), value);
		} else if ("2".equals(op) && task.get("status").getAsInt() == TASK_PHOTO_DUE && uploads.containsKey(value)) {
			task.addProperty("photo", value);
			task.addProperty("status", TASK_PHOTO_SENT);
		} else {
			return fail(3900, "任务当前不能这样修改");
		}
		return ok(null);
	}

	/** The user's orders of the gift (or of all gifts), grouped: 1 in progress, 2 refunded, 3 failed. */
	private JsonObject cashBack(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String giftId = p.containsKey("giftid") ? p.get("giftid") : "";
		String[] names = { "返现中", "已返现", "未通过" };
		JsonArray groups = new JsonArray();
		for (int group = 1; group <= 3; group++) {
			JsonArray orders = new JsonArray();
			for (JsonObject task : giftTasks) {
				int status = task.get("status").getAsInt();
				int in = status == 6 || status == 7 ? 3 : status == 4 || status == 5 || status == 8 ? 2 : 1;
				if (in == group && str(task, "uid").equals(uidOf(me))
						&& (giftId.isEmpty() || giftId.equals(str(task, "giftid")))) {
					JsonObject order = new JsonObject();
					order.addProperty("order_id", str(task, "order_id"));
					order.addProperty("gift_name", str(gift(str(task, "giftid")), "giftName"));
					order.addProperty("actual_pay_price", String.format("¥%.2f", task.get("pay").getAsLong() / 100.0));
					order.addProperty("refund_time", "");
					order.addProperty("err_reason", str(task, "err_reason"));
					orders.add(order);
				}
			}
			if (orders.size() > 0) {
				JsonObject info = new JsonObject();
				info.addProperty("status", group);
				info.addProperty("group_name", names[group - 1]);
				info.add("order_list", orders);
				groups.add(info);
			}
		}
		JsonObject o = new JsonObject();
		o.add("task_list", groups);
		JsonObject gift = gift(giftId);
		if (gift != null) {
			JsonObject image = new JsonObject();
			image.addProperty("gift_image", here(str(gift, "pic")));
			o.add("gift_detail", image);
		}
		return ok(o);
	}

	// ---- wallet: operations per phone number (the data file's walletOps, then what happened here) ----

	private final List<JsonObject> walletOps = new ArrayList<JsonObject>(); // made here: withdrawals, lottery fees, red packet shares
	private final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>(); // recharge orders by id
	private final Map<String, JsonObject> lastWithdrawInfo = new HashMap<String, JsonObject>(); // phone -> card details

	/** Order status as the client reads it: 2 = not paid, 3 = paid. Nothing here pays an order. */
	static final int ORDER_UNPAID = 2, ORDER_PAID = 3;

	/** The user's operations, oldest first: seeded ones, paid recharges and withdrawals. */
	private List<JsonObject> operations(String phone) {
		List<JsonObject> ops = new ArrayList<JsonObject>();
		if (data.has("walletOps")) {
			for (JsonElement e : data.getAsJsonArray("walletOps")) {
				if (phone.equals(str(e.getAsJsonObject(), "phone"))) {
					ops.add(e.getAsJsonObject());
				}
			}
		}
		for (JsonObject order : orders.values()) {
			if (phone.equals(str(order, "phone")) && order.get("status").getAsInt() >= ORDER_PAID) {
				JsonObject op = new JsonObject();
				op.addProperty("id", order.get("id").getAsLong());
				op.addProperty("type", 0);
				op.addProperty("time", order.get("time").getAsLong());
				op.addProperty("desc", "充值");
				op.addProperty("money_type", 0);
				op.addProperty("money", order.get("amount").getAsLong());
				ops.add(op);
			}
		}
		for (JsonObject op : walletOps) {
			if (phone.equals(str(op, "phone"))) {
				ops.add(op);
			}
		}
		Collections.sort(ops, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong());
			}
		});
		return ops;
	}

	private long balanceOf(String phone) {
		long sum = 0;
		for (JsonObject op : operations(phone)) {
			long money = op.get("money").getAsLong();
			sum += op.get("money_type").getAsInt() == 0 ? money : -money;
		}
		return sum;
	}

	private JsonObject balance(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject o = new JsonObject();
		o.addProperty("balance", balanceOf(str(me, "tel")));
		o.addProperty("beans", 0);
		return ok(o);
	}

	/** Newest first, size per page from pointer (the count already sent). */
	private JsonObject tradeRecords(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		List<JsonObject> ops = operations(str(me, "tel"));
		Collections.reverse(ops);
		int from = p.containsKey("pointer") ? (int) Double.parseDouble(p.get("pointer")) : 0;
		int size = p.containsKey("size") ? Integer.parseInt(p.get("size")) : 15;
		int type = p.containsKey("type") ? Integer.parseInt(p.get("type")) : 0;
		JsonArray list = new JsonArray();
		int i = from;
		for (; i < ops.size() && list.size() < size; i++) {
			JsonObject op = ops.get(i);
			if (type != 0 && op.get("type").getAsInt() != type) {
				continue;
			}
			JsonObject r = new JsonObject();
			r.addProperty("type", op.get("type").getAsInt());
			r.addProperty("id", op.get("id").getAsLong());
			r.addProperty("timestamp", op.get("time").getAsLong());
			r.addProperty("url", "");
			r.addProperty("desc", str(op, "desc"));
			r.addProperty("tips", str(op, "tips"));
			r.addProperty("money_type", op.get("money_type").getAsInt());
			r.addProperty("money", op.get("money").getAsLong());
			list.add(r);
		}
		JsonObject readpos = new JsonObject();
		readpos.addProperty("id", "");
		readpos.addProperty("pointer", i);
		readpos.addProperty("type", "");
		readpos.addProperty("end", i >= ops.size());
		JsonObject o = new JsonObject();
		o.add("readpos", readpos);
		o.add("trade_records", list);
		return ok(o);
	}

	/** A recharge order, not paid: the WeChat app-pay parameters for it, which no WeChat here ever takes. */
	private JsonObject recharge(Map<String, String> p, long now) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		long amount = Long.parseLong(p.get("amount"));
		JsonObject error = new JsonObject();
		JsonObject o = new JsonObject();
		if (amount <= 0) {
			error.addProperty("code", 10002);
			error.addProperty("msg", "金额不正确");
			o.add("error", error);
			return ok(o);
		}
		String id = String.valueOf(now * 1000 + orders.size() + 1);
		JsonObject order = new JsonObject();
		order.addProperty("id", Long.parseLong(id));
		order.addProperty("phone", str(me, "tel"));
		order.addProperty("amount", amount);
		order.addProperty("platform", p.get("platform"));
		order.addProperty("time", now);
		order.addProperty("status", ORDER_UNPAID);
		orders.put(id, order);
		error.addProperty("code", 0);
		error.addProperty("msg", "");
		o.addProperty("order_id", id);
		o.add("error", error);
		o.addProperty("partnerid", "standin");
		o.addProperty("prepayid", "wx" + id);
		o.addProperty("package", "Sign=WXPay");
		o.addProperty("noncestr", randomHex(8));
		o.addProperty("timestamp", String.valueOf(now));
		o.addProperty("sign", randomHex(16));
		return ok(o);
	}

	/** queryOrderStatus: p1 the order id. */
	private JsonObject orderStatus(Map<String, String> p) {
		JsonObject order = p.get("p1") == null ? null : orders.get(p.get("p1"));
		if (order == null) {
			return fail(-1, "订单不存在");
		}
		JsonObject o = new JsonObject();
		o.addProperty("order_status", order.get("status").getAsInt());
		return ok(o);
	}

	private JsonObject withdrawSettings() {
		JsonObject config = data.getAsJsonObject("appConfig");
		JsonObject o = new JsonObject();
		o.addProperty("balance_min_withdraw_amount", config.get("balance_min_withdraw_amount").getAsInt());
		o.addProperty("balance_withdraw_deal_with_days", "提现将在" + config.get("balance_withdraw_deal_with_days").getAsInt()
				+ "个工作日内到账");
		o.addProperty("first_tips", "");
		return o;
	}

	private JsonObject withdrawInfo(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject last = lastWithdrawInfo.get(str(me, "tel"));
		return ok(last != null ? last : new JsonObject());
	}

	/** The bank of a card number, by the longest matching prefix in the data file's banks. */
	private JsonObject bankName(Map<String, String> p) {
		String card = p.containsKey("cardnum") ? p.get("cardnum") : "";
		String name = null;
		int best = 0;
		for (JsonElement e : data.getAsJsonArray("banks")) {
			String prefix = str(e.getAsJsonObject(), "prefix");
			if (card.startsWith(prefix) && prefix.length() > best) {
				best = prefix.length();
				name = str(e.getAsJsonObject(), "name");
			}
		}
		return name == null ? fail(3900, "无法识别该卡号的银行") : ok(new JsonPrimitive(name));
	}

	/** data {code, msg}: 0 done (the balance is lowered at once), 10002 more than the balance, 3900 under the minimum. */
	private JsonObject withdraw(Map<String, String> p, long now) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String phone = str(me, "tel");
		long amount = Long.parseLong(p.get("amount"));
		long min = data.getAsJsonObject("appConfig").get("balance_min_withdraw_amount").getAsLong();
		JsonObject o = new JsonObject();
		if (amount > balanceOf(phone)) {
			o.addProperty("code", 10002);
			o.addProperty("msg", "余额不足");
			return ok(o);
		}
		if (amount < min || amount <= 0) {
			o.addProperty("code", 3900);
			o.addProperty("msg", "提现金额不能少于" + min / 100 + "元");
			return ok(o);
		}
		JsonObject info = new JsonObject();
		for (String key : new String[] { "username", "cardnum", "bankname", "phone" }) {
			info.addProperty(key, p.containsKey(key) ? p.get(key) : "");
		}
		lastWithdrawInfo.put(phone, info);
		String card = info.get("cardnum").getAsString();
		JsonObject op = new JsonObject();
		op.addProperty("phone", phone);
		op.addProperty("id", now * 1000 + walletOps.size() + 1);
		op.addProperty("type", 0);
		op.addProperty("time", now);
		op.addProperty("desc", "提现-" + info.get("bankname").getAsString() + "(" + card.substring(Math.max(0, card.length() - 4)) + ")");
		op.addProperty("tips", "处理中");
		op.addProperty("money_type", 1);
		op.addProperty("money", amount);
		walletOps.add(op);
		o.addProperty("code", 0);
		o.addProperty("msg", "");
		return ok(o);
	}

	// ---- lottery, mall and red packets: the data file's lotteries, products, redpackets and dailyRedpackets ----

	private final long started = System.currentTimeMillis() / 1000;
	private final List<JsonObject> lotteryDraws = new ArrayList<JsonObject>(); // {lottery, uid, time, prize (index or -1)}
	private List<JsonObject> redpackets; // the data file's red packets, each with its allocs {uid, shares, time}

	private JsonObject lotteryOf(String id) {
		if (data.has("lotteries")) {
			for (JsonElement e : data.getAsJsonArray("lotteries")) {
				if (str(e.getAsJsonObject(), "id").equals(id)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private List<JsonObject> drawsOf(String lotteryId) {
		List<JsonObject> draws = new ArrayList<JsonObject>();
		for (JsonObject d : lotteryDraws) {
			if (str(d, "lottery").equals(lotteryId)) {
				draws.add(d);
			}
		}
		return draws;
	}

	/** The prizes of the lottery still to be won: the stock of each minus the draws that won it. */
	private int[] prizesLeft(JsonObject lottery) {
		JsonArray prizes = lottery.getAsJsonArray("prizes");
		int[] left = new int[prizes.size()];
		for (int i = 0; i < left.length; i++) {
			left[i] = prizes.get(i).getAsJsonObject().get("count").getAsInt();
		}
		for (JsonObject d : drawsOf(str(lottery, "id"))) {
			if (d.get("prize").getAsInt() >= 0) {
				left[d.get("prize").getAsInt()]--;
			}
		}
		return left;
	}

	private static int sum(int[] values) {
		int s = 0;
		for (int v : values) {
			s += v;
		}
		return s;
	}

	/** 0 open, 1 over: every prize won. */
	private int lotteryStatus(JsonObject lottery) {
		return sum(prizesLeft(lottery)) > 0 ? 0 : 1;
	}

	private JsonArray lotteryWinners(List<JsonObject> draws) {
		JsonArray winners = new JsonArray();
		for (JsonObject d : draws) {
			int prize = d.get("prize").getAsInt();
			if (prize >= 0) {
				JsonObject user = cmUser(str(d, "uid"));
				JsonObject w = new JsonObject();
				w.addProperty("uid", Long.parseLong(str(d, "uid")));
				w.addProperty("name", str(user, "name"));
				w.addProperty("img", "");
				w.addProperty("prize_desc", str(lotteryOf(str(d, "lottery")).getAsJsonArray("prizes").get(prize).getAsJsonObject(), "name"));
				winners.add(w);
			}
		}
		return winners;
	}

	private JsonObject lotteryList() {
		JsonArray list = new JsonArray();
		if (data.has("lotteries")) {
			for (JsonElement e : data.getAsJsonArray("lotteries")) {
				JsonObject l = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("id", l.get("id").getAsInt());
				o.addProperty("type", 0);
				o.addProperty("status", lotteryStatus(l));
				o.addProperty("name", str(l, "name"));
				o.addProperty("picurl", here(str(l, "pic")));
				o.addProperty("jumpurl", "");
				list.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.add("lotteries", list);
		return ok(o);
	}

	private JsonObject lotteryDetail(Map<String, String> p) {
		JsonObject l = lotteryOf(p.get("lotteryid"));
		if (l == null) {
			return fail(3900, "活动不存在");
		}
		JsonObject o = new JsonObject();
		o.addProperty("title", str(l, "name"));
		o.addProperty("pic", here(str(l, "pic")));
		o.addProperty("prize_name", str(l, "prize_name"));
		o.addProperty("num", drawsOf(str(l, "id")).size());
		o.addProperty("endtime", started + 3600L * l.get("hours").getAsLong());
		o.addProperty("jumpurl", "");
		o.addProperty("bg_color", str(l, "bg_color"));
		o.addProperty("font_color", str(l, "font_color"));
		o.addProperty("pay_type", l.get("pay_type").getAsInt());
		o.addProperty("cost", l.get("cost").getAsLong());
		JsonObject share = new JsonObject();
		share.addProperty("title", str(l, "name"));
		share.addProperty("description", str(l, "prize_name"));
		share.addProperty("url", here("/pages/lottery-" + str(l, "id")));
		share.addProperty("pic", here(str(l, "pic")));
		o.add("share", share);
		o.add("winners", lotteryWinners(drawsOf(str(l, "id"))));
		return ok(o);
	}

	/**
	 * Takes part, paid from the balance (feetype 0; beans, feetype 4, are always 0 here): grab_status 3 when the
	 * balance is below the cost, 2 past the lottery's limit per user, else the cost is paid and the draw is made
	 * among the tickets left (each prize's stock left and the lottery's blanks), by a random number seeded with
	 * the lottery and the count of draws before: 1 won (the prize), 0 lost.
	 */
	private JsonObject lotteryGrab(Map<String, String> p, long now) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject l = lotteryOf(p.get("lotteryid"));
		if (l == null) {
			return fail(3900, "活动不存在");
		}
		String id = str(l, "id"), phone = str(me, "tel");
		long cost = l.get("cost").getAsLong();
		List<JsonObject> draws = drawsOf(id);
		int mine = 0;
		for (JsonObject d : draws) {
			mine += str(d, "uid").equals(uidOf(me)) ? 1 : 0;
		}
		int[] left = prizesLeft(l);
		JsonObject o = new JsonObject();
		o.addProperty("status", sum(left) > 0 ? 1 : 0);
		o.addProperty("num", draws.size());
		if (sum(left) == 0) {
			o.addProperty("grab_status", 0);
			return ok(o);
		}
		long balance = balanceOf(phone);
		if (!"0".equals(p.get("feetype")) || balance < cost) {
			o.addProperty("grab_status", 3);
			return ok(o);
		}
		if (mine >= l.get("limit").getAsInt()) {
			o.addProperty("grab_status", 2);
			return ok(o);
		}
		JsonObject op = new JsonObject();
		op.addProperty("phone", phone);
		op.addProperty("id", now * 1000 + walletOps.size() + 1);
		op.addProperty("type", 0);
		op.addProperty("time", now);
		op.addProperty("desc", "抽奖-" + str(l, "name"));
		op.addProperty("money_type", 1);
		op.addProperty("money", cost);
		walletOps.add(op);
		int ticket = new java.util.Random(Long.parseLong(id) * 1000 + draws.size())
				.nextInt(sum(left) + l.get("blanks").getAsInt());
		int prize = -1;
		for (int i = 0; i < left.length && prize < 0; i++) {
			if (ticket < left[i]) {
				prize = i;
			}
			ticket -= left[i];
		}
		JsonObject draw = new JsonObject();
		draw.addProperty("lottery", id);
		draw.addProperty("uid", uidOf(me));
		draw.addProperty("time", now);
		draw.addProperty("prize", prize);
		lotteryDraws.add(draw);
		JsonObject rsp = new JsonObject();
		rsp.addProperty("money_left", balanceOf(phone));
		o.add("goome_rsp", rsp);
		o.addProperty("num", draws.size() + 1);
		o.addProperty("grab_status", prize >= 0 ? 1 : 0);
		if (prize >= 0) {
			JsonObject won = l.getAsJsonArray("prizes").get(prize).getAsJsonObject();
			JsonObject pz = new JsonObject();
			pz.addProperty("name", str(won, "name"));
			pz.addProperty("pic", here(str(won, "pic")));
			pz.addProperty("desc", str(won, "desc"));
			o.add("prize", pz);
			List<JsonObject> one = new ArrayList<JsonObject>();
			one.add(draw);
			o.add("winners", lotteryWinners(one));
		}
		return ok(o);
	}

	/** The mall of the city: the data file's products of that city code. */
	private JsonObject productList(Map<String, String> p) {
		JsonArray list = new JsonArray();
		if (data.has("products")) {
			for (JsonElement e : data.getAsJsonArray("products")) {
				JsonObject pr = e.getAsJsonObject().deepCopy();
				if (str(pr, "citycode").equals(p.get("citycode"))) {
					pr.remove("citycode");
					pr.addProperty("picture", here(str(pr, "picture")));
					pr.addProperty("http_url", here(str(pr, "http_url")));
					list.add(pr);
				}
			}
		}
		JsonObject o = new JsonObject();
		o.add("products", list);
		return ok(o);
	}

	private List<JsonObject> redpackets() {
		if (redpackets == null) {
			redpackets = new ArrayList<JsonObject>();
			if (data.has("redpackets")) {
				for (JsonElement e : data.getAsJsonArray("redpackets")) {
					JsonObject rp = e.getAsJsonObject().deepCopy();
					rp.addProperty("time", started - 60L * rp.remove("ageMinutes").getAsLong());
					long[] shares = shares(rp);
					int taken = 0;
					for (JsonElement ae : rp.getAsJsonArray("allocs")) {
						JsonObject a = ae.getAsJsonObject();
						a.addProperty("time", started - 60L * a.remove("ageMinutes").getAsLong());
						a.addProperty("shares", shares[taken++]);
					}
					redpackets.add(rp);
				}
			}
		}
		return redpackets;
	}

	private JsonObject redpacketOf(String id) {
		for (JsonObject rp : redpackets()) {
			if (str(rp, "id").equals(id)) {
				return rp;
			}
		}
		return null;
	}

	/** The shares of a packet, in the order they are taken: equal (type 1), or random (type 2) by the packet's id. */
	private static long[] shares(JsonObject rp) {
		int num = rp.get("packet_num").getAsInt();
		long amount = rp.get("amount").getAsLong();
		long[] shares = new long[num];
		if (rp.get("packet_type").getAsInt() == 2) {
			java.util.Random random = new java.util.Random(Long.parseLong(str(rp, "id")));
			long rest = amount - num; // every share at least 1 fen
			for (int i = 0; i < num - 1; i++) {
				long take = rest == 0 ? 0 : (long) (random.nextDouble() * 2 * rest / (num - i));
				take = Math.min(take, rest);
				shares[i] = 1 + take;
				rest -= take;
			}
			shares[num - 1] = 1 + rest;
		} else {
			for (int i = 0; i < num; i++) {
				shares[i] = amount / num + (i < amount % num ? 1 : 0);
			}
		}
		return shares;
	}

	private JsonObject allocJson(JsonObject a, long best) {
		JsonObject user = cmUser(str(a, "uid"));
		JsonObject o = new JsonObject();
		o.addProperty("uid", str(a, "uid"));
		o.addProperty("name", str(user, "name"));
		o.addProperty("img", "");
		o.addProperty("vtype", 0);
		o.addProperty("shares", a.get("shares").getAsLong());
		o.addProperty("flag", a.get("shares").getAsLong() == best ? 1 : 0);
		o.addProperty("recv_time", a.get("time").getAsLong());
		return o;
	}

	/**
	 * A packet as the viewer sees it: status 2 untouched, 3 partly taken, 4 all taken; allocated 1 when the
	 * viewer has a share; in_range 1 when the position given is within the packet's range (0: no limit), or none is
	 * known (a feed read without one: the open, which sends it, decides).
	 */
	private JsonObject redpacketJson(JsonObject rp, String viewer, double[] at, int pointer, int size) {
		JsonObject sender = cmUser(str(rp, "uid"));
		JsonArray allocs = rp.getAsJsonArray("allocs");
		long taken = 0, best = 0;
		JsonObject mine = null;
		for (JsonElement ae : allocs) {
			JsonObject a = ae.getAsJsonObject();
			taken += a.get("shares").getAsLong();
			best = Math.max(best, a.get("shares").getAsLong());
			if (str(a, "uid").equals(viewer)) {
				mine = a;
			}
		}
		int num = rp.get("packet_num").getAsInt(), range = rp.get("alloc_range").getAsInt();
		if (allocs.size() < num) {
			best = -1; // the best luck is known once all are taken
		}
		JsonObject o = new JsonObject();
		o.addProperty("redpacket_id", str(rp, "id"));
		o.addProperty("uid", str(rp, "uid"));
		o.addProperty("name", str(sender, "name"));
		o.addProperty("img", "");
		o.addProperty("vtype", 0);
		o.addProperty("hello_words", str(rp, "hello_words"));
		o.addProperty("packet_type", rp.get("packet_type").getAsInt());
		o.addProperty("display_type", 2);
		o.addProperty("status", allocs.size() == 0 ? 2 : allocs.size() < num ? 3 : 4);
		o.addProperty("amount", rp.get("amount").getAsLong());
		o.addProperty("packet_num", num);
		o.addProperty("alloc_num", allocs.size());
		o.addProperty("alloc_amount", taken);
		o.addProperty("alive_times", (int) (allocs.size() < num ? 0
				: allocs.get(allocs.size() - 1).getAsJsonObject().get("time").getAsLong() - rp.get("time").getAsLong()));
		o.addProperty("alloc_range", range);
		double lat = Double.parseDouble(str(rp, "lat")), lng = Double.parseDouble(str(rp, "lng"));
		o.addProperty("in_range", range == 0 || at == null || metres(at[0], at[1], lat, lng) <= range ? 1 : 0);
		o.addProperty("allocated", mine != null ? 1 : 0);
		if (mine != null) {
			o.add("my_alloc_info", allocJson(mine, best));
		}
		JsonArray page = new JsonArray();
		int i = pointer;
		for (; i < allocs.size() && page.size() < size; i++) {
			page.add(allocJson(allocs.get(i).getAsJsonObject(), best));
		}
		o.add("alloc_infos", page);
		JsonObject readpos = new JsonObject();
		readpos.addProperty("id", "");
		readpos.addProperty("pointer", i);
		readpos.addProperty("type", "");
		readpos.addProperty("end", i >= allocs.size());
		o.add("readpos", readpos);
		o.addProperty("slideshow_type", 0);
		o.add("slideshows", new JsonArray());
		JsonObject extend = new JsonObject();
		extend.addProperty("lat", str(rp, "lat"));
		extend.addProperty("lng", str(rp, "lng"));
		extend.addProperty("loc_name", str(rp, "loc_name"));
		extend.addProperty("chat_type", 0);
		o.add("extend_item", extend);
		o.addProperty("communityRedpacket", rp.has("topic"));
		return o;
	}

	/** The packet of a topic, for the topic's JSON: null when it has none. */
	private JsonObject topicRedpacket(String topicId, String viewer, double[] from) {
		for (JsonObject rp : redpackets()) {
			if (str(rp, "topic").equals(topicId)) {
				return redpacketJson(rp, viewer, from != null ? from : cmLocation, 0, 15);
			}
		}
		return null;
	}

	/**
	 * Opens a packet at the position sent: one who has a share gets it again; out of range, or with every share
	 * taken, nothing; else the next share, paid into the wallet at once.
	 */
	private JsonObject redpacketOpen(Map<String, String> p, long now) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject rp = redpacketOf(p.get("redpacket_id"));
		if (rp == null) {
			return fail(3900, "红包不存在");
		}
		double[] at = { num(p, "lat"), num(p, "lng") };
		JsonObject seen = redpacketJson(rp, uidOf(me), at, 0, 15);
		JsonArray allocs = rp.getAsJsonArray("allocs");
		if (seen.get("allocated").getAsInt() == 1 || seen.get("in_range").getAsInt() == 0
				|| allocs.size() >= rp.get("packet_num").getAsInt()) {
			return ok(seen);
		}
		long share = shares(rp)[allocs.size()];
		JsonObject a = new JsonObject();
		a.addProperty("uid", uidOf(me));
		a.addProperty("shares", share);
		a.addProperty("time", now);
		allocs.add(a);
		JsonObject op = new JsonObject();
		op.addProperty("phone", str(me, "tel"));
		op.addProperty("id", now * 1000 + walletOps.size() + 1);
		op.addProperty("type", 1);
		op.addProperty("time", now);
		op.addProperty("desc", "红包-来自" + str(cmUser(str(rp, "uid")), "name"));
		op.addProperty("money_type", 0);
		op.addProperty("money", share);
		walletOps.add(op);
		return ok(redpacketJson(rp, uidOf(me), at, 0, 15));
	}

	/** Who took what, from pointer on. */
	private JsonObject redpacketAllocs(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject rp = redpacketOf(p.get("redpacket_id"));
		if (rp == null) {
			return fail(3900, "红包不存在");
		}
		int size = p.containsKey("size") ? Integer.parseInt(p.get("size")) : 15;
		return ok(redpacketJson(rp, uidOf(me), null, (int) num(p, "pointer"), size));
	}

	/** The day's red packet of the city (p2) for a logged-in user (p1, the ticket); none elsewhere. */
	private JsonObject dailyRedpacket(Map<String, String> p) {
		Map<String, String> q = new HashMap<String, String>();
		q.put("ticket", p.get("p1"));
		JsonObject me = session(q);
		if (me != null && data.has("dailyRedpackets")) {
			for (JsonElement e : data.getAsJsonArray("dailyRedpackets")) {
				JsonObject d = e.getAsJsonObject();
				if (str(d, "citycode").equals(p.get("p2"))) {
					JsonObject o = new JsonObject();
					o.addProperty("redpacket_id", str(d, "id") + "-" + Instant.ofEpochSecond(System.currentTimeMillis() / 1000).atZone(ZONE).toLocalDate());
					o.addProperty("uid", "0");
					o.addProperty("name", str(d, "name"));
					o.addProperty("hello_words", str(d, "hello_words"));
					o.addProperty("packet_type", 6);
					o.addProperty("status", 2);
					return ok(o);
				}
			}
		}
		return fail(3900, "今天没有红包");
	}

	/** A red packet made here is paid by WeChat, which never pays here: its order stays unpaid and the packet unsent. */
	private JsonObject createRedpacket(Map<String, String> p, long now) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		JsonObject info = JsonParser.parseString(p.get("info")).getAsJsonObject();
		long amount = info.get("amount").getAsLong();
		int num = info.get("packet_num").getAsInt();
		if (amount < num || num <= 0) {
			return fail(3900, "每个红包至少0.01元");
		}
		String id = String.valueOf(now * 1000 + orders.size() + 1);
		JsonObject order = new JsonObject();
		order.addProperty("id", Long.parseLong(id));
		order.addProperty("phone", str(me, "tel"));
		order.addProperty("amount", amount);
		order.addProperty("platform", "redpacket");
		order.addProperty("time", now);
		order.addProperty("status", ORDER_UNPAID);
		order.add("redpacket", info);
		orders.put(id, order);
		JsonObject error = new JsonObject();
		error.addProperty("code", 0);
		error.addProperty("msg", "");
		JsonObject rp = new JsonObject();
		rp.addProperty("redpacket_id", "");
		rp.addProperty("uid", uidOf(me));
		rp.addProperty("name", str(me, "name"));
		rp.addProperty("hello_words", info.has("hello_words") ? str(info, "hello_words") : "");
		rp.addProperty("packet_type", info.get("packet_type").getAsInt());
		rp.addProperty("display_type", info.get("display_type").getAsInt());
		rp.addProperty("status", 1);
		rp.addProperty("amount", amount);
		rp.addProperty("packet_num", num);
		JsonObject o = new JsonObject();
		o.addProperty("order_id", id);
		o.add("error", error);
		o.addProperty("partnerid", "standin");
		o.addProperty("prepayid", "wx" + id);
		o.addProperty("package", "Sign=WXPay");
		o.addProperty("noncestr", randomHex(8));
		o.addProperty("timestamp", String.valueOf(now));
		o.addProperty("sign", randomHex(16));
		o.add("redpacket", rp);
		return ok(o);
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}

	private static int secondOfDay(String hhmm) {
		String[] parts = hhmm.split(":");
		return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
	}

	private static long midnight(long epochSecond) {
		return Instant.ofEpochSecond(epochSecond).atZone(ZONE).toLocalDate().atStartOfDay(ZONE).toEpochSecond();
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Heading from the first point to the second, degrees clockwise from north. */
	private static int bearing(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
	}
	// ---- Community events (1070, 1071, 1072, 1075, 1098): the data file's "events", sign-ups kept per uid ----

	private final Map<String, Map<String, JsonObject>> actSignups = new HashMap<String, Map<String, JsonObject>>(); // uid -> event id -> sign-up
	private long actOrderSeq = 880000;
	private final long actBase = midnight(System.currentTimeMillis() / 1000);

	private List<JsonObject> actEvents(String city, int category) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (data.has("events")) {
			for (JsonElement e : data.getAsJsonObject("events").getAsJsonArray("list")) {
				JsonObject a = e.getAsJsonObject();
				if ((city == null || str(a, "citycode").equals(city))
						&& (category == -1 || a.get("category").getAsInt() == category)) {
					list.add(a);
				}
			}
		}
		return list;
	}

	private JsonObject actEvent(int id) {
		for (JsonObject a : actEvents(null, -1)) {
			if (a.get("id").getAsInt() == id) {
				return a;
			}
		}
		return null;
	}

	private long actTime(JsonObject a, int which) {
		return actBase + a.get("inDays").getAsLong() * 86400 + a.getAsJsonArray("hours").get(which).getAsLong() * 3600;
	}

	private int actSignedCount(int id) {
		int n = 0;
		for (Map<String, JsonObject> m : actSignups.values()) {
			n += m.containsKey(String.valueOf(id)) ? 1 : 0;
		}
		return n;
	}

	/** 1 stopped (begun), 2 full, 3 open to sign-ups. */
	private int actStatus(JsonObject a) {
		if (System.currentTimeMillis() / 1000 >= actTime(a, 0)) {
			return 1;
		}
		return actSignedCount(a.get("id").getAsInt()) >= a.get("places").getAsInt() ? 2 : 3;
	}

	private JsonObject actShare(JsonObject a) {
		JsonObject share = new JsonObject();
		share.addProperty("title", str(a, "title"));
		share.addProperty("description", str(a, "description"));
		share.addProperty("url", here("/pages/activity-" + str(a, "id") + ".html"));
		share.addProperty("pic", here("/img/act-" + str(a, "id") + ".png"));
		return share;
	}

	private JsonObject actCategories() {
		JsonObject o = new JsonObject();
		o.add("categories", data.has("events") ? data.getAsJsonObject("events").getAsJsonArray("categories") : new JsonArray());
		return ok(o);
	}

	private JsonObject actList(Map<String, String> p) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : actEvents(p.get("citycode"), (int) num(p, "categoryid"))) {
			JsonObject o = new JsonObject();
			o.add("id", a.get("id"));
			o.addProperty("title", str(a, "title"));
			o.addProperty("pic", here("/img/act-" + str(a, "id") + ".png"));
			o.addProperty("status", actStatus(a));
			o.addProperty("begtime", actTime(a, 0));
			o.addProperty("endtime", actTime(a, 1));
			o.addProperty("location", str(a, "location"));
			o.add("price", a.get("price"));
			o.addProperty("jump_type", 0);
			list.add(o);
		}
		JsonObject o = page(list, p, "activity", new JsonArray());
		if (!list.isEmpty()) {
			o.add("share", actShare(actEvents(p.get("citycode"), -1).get(0)));
		}
		return ok(o);
	}

	private JsonObject actDetail(Map<String, String> p) {
		JsonObject a = actEvent((int) num(p, "activityid"));
		if (a == null) {
			return fail(3900, "活动不存在");
		}
		JsonObject me = session(p);
		JsonObject o = new JsonObject();
		o.addProperty("status", actStatus(a));
		o.addProperty("signed", me != null && entry(actSignups, uidOf(me)).containsKey(str(a, "id")) ? 1 : 0);
		o.add("price", a.get("price"));
		o.add("share", actShare(a));
		o.add("commit_items", a.has("commit_items") ? a.get("commit_items") : new JsonArray());
		return ok(o);
	}

	/** p1 ticket, p2 event id, p3 price type, p4 fee (cents), p5 name, p6 phone, p7 extra items (JSON) */
	private JsonObject actApply(Map<String, String> p) {
		JsonObject me = session(singletonTicket(p.get("p1")));
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		int id = (int) num(p, "p2");
		JsonObject a = actEvent(id);
		Map<String, JsonObject> mine = entry(actSignups, uidOf(me));
		if (a == null) {
			return fail(3900, "活动不存在");
		} else if (mine.containsKey(String.valueOf(id))) {
			return fail(3900, "您已报名该活动");
		} else if (actStatus(a) != 3) {
			return fail(3900, actStatus(a) == 2 ? "报名人数已满" : "报名已截止");
		}
		JsonObject pay = new JsonObject();
		pay.addProperty("order_id", ++actOrderSeq);
		pay.addProperty("total_fee", Math.max(0, (long) num(p, "p4")));
		pay.addProperty("pay_order_create_time", System.currentTimeMillis() / 1000);
		JsonObject signup = new JsonObject();
		signup.addProperty("id", id);
		signup.addProperty("name", p.get("p5"));
		signup.addProperty("phone", p.get("p6"));
		signup.addProperty("items", p.get("p7"));
		signup.add("pay", pay);
		mine.put(String.valueOf(id), signup);
		JsonObject order = new JsonObject();
		order.addProperty("id", actOrderSeq);
		order.add("pay", pay);
		return ok(order);
	}

	private static Map<String, String> singletonTicket(String ticket) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("ticket", ticket);
		return m;
	}

	/** general_status: 0 a fee unpaid, 1 to come or under way, 2 over. */
	private JsonObject myActivities(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject signup : entry(actSignups, uidOf(me)).values()) {
			JsonObject a = actEvent(signup.get("id").getAsInt());
			JsonObject o = new JsonObject();
			o.add("id", a.get("id"));
			o.addProperty("title", str(a, "title"));
			o.addProperty("pic", here("/img/act-" + str(a, "id") + ".png"));
			o.addProperty("begtime", actTime(a, 0));
			o.addProperty("endtime", actTime(a, 1));
			o.addProperty("location", str(a, "location"));
			long fee = signup.getAsJsonObject("pay").get("total_fee").getAsLong();
			o.addProperty("general_status", fee > 0 ? 0 : System.currentTimeMillis() / 1000 < actTime(a, 1) ? 1 : 2);
			o.add("price", a.get("price"));
			o.add("pay", signup.get("pay"));
			list.add(0, o);
		}
		return ok(page(list, p, "activity", new JsonArray()));
	}

	/** The city's events as the square's row of activities: each opens its detail (attrib type 5). */
	private JsonArray actSquare(String city) {
		JsonArray out = new JsonArray();
		for (JsonObject a : actEvents(city, -1)) {
			JsonObject o = new JsonObject();
			o.add("id", a.get("id"));
			o.addProperty("type", 5);
			o.addProperty("citycode", city);
			o.addProperty("title", str(a, "title"));
			o.addProperty("img", here("/img/act-" + str(a, "id") + ".png"));
			out.add(o);
		}
		return out;
	}

	// ---- IM room settings: each member's nickname, avatar, push and page switches in a room, and the mutes he set ----

	private final Map<String, Map<String, JsonObject>> imRoomSettings = new HashMap<String, Map<String, JsonObject>>(); // room id -> uid -> settings

	private JsonObject imRoomSetting(String room, String uid) {
		synchronized (imRoomSettings) {
			Map<String, JsonObject> byUid = entry(imRoomSettings, room);
			if (!byUid.containsKey(uid)) {
				byUid.put(uid, new JsonObject());
			}
			return byUid.get(uid);
		}
	}

	/** The settings of uid (else the user's own) in the room; "set" (JSON) is merged into the user's own, a member's. */
	private JsonObject imRoomSettings(Map<String, String> p) {
		JsonObject me = session(p);
		if (me == null) {
			return fail(3003, "请重新登录");
		}
		String room = p.get("room");
		if (room(room) == null) {
			return fail(-1, "no such room");
		}
		synchronized (imRoomSettings) {
			if (p.get("set") != null) {
				if (!members(room).contains(uidOf(me))) {
					return fail(-1, "not in the room");
				}
				JsonObject own = imRoomSetting(room, uidOf(me));
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(p.get("set")).getAsJsonObject().entrySet()) {
					own.add(e.getKey(), e.getValue());
				}
			}
			return ok(imRoomSetting(room, p.containsKey("uid") ? p.get("uid") : uidOf(me)).deepCopy());
		}
	}
}
