/*
 * A sort capability: the property it sorts by.
 */
package com.samsung.upnp.media.server.object;

public interface SortCap {
	public String getType();
}
