/*
 * Serializable snapshot of one bus vehicle: id, internal name, position, heading, distance and
 * wait to the query point, times, and the station it is tied to. It is filled either by Gson,
 * whose SerializedName annotations map the keys "stationid" and "stationstate" onto staticinRefId
 * and staticinRefState, or by the JSONObject constructor, which reads those same keys by hand.
 */
package com.quavivio.app.bus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Car implements Serializable {
    private static final long serialVersionUID = 6316218901216117661L;
    public int carid; // 公交车id
    public String name; // 公交车内部编号
    public double lat, lng; // 当前公交车位置
    public int course; // 行驶方向

    public long distance; // 距离查询点距离
    public long waittime; // 等待时间
    public long gpstime;
    public long systime;

    public int diff;

    @SerializedName("stationid")
    public String staticinRefId; // 站点Id
    @SerializedName("stationstate")
    public int staticinRefState; // 站点状态

    public String direction;
    public String lineName;
    public String stationRefName;

    public String runTime;

    public Car() {
        super();
    }

    public Car(JSONObject json) throws JSONException {
        super();
        carid = json.optInt("carid");
        name = json.optString("name");
        course = json.optInt("course");

        // Distance and wait time are read as longs, and a missing key gives 0.
        distance = json.optLong("distance");
        waittime = json.optLong("waittime");
        lng = json.optDouble("lng");
        lat = json.optDouble("lat");
        staticinRefId = json.optString("stationid");
        staticinRefState = json.optInt("stationstate");
        diff = json.optInt("diff");
        // gpstime is read as a long. systime and the text fields are not set by this
        // constructor.
        gpstime = json.optLong("gpstime");
    }

}
