/*
 * Formats a distance given in metres as a short Chinese label, and adds the road character to a
 * street name that does not already contain it.
 */
package com.quavivio.app.bus.util;

public final class DistanceUtil {
	/**
	 * 例如：2345 -> 2.3 公里
	 * @param distance 距离，单位米
	 */
	public static String formatDistance(int distance) {
		String result = "";
        if (distance < 1000) {
            result = String.format("%d 米", distance); 
        } else {
        	// Whole kilometres print without decimals (3000 gives "3 公里"); others round to one
        	// decimal (2345 / 1000f = 2.345 gives "2.3 公里").
        	if (distance % 1000 == 0)
        		result = String.format("%d 公里", distance / 1000);
        	else {
        		result = String.format("%.1f 公里", distance / 1000f);
        	}
        }
        
        return result;
	}
	
	public final static String ensureRoadSuffix(final String roadName) {
		String newRoadName = roadName;
		if (newRoadName.indexOf("路") == -1) {
			newRoadName += "路";
		}
		return newRoadName;
	}
}
