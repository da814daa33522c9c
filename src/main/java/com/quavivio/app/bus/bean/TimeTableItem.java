/*
 * An immutable pair of a time string and a flag marking it as the current time. Both are set once
 * in the constructor and only read back, and toString prints them.
 */
package com.quavivio.app.bus.bean;

public class TimeTableItem {
    /*是否为当前时间*/
    private boolean isCurrent;
    /*具体时间*/
    private String time;

    public TimeTableItem(boolean isCurrent, String time) {
        this.isCurrent = isCurrent;
        this.time = time;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "TimeTableItem{" +
                "isCurrent=" + isCurrent +
                ", time='" + time + '\'' +
                '}';
    }
}
