/*
 * Holds a gift announcement whose JSON keys Gson maps onto camelCase fields through
 * @SerializedName. Its getters and setters pass values through unchanged.
 */
package com.quavivio.app.bus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftAnnouncement implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("html_content")
    private String htmlContent;
    /**
     * No default is applied here, so a missing display_time_in_seconds leaves displayTime at 0.
     * GiftVideo differs, because its getter falls back to 5.
     */
    @SerializedName("display_time_in_seconds")
    private int displayTime;
    @SerializedName("force_popup")
    private int forcePop;//是否强制弹出
    /**
     * Without an annotation, Gson matches this field to the JSON key "version" by its own name.
     */
    private int version;

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public int getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(int displayTime) {
        this.displayTime = displayTime;
    }

    public int getForcePop() {
        return forcePop;
    }

    public void setForcePop(int forcePop) {
        this.forcePop = forcePop;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints every field, including the whole HTML string.
        return "GiftAnnouncement{" +
                "htmlContent='" + htmlContent + '\'' +
                ", displayTime=" + displayTime +
                ", forcePop=" + forcePop +
                ", version=" + version +
                '}';
    }
}
