/*
 * Pairs a timetable header with its list of time entries so a grouped list can show one section
 * per header. The list is stored as given, and toString prints both parts.
 */
package com.quavivio.app.bus.bean;

import java.util.List;

public class TimeTableGroup {
    /*分组头部*/
    private TimetableHeader header;
    /*分组的时间项*/
    private List<TimeTableItem> items;

    public TimeTableGroup(TimetableHeader header, List<TimeTableItem> items) {
        this.header = header;
        this.items = items;
    }

    public TimetableHeader getHeader() {
        return header;
    }


    public List<TimeTableItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "TimeTableGroup{" +
                "header=" + header +
                ", items=" + items +
                '}';
    }
}
