// Stand-in for gmstatisticslib StatConfig (the maker's own statistics library): the settings are taken and not used, since nothing is sent.
package com.app.gmstatisticslib.util;

public class StatConfig {

	public void setAppId(int appId) {
	}

	public void setAppName(String appName) {
	}

	public void setVersionName(String versionName) {
	}

	public void setChannel(String channel) {
	}

	public void setUserId(String userId) {
	}

	public void setDomain(String domain) {
	}

	public void setDebug(boolean debug) {
	}
}
