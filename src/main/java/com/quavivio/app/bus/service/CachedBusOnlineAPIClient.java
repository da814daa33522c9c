/*
 * Extends the base bus API client so that several endpoints reuse responses stored on disk, and
 * adds form posts for error reports and alarms. A background thread started by the constructor
 * prepares a directory under the app cache dir, and until it sets diskCacheReady every cache read
 * or write is skipped. The cached endpoints derive a key from the request path and look up the
 * stored body's tm value, which they send as lastmodi. They then store the fresh body when the
 * server returns a nonzero tm, or parse the stored body when it returns tm 0. Each request method
 * builds a Response, fills success, data and related fields, and routes exceptions to handleError.
 */
package com.quavivio.app.bus.service;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.bean.BusLine;
import com.quavivio.app.bus.bean.BusLinePoint;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.Car;
import com.quavivio.app.bus.bean.CarTrackData;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.EstimatedArrivalingCarInfo;
import com.quavivio.app.bus.bean.LineAndStations;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.DomainUtil;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CachedBusOnlineAPIClient extends BusOnlineAPIClient {

    /**
     * Subdirectory name that getDiskCacheDir appends to the context cache dir, so every cache file
     * sits in one folder.
     */
    private static final String cacheDirName = "api";
    /**
     * Written by the thread from initDiskCache and read by request threads, hence volatile; it
     * stays null if getDiskCacheDir failed.
     */
    private volatile File diskCacheDir;
    /**
     * Gate for every cache helper: until it is true, calls behave as if nothing is cached, so
     * early requests send lastmodi=0 and store nothing.
     */
    private volatile boolean diskCacheReady = false;
    /**
     * Kept for postAlarm, which builds its own HttpClient from it instead of going through the
     * base request helpers.
     */
    private Context context2;

    /**
     * Each AsObject override here forwards its arguments unchanged to the matching typed method
     * and returns that Response as an Object.
     */
    @Override
    public Object reportErrorAsObject(int type, String post) {
        return reportError(type, post);
    }

    @Override
    public Object getTrackAsObject(int type, String sublineid) {
        return getTrack(type, sublineid);
    }

    @Override
    public Object uploadAdClickAsObject(int type, AdType adType, String adId, String login) {
        return uploadAdClick(type, adType, adId, login);
    }

    @Override
    public Object postAlarmAsObject(int type, String description, int time, String line, String location, String name,
            String phone, double lat, double lng, String[] imageForms, String cityCode) {
        return postAlarm(type, description, time, line, location, name, phone, lat, lng, imageForms, cityCode);
    }

    @Override
    public Object getNearbyCarInfoAsObject(int type, String sublineid, String stationId, double lat, double lng) {
        return getNearbyCarInfo(type, sublineid, stationId, lat, lng);
    }

    @Override
    public Object getRealtimeCitiesAsObject(int type, double lng, double lat, int width, int height) {
        return getRealtimeCities(type, lng, lat, width, height);
    }

    @Override
    public Object getCityRealtimeLinesAsObject(int type) {
        return getCityRealtimeLines(type);
    }

    @Override
    public Object getNearestCarAsObject(int type, String lineId, String stationId) {
        return getNearestCar(type, lineId, stationId);
    }

    /**
     * Kind of ad event for uploadAdClick: CLICK is sent as type=1, and SHOW falls to the default
     * type=2.
     */
    public enum AdType {
        SHOW, CLICK
    }

    /**
     * Starts the asynchronous cache setup and returns at once, so the cache may not be ready when
     * the first request runs.
     */
    public CachedBusOnlineAPIClient(Context context) {
        super(context);
        this.initDiskCache(context);
        this.context2 = context;
    }

    private void initDiskCache(final Context context) {
        // Runs off the caller's thread because it touches the file system; its only outputs are
        // the two volatile fields.
        new Thread(new Runnable() {
            public void run() {
                try {
                    diskCacheDir = getDiskCacheDir(context, cacheDirName);
                    // An existing directory is marked ready and a null one is left unready;
                    // otherwise the directory is created and readiness follows the mkdirs result,
                    // so a failed creation keeps caching disabled.
                    if (diskCacheDir == null || diskCacheDir.exists()) {
                        if (diskCacheDir != null)
                            diskCacheReady = true;
                        System.out.println("diskCacheDir  ==  null   ");
                    } else {
                        boolean mkdirResult = diskCacheDir.mkdirs();
                        if (mkdirResult)
                            diskCacheReady = true;

                        System.out.println("diskCacheDir mkdirResult = " + mkdirResult);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * True only when the cache is ready and the MD5-named file for this key exists; the key is
     * hashed the same way as in readCache and writeCache, so all three address the same file.
     */
    private boolean hasCacheFile(String methodName) {

        if (!diskCacheReady)
            return false;

        String filePath = diskCacheDir.getAbsolutePath() + File.separator + cacheFileName(methodName);
        return new File(filePath).exists();
    }

    /**
     * Returns the tm stamp stored inside the cached body, which callers send as lastmodi. No file,
     * an unreadable file, a body that is not a JSON object or a missing tm all yield 0, the same
     * value sent when nothing is cached.
     */
    private long getCachedTime(String methodName) {

        long tt = 0;
        try {
            if (hasCacheFile(methodName)) {
                JSONObject json = new JSONObject(readCache(methodName));
                tt = json.optLong("tm");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tt;

    }

    /**
     * Returns null when the cache is not ready; otherwise whatever readFile gives, which is null
     * if the file cannot be opened or read.
     */
    private String readCache(String methodName) {

        if (!diskCacheReady)
            return null;
        File cacheBackup = new File(diskCacheDir.getAbsolutePath() + File.separator + cacheFileName(methodName));
        return readFile(cacheBackup);
    }

    /**
     * Decodes the whole file as UTF-8, one character at a time through a buffered reader. On
     * IOException it logs and returns null rather than partial text, because result is assigned
     * only after the loop ends.
     */
    private String readFile(File file) {

        String result = null;
        InputStream in = null;
        StringBuffer sb = new StringBuffer();
        Reader reader = null;
        try {
            in = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int tmp;
            while ((tmp = reader.read()) > -1) {
                sb.append((char) tmp);
            }
            result = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Replaces the file for this key with the UTF-8 bytes of result. Returns true after a
     * successful flush, and false if the cache is not ready or any exception occurs, since the
     * catch takes every exception despite the throws clause; the stream is closed in finally on
     * both paths.
     */
    private boolean writeCache(String methodName, String result) throws IOException {

        if (!diskCacheReady)
            return false;

        boolean sucess = false;
        OutputStream out = null;

        String data = diskCacheDir.getAbsolutePath() + File.separator + cacheFileName(methodName);

        try {
            // FileOutputStream truncates any earlier body stored under the same key.
            out = new BufferedOutputStream(new FileOutputStream(data), 2014);
            out.write(result.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }

        return sucess;
    }

    /**
     * MD5 hex of the key, used as the cache file name; falls back to the hash code.
     */
    private static String cacheFileName(String key) {
        // The digest is 16 bytes, so toHex gives a fixed 32-character name whatever the key
        // length; key.getBytes() uses the platform default charset.
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            result = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The decimal hashCode fallback can start with a minus sign, which is still a usable
            // file name.
            result = String.valueOf(key.hashCode());
        }
        return result;
    }

    private static String toHex(byte[] digest) {
        StringBuilder hash = new StringBuilder();

        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF maps the signed byte into 0..255, so byte -1 gives "ff" instead of
            // "ffffffff"; single-digit results such as 0x0A giving "a" are padded to "0a" to keep
            // two characters per byte.
            String hex = Integer.toHexString(digest[i] & 0xFF);
            if (hex.length() == 1) {
                hash.append('0');
            }
            hash.append(hex);
        }
        return hash.toString();
    }

    /**
     * Builds the path <context cache dir>/<uniqueName> without creating it, and returns null if
     * reading the cache dir throws.
     */
    private static File getDiskCacheDir(Context context, String uniqueName) {
        File cachePath = null;
        try {
            String cacheLocalPath;
            cacheLocalPath = context.getCacheDir().getPath();

            cachePath = new File(cacheLocalPath + File.separator + uniqueName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachePath;
    }

    @Override
    public Response getTrack(int requestTag, String subline) {

        Response response = new Response();
        String content = null;
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("/v1/bus/mbcommonservice?");
            sb.append("method=get_track");
            sb.append("&cn=gm");
            sb.append("&sublineID=").append(subline);
            sb.append("&citycode=").append(CityManager.getInstance().getUserSelectedCityCode());
            long cachedTime = getCachedTime(sb.toString());
            String url = sb.toString() + "&lastmodi=" + cachedTime;
            Log.v("线路", "线路URl--" + url);
            content = requestDefault(url, response, false, false);

            List<BusLinePoint> track = null;

            if (response.success) {
                JSONObject json = new JSONObject(content);
                JSONObject j = json;

                long serverTime = json.optLong("tm");

                if (cachedTime == serverTime && serverTime == 0) {
                    // nothing cached and nothing new: no track
                } else {

                    if (serverTime == 0) {

                        // If no body is stored, j stays the fresh response, so the track is parsed
                        // from whatever data that reply carries.
                        String tt = readCache(sb.toString());
                        if (tt != null) {
                            j = new JSONObject(tt);
                        }

                    } else {
                        // The fresh body, including its new tm, becomes the cache entry; the next
                        // call sends that tm as lastmodi.
                        writeCache(sb.toString(), content!=null?(content):"".trim());
                    }

                    // From here track is non-null, so a reply without a data array yields an empty
                    // list rather than null.
                    track = new ArrayList<BusLinePoint>();
                    JSONArray ja = j.optJSONArray("data");
                    if (ja != null) {
                        int length = ja.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            if (jo != null) {
                                BusLinePoint point = new BusLinePoint();

                                // optDouble gives NaN for a missing or non-numeric coordinate, and
                                // such a point is still added.
                                point.lat = jo.optDouble("lat");
                                point.lng = jo.optDouble("lng");
                                track.add(point);
                            }
                        }
                    }
                }
            }

            response.data = track;
        } catch (Exception e) {
            handleError(response, e, content);
        }
        return response;
    }

    /**
     * Maps one direction object from the dir array onto a BusLine; missing scalar fields take the
     * org.json defaults of 0 or an empty string. The station list is set only when a stations key
     * exists, null entries are skipped, and a stations value that is not an array throws
     * JSONException to the caller.
     */
    private BusLine parseBusLine(JSONObject dirJson) throws JSONException {
        BusLine line = new BusLine();
        line.direction = dirJson.optInt("direction");
        line.from = dirJson.optString("start_station");
        line.to = dirJson.optString("end_station");
        line.line_id = dirJson.optString("id");
        line.serviceTime = dirJson.optString("service_time");
        line.price = dirJson.optString("price");
        line.line_name = dirJson.optString("name");
        line.isibus = dirJson.optInt("isopen");
        line.originalName = dirJson.optString("original_name");

        if (dirJson.has("stations")) {
            JSONArray stationJsonArr = dirJson.getJSONArray("stations");
            ArrayList<BusStation> localStations = new ArrayList<BusStation>();

            int stationLength = stationJsonArr.length();
            for (int g = 0; g < stationLength; g++) {
                JSONObject stationJson = stationJsonArr.getJSONObject(g);
                if (stationJson != null) {
                    BusStation station = new BusStation(stationJson);
                    localStations.add(station);
                }
            }
            line.station = localStations;
        }
        return line;
    }

    @Override
    public Response getRealtimeCities(int requestTag, double lng, double lat, int width, int height) {
        Response response = new Response();
        String content = null;
        fetch:
        try {
            String key = "Cached_Citys";
            long cachedTime = getCachedTime(key);
            StringBuilder sb = new StringBuilder();
            sb.append("/v1/bus/mbcommonservice?");
            sb.append("method=bus_realtime_city");
            sb.append("&mobile=").append(BusOnlineApp.netProvider);
            sb.append("&lng=").append(BusOnlineApp.getCurrentLocation().getLongitude());
            sb.append("&lat=").append(BusOnlineApp.getCurrentLocation().getLatitude());
            sb.append("&width=").append(width);
            sb.append("&height=").append(height);
            sb.append("&lastmodi=").append(cachedTime);
            sb.append("&maptype=WGS84");
            // Sent to the named host through requestWithHost instead of requestDefault.
            content = requestWithHost(sb.toString(), "api.transit.example", response, true, false);
            if (response.success) {
                City currCity = null;
                ArrayList<City> data = new ArrayList<City>();
                JSONObject json = new JSONObject(content);

                long serverTime = json.optLong("tm");
                JSONObject jsonData = json.optJSONObject("data");
                String hotCities = null;
                if (jsonData != null) {
                    // 当前城市
                    JSONObject jsonCurrCity = jsonData.optJSONObject("currCity");
                    // code always comes from the fresh reply, even when the list is later taken
                    // from the cache, and it selects currCity by matching each City's code.
                    String code = null;
                    if (jsonCurrCity != null) {
                        // getString throws when currCity has no code, and the catch below then
                        // ends the call with success false.
                        code = jsonCurrCity.getString("code");
                    }
                    JSONArray ja = jsonData.optJSONArray("cityList");
                    hotCities = jsonData.optString("hotCities");

                    if (cachedTime == serverTime && serverTime == 0) {
                        // nothing cached and nothing new: leave the response unfilled, but still log
                        break fetch;
                    } else {
                        boolean isCache = false;
                        // Server tm 0 means no change: the list and hot cities are reread from the
                        // stored body, and both become null if nothing is stored.
                        if (serverTime == 0) {
                            String tt = readCache(key);
                            JSONObject populace = null;
                            if (tt != null) {
                                populace = new JSONObject(tt);
                            }
                            JSONObject Data = populace == null ? null : populace.optJSONObject("data");
                            ja = Data == null ? null : Data.optJSONArray("cityList");
                            hotCities = Data == null ? null : Data.optString("hotCities");
                        } else {
                            // A fresh body is stored only when it has at least one city and a
                            // non-blank hotCities value, so a reply missing either is not cached.
                            if (ja != null && ja.length() > 0 && !AppUtils.isBlankString(hotCities)) {
                                isCache = true;
                            }
                        }
                        if (ja != null) {
                            int length = ja.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jo = ja.optJSONObject(i);
                                City c = new City(jo);
                                DomainUtil.DomainType domain = DomainUtil.getDomainType(c.domain);
                                // One ILLEGAL domain aborts the whole call: the exception is
                                // caught below, the response fields are never filled, and success
                                // ends up false.
                                if (domain == DomainUtil.DomainType.ILLEGAL) {
                                    throw new apiReturnIllegalDomainException("接口返回域名不合法");
                                }
                                data.add(c);
                                if (code != null && code.equals(c.code)) {
                                    currCity = c;
                                }
                            }
                            if (isCache) {
                                // Storing only after the loop means a list that fails the domain
                                // check is never written to the cache.
                                writeCache(key, content);
                            }
                        }
                    }
                }

                // Also reached when data was absent; data is then an empty list, and currCity and
                // hotCities are null.
                response.tm = serverTime;
                response.currCity = currCity;
                response.data = data;
                response.hotCities = hotCities;
            }
        } catch (Exception e) {
            handleError(response, e, content);
            // Set after handleError so the caller sees a failure here whatever handleError itself
            // set.
            response.success = false;
        }
        // Reached on the normal path, after break fetch and after a caught error alike, so each
        // outcome is logged.
        AppLogger.getInstance()
                .log(TAG,
                        "获取城市列表" + "\n" +
                                "currCity:" + response.currCity + "\n" + "content: " + response.data + "\n" + "hotcity: "
                                + response.hotCities, 0);
        return response;
    }

    /**
     * Inner exception thrown only to abort getRealtimeCities when a city's domain is classed
     * ILLEGAL.
     */
    public class apiReturnIllegalDomainException extends Exception {

        public apiReturnIllegalDomainException(String string) {
            super(string);
        }

    }

    @Override
    public Response reportError(int requestTag, String post) {
        Response response = new Response();
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("post", post));
            String url = "/v1/bus/mbcommonservice?method=err_report";
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            requestWithEntity(url, "api.transit.example", response, false, true, entity, false, false, new BasicHeader(
                    "Content-Type", "application/x-www-form-urlencoded; charset=utf-8"));
        } catch (Exception e) {
            response.success = false;
        }
        return response;
    }

    @Override
    public Response postAlarm(int requestTag, String description, int time, String line, String location, String name,
            String phone, double lat, double lng, String[] imageForms, String cityCode) {
        // Submits an alarm report as a URL-encoded form directly to the postAlarmContent path on
        // the alarm host, bypassing the base request helpers.
        Response response = new Response();
        String content = null;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("description", description));
            nameValuePairs.add(new BasicNameValuePair("time", String.valueOf(time)));
            nameValuePairs.add(new BasicNameValuePair("line", line));
            nameValuePairs.add(new BasicNameValuePair("location", location));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));
            nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
            nameValuePairs.add(new BasicNameValuePair("citycode", cityCode));

            // Each image string is followed by a semicolon, so {"a","b"} becomes "a;b;" and an
            // empty array becomes an empty string; a null array throws and goes to handleError.
            StringBuilder sb = new StringBuilder();
            for (String image : imageForms) {
                sb.append(image).append(";");
            }
            nameValuePairs.add(new BasicNameValuePair("pic", sb.toString()));

            HttpClient client = createHttpClient(context2, false, 5000, 30000);
            HttpPost httpPost = new HttpPost("http://" + effectiveHost("alarm.transit.example") + "/postAlarmContent");
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            httpPost.setEntity(entity);
            // Requesting gzip is paired with getUngzippedContent below, which decodes the body
            // whether or not the server compressed it.
            AndroidHttpClient.modifyRequestToAcceptGzipResponse(httpPost);
            HttpResponse resp = client.execute(httpPost);

            // stateCode records the HTTP status even if the body later fails to parse.
            if (resp != null && resp.getStatusLine() != null) {
                response.stateCode = resp.getStatusLine().getStatusCode();
            }
            content = readContent(AndroidHttpClient.getUngzippedContent(resp.getEntity()));
            JSONObject json = new JSONObject(content);
            // success comes from the body's success flag, not the HTTP status, so a 200 reply with
            // success false still counts as a failure.
            response.success = json.optBoolean("success");
            response.errcode = json.optInt("errcode");
            response.msg = json.optString("msg");
        } catch (Exception e) {
            handleError(response, e, content);
        }
        return response;
    }

    @Override
    public Response getNearestCar(int requestTag, String lineId, String stationId) {
        Response response = new Response();
        String content = null;
        try {
            City currCity = CityManager.getInstance().getUserSelectedCity();
            StringBuilder sb = new StringBuilder();
            sb.append("/v1/bus/mbcommonservice?");
            sb.append("method=get_nearest_car");
            sb.append("&lineid=").append(lineId);
            sb.append("&citycode=").append(currCity.code);
            sb.append("&stationid=").append(stationId);
            sb.append("&lat=").append(BusOnlineApp.getCurrentLocation().getLatitude());
            sb.append("&lng=").append(BusOnlineApp.getCurrentLocation().getLongitude());
            content = requestDefault(sb.toString(), response, true, false);

            if (response.success) {
                JSONObject json = new JSONObject(content);
                JSONObject data = json.optJSONObject("data");
                response.currCity = currCity;
                response.data = data;
            }
        } catch (Exception e) {
            handleError(response, e, content);
        }
        return response;
    }

    @Override
    public Response uploadAdClick(int requestTag, AdType adType, String adId, String login) {
        Response response = new Response();
        try {
            // Starts at 2 so that SHOW needs no case of its own; only CLICK changes it to 1.
            int type = 2;
            switch (adType) {
                case CLICK:
                    type = 1;
                    break;

                default:
                    break;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("/v1/bus/mbcommonservice?");
            sb.append("method=upload_ad_click");
            sb.append("&type=").append(type);
            sb.append("&ad_id=").append(adId);
            sb.append("&login=").append(login);
            sb.append("&citycode=").append(CityManager.getInstance().getUserSelectedCityCode());
            String url = sb.toString();
            requestDefault(url, response, false, false);
        } catch (Exception e) {
            handleError(response, e, null);
        }
        return response;
    }

    @Override
    public Response getNearbyCarInfo(int requestTag, String sublineid, String stationId, double lat, double lng) {
        Response response = new Response();
        String content = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("/v1/bus/mbcommonservice?");
            sb.append("method=getnearcarinfov5");
            sb.append("&sublineid=").append(sublineid);
            sb.append("&citycode=").append(CityManager.getInstance().getUserSelectedCityCode());
            long cachedTime = getCachedTime(sb.toString());
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append( sb );
            urlBuilder.append("&cn=gm");
            urlBuilder.append("&lastmodi=").append(cachedTime);
            urlBuilder.append("&lat=").append(lat);
            urlBuilder.append("&lng=").append(lng);
            urlBuilder.append("&stationId=").append(stationId);
            String url = urlBuilder.toString();
            content = requestDefault(url, response, true, false);
            if (response.success) {
                JSONObject json = new JSONObject( content );
                CarTrackData trackData = new CarTrackData();
                long serverTime = json.optLong("tm");
                JSONObject j2 = json.optJSONObject("data");
                if (j2 != null) {
                
                    String line = j2.optString("line");
                    // systime is copied into every Car and into both lines so that they share one
                    // server clock.
                    long systime = j2.optLong("systime");
                    int line_type = j2.optInt("line_type");
                    JSONObject stationJson = j2.optJSONObject("station");
                    if (stationJson != null) {
                        BusStation refBusStation = new BusStation(stationJson);
                        trackData.refBusStation = refBusStation;
                    }
                    JSONObject expectJson = j2.optJSONObject("expect");
                    if (expectJson != null) {
                        Log.i(TAG, "expectJson=" + expectJson.toString());
                        trackData.estimatedArrivalingCarInfo = new EstimatedArrivalingCarInfo(expectJson);
                    } else {
                        // An empty estimate is used when expect is absent, so this field is set
                        // whenever data was present.
                        trackData.estimatedArrivalingCarInfo = new EstimatedArrivalingCarInfo();
                    }
                    JSONArray carsjson = j2.optJSONArray("cars");
                    if (carsjson != null) {
                        int carLength = carsjson.length();

                        for (int j = 0; j < carLength; j++) {
                            JSONObject carJson = carsjson.optJSONObject(j);
                            if (carJson != null) {
                                Car c1 = new Car(carJson);
                                c1.systime = systime;
                                trackData.busCarList.add(c1);
                            }
                        }
                    }

                    // With both stamps zero the method returns early with data unset, leaving
                    // success as requestDefault set it.
                    if (cachedTime == serverTime && serverTime == 0) {
                        return response;
                        
                    } else {
                        if (serverTime == 0) {
                            // Only lineinfo and dir are read from j2 after this swap; if nothing
                            // is stored, j2 stays the fresh data.
                            String tt = readCache(sb.toString());
                            if (tt != null) {
                                j2 = new JSONObject(tt).optJSONObject("data");
                            }

                        } else {
                            // The fresh reply is stored only when it carried a station object.
                            if (stationJson != null) {
                                writeCache(sb.toString(), content);
                            }
                        }

                        JSONObject lineJson = j2.optJSONObject("lineinfo");
                        JSONArray dirList = j2.optJSONArray("dir");

                        String mainLineId = null;
                        if (dirList != null) {
                            int length = dirList.length();
                            ArrayList<BusLine> localLines = new ArrayList<BusLine>();
                            for (int i = 0; i < length; i++) {
                                JSONObject dirJson = dirList.optJSONObject(i);
                                BusLine line3 = parseBusLine(dirJson);
                                localLines.add(line3);
                            }

                            // With two directions, each learns the other's id and end station
                            // through line_id2 and to2. The one whose id equals the reply's line
                            // field becomes line and the other becomes line2: ids A and B with
                            // line=B give line=B (line_id2=A) and line2=A.
                            if (localLines.size() > 1) {
                                localLines.get(0).line_id2 = localLines.get(1).line_id;
                                localLines.get(1).line_id2 = localLines.get(0).line_id;
                                
                                localLines.get(0).to2 = localLines.get(1).to;
                                localLines.get(1).to2 = localLines.get(0).to;

                                if (localLines.get(0).line_id.equals(line)) {
                                    trackData.line = localLines.get(0);
                                    trackData.line2 = localLines.get(1);
                                } else {
                                    trackData.line = localLines.get(1);
                                    trackData.line2 = localLines.get(0);
                                }
                            } else if (localLines.size() == 1) {
                                // A single direction points line_id2 and to2 at itself and leaves
                                // line2 null.
                                localLines.get(0).line_id2 = localLines.get(0).line_id;
                                localLines.get(0).to2 = localLines.get(0).to;
                                trackData.line = localLines.get(0);
                            }
                        }
                        if (trackData.line != null) {
                            // lineinfo overrides the name, open flag and original name parsed from
                            // the direction, and supplies the main line id.
                            if (lineJson != null) {
                                trackData.line.isibus = lineJson.optInt("isopen");
                                trackData.line.line_name = lineJson.optString("name");
                                trackData.line.originalName = lineJson.optString("original_name");
                                mainLineId = lineJson.optString("id");
                                trackData.line.mainLineId = lineJson.optString("id");
                            }
                            trackData.line.line_type = line_type;
                            trackData.line.systime = systime;
                        }
                        if (trackData.line2 != null) {
                            trackData.line2.systime = systime;
                            trackData.line2.line_type = line_type;
                            // mainLineId is still null here when lineinfo was absent.
                            trackData.line2.mainLineId = mainLineId;
                        }
                    }
                }
                // Catches a missing data object, a missing dir array and an empty dir list, each
                // of which leaves line null.
                if (trackData.line == null) {
                    response.success = false;
                }
                response.data = trackData;
            }
        } catch (Exception e) {
            handleError(response, e, content);
            BusOnlineApp.IP = null;
        }
        return response;
    }

    @Override
    public Response getCityRealtimeLines(int requestTag) {
        Response response = new Response();
        String content = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("/v1/bus/mbcommonservice?");
            sb.append("method=get_city_realtime_linesv5");
            sb.append("&citycode=").append(CityManager.getInstance().getUserSelectedCityCode());
            long cachedTime = getCachedTime(sb.toString());
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append( sb );
            urlBuilder.append("&cn=gm");
            urlBuilder.append("&lastmodi=").append(cachedTime);
            String url = urlBuilder.toString();
            content = requestDefault(url, response, true, false);

            List<LineAndStations.Line> list = null;
            if (response.success) {
                JSONObject json = new JSONObject( content );
                long serverTime = json.optLong("tm");
                if (cachedTime == serverTime && serverTime == 0) {
                    // nothing cached and nothing new: no lines
                } else {
                    if (serverTime == 0) {
                        String tt = readCache(sb.toString());
                        if (tt != null) {
                            json = new JSONObject(tt);
                        }
                    } else {
                        writeCache(sb.toString(), content);
                    }
                    list = new ArrayList<LineAndStations.Line>();
                    JSONArray ja = json.optJSONArray("data");
                    if (ja != null) {
                        // Each entry is turned back into text and bound by Gson, so the JSON keys
                        // must match what LineAndStations.Line maps.
                        Gson gson = new Gson();
                        int length = ja.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            if (jo != null) {
                                LineAndStations.Line line = gson.fromJson(jo.toString(), LineAndStations.Line.class);
                                list.add(line);
                            }
                        }
                    }
                }
            }

            response.data = list;
            
        } catch (Exception e) {
            handleError(response, e, content);
        }
        return response;
    }
    
}
