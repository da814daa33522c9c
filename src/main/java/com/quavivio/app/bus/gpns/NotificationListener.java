/*
 * Receives each message dispatched for a type it registered for.
 */
package com.quavivio.app.bus.gpns;

public interface NotificationListener {
	
	void onNotification(NotificationMessage msg);

}
