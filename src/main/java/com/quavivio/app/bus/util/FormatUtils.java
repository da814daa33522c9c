/*
 * Formats a distance in meters and a duration in seconds as Chinese display strings with units.
 */
package com.quavivio.app.bus.util;

public final class FormatUtils {
    public static String formatDistance(int meter) {
        String str;
        // Below 1000 meters the value is shown in meters. Whole kilometers are shown as an
        // integer, otherwise with one decimal: 2000 gives "2公里" and 1500 gives "1.5公里".
        if (meter < 1000) {
            str = String.format("%d米", meter);
        } else {
            if (meter % 1000 == 0) {
                str = String.format("%d公里", meter / 1000);
            } else {
                str = String.format("%.1f公里", meter / 1000.0f);
            }
        }
        return str;
    }

    public static String formatDuration(int second) {
        String str;
        // Minutes are truncated, so 59 seconds gives "0分钟". 3900 gives hour 1 and minute 5, "1小时
        // 5分钟", while 3630 has minute 0 and gives "1小时 " with a trailing space.
        if (second < 3600) {
            str = String.format("%d分钟", second / 60);
        } else {
            if (second % 3600 == 0) {
                str = String.format("%d小时", second / 3600);
            } else {
                int hour = second / 3600;
                int minute = (second % 3600) / 60;
                if (minute == 0) {
                    str = String.format("%d小时 ", hour);
                } else {
                    str = String.format("%d小时 %d分钟", hour, minute);
                }
            }
        }
        return str;
    }
}
