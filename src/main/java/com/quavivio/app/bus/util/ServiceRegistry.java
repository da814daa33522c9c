package com.quavivio.app.bus.util;

import com.quavivio.app.bus.service.RequestService;

/**
 * Holds the app's request service once the main screen has registered it, and gives the
 * current time to the chat screens.
 */
public class ServiceRegistry {

	private static final ServiceRegistry INSTANCE = new ServiceRegistry();

	private RequestService requestService;

	public static ServiceRegistry getInstance() {
		return INSTANCE;
	}

	public void register(RequestService requestService) {
		this.requestService = requestService;
	}

	/**
	 * Milliseconds since the epoch, by the device clock.
	 */
	public long getCurrentTime() {
		return System.currentTimeMillis();
	}
}
