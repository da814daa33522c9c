/*
 * Holds a click-report setting: a URL, an id, a type that picks one of the two modes named by the
 * constants, and two timing values whose getters supply defaults.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class ClickConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;

    //滚动次数
    private int scroll_interval;

    //上传间隔的秒数
    private int stay_time;

    // 0 为直接上传参数   1为先上传参数再做点击
    private int type;

    /**
     * Values for type, matching the field comment: 0 sends parameters directly, 1 sends parameters
     * and then clicks.
     */
    public final static int DIRECT_DISPLAY = 0;
    public final static int SEARCH_AND_CLICK = 1;
    private String id;

    public ClickConfig() {
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 如果scroll_interval未设置，则默认为4
     */
    public int getScroll_interval() {
        // A value of zero or less is replaced in the field itself. After the first call the stored
        // value is 4, though the setter can put 0 back.
        if (scroll_interval <= 0) {
            scroll_interval = 4;
        }
        return scroll_interval;
    }

    /**
     * 如果stay_time未设置，则默认为40
     */
    public int getStay_time() {
        // Same write-back default as scroll_interval: values of 0 or less become 40.
        if (stay_time <= 0) {
            stay_time = 40;
        }
        return stay_time;
    }

    public int getType() {
        return type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setScroll_interval(int scroll_interval) {
        this.scroll_interval = scroll_interval;
    }

    public void setStay_time(int stay_time) {
        this.stay_time = stay_time;
    }

    public void setType(int type) {
        this.type = type;
    }
}
