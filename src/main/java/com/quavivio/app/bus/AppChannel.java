/*
 * Holds a mutable, process-wide channel name that starts as "all".
 */
package com.quavivio.app.bus;

public class AppChannel {
	public static String channel = "all";
}
