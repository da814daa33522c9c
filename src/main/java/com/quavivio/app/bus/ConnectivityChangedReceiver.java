/*
 * Reacts to connectivity broadcasts on a fresh background thread. That thread refreshes the shared
 * NetworkMonitor snapshot and resets the API client's host cache on every broadcast except the
 * first one while the flag is still set.
 */
package com.quavivio.app.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.quavivio.app.bus.service.BusOnlineAPIClient;
import com.quavivio.app.bus.util.NetworkMonitor;

public class ConnectivityChangedReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = ConnectivityChangedReceiver.class
			.getSimpleName();
	/**
	 * True until the first broadcast or clearInitialFlag; while it is true, a broadcast clears it
	 * and skips the host-cache reset.
	 */
	private static boolean initialFlag = true;
	
	/**
	 * clear the flag, which will effect the action of resetting hostCache after connectivity changed.
	 */
	public static void clearInitialFlag(){
		initialFlag = false;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.i(LOG_TAG, "network state changed");

		// reset host cache
		new Thread(new Runnable() {
			@Override
			public void run() {

				if(!initialFlag){
					BusOnlineAPIClient.resetHostCache();
				} else {
					initialFlag = false;
				}

				ConnectivityManager conMan = 
						(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo netInfo = conMan.getActiveNetworkInfo();
				NetworkMonitor monitor=NetworkMonitor.getInstance();
				
				// Only a fully connected network updates state, extra info and type; otherwise the
				// monitor is reset to DISCONNECTED, type 0 and empty extra info.
				if(netInfo != null && netInfo.isConnected()){
					monitor.setState(netInfo.getState());
					monitor.setExtraInfo(netInfo.getExtraInfo());
					monitor.setNetType(monitor.getNetType(netInfo));
	            } else {
	            	monitor.setState(NetworkInfo.State.DISCONNECTED);
	            	monitor.setNetType(0);
	            	monitor.setExtraInfo("");
	            }
				//这2个有差别
				boolean isConnected = netInfo != null && netInfo.isConnectedOrConnecting();
				Log.i("NET", "current network connect status : "+ isConnected);
				
			}
		}).start();

	}

}
