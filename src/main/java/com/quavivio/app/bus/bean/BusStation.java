/*
 * Serializable bus station record with public fields, built either empty or from a JSON object.
 * The JSON constructor fills id, distance, wait time, name, position, code, sequence, deletion
 * flag, line count, line names and nearby subway. It leaves count, city, type and originalName for
 * callers to set.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BusStation implements Serializable {
    private static final long serialVersionUID = -1299138257753372791L;
    public String id;
    public String distance;
    public String duration;

    public String name;
    public double lng, lat;

    public String code; // bus stop num code
    public String linename;
    public String nearsubway;
    public int seq;// stand for the sequent of the station of busline

    public String num;
    public int count;

    public boolean del;

    public String city;
    public String type;
    public String originalName;

    public BusStation() {
        super();

    }

    public BusStation(JSONObject json) throws JSONException {
        super();

        id = json.optString("id");
        distance = json.optString("distance");
        // duration is read from the key "waittime", not from "duration".
        duration = json.optString("waittime");

        name = json.optString("name");
        // A missing key gives NaN for lng and lat, 0 for seq, false for del and an empty string
        // for the text fields, so no key here is required.
        lng = json.optDouble("lng");
        lat = json.optDouble("lat");
        code = json.optString("code");
        seq = json.optInt("seq");

        del = json.optBoolean("del");
        num = json.optString("num"); // 该公交车站可以坐几路车
        linename = json.optString("linename");
        nearsubway = json.optString("nearsubway");
    }

    @Override
    public String toString() {
        return "BusStation [id=" + id + ", distance=" + distance + ", duration=" + duration + ", name=" + name
                + ", lng=" + lng + ", lat=" + lat + ", code=" + code + ", type=" + type + ", originalName="
                + originalName + ", seq=" + seq + ", count=" + count + ", del=" + del + ", city=" + city + ", num="
                + num + ", linename=" + linename + "]";
    }

}
