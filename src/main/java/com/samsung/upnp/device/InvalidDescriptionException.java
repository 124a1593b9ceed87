/*
 * Thrown when a device description cannot be read or lacks its device element.
 */
package com.samsung.upnp.device;

public class InvalidDescriptionException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidDescriptionException(String msg) {
		super(msg);
	}

	public InvalidDescriptionException(Exception e) {
		super(e);
	}
}
