package com.quavivio.app.bus.util;

import java.util.regex.Pattern;

/**
 * Sorts the API domain that the city-list reply gives each city. A blank domain is allowed
 * (CityManager then falls back to its default host); anything that is neither an IPv4 address nor
 * a host name, each with an optional port, is ILLEGAL.
 */
public class DomainUtil {

	public enum DomainType {
		EMPTY, IP, HOST, ILLEGAL
	}

	private static final Pattern IP = Pattern
			.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(:\\d{1,5})?");
	private static final Pattern HOST = Pattern
			.compile("([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)*[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(:\\d{1,5})?");

	public static DomainType getDomainType(String domain) {
		if (domain == null || domain.trim().length() == 0) {
			return DomainType.EMPTY;
		}
		if (IP.matcher(domain).matches()) {
			return DomainType.IP;
		}
		if (HOST.matcher(domain).matches()) {
			return DomainType.HOST;
		}
		return DomainType.ILLEGAL;
	}
}
