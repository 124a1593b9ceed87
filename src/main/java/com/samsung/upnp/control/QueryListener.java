/*
 * Handles a QueryStateVariable request. Returns true to answer with the variable's value, false
 * to send a fault.
 */
package com.samsung.upnp.control;

import com.samsung.upnp.StateVariable;

public interface QueryListener {
	boolean queryControlReceived(StateVariable stateVar);
}
