package com.quavivio.app.bus.util;

import android.content.Context;
import android.content.Intent;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.service.CachedBusOnlineAPIClient;
import com.quavivio.app.bus.service.RequestService;

/**
 * Asks BusOnlineService for a fresh location fix every 10 seconds (the fix comes back through
 * RequestService as requestType 1000). It ends when interrupted.
 */
public class LocationThread extends Thread {

    // 10 seconds
    private int intervalMs = 10000;
    private Context appContext = null;

    public LocationThread(Context ctx, CachedBusOnlineAPIClient apiClient) {
        super();
        appContext = (ctx != null) ? ctx.getApplicationContext() : BusOnlineApp.mApp;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            appContext.sendBroadcast(new Intent(RequestService.REQUEST_LOCATION_ACTION));
            try {
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
