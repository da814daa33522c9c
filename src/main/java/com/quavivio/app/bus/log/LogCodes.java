/*
 * Integer codes for log entries, each named after its own value.
 */
package com.quavivio.app.bus.log;

public class LogCodes {
	public static final int LOG_CODE_10000 = 10000;
	public static final int LOG_CODE_10001 = 10001;
	public static final int LOG_CODE_10002 = 10002;
	public static final int LOG_CODE_10003 = 10003;
	public static final int LOG_CODE_10100 = 10100;
	public static final int LOG_CODE_10200 = 10200;
	/**
	 * The A, B and C variants share the value 10201, so any code comparing these ints treats them
	 * as one.
	 */
	public static final int LOG_CODE_10201_A = 10201;
	public static final int LOG_CODE_10201_B = 10201;
	public static final int LOG_CODE_10201_C = 10201;
	public static final int LOG_CODE_10202 = 10202;
	public static final int LOG_CODE_10500 = 10500;
}
