/*
 * Rewrites outgoing addresses so that every request can be pointed at one alternative server
 * through a system property.
 */
package com.mellavio.transitprediction.util;

/**
 * The one server setting. When the Java system property {@value #PROPERTY} is set (for example
 * http://127.0.0.1:8080), {@link #resolve} replaces the scheme, host and port of an address with
 * it and keeps the address's path and query; unset or empty, addresses stand as written.
 */
public final class ServerAddress {
	public static final String PROPERTY = "ttctransit.server";
	/** The app's own backend: weather, messages, alerts, device status and invite codes. */
	public static final String BACKEND = "https://api.weather-backend.example";
	/** The public NextBus XML feed: predictions and vehicle locations. */
	public static final String NEXTBUS_FEED = "http://webservices.nextbus.com/service/publicXMLFeed";

	private ServerAddress() {
	}

	public static String resolve(String address) {
		String server = System.getProperty(PROPERTY);
		if (address == null || server == null || server.trim().isEmpty())
			return address;
		server = server.trim();
		while (server.endsWith("/"))
			server = server.substring(0, server.length() - 1);
		int start = address.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int rest = address.length();
		for (char c : new char[]{'/', '?', '#'}) {
			int i = address.indexOf(c, start);
			if (i >= 0 && i < rest)
				rest = i;
		}
		return server + address.substring(rest);
	}
}
