/*
 * Stores the set_out and on_way counts and a current_status code from an arrival estimate, with
 * constants naming the status values.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class EstimatedArrivalingCarInfo implements Serializable {
    private static final long serialVersionUID = 3508347293472774458L;

    private int setOut;
    private int onWay;
    private int currentStatus;

    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_IN_SERVICE = 1;
    public static final int STATUS_NOT_START = 2; //等待发车
    public static final int STATUS_LAST_PASSED = 3;//末班车已经开过
    /**
     * Set only by the no-arg constructor. It lies outside the other status constants 0 to 3, so a
     * default object can be told apart from a parsed one.
     */
    public static final int STATUS_DEFAULT = -10;//默认值

    public EstimatedArrivalingCarInfo() {
        setOut = 0;
        onWay = 0;
        currentStatus = STATUS_DEFAULT;
    }

    /**
     * optInt yields 0 for a missing key, so JSON without current_status parses to STATUS_UNKNOWN,
     * not STATUS_DEFAULT.
     */
    public EstimatedArrivalingCarInfo(JSONObject json) {
        setOut = json.optInt("set_out");
        onWay = json.optInt("on_way");
        currentStatus = json.optInt("current_status");
    }

    public int getSetOut() {
        return setOut;
    }

    public int getOnWay() {
        return onWay;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }


    @Override
    public String toString() {
        return "EstimatedArrivalingCarInfo{" +
                "setOut=" + setOut +
                ", onWay=" + onWay +
                ", currentStatus=" + currentStatus +
                '}';
    }
}
