package com.quavivio.app.bus.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.bean.ActCategories;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.bean.AppConfig;
import com.quavivio.app.bus.bean.BalanceInfo;
import com.quavivio.app.bus.bean.BalanceWithdrawInfo;
import com.quavivio.app.bus.bean.BusLine;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.CashBackInfo;
import com.quavivio.app.bus.bean.ChatroomList;
import com.quavivio.app.bus.bean.Comments;
import com.quavivio.app.bus.bean.CommunityActDetail;
import com.quavivio.app.bus.bean.CommunityActs;
import com.quavivio.app.bus.bean.EstimatedArrivalingCarInfo;
import com.quavivio.app.bus.bean.GameHistories;
import com.quavivio.app.bus.bean.GameJoinInfo;
import com.quavivio.app.bus.bean.GameSpurDatas;
import com.quavivio.app.bus.bean.GiftDetail;
import com.quavivio.app.bus.bean.GiftList;
import com.quavivio.app.bus.bean.GiftTaskCreateRsp;
import com.quavivio.app.bus.bean.ImageInfo;
import com.quavivio.app.bus.bean.LifeMapResult;
import com.quavivio.app.bus.bean.LineAndStations;
import com.quavivio.app.bus.bean.LineFeedbackInfo;
import com.quavivio.app.bus.bean.LogUploadInfo;
import com.quavivio.app.bus.bean.LoginInfo;
import com.quavivio.app.bus.bean.LotteryDetail;
import com.quavivio.app.bus.bean.LotteryItemInfoList;
import com.quavivio.app.bus.bean.LotteryResult;
import com.quavivio.app.bus.bean.Messages;
import com.quavivio.app.bus.bean.MyActivities;
import com.quavivio.app.bus.bean.NearbyUsers;
import com.quavivio.app.bus.bean.Notice;
import com.quavivio.app.bus.bean.Participants;
import com.quavivio.app.bus.bean.ProductList;
import com.quavivio.app.bus.bean.RankInfos;
import com.quavivio.app.bus.bean.Replys;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Sections;
import com.quavivio.app.bus.bean.SensorControl;
import com.quavivio.app.bus.bean.TaobaoInfo;
import com.quavivio.app.bus.bean.TaskDetailMain;
import com.quavivio.app.bus.bean.TaskList;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.TopicIds;
import com.quavivio.app.bus.bean.Topics;
import com.quavivio.app.bus.bean.TransCard;
import com.quavivio.app.bus.bean.TransactionRecords;
import com.quavivio.app.bus.bean.UpSensorData;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.bean.Users;
import com.quavivio.app.bus.bean.WithdrawInfo;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.BusConstants;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.pay.OrderStatusRsp;
import com.quavivio.app.pay.QuavivioPayRsp;
import com.quavivio.app.redpacket.util.CreateRedPacketInfo;
import com.quavivio.app.redpacket.util.RedPacketInfo;
import com.quavivio.app.update.GoomeUpdateInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronous client of the bus server: every call blocks until the reply is read (RequestService
 * runs them on its worker threads) and returns a Response. Requests go to
 * /v1/bus/mbcommonservice?method=NAME on the selected city's API domain, the community host or the
 * picture-upload host; replies are {success, errcode, msg, data, tm}. errtab is 0 for network
 * problems, 1 for server errors (HTTP status, unreadable body) and 2 for API errors.
 */
public class BusOnlineAPIClient {

    protected static final String TAG = "BusOnlineAPIClient";
    private static final String SERVICE_PATH = "/v1/bus/mbcommonservice?method=";

    /** Debug switch: the polling screens stop asking, and every request and reply is logged. */
    public static boolean debugMode = false;

    private static HttpClient sharedClient;

    protected Context context;
    private final Gson gson = new Gson();

    public BusOnlineAPIClient(Context context) {
        this.context = context;
    }

    /**
     * The one place where a host the app names becomes the host that is asked: the system property
     * bus.server (host:port) replaces every host.
     */
    public static String effectiveHost(String host) {
        String server = System.getProperty("bus.server");
        return TextUtils.isEmpty(server) ? host : server;
    }

    /** Forgets the server address and the pooled connections after a network change. */
    public static synchronized void resetHostCache() {
        BusOnlineApp.IP = null;
        sharedClient = null;
    }

    private HttpClient httpClient() {
        synchronized (BusOnlineAPIClient.class) {
            if (sharedClient == null) {
                sharedClient = createHttpClient(context, true, 5000, 30000);
            }
            return sharedClient;
        }
    }

    protected HttpClient createHttpClient(Context ctx, boolean threadSafe, int connectTimeout, int readTimeout) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);
        if (!threadSafe) {
            return new DefaultHttpClient(params);
        }
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }

    protected String readContent(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    // ---- transport ----

    protected String requestDefault(String url, Response response, boolean gzip, boolean post)
            throws IOException, JSONException {
        return requestWithHost(url, CityManager.getInstance().getApiDomain(), response, gzip, post);
    }

    protected String requestWithHost(String url, String host, Response response, boolean gzip, boolean post)
            throws IOException, JSONException {
        return requestWithEntity(url, host, response, gzip, post, null, false, false);
    }

    /**
     * Sends path to host (GET, or POST with entity), fills success, errcode, msg, tm and errtab of
     * response from the reply envelope and returns the whole reply body. A status other than 200
     * gives errtab 1; a body that is no JSON throws JSONException after keeping it in htmlCode.
     */
    protected String requestWithEntity(String path, String host, Response response, boolean gzip, boolean post,
            HttpEntity entity, boolean https, boolean log, Header... headers) throws IOException, JSONException {
        String url = (https ? "https://" : "http://") + effectiveHost(host) + path;
        response.debugUrl = url;
        response.server = host;
        HttpRequestBase request;
        if (post) {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(entity);
            request = httpPost;
        } else {
            request = new HttpGet(url);
        }
        for (Header header : headers) {
            request.addHeader(header);
        }
        if (gzip) {
            request.addHeader("Accept-Encoding", "gzip");
        }
        HttpResponse httpResponse = httpClient().execute(request);
        int status = httpResponse.getStatusLine().getStatusCode();
        String content = null;
        HttpEntity body = httpResponse.getEntity();
        if (body != null) {
            InputStream in = body.getContent();
            Header encoding = body.getContentEncoding();
            if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
                in = new GZIPInputStream(in);
            }
            content = readContent(in);
        }
        if (log || debugMode) {
            Log.d(TAG, url + " -> " + status + " " + content);
        }
        if (status != 200) {
            response.success = false;
            response.errtab = 1;
            response.errcode = status;
            return content;
        }
        JSONObject json;
        try {
            json = new JSONObject(content == null ? "" : content);
        } catch (JSONException e) {
            response.htmlCode = content;
            response.htmlCodeBaseUrl = url;
            throw e;
        }
        response.success = json.optBoolean("success");
        response.errcode = json.optInt("errcode");
        response.msg = json.optString("msg");
        response.tm = json.optLong("tm");
        response.errtab = response.success ? 0 : 2;
        return content;
    }

    /**
     * Network failures give errtab 0 (errcode -50 when an HTML page came instead of the reply, a
     * Wi-Fi portal); every other failure, such as an unreadable reply, gives errtab 1.
     */
    protected void handleError(Response response, Exception e, String content) {
        Log.w(TAG, "request failed: " + response.debugUrl, e);
        response.success = false;
        if (e instanceof IOException) {
            response.errtab = 0;
        } else if (response.htmlCode != null && response.htmlCode.trim().startsWith("<")) {
            response.errtab = 0;
            response.errcode = -50;
        } else {
            response.errtab = 1;
        }
    }

    // ---- request helpers ----

    private String apiHost() {
        return CityManager.getInstance().getApiDomain();
    }

    private static String communityHost() {
        return TextUtils.isEmpty(BusConstants.communityHostOverride) ? "social.example"
                : BusConstants.communityHostOverride;
    }

    private static String uploadHost() {
        return TextUtils.isEmpty(BusConstants.picUploadHostOverride) ? "upload.example"
                : BusConstants.picUploadHostOverride;
    }

    private static String cityCode() {
        return CityManager.getInstance().getUserSelectedCityCode();
    }

    /** name/value pairs to form fields; null values are left out. */
    private static List<NameValuePair> pairs(Object... params) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                list.add(new BasicNameValuePair(String.valueOf(params[i]), String.valueOf(params[i + 1])));
            }
        }
        return list;
    }

    private static String path(String method, List<NameValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder(SERVICE_PATH).append(method);
        for (NameValuePair p : params) {
            sb.append('&').append(p.getName()).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /** GET of method with the given name/value pairs; data parsed into type. */
    protected Response get(String host, String method, Type type, Object... params) {
        Response response = new Response();
        String content = null;
        try {
            content = requestWithHost(path(method, pairs(params)), host, response, true, false);
            parseData(response, content, type);
        } catch (Exception e) {
            handleError(response, e, content);
        }
        return response;
    }

    /** POST of method with the name/value pairs as a UTF-8 form; data parsed into type. */
    protected Response post(String host, String method, Type type, Object... params) {
        return form(host, SERVICE_PATH + method, type, params);
    }

    private Response form(String host, String path, Type type, Object... params) {
        Response response = new Response();
        String content = null;
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs(params), "UTF-8");
            content = requestWithEntity(path, host, response, true, true, entity, false, false);
            parseData(response, content, type);
        } catch (Exception e) {
            handleError(response, e, content);
        }
        return response;
    }

    /** POST of a multipart form: the string pairs plus one part "file" per existing path. */
    private Response upload(String host, String method, Type type, String[] paths, String fileName, String mime,
            Object... params) {
        Response response = new Response();
        String content = null;
        try {
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (NameValuePair p : pairs(params)) {
                entity.addPart(p.getName(), new StringBody(p.getValue(), ContentType.create("text/plain", Consts.UTF_8)));
            }
            for (String path : paths) {
                File file = path == null ? null : new File(path);
                if (file != null && file.isFile()) {
                    entity.addPart("file", new FileBody(file,
                            mime == null ? ContentType.DEFAULT_BINARY : ContentType.create(mime),
                            fileName == null ? file.getName() : fileName));
                }
            }
            content = requestWithEntity(SERVICE_PATH + method, host, response, true, true, entity, false, false);
            parseData(response, content, type);
        } catch (Exception e) {
            handleError(response, e, content);
        }
        return response;
    }

    /** An operation whose wire form the code does not show: method opNNNN, parameters p1..pn. */
    private Response op(String method, Object... values) {
        Object[] params = new Object[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            params[2 * i] = "p" + (i + 1);
            params[2 * i + 1] = values[i];
        }
        return get(apiHost(), method, null, params);
    }

    /**
     * Puts the reply's data into response.data: raw (JSONObject, JSONArray, String or number) when
     * type is null, its text when type is String, otherwise read by Gson into type.
     */
    private void parseData(Response response, String content, Type type) throws JSONException {
        if (!response.success) {
            return;
        }
        Object data = new JSONObject(content).opt("data");
        if (data == null || data == JSONObject.NULL) {
            response.data = null;
        } else if (type == null) {
            response.data = data;
        } else if (type == String.class) {
            response.data = data.toString();
        } else {
            response.data = gson.fromJson(data.toString(), type);
        }
    }

    private String json(Object bean) {
        return bean == null ? null : gson.toJson(bean);
    }

    /** A bean's fields as name/value pairs followed by the extra pairs. */
    private Object[] fields(Object bean, Object... extra) {
        List<Object> list = new ArrayList<Object>();
        if (bean != null) {
            for (Map.Entry<String, JsonElement> e : gson.toJsonTree(bean).getAsJsonObject().entrySet()) {
                list.add(e.getKey());
                list.add(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        for (Object o : extra) {
            list.add(o);
        }
        return list.toArray();
    }

    private static int flag(boolean b) {
        return b ? 1 : 0;
    }

    // ---- calls overridden with a disk cache by CachedBusOnlineAPIClient (here: uncached, raw data) ----

    public Response getTrack(int requestTag, String subline) {
        return get(apiHost(), "get_track", null, "cn", "gm", "sublineID", subline, "citycode", cityCode(), "lastmodi", 0);
    }

    public Response getRealtimeCities(int requestTag, double lng, double lat, int width, int height) {
        return get("api.transit.example", "bus_realtime_city", null, "mobile", BusOnlineApp.netProvider, "lng", lng,
                "lat", lat, "width", width, "height", height, "lastmodi", 0, "maptype", "WGS84");
    }

    public Response reportError(int requestTag, String post) {
        return post("api.transit.example", "err_report", null, "post", post);
    }

    public Response postAlarm(int requestTag, String description, int time, String line, String location, String name,
            String phone, double lat, double lng, String[] imageForms, String cityCode) {
        StringBuilder pics = new StringBuilder();
        for (String image : imageForms) {
            pics.append(image).append(';');
        }
        return form("alarm.transit.example", "/postAlarmContent", null, "description", description, "time", time,
                "line", line, "location", location, "name", name, "phone", phone, "lng", lng, "lat", lat,
                "citycode", cityCode, "pic", pics);
    }

    public Response getNearestCar(int requestTag, String lineId, String stationId) {
        return get(apiHost(), "get_nearest_car", null, "lineid", lineId, "citycode", cityCode(), "stationid", stationId,
                "lat", BusOnlineApp.getCurrentLocation().getLatitude(),
                "lng", BusOnlineApp.getCurrentLocation().getLongitude());
    }

    public Response uploadAdClick(int requestTag, CachedBusOnlineAPIClient.AdType adType, String adId, String login) {
        return get(apiHost(), "upload_ad_click", null, "type", adType == CachedBusOnlineAPIClient.AdType.CLICK ? 1 : 2,
                "ad_id", adId, "login", login, "citycode", cityCode());
    }

    public Response getNearbyCarInfo(int requestTag, String sublineid, String stationId, double lat, double lng) {
        return get(apiHost(), "getnearcarinfov5", null, "sublineid", sublineid, "citycode", cityCode(), "cn", "gm",
                "lastmodi", 0, "lat", lat, "lng", lng, "stationId", stationId);
    }

    public Response getCityRealtimeLines(int requestTag) {
        return get(apiHost(), "get_city_realtime_linesv5", null, "citycode", cityCode(), "cn", "gm", "lastmodi", 0);
    }

    public Object reportErrorAsObject(int type, String post) {
        return reportError(type, post);
    }

    public Object getTrackAsObject(int type, String sublineid) {
        return getTrack(type, sublineid);
    }

    public Object uploadAdClickAsObject(int type, CachedBusOnlineAPIClient.AdType adType, String adId, String login) {
        return uploadAdClick(type, adType, adId, login);
    }

    public Object postAlarmAsObject(int type, String description, int time, String line, String location, String name,
            String phone, double lat, double lng, String[] imageForms, String cityCode) {
        return postAlarm(type, description, time, line, location, name, phone, lat, lng, imageForms, cityCode);
    }

    public Object getNearbyCarInfoAsObject(int type, String sublineid, String stationId, double lat, double lng) {
        return getNearbyCarInfo(type, sublineid, stationId, lat, lng);
    }

    public Object getRealtimeCitiesAsObject(int type, double lng, double lat, int width, int height) {
        return getRealtimeCities(type, lng, lat, width, height);
    }

    public Object getCityRealtimeLinesAsObject(int type) {
        return getCityRealtimeLines(type);
    }

    public Object getNearestCarAsObject(int type, String lineId, String stationId) {
        return getNearestCar(type, lineId, stationId);
    }

    // ---- bus ----

    /** RT 1001: notices of the selected city; flag 1 = newest page, 2 = the page after modifytime. */
    public Response request1001(int requestTag, long modifytime, int flag, int size) {
        Response response = get(apiHost(), "get_notices", null, "citycode", cityCode(), "modifytime", modifytime,
                "flag", flag, "size", size);
        if (response.data instanceof JSONArray) {
            JSONArray array = (JSONArray) response.data;
            ArrayList<Notice> notices = new ArrayList<Notice>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                if (jo != null) {
                    try {
                        notices.add(new Notice(jo));
                    } catch (JSONException e) {
                        handleError(response, e, null);
                    }
                }
            }
            response.data = notices;
        }
        return response;
    }

    /** RT 1002: report an error in a line at a station (type 7 = other). */
    public Response reportLineError(int requestTag, String lineId, String stationId, double lat, double lng,
            int type, String content) {
        return post(apiHost(), "line_report", null, "citycode", cityCode(), "lineid", lineId, "stationid", stationId,
                "lat", lat, "lng", lng, "type", type, "content", content);
    }

    /** RT 1006: the lines that stop at a station (by name), each with its nearest bus. */
    public Response request1006(int requestTag, String station) {
        Response response = get(apiHost(), "station_lines", null, "citycode", cityCode(), "station", station);
        if (response.data instanceof JSONArray) {
            JSONArray array = (JSONArray) response.data;
            ArrayList<BusLine> lines = new ArrayList<BusLine>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                if (jo == null) {
                    continue;
                }
                BusLine line = new BusLine();
                line.subline_id = jo.optString("id");
                line.line_id = line.subline_id;
                line.line_name = jo.optString("name");
                line.originalName = jo.optString("original_name");
                line.from = jo.optString("start_station");
                line.to = jo.optString("end_station");
                line.direction = jo.optInt("direction");
                line.isibus = jo.optInt("isopen");
                line.line_type = jo.optInt("line_type");
                line.price = jo.optString("price");
                line.serviceTime = jo.optString("service_time");
                JSONObject stationJson = jo.optJSONObject("station");
                if (stationJson != null) {
                    try {
                        line.selectedBusStation = new BusStation(stationJson);
                    } catch (JSONException e) {
                        handleError(response, e, null);
                    }
                }
                JSONObject expect = jo.optJSONObject("expect");
                line.estimateInfo = expect != null ? new EstimatedArrivalingCarInfo(expect)
                        : new EstimatedArrivalingCarInfo();
                JSONObject car = jo.optJSONObject("car");
                if (car != null) {
                    line.busName = car.optString("name");
                    line.distance = car.optInt("distance");
                    line.diff = car.optInt("diff");
                    line.waitTime = car.optInt("waittime");
                    line.staticinRefState = car.optInt("stationstate");
                    line.gpstime = car.optLong("gpstime");
                }
                lines.add(line);
            }
            response.data = lines;
        }
        return response;
    }

    /** RT 1007: stations within radius metres of lat/lng. */
    public Response requestNearby(int requestTag, double lat, double lng, int radius, boolean needlog) {
        Response response = get(apiHost(), "nearby_stations", null, "citycode", cityCode(), "lat", lat, "lng", lng,
                "radius", radius, "needlog", flag(needlog));
        if (response.data instanceof JSONArray) {
            JSONArray array = (JSONArray) response.data;
            ArrayList<BusStation> stations = new ArrayList<BusStation>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                if (jo != null) {
                    try {
                        stations.add(new BusStation(jo));
                    } catch (JSONException e) {
                        handleError(response, e, null);
                    }
                }
            }
            response.data = stations;
        }
        return response;
    }

    /** RT 1010: the path of a line. */
    public Response request1010(int requestTag, String sublineId) {
        return getTrack(requestTag, sublineId);
    }

    /** RT 1012: the city list. */
    public Response request1012(int requestTag, double lng, double lat, int width, int height) {
        return getRealtimeCities(requestTag, lng, lat, width, height);
    }

    /** RT 1015: incident report to the bus police. */
    public Response requestAlarm(int requestTag, String description, int time, String line, String location,
            String name, String phone, double lat, double lng, String[] imageForms, String cityCode) {
        return postAlarm(requestTag, description, time, line, location, name, phone, lat, lng, imageForms, cityCode);
    }

    /** RT 1016: lines and stations matching the keyword. */
    public Response request1016(int requestTag, String keyword) {
        return get(apiHost(), "search", LineAndStations.class, "citycode", cityCode(), "keyword", keyword);
    }

    /** RT 1017: a line with its real-time buses seen from a station. */
    public Response getLineAtStation(int requestTag, String sublineId, String stationId, double lat, double lng) {
        return getNearbyCarInfo(requestTag, sublineId, stationId, lat, lng);
    }

    /** AlarmService polling: the same as RT 1017. */
    public Response getCarTrackData(int requestTag, String sublineId, String stationId, double lat, double lng) {
        return getNearbyCarInfo(requestTag, sublineId, stationId, lat, lng);
    }

    /** RT 1018: the real-time lines of the city. */
    public Response request1018(int requestTag) {
        return getCityRealtimeLines(requestTag);
    }

    /** RT 1019: an ad was shown or clicked. */
    public Response requestAdClick(int requestTag, CachedBusOnlineAPIClient.AdType adType, String adId, String uid) {
        return uploadAdClick(requestTag, adType, adId, uid);
    }

    /** RT 1020: nearest buses of the favourite lines (comma-joined ids). */
    public Response request1020(int requestTag, String lineIds, String stationIds) {
        return getNearestCar(requestTag, lineIds, stationIds);
    }

    /** RT 1024: upload all favourites; the reply holds the merged favourites. */
    public Response request1024(int requestTag, String ticket, String favorites) {
        return post(apiHost(), "sync_favorites", null, "ticket", ticket, "favorites", favorites);
    }

    /** RT 1025: one favourites operation. */
    public Response request1025(int requestTag, String ticket, String op) {
        return post(apiHost(), "sync_favorite_op", null, "ticket", ticket, "op", op);
    }

    /** The device location (fire and forget). */
    public Response uploadLocation(int requestTag, double lng, double lat, long time) {
        return get(apiHost(), "upload_location", null, "lng", lng, "lat", lat, "time", time);
    }

    /** RT 1061: balance of a transit card. */
    public Response request1061(int requestTag, String cardId) {
        return get(apiHost(), "transcard_balance", TransCard.class, "citycode", cityCode(), "cardid", cardId);
    }

    /** RT 1062: ads for the screen size and place. */
    public Response requestAllAd(int requestTag, int width, int height, double lat, double lng, String cityCode) {
        return get(apiHost(), "get_ads", new TypeToken<ArrayList<Adver>>() {
        }.getType(), "width", width, "height", height, "lat", lat, "lng", lng, "citycode", cityCode);
    }

    /** RT 1064: is there a newer app version. */
    public Response checkAppUpdate(int requestTag) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.w(TAG, "no version code", e);
        }
        return get(apiHost(), "check_update", GoomeUpdateInfo.class, "vercode", versionCode, "os", "android");
    }

    /** RT 1065: detailed error report on a line. */
    public Response requestFeedback(int requestTag, LineFeedbackInfo info) {
        return post(apiHost(), "line_feedback", null, fields(info, "citycode", cityCode()));
    }

    /** RT 1077: upload log files. */
    public Response uploadLogs(int requestTag, LogUploadInfo info) {
        JsonElement tree = gson.toJsonTree(info);
        String[] paths = new String[0];
        String extra = null;
        if (tree != null && tree.isJsonObject()) {
            if (tree.getAsJsonObject().has("local_path")) {
                paths = gson.fromJson(tree.getAsJsonObject().get("local_path"), String[].class);
            }
            if (tree.getAsJsonObject().has("extra")) {
                extra = tree.getAsJsonObject().get("extra").getAsString();
            }
        }
        return upload(apiHost(), "upload_log", null, paths, null, "text/plain", "extra", extra);
    }

    /** RT 1079: the app configuration. */
    public Response getAppConfig(int requestTag, LogUploadInfo info) {
        return get(apiHost(), "app_config", AppConfig.class, "info", json(info), "os", "android");
    }

    /** RT 1080: station codes of the given station ids (comma-joined). */
    public Response getStationCodes(int requestTag, String stationIds, boolean flag) {
        return get(apiHost(), "station_codes", new TypeToken<HashMap<String, String>>() {
        }.getType(), "citycode", cityCode(), "stationids", stationIds, "flag", flag(flag));
    }

    /** RT 1092: timetable of a line. */
    public Response request1092(int requestTag, String sublineId, String cityCode, String maptype) {
        return get(apiHost(), "timetable", null, "sublineid", sublineId, "citycode", cityCode, "maptype", maptype);
    }

    /** MainActivity and RT 1123: motion sensor data; the reply says when to report again. */
    public Response reportSensorData(int requestTag, ArrayList<UpSensorData> data) {
        return post(apiHost(), "sensor_data", SensorControl.class, "data", json(data));
    }

    public Response requestSensorData(int requestTag, ArrayList<UpSensorData> data) {
        return reportSensorData(requestTag, data);
    }

    // ---- login and account ----

    /** RT 1091: token needed to ask for an SMS code. */
    public Response request1091(int requestTag) {
        return get(apiHost(), "sms_token", String.class);
    }

    /** RT 1021: send an SMS code to phone. */
    public Response request1021(int requestTag, String phone, String token) {
        return get(apiHost(), "send_sms_code", null, "phone", phone, "token", token);
    }

    /** RT 1022: log in with phone and SMS code. */
    public Response request1022(int requestTag, String phone, String code) {
        return get(apiHost(), "login_phone", LoginInfo.class, "phone", phone, "code", code);
    }

    /** RT 1029: log in with a WeChat authorisation code. */
    public Response request1029(int requestTag, String code) {
        return get(apiHost(), "login_weixin", LoginInfo.class, "code", code);
    }

    /** RT 1031: change the profile; the callers' values are already URL-encoded. */
    public Response requestModifyUser(int requestTag, HashMap<String, Object> params) {
        Response response = new Response();
        String content = null;
        try {
            StringBuilder sb = new StringBuilder(SERVICE_PATH).append("modify_user");
            for (Map.Entry<String, Object> e : params.entrySet()) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
            content = requestWithHost(sb.toString(), apiHost(), response, true, false);
        } catch (Exception e) {
            handleError(response, e, content);
        }
        return response;
    }

    /** RT 1032: a user's profile ("0" = the ticket's own user). */
    public Response request1032(int requestTag, String uid, String ticket) {
        return get(apiHost(), "user_info", User.class, "uid", uid, "ticket", ticket);
    }

    /** RT 1067: log in with name and password (test login), sent in the POST body, not the URL. */
    public Response request1067(int requestTag, String name, String pwd, int type) {
        return post(apiHost(), "login_user", User.class, "name", name, "pwd", pwd, "type", type);
    }

    /** RT 1129: bind or unbind a Taobao id; the logged-in user's ticket names whose. */
    public Response bindTaobaoId(int requestTag, String tbId, int opType) {
        return get(apiHost(), "bind_taobao", TaobaoInfo.class, "tbid", tbId, "optype", opType,
                "ticket", AppUtils.getTicket());
    }

    // ---- community ----

    /** RT 1033: follow (listen 1) or unfollow (0) a user. */
    public Response request1033(int requestTag, String uid, long listen, String ticket) {
        return get(communityHost(), "follow_user", null, "uid", uid, "listen", listen, "ticket", ticket);
    }

    /** RT 1034: praise a topic or reply (flag 1) or take it back (0). */
    public Response praise(int requestTag, String id, long flag, String cityCode, String ticket) {
        return get(communityHost(), "praise", null, "id", id, "flag", flag, "citycode", cityCode, "ticket", ticket);
    }

    /** RT 1035: a user's topics. */
    public Response getUserTopics(int requestTag, String userId, double pointer, String lastId, int size,
            String ticket) {
        return get(communityHost(), "user_topics", Topics.class, "userid", userId, "pointer", pointer, "lastid", lastId,
                "size", size, "ticket", ticket);
    }

    /** RT 1036: the users someone follows. */
    public Response request1036(int requestTag, String uid, String ticket, double pointer, String lastId, long size) {
        return get(communityHost(), "follow_list", Users.class, "uid", uid, "ticket", ticket, "pointer", pointer,
                "lastid", lastId, "size", size);
    }

    /** RT 1037: fans (isnew 1 = new fans within radius). */
    public Response getFansList(int requestTag, String uid, String ticket, double pointer, double radius,
            String lastId, int isNew, long size) {
        return get(communityHost(), "fans_list", Users.class, "uid", uid, "ticket", ticket, "pointer", pointer,
                "radius", radius, "lastid", lastId, "isnew", isNew, "size", size);
    }

    /** RT 1037: followers of a section. */
    public Response request1037(int requestTag, String ticket, String sectionId, String cityCode, double pointer,
            String lastId, long size) {
        return get(communityHost(), "section_followers", Users.class, "ticket", ticket, "sectionid", sectionId,
                "citycode", cityCode, "pointer", pointer, "lastid", lastId, "size", size);
    }

    /** RT 1058: followers of a topic. */
    public Response getTopicFollowers(int requestTag, String ticket, String cityCode, String topicId, double pointer,
            String lastId, long size) {
        return get(communityHost(), "topic_followers", Users.class, "ticket", ticket, "citycode", cityCode,
                "topicid", topicId, "pointer", pointer, "lastid", lastId, "size", size);
    }

    /** RT 1060: the blacklist. */
    public Response getBlacklist(int requestTag, String ticket, double pointer, long size) {
        return get(communityHost(), "blacklist", Users.class, "ticket", ticket, "pointer", pointer, "size", size);
    }

    /** RT 1040: comments and likes addressed to the user. */
    public Response getCommentList(int requestTag, String ticket, double pointer, double lastId, long size, int unread) {
        return get(communityHost(), "comment_list", Comments.class, "ticket", ticket, "pointer", pointer,
                "lastid", lastId, "size", size, "unread", unread);
    }

    /** RT 1041: search users by keyword. */
    public Response request1041(int requestTag, String keyword, long type, String ticket) {
        return get(communityHost(), "search_users", Users.class, "keyword", keyword, "type", type, "ticket", ticket);
    }

    /** RT 1042: reply to a topic; data is the new reply's id. */
    public Response request1042(int requestTag, String ticket, String topicId, String parentId, String sectionId,
            String toUid, String cityCode, String content, String pics, String redpacketId) {
        return post(communityHost(), "add_comment", String.class, "ticket", ticket, "topicid", topicId,
                "parentid", parentId, "sectionid", sectionId, "touid", toUid, "citycode", cityCode,
                "content", content, "pics", pics, "redpacket_id", redpacketId);
    }

    /** TopicService: publish a topic; data is the new topic's id. */
    public Response addTopic(int requestTag, String ticket, String pid, String parentId, String sid, String toid,
            String cityCode, String content, String pics, String redpacketId) {
        return post(communityHost(), "add_topic", String.class, "ticket", ticket, "pid", pid, "parentid", parentId,
                "sectionid", sid, "touid", toid, "citycode", cityCode, "content", content, "pics", pics,
                "redpacket_id", redpacketId);
    }

    /** RT 1043: delete a topic (topicid "0") or a reply. */
    public Response request1043(int requestTag, String ticket, String id, String topicId, String toUid,
            String parentId, String sectionId, String cityCode) {
        return get(communityHost(), "delete_content", null, "ticket", ticket, "id", id, "topicid", topicId,
                "touid", toUid, "parentid", parentId, "sectionid", sectionId, "citycode", cityCode);
    }

    /** RT 1044: one topic. */
    public Response getTopicDetail(int requestTag, String ticket, String id, String cityCode) {
        return get(communityHost(), "topic_detail", Topic.class, "ticket", ticket, "id", id, "citycode", cityCode);
    }

    /** RT 1045: replies of a topic. */
    public Response getReplies(int requestTag, String ticket, String topicId, String replyId, String cityCode,
            double pointer, String lastId, int floor, int pageFlag, long size, int sort) {
        return get(communityHost(), "reply_list", Replys.class, "ticket", ticket, "topicid", topicId,
                "replyid", replyId, "citycode", cityCode, "pointer", pointer, "lastid", lastId, "floor", floor,
                "pageflag", pageFlag, "size", size, "sort", sort);
    }

    /** RT 1046: the square's topics. */
    public Response getSquareTopics(int requestTag, String ticket, String cityCode, String kind, double pointer,
            String lastId, double customPointer, String customLastId, int mode, long size, String... ids) {
        return get(communityHost(), "square_topics", Topics.class, "ticket", ticket, "citycode", cityCode,
                "kind", kind, "pointer", pointer, "lastid", lastId, "custom_pointer", customPointer,
                "custom_lastid", customLastId, "mode", mode, "size", size,
                "ids", ids == null ? null : TextUtils.join(",", ids));
    }

    /** RT 1047: topics of a section. */
    public Response getSectionTopics(int requestTag, String ticket, String sectionId, String cityCode, double pointer,
            String lastId, long size) {
        return get(communityHost(), "section_topics", Topics.class, "ticket", ticket, "sectionid", sectionId,
                "citycode", cityCode, "pointer", pointer, "lastid", lastId, "size", size);
    }

    /** RT 1048: topics of the followed users. */
    public Response request1048(int requestTag, String ticket, double pointer, String lastId, long size) {
        return get(communityHost(), "attention_topics", Topics.class, "ticket", ticket, "pointer", pointer,
                "lastid", lastId, "size", size);
    }

    /** RT 1051: sections of a city. */
    public Response request1051(int requestTag, String ticket, String cityCode, double pointer, String userId,
            long size) {
        return get(communityHost(), "section_list", Sections.class, "ticket", ticket, "citycode", cityCode,
                "pointer", pointer, "userid", userId, "size", size);
    }

    /** RT 1052: one section. */
    public Response request1052(int requestTag, String ticket, String sectionId, String cityCode) {
        return get(communityHost(), "section", Section.class, "ticket", ticket, "sectionid", sectionId,
                "citycode", cityCode);
    }

    /** RT 1053: send a private message. */
    public Response request1053(int requestTag, String ticket, String uid, String message) {
        return post(communityHost(), "send_message", null, "ticket", ticket, "uid", uid, "message", message);
    }

    /** RT 1055: private messages with a user, older or newer (newer 1) than time/mid. */
    public Response getPrivateMessages(int requestTag, String ticket, String uid, long time, int mid, int newer,
            long size) {
        return get(communityHost(), "messages", Messages.class, "ticket", ticket, "uid", uid, "time", time,
                "mid", mid, "newer", newer, "size", size);
    }

    /** RT 1056: upload a picture file. */
    public Response request1056(int requestTag, String ticket, String path, String mime) {
        return upload(uploadHost(), "upload_image", ImageInfo.class, new String[] { path }, null, mime,
                "ticket", ticket);
    }

    /** TopicService: upload a topic picture. */
    public Response uploadTopicImage(int requestTag, String ticket, String path, String mime) {
        return upload(uploadHost(), "upload_image", ImageInfo.class, new String[] { path }, null, mime,
                "ticket", ticket);
    }

    /** RT 1057: featured topics of a section. */
    public Response getEssenceTopics(int requestTag, String ticket, String sectionId, String cityCode, double pointer,
            String lastId, long size) {
        return get(communityHost(), "essence_topics", Topics.class, "ticket", ticket, "sectionid", sectionId,
                "citycode", cityCode, "pointer", pointer, "lastid", lastId, "size", size);
    }

    /** RT 1059: put a user on (1) or off (0) the blacklist. */
    public Response request1059(int requestTag, String ticket, String uid, int state) {
        return get(communityHost(), "set_blacklist", null, "ticket", ticket, "uid", uid, "state", state);
    }

    /** RT 1068: ids of the hot topics. */
    public Response request1068(int requestTag, String ticket, String cityCode, String kind, double pointer,
            String lastId, long size) {
        return get(communityHost(), "hot_topic_ids", TopicIds.class, "ticket", ticket, "citycode", cityCode,
                "kind", kind, "pointer", pointer, "lastid", lastId, "size", size);
    }

    /** RT 1069: topics by id (comma-joined). */
    public Response request1069(int requestTag, String ticket, String cityCode, String ids) {
        return get(communityHost(), "topics_by_ids", Topics.class, "ticket", ticket, "citycode", cityCode, "ids", ids);
    }

    /** RT 1070: community activities of a category (-1 = all). */
    public Response request1070(int requestTag, int kind, String cityCode, int categoryId, double pointer,
            String lastId, long size) {
        return get(communityHost(), "activity_list", CommunityActs.class, "kind", kind, "citycode", cityCode,
                "categoryid", categoryId, "pointer", pointer, "lastid", lastId, "size", size);
    }

    /** RT 1071: one community activity. */
    public Response request1071(int requestTag, String ticket, int activityId) {
        return get(communityHost(), "activity_detail", CommunityActDetail.class, "ticket", ticket,
                "activityid", activityId);
    }

    /** RT 1090: recommended (or nearby) topics. */
    public Response request1090(int requestTag, String ticket, String cityCode, String readType, long startTime,
            double pointer, String lastId, int source, int size, int sort) {
        return get(communityHost(), "recommend_topics", Topics.class, "ticket", ticket, "citycode", cityCode,
                "readtype", readType, "starttime", startTime, "pointer", pointer, "lastid", lastId,
                "source", source, "size", size, "sort", sort);
    }

    /** RT 1098: activities the user joined. */
    public Response request1098(int requestTag, String ticket, double pointer, String lastId, long size) {
        return get(communityHost(), "my_activities", MyActivities.class, "ticket", ticket, "pointer", pointer,
                "lastid", lastId, "size", size);
    }

    /** RT 1122: places of the life map around lat/lng. */
    public Response getLifeMap(int requestTag, double lat, double lng, int categoryId, int zoom) {
        return get(communityHost(), "life_map", LifeMapResult.class, "lat", lat, "lng", lng,
                "categoryid", categoryId, "zoom", zoom);
    }

    /** RT 1126: popular topics shown on the favourites page. */
    public Response getPopularTopics(int requestTag, String ticket, String cityCode, double pointer, String lastId,
            int size) {
        return get(communityHost(), "popular_topics", Topics.class, "ticket", ticket, "citycode", cityCode,
                "pointer", pointer, "lastid", lastId, "size", size);
    }

    /** RT 1130: chat rooms of a city. */
    public Response getChatroomList(int requestTag, String cityCode, double pointer, String lastId, int size) {
        return get(communityHost(), "chatroom_list", ChatroomList.class, "citycode", cityCode, "pointer", pointer,
                "lastid", lastId, "size", size);
    }

    /** RT 1131: users near the current location. */
    public Response getNearbyUsers(int requestTag, int sex) {
        return get(communityHost(), "nearby_users", NearbyUsers.class, "sex", sex,
                "lat", BusOnlineApp.getCurrentLocation().getLatitude(),
                "lng", BusOnlineApp.getCurrentLocation().getLongitude());
    }

    // ---- clock-in game ----

    /** RT 1081: join the game with a workplace and a time. */
    public Response request1081(int requestTag, String ticket, String lng, String lat, String extra, String city,
            String place, int timepoint) {
        return get(apiHost(), "clock_signup", null, "ticket", ticket, "lng", lng, "lat", lat, "extra", extra,
                "city", city, "place", place, "timepoint", timepoint);
    }

    /** RT 1082: a player's game state; the user's own is kept for the screens and the pop-up that read it. */
    public Response request1082(int requestTag, String ticket, String uid, String targetUid, String extra) {
        Response response = get(apiHost(), "clock_join_info", GameJoinInfo.class, "ticket", ticket, "uid", uid,
                "target_uid", targetUid, "extra", extra);
        if (response.success && response.data != null) {
            AppUtils.saveGameJoinInfo(BusOnlineApp.mApp, uid, (GameJoinInfo) response.data);
        }
        return response;
    }

    /** RT 1083: check in at the workplace. */
    public Response request1083(int requestTag, String ticket, String lng, String lat, String extra) {
        return get(apiHost(), "clock_checkin", null, "ticket", ticket, "lng", lng, "lat", lat, "extra", extra);
    }

    /** RT 1084: a player's check-in history. */
    public Response getClockHistory(int requestTag, String ticket, String userId, int page, int size) {
        return get(apiHost(), "clock_history", GameHistories.class, "ticket", ticket, "userid", userId,
                "page", page, "size", size);
    }

    /** RT 1085: ranking of a day (yyyy-MM-dd). */
    public Response getClockRank(int requestTag, String ticket, String uid, String date, int pointer, int size) {
        return get(apiHost(), "clock_rank", RankInfos.class, "ticket", ticket, "uid", uid, "date", date,
                "pointer", pointer, "size", size);
    }

    /** RT 1086: encourage a player for a day. */
    public Response request1086(int requestTag, String ticket, String uid, String date) {
        return get(apiHost(), "clock_praise", null, "ticket", ticket, "uid", uid, "date", date);
    }

    /** RT 1087: encouragements the user received. */
    public Response request1087(int requestTag, String ticket, int position, int size) {
        return get(apiHost(), "clock_spurs", GameSpurDatas.class, "ticket", ticket, "position", position,
                "size", size);
    }

    /** RT 1088: players of the game. */
    public Response getParticipants(int requestTag) {
        return get(apiHost(), "clock_participants", Participants.class);
    }

    // ---- wallet, gifts, lottery, tasks, red packets ----

    /** RT 1100: create a red packet. */
    public Response requestRedPacket(int requestTag, String ticket, CreateRedPacketInfo info) {
        return post(apiHost(), "create_redpacket", QuavivioPayRsp.class, "ticket", ticket, "info", json(info));
    }

    /** RT 1104: who got how much of a red packet. */
    public Response getAllocList(int requestTag, String ticket, String redpacketId, double pointer, int size,
            String p5, String p6, String p7, int allocCount) {
        return get(apiHost(), "redpacket_allocs", RedPacketInfo.class, "ticket", ticket, "redpacket_id", redpacketId,
                "pointer", pointer, "size", size, "p5", p5, "p6", p6, "p7", p7, "alloc_count", allocCount);
    }

    /** RT 1107: wallet balance. */
    public Response request1107(int requestTag, String ticket) {
        return get(apiHost(), "balance", BalanceInfo.class, "ticket", ticket);
    }

    /** RT 1110: wallet transactions. */
    public Response getTradeRecords(int requestTag, String ticket, int page, double pointer, long size, int type) {
        return get(apiHost(), "trade_records", TransactionRecords.class, "ticket", ticket, "page", page,
                "pointer", pointer, "size", size, "type", type);
    }

    /** RT 1111: start a recharge. */
    public Response recharge(int requestTag, String ticket, long amount, int platform, int channel, int type) {
        return get(apiHost(), "recharge", QuavivioPayRsp.class, "ticket", ticket, "amount", amount, "platform", platform,
                "channel", channel, "type", type);
    }

    /** RT 1117: one lottery. */
    public Response request1117(int requestTag, int lotteryId) {
        return get(apiHost(), "lottery_detail", LotteryDetail.class, "lotteryid", lotteryId);
    }

    /** RT 1118: take part in a lottery. */
    public Response request1118(int requestTag, String ticket, int lotteryId, int feeType) {
        return get(apiHost(), "lottery_grab", LotteryResult.class, "ticket", ticket, "lotteryid", lotteryId,
                "feetype", feeType);
    }

    /**
     * RT 1124: withdraw to a bank card; data is parsed into service.Error. The caller passes no
     * ticket, so the logged-in user's is added: it names the account the money leaves.
     */
    public Response requestWithdraw(int requestTag, WithdrawInfo info, long amount) {
        return post(apiHost(), "withdraw", Error.class, fields(info, "amount", amount, "ticket", AppUtils.getTicket()));
    }

    /** RT 1127: the gift list. */
    public Response getGiftList(int requestTag, int loginType, String tel, double pointer, String lastId,
            int size) {
        return get(apiHost(), "gift_list", GiftList.class, "logintype", loginType, "tel", tel, "pointer", pointer,
                "lastid", lastId, "size", size);
    }

    /** Task detail screen: 1 = order id, 2 = picture path, 3 = cancel. */
    public Response updateTask(int requestTag, String taskId, int op, String value) {
        return get(apiHost(), "update_task", null, "taskid", taskId, "op", op, "value", value,
                "ticket", AppUtils.getTicket());
    }

    /**
     * RT 1128: the task list. The task calls' callers pass no ticket, so the logged-in user's is added: it
     * names whose tasks (and shop id) they are.
     */
    public Response request1128(int requestTag, double pointer, String lastId, int size, int page) {
        return get(apiHost(), "task_list", TaskList.class, "pointer", pointer, "lastid", lastId, "size", size,
                "page", page, "ticket", AppUtils.getTicket());
    }

    // ---- operations whose wire form the code does not show (no caller, or RT only) ----

    public Response request1014(int requestTag, String p1) {
        return op("op1014", p1);
    }

    /** UserInfoActivity.logout(ticket, ""): sign out; the reply is not read. */
    public Response request1023(int requestTag, String ticket, String p2) {
        return get(apiHost(), "logout", null, "ticket", ticket, "p2", p2);
    }

    public Response requestAd(int requestTag, int p1, int p2, int p3) {
        return op("op1027", p1, p2, p3);
    }

    public Response request1030(int requestTag, String p1, String p2) {
        return op("op1030", p1, p2);
    }

    public Response request1039(int requestTag, String p1) {
        return op("op1039", p1);
    }

    public Response request1049(int requestTag, String p1, String p2, String p3, String p4) {
        return op("op1049", p1, p2, p3, p4);
    }

    public Response request1050(int requestTag, String p1, String p2, String p3, String p4) {
        return op("op1050", p1, p2, p3, p4);
    }

    public Response requestTwoLong(int requestTag, String p1, long p2, long p3) {
        return op("op1054", p1, p2, p3);
    }

    public Response request1063(int requestTag) {
        return op("op1063");
    }

    public Response requestCountKeyOnly(int requestTag, String p1) {
        return op("op1066", p1);
    }

    public Response requestApply(int requestTag, String p1, int p2, int p3, long p4, String p5, String p6, String p7,
            String p8) {
        return op("op1072", p1, p2, p3, p4, p5, p6, p7, p8);
    }

    public Response requestKeyCount(int requestTag, String p1, int p2) {
        return op("op1073", p1, p2);
    }

    public Response request1074(int requestTag, String p1, String p2) {
        return op("op1074", p1, p2);
    }

    /** RT 1075, CommActListActivity.requestCategories: activity categories of a city. */
    public Response request1075(int requestTag, String cityCode) {
        return get(communityHost(), "activity_categories", ActCategories.class, "citycode", cityCode);
    }

    public Response request1076(int requestTag, String p1, String p2) {
        return op("op1076", p1, p2);
    }

    public Response requestGroupKey(int requestTag, String p1) {
        return op("op1078", p1);
    }

    public Response request1089(int requestTag, String p1) {
        return op("op1089", p1);
    }

    public Response request1093(int requestTag, String p1, String p2) {
        return op("op1093", p1, p2);
    }

    public Response request1094(int requestTag, String p1) {
        return op("op1094", p1);
    }

    /** RT 1095: sent again by RequestService whenever a reply carries errcode -10004. */
    public Response requestActive(int requestTag) {
        return op("active");
    }

    public Response requestTimed(int requestTag, int p1, long p2, int p3, int p4) {
        return op("op1096", p1, p2, p3, p4);
    }

    public Response requestPaged(int requestTag, int p1, long p2) {
        return op("op1097", p1, p2);
    }

    public Response requestCountTime(int requestTag, String p1, int p2, long p3, String p4) {
        return op("op1099", p1, p2, p3, p4);
    }

    public Response requestKeyName(int requestTag, String p1, String p2) {
        return op("op1101", p1, p2);
    }

    /** RT 1102, RedPacketOpenDialog.requestRedPacketOpen: open (grab) a red packet. */
    public Response request1102(int requestTag, String ticket, String redpacketId, String maptype, String lat,
            String lng) {
        return get(apiHost(), "redpacket_open", RedPacketInfo.class, "ticket", ticket, "redpacket_id", redpacketId,
                "maptype", maptype, "lat", lat, "lng", lng);
    }

    public Response request1103(int requestTag, String p1, int p2) {
        return op("op1103", p1, p2);
    }

    public Response requestCountLat(int requestTag, String p1, int p2, double p3, int p4) {
        return op("op1105", p1, p2, p3, p4);
    }

    public Response request1106(int requestTag, String p1, String p2, String p3, String p4) {
        return op("op1106", p1, p2, p3, p4);
    }

    public Response requestNameTime(int requestTag, String p1, String p2, long p3) {
        return op("op1108", p1, p2, p3);
    }

    public Response request1109(int requestTag, String p1, int p2) {
        return op("op1109", p1, p2);
    }

    /** RT 1112, queryOrderStatus(order id, order info id): read as OrderStatusRsp, as its caller does. */
    public Response queryOrderStatus(int requestTag, String p1, long p2) {
        return get(apiHost(), "op1112", OrderStatusRsp.class, "p1", p1, "p2", p2);
    }

    public Response request1113(int requestTag, String p1) {
        return op("op1113", p1);
    }

    /** RT 1114: reports the user's position; the reply is not read. */
    public Response request1114(int requestTag, String ticket, String lat, String lng, String cityCode) {
        return get(apiHost(), "upload_user_location", null, "ticket", ticket, "lat", lat, "lng", lng, "citycode", cityCode);
    }

    public Response request1115(int requestTag, String p1, String p2, String p3, String p4) {
        return op("op1115", p1, p2, p3, p4);
    }

    public Response requestWinners(int requestTag, double p1, int p2) {
        return op("op1116", p1, p2);
    }

    /** RT 1119, LotteryListActivity.requestLotteryList: the lotteries. */
    public Response request1119(int requestTag) {
        return get(apiHost(), "lottery_list", LotteryItemInfoList.class);
    }

    public Response request1120(int requestTag, LogUploadInfo p1) {
        return op("op1120", json(p1));
    }

    public Response request1121(int requestTag, String p1) {
        return op("op1121", p1);
    }

    /** RT 1125, WithdrawDepositActivity.requestWithdrawInfo: the card details of the last withdrawal. */
    public Response request1125(int requestTag) {
        return get(apiHost(), "withdraw_info", WithdrawInfo.class, "ticket", AppUtils.getTicket());
    }

    /** GiftDetailActivity.requestGiftDetail: one gift. */
    public Response getGiftDetail(int requestTag, String giftId) {
        return get(apiHost(), "gift_detail", GiftDetail.class, "giftid", giftId);
    }

    /**
     * submitOrder: an order for a gift. TaskDetailActivity reads data as the new task id (a JSON
     * string), CashBackActivity as GiftTaskCreateRsp (a JSON object).
     */
    public Response submitGiftOrder(int requestTag, String giftId, String categoryId, String orderId, String tel,
            String taobaoId) {
        Response response = get(apiHost(), "gift_order", null, "giftid", giftId, "categoryid", categoryId,
                "orderid", orderId, "tel", tel, "tbid", taobaoId, "ticket", AppUtils.getTicket());
        if (response.data instanceof JSONObject) {
            response.data = gson.fromJson(response.data.toString(), GiftTaskCreateRsp.class);
        }
        return response;
    }

    /** TaskDetailActivity.getTaskDetail: one task. */
    public Response getTaskDetail(int requestTag, String taskId) {
        return get(apiHost(), "task_detail", TaskDetailMain.class, "taskid", taskId, "ticket", AppUtils.getTicket());
    }

    /** GiftFragment.requestGiftBuy: take a gift; only success/errcode are read (3900 with msg). */
    public Response buyGift(int requestTag, String giftId) {
        return get(apiHost(), "gift_buy", null, "giftid", giftId);
    }

    /** CashBackActivity.requestCashBack: the cash-back orders of a gift. */
    public Response getCashBack(int requestTag, String giftId) {
        return get(apiHost(), "cashback", CashBackInfo.class, "giftid", giftId, "ticket", AppUtils.getTicket());
    }

    /** WithdrawDepositActivity.requestBalanceWithdrawInfo: the withdrawal rules. */
    public Response getWithdrawSettings(int requestTag) {
        return get(apiHost(), "withdraw_settings", BalanceWithdrawInfo.class);
    }

    /** MallCenterActivity.requestProductList: the mall's products for a city. */
    public Response getProductList(int requestTag, String cityCode) {
        return get(apiHost(), "product_list", ProductList.class, "citycode", cityCode);
    }

    /** WithdrawDepositActivity.requestBankName: the bank of a card number (data: string). */
    public Response getBankName(int requestTag, String cardNumber) {
        return get(apiHost(), "bank_name", String.class, "cardnum", cardNumber);
    }
}
