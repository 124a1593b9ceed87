/*
 * Copy-on-write list of Directory entries, fetched by index through getDirectory.
 */
package com.samsung.upnp.media.server;

import java.util.concurrent.CopyOnWriteArrayList;

public class DirectoryList extends CopyOnWriteArrayList<Directory> {

	public DirectoryList() {
		super();
	}

	public Directory getDirectory(int n) {
		return get(n);
	}
}
