/*
 * Constants only: a request code and two extra keys for week selection.
 */
package com.quavivio.app.bus.util;

public class WeekExtras {
    public static final int WEEK_REQUEST_CODE = 1111;

    public static final String EXTRA_WEEK_SELECTED_MAP = "extra_week_selected_map";
    public static final String EXTRA_WEEK_DAY = "extra_week_day";
}
