/*
 * Decides whether logs may be uploaded by combining settings from the cached app config JSON with
 * the current network type, and persists a flag recording an earlier failed upload.
 * shouldUploadLog and shouldUploadAutoLog both go through checkUploadConfig, which parses the
 * config on each call and picks either the manual or the automatic switch and condition; the
 * condition code is then checked by isNetworkAllowedForCondition.
 */
package com.quavivio.app.bus.log;

import com.quavivio.app.bus.bean.AppConfig;
import com.quavivio.app.bus.util.NetworkMonitor;
import com.quavivio.app.bus.util.PrefUtils;
import com.google.gson.Gson;

public class LogUploadPrefs {

	private static final String uploadFailedKey = "preference_has_upload_failed_error_log";
	
	private LogUploadPrefs() {
	}

	public static void setHasUploadFailedError(boolean bl) {
		PrefUtils.putBoolean(uploadFailedKey, bl);
	}
	
	public static boolean hasUploadFailedError() {
		return PrefUtils.getBoolean(uploadFailedKey, false);
	}

	public static boolean shouldUploadLog() {
		return checkUploadConfig(false);
	}

	public static boolean shouldUploadAutoLog() {
		return checkUploadConfig(true);
	}

	/**
	 * True only when the config exists, parses to non-null, its chosen upload field equals 1 and
	 * the network passes the chosen condition; dede true selects the auto-upload fields.
	 */
	private static boolean checkUploadConfig(boolean dede) {
		boolean rst = false;

		String config = PrefUtils.getString("app_config", null);
		if (config != null) {
			Gson gson = new Gson();
			AppConfig conf = gson.fromJson(config, AppConfig.class);

			if (conf != null) {
				if (dede) {
					rst = conf.getLog_autoupload() == 1
							&& isNetworkAllowedForCondition(conf.getLog_autoupload_condition());
				} else {
					rst = conf.getLog_upload() == 1
							&& isNetworkAllowedForCondition(conf.getLog_condition());
				}
			}
		}

		return rst;
	}

	public static boolean isNetworkAllowedForCondition(int condition) {
		boolean rst = false;

		// network type codes as reported by NetworkMonitor
		int type = NetworkMonitor.getInstance().getNetworkType();
		// Condition 1 allows any type, 2 allows types 1 to 4, 3 allows 1, 3 and 4, 4 allows 1 and
		// 4, and any other value allows only type 1. For example, condition 3 with type 2 gives
		// false.
		switch (condition) {
		case 1:
			rst = true;
			break;

		case 2:
			if (type == 1
					|| type == 2
					|| type == 3
					|| type == 4) {
				rst = true;
			}
			break;

		case 3:
			if (type == 1
					|| type == 3
					|| type == 4) {
				rst = true;
			}
			break;

		case 4:
			if (type == 1
					|| type == 4) {
				rst = true;
			}
			break;

		default:
			if (type == 1) {
				rst = true;
			}
			break;
		}
		return rst;
	}
}
