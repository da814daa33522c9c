/*
 * Background thread that runs AppUtils.runPeriodicTask with the application context every 10
 * seconds, but only while NetworkMonitor reports a network. The loop has no exit, and an interrupt
 * is only logged.
 */
package com.quavivio.app.bus.util;

import android.content.Context;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.service.BusRequestApi;

public class PollingThread extends Thread {

    // 10 seconds
    private int intervalMs = 10000;
    private BusRequestApi serviceHandler = null;
    private Context appContext = null;
    
    public PollingThread(Context ctx, BusRequestApi handler){
        super();
        // Falls back to BusOnlineApp.mApp when ctx is null.
        appContext = (ctx != null) ? ctx.getApplicationContext() : BusOnlineApp.mApp;
        serviceHandler = handler;
    }
    
    @Override
    public void run() {
        super.run();
        while(true){
            if(NetworkMonitor.getInstance().isNetworkAvailable()) {
                AppUtils.runPeriodicTask(appContext);
            }
            try {
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
