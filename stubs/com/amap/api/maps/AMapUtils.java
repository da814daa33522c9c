// Stand-in for the AMap 3D map SDK's AMapUtils: the distance is computed for real; navigation hands over to the AMap app when it is installed.
package com.amap.api.maps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;

public class AMapUtils {
    private static final double EARTH_RADIUS_M = 6371000;

    /** Great-circle distance in metres (haversine). */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h)));
    }

    /** Throws AMapException when no AMap app can take the navigation. */
    public static void openAMapNavi(NaviPara para, Context context) throws AMapException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="
                + context.getPackageName() + "&lat=" + para.getTargetPoint().latitude
                + "&lon=" + para.getTargetPoint().longitude + "&dev=0&style=" + para.getNaviStyle()));
        intent.setPackage("com.autonavi.minimap");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new AMapException("AMap app not installed");
        }
        context.startActivity(intent);
    }
}
