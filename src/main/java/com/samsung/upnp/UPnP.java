/*
 * Stack-wide settings and helpers: option flags (setEnable), the shared XML parser, the SERVER
 * header text and UUIDs.
 */
package com.samsung.upnp;

import com.samsung.http.HTTP;
import com.samsung.xml.Parser;
import com.samsung.xml.XMLParser;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class UPnP {
	/** Option for setEnable: bind and announce on IPv4 addresses only. */
	public static final int USE_ONLY_IPV4_ADDR = 9;

	public static final int DEFAULT_EXPIRED_TIME = 1800;

	private static final CopyOnWriteArraySet<Integer> options = new CopyOnWriteArraySet<Integer>();

	private static final Parser parser = new XMLParser();

	public static void setEnable(int value) {
		options.add(value);
	}

	public static boolean isEnabled(int value) {
		return options.contains(value);
	}

	public static Parser getXMLParser() {
		return parser;
	}

	/** @return the SERVER / USER-AGENT text: os/version UPnP/1.0 device-name. */
	public static String getServerName() {
		return System.getProperty("os.name") + "/" + System.getProperty("os.version") + " UPnP/1.0 " + HTTP.DEVICE_NAME;
	}

	public static String createUUID() {
		return "uuid:" + UUID.randomUUID().toString();
	}
}
