package com.quavivio.app.bus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quavivio.app.bus.BusOnlineApp;

/**
 * Current network state. It is read from the ConnectivityManager when first asked for and then
 * kept up to date by ConnectivityChangedReceiver. Network types: 0 none, 1 Wi-Fi or Ethernet,
 * 2 2G, 3 3G, 4 4G or newer (the codes LogUploadPrefs checks).
 */
public class NetworkMonitor {
	private static NetworkMonitor instance;

	private NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
	private String extraInfo = "";
	private int netType = 0;

	public static synchronized NetworkMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkMonitor();
			NetworkInfo info = instance.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				instance.setState(info.getState());
				instance.setExtraInfo(info.getExtraInfo());
				instance.setNetType(instance.getNetType(info));
			} else {
				instance.setState(NetworkInfo.State.DISCONNECTED);
			}
		}
		return instance;
	}

	private NetworkInfo getActiveNetworkInfo() {
		if (BusOnlineApp.mApp == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) BusOnlineApp.mApp
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public void setState(NetworkInfo.State state) {
		this.state = state;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo == null ? "" : extraInfo;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public int getNetType(NetworkInfo info) {
		if (info == null) {
			return 0;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 1;
		}
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 2;
			case TelephonyManager.NETWORK_TYPE_LTE:
			case 20: // NETWORK_TYPE_NR
				return 4;
			default:
				return 3;
		}
	}

	public int getNetworkType() {
		return netType;
	}

	/** The lower-case APN name, "" when there is none. */
	public String getApnName() {
		return extraInfo.toLowerCase();
	}

	public boolean isConnected() {
		return state == NetworkInfo.State.CONNECTED;
	}

	/** Asks the system now instead of using the stored state. */
	public boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
