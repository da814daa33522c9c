// Stand-in for the AMap location SDK's CoordinateConverter: converts Baidu (BD-09) coordinates to AMap's GCJ-02 for real.
package com.amap.api.location;

import android.content.Context;

public class CoordinateConverter {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** Only Baidu is named by the callers. */
    public enum CoordType {
        BAIDU
    }

    private DPoint source;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter coord(DPoint point) {
        source = point;
        return this;
    }

    /** BAIDU is the only source type, so nothing needs keeping. */
    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public DPoint convert() {
        double x = source.getLongitude() - 0.0065;
        double y = source.getLatitude() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new DPoint(z * Math.sin(theta), z * Math.cos(theta));
    }
}
