/*
 * Told by the ControlPoint when a device is found on the network and when it leaves.
 */
package com.samsung.api;

import com.samsung.upnp.Device;

public interface DeviceChangeListener {
	void deviceAdded(Device dev);

	void deviceRemoved(Device dev);
}
