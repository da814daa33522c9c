/*
 * Four log levels, ordered from debug to error by ordinal.
 */
package com.quavivio.app.bus.log;

public enum GoomeLogLevel {

	debug, info, warm, error;
}
