/*
 * A thread-safe list of Devices.
 */
package com.samsung.upnp;

import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceList extends CopyOnWriteArrayList<Device> {
	private static final long serialVersionUID = 1L;

	/**
	 * Throws IndexOutOfBoundsException for n outside zero to size minus one, instead of returning
	 * null.
	 */
	public Device getDevice(int n) {
		return get(n);
	}
}
