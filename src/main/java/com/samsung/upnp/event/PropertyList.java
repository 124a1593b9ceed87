/*
 * Copy-on-write, thread-safe list of Property objects; getProperty(n) is a plain index lookup
 * through get.
 */
package com.samsung.upnp.event;

import java.util.concurrent.CopyOnWriteArrayList;

public class PropertyList extends CopyOnWriteArrayList<Property> {
	public PropertyList() {
	}

	public static final String ELEM_NAME = "PropertyList";

	public Property getProperty(int n) {
		return get(n);
	}

}
