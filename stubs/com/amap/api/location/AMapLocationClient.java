// Stand-in for the AMap location SDK's AMapLocationClient (a location device that isn't here): reports the system property amap.location ("lat,lng"), else the LocationManager's last known GPS then network fix, else a failed 0,0 fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final String LOCATION_PROPERTY = "amap.location";
    private static final long MIN_INTERVAL_MS = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private long interval = 2000;

    /** Reports one fix on the main looper and books the next one, until stopLocation. */
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, interval);
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /** Takes the interval as it is now; later changes to the option need another call. */
    public void setLocationOption(AMapLocationClientOption option) {
        interval = Math.max(MIN_INTERVAL_MS, option.interval);
    }

    /** The first fix follows at once, through the main looper. */
    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting != null) {
            String[] latLng = setting.split(",");
            AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(latLng[0].trim()));
            fix.setLongitude(Double.parseDouble(latLng[1].trim()));
            fix.setTime(System.currentTimeMillis());
            fix.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
            return fix;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        int[] types = {AMapLocation.LOCATION_TYPE_GPS, AMapLocation.LOCATION_TYPE_WIFI};
        for (int i = 0; i < providers.length; i++) {
            Location last;
            try {
                last = manager.getLastKnownLocation(providers[i]);
            } catch (SecurityException e) {
                // No location permission: no fix, as on a device.
                last = null;
            }
            if (last != null) {
                AMapLocation fix = new AMapLocation(providers[i]);
                fix.set(last);
                fix.setLocationType(types[i]);
                return fix;
            }
        }
        // Failed: latitude and longitude 0 and type 0, which the callers take for "no fix".
        return new AMapLocation(LocationManager.NETWORK_PROVIDER);
    }
}
