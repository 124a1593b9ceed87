/*
 * Handles a SOAP action received by a device's service. Returns true when the action succeeded
 * and its out-arguments are set; false sends a UPnP fault with the action's status.
 */
package com.samsung.upnp.control;

import com.samsung.upnp.Action;

public interface ActionListener {
	boolean actionControlReceived(Action action);
}
