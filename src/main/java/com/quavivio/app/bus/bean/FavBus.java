/*
 * Public-field holder for one bus's live data at a favourite stop: timing values, distance, pass
 * status and an optional arrival estimate. toString prints every field.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class FavBus implements Serializable {
    private static final long serialVersionUID = -6545427235001524371L;

    public long waittime;
    public String diff;
    public String stationstate; // 车有没过来的状态
    public String name;
    public long systime;
    public long gpstime;
    public String id; // 车
    public long distance; // 距离
    public String lastId; // 站点

    // 过站状态
    public int line_status; // 0 车子未过/1 刚过站/2 已走远
    /**
     * May be null when no estimate was attached, and toString then prints null for it.
     */
    public EstimatedArrivalingCarInfo estimateInfo;

    @Override
    public String toString() {
        return "FavBus{" +
                "waittime=" + waittime +
                ", diff='" + diff + '\'' +
                ", stationstate='" + stationstate + '\'' +
                ", name='" + name + '\'' +
                ", systime=" + systime +
                ", gpstime=" + gpstime +
                ", id='" + id + '\'' +
                ", distance=" + distance +
                ", lastId='" + lastId + '\'' +
                ", line_status=" + line_status +
                ", estimateInfo=" + estimateInfo +
                '}';
    }
}
