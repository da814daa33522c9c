/*
 * Describes a gift video: a url, two picture addresses, a popup flag, a display duration, a
 * version, a description and a problem_click value. Every accessor passes its value through except
 * the display-time getter, which substitutes a default.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class GiftVideo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String url;
    private String pop_pic;
    private String list_pic;
    private int popup;
    private int display_time_in_seconds;
    private int version;
    private String desc;
    private String problem_click;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPopup() {
        return popup;
    }

    public void setPopup(int popup) {
        this.popup = popup;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPop_pic() {
        return pop_pic;
    }

    public void setPop_pic(String pop_pic) {
        this.pop_pic = pop_pic;
    }

    public String getList_pic() {
        return list_pic;
    }

    public void setList_pic(String list_pic) {
        this.list_pic = list_pic;
    }

    public String getProblem_click() {
        return problem_click;
    }

    public void setProblem_click(String problem_click) {
        this.problem_click = problem_click;
    }

    @Override
    public String toString() {
        // Leaves out display_time_in_seconds, so the logged text does not show the duration.
        return "GiftVideo{" +
                "url='" + url + '\'' +
                ", pop_pic='" + pop_pic + '\'' +
                ", list_pic='" + list_pic + '\'' +
                ", popup=" + popup +
                ", version=" + version +
                ", desc='" + desc + '\'' +
                ", problem_click='" + problem_click + '\'' +
                '}';
    }

    /**
     * A value of zero or below is replaced with 5 and written back into the field, so later reads
     * and serialization see 5. For example, a missing key (0) and -3 both come back as 5, while 8
     * stays 8.
     */
    public int getDisplay_time_in_seconds() {
        if (display_time_in_seconds <= 0)
            display_time_in_seconds = 5;
        return display_time_in_seconds;
    }

    /**
     * Stores any value, negatives included, and the fallback to 5 happens only on the next get.
     */
    public void setDisplay_time_in_seconds(int display_time_in_seconds) {
        this.display_time_in_seconds = display_time_in_seconds;
    }
}
