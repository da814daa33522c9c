package com.quavivio.app.bus.util;

/**
 * Cleans a name typed or received for one-line display: every whitespace character (spaces, tabs,
 * line breaks) is removed and null becomes "".
 */
public class LineNameFormatter {

	public static String format(String name) {
		return name == null ? "" : name.replaceAll("\\s", "");
	}

	/** The text size the callers show the name at does not change the text. */
	public static String format(String name, int textSizePx) {
		return format(name);
	}
}
