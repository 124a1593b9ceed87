/*
 * Deprecated name of com.samsung.api.DeviceChangeListener, kept for callers that still use it.
 */
package com.samsung.upnp.device;

public interface DeviceChangeListener extends com.samsung.api.DeviceChangeListener {
}
