/*
 * Public-field record of one favourite line and the stop it refers to, with a copy constructor and
 * toString.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class FavLine implements Serializable {
    private static final long serialVersionUID = 1607951039164694732L;
    /**
     * Kept as text, so checks compare against the string "1" rather than a number.
     */
    public String isOpen; // 线路是否运营；"0"：没有运营，"1"：正常运营
    public String referStationId; // 站点id
    public String sublineID; // sublineID
    public String name; // 车次
    public String referStationName; // 站点name
    public String endStation; // 终点站
    public String referStationCode; // 站点code编号

    public FavLine() {
    }

    /**
     * Copies each field in turn, and since Strings are immutable the copy is independent. A null
     * source returns early and leaves every field null, as the no-arg constructor does.
     */
    public FavLine(FavLine re) {
        if (re == null) {
            return;
        }
        isOpen = re.isOpen;
        referStationId = re.referStationId;
        sublineID = re.sublineID;
        name = re.name;
        referStationName = re.referStationName;
        endStation = re.endStation;
        referStationCode = re.referStationCode;
    }

    @Override
    public String toString() {
        return "FavLine{" +
                "isOpen='" + isOpen + '\'' +
                ", referStationId='" + referStationId + '\'' +
                ", sublineID='" + sublineID + '\'' +
                ", name='" + name + '\'' +
                ", referStationName='" + referStationName + '\'' +
                ", endStation='" + endStation + '\'' +
                ", referStationCode='" + referStationCode + '\'' +
                '}';
    }
}
