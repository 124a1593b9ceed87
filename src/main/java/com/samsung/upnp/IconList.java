/*
 * A thread-safe list of Icons.
 */
package com.samsung.upnp;

import java.util.concurrent.CopyOnWriteArrayList;

public class IconList extends CopyOnWriteArrayList<Icon> {
	private static final long serialVersionUID = 1L;

	/**
	 * Throws IndexOutOfBoundsException when n is out of range; Device.getIcon checks the bounds
	 * first and returns null.
	 */
	public Icon getIcon(int n) {
		return get(n);
	}
}
