/*
 * Holds one game-join record as a plain Serializable bean: identity strings (uid, name, img,
 * place_name), a position as lng/lat, timing and counter values, and several int flags. Each one
 * has an unchecked getter/setter pair. No method derives, validates or defaults a value, so
 * whatever the source sets is returned unchanged.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class GameJoinInfo implements Serializable {
    /**
     * Pinning serialVersionUID keeps stored or passed instances readable across rebuilds. Changing
     * it makes Java deserialization of older copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 11545461212213L;
    private String uid;
    private String name;
    private String img;
    private String place_name;
    /**
     * Int flag and counter fields default to 0 when never set, so an absent value cannot be told
     * apart from an explicit 0.
     */
    private int forbid_checkin;
    private int modify;
    /**
     * lng and lat are plain doubles with no range check, and an unset position reads as 0.0, 0.0.
     */
    private double lng;
    private double lat;
    private long create_time;
    /**
     * spur_num is a long while unread_spur_num is an int, so the two counts are held at different
     * widths.
     */
    private long spur_num;
    private int unread_spur_num;//未读弹幕
    private int timepoint;

    private int keep;
    private int today_checked;
    private int medal;
    /**
     * gold is a long, so large totals fit without int overflow, and no setter bounds it.
     */
    private long gold;
    private String modify_desc;

    public String getModify_desc() {
        return modify_desc;
    }

    public void setModify_desc(String modify_desc) {
        this.modify_desc = modify_desc;
    }

    public int getForbid_checkin() {
        return forbid_checkin;
    }

    public void setForbid_checkin(int forbid_checkin) {
        this.forbid_checkin = forbid_checkin;
    }

    public int getModify() {
        return modify;
    }

    public void setModify(int modify) {
        this.modify = modify;
    }

    public String getPlace_name() {
        return place_name;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getTimepoint() {
        return timepoint;
    }

    public void setTimepoint(int timepoint) {
        this.timepoint = timepoint;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getSpur_num() {
        return spur_num;
    }

    public void setSpur_num(long spur_num) {
        this.spur_num = spur_num;
    }

    public int getUnread_spur_num() {
        return unread_spur_num;
    }

    public void setUnread_spur_num(int unread_spur_num) {
        this.unread_spur_num = unread_spur_num;
    }

    public int getKeep() {
        return keep;
    }

    public void setKeep(int keep) {
        this.keep = keep;
    }

    public int getMedal() {
        return medal;
    }

    public void setMedal(int medal) {
        this.medal = medal;
    }

    public long getGold() {
        return gold;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public int getToday_checked() {
        return today_checked;
    }

    public void setToday_checked(int today_checked) {
        this.today_checked = today_checked;
    }
}
