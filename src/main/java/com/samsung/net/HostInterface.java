/*
 * The addresses the UPnP stack binds to. setInterface narrows the stack to one address; without
 * it every non-loopback address of the interfaces that are up is used (IPv4 only while
 * UPnP.USE_ONLY_IPV4_ADDR is enabled).
 */
package com.samsung.net;

import com.samsung.upnp.UPnP;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HostInterface {
	private static volatile String ifAddress = "";

	public static void setInterface(String addr) {
		ifAddress = addr == null ? "" : addr;
	}

	/** @return the address set with setInterface, "" when none is set. */
	public static String getInterface() {
		return ifAddress;
	}

	public static List<String> getHostAddresses() {
		List<String> addrs = new ArrayList<String>();
		if (ifAddress.length() > 0) {
			addrs.add(ifAddress);
			return addrs;
		}
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback())
					continue;
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (addr instanceof Inet4Address || !(UPnP.isEnabled(UPnP.USE_ONLY_IPV4_ADDR) || addr.isLinkLocalAddress()))
						addrs.add(addr.getHostAddress());
				}
			}
		} catch (Exception e) {
		}
		return addrs;
	}
}
