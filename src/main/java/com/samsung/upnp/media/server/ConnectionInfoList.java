/*
 * Copy-on-write list of ConnectionInfo entries; getConnectionInfo(n) is a plain index lookup
 * through get.
 */
package com.samsung.upnp.media.server;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionInfoList extends CopyOnWriteArrayList<ConnectionInfo> {

	public ConnectionInfoList() {
		super();
	}

	public ConnectionInfo getConnectionInfo(int n) {
		return get(n);
	}
}
