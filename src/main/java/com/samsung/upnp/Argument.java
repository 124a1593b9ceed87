/*
 * An argument of an action, with its current value as plain text.
 */
package com.samsung.upnp;

import com.samsung.xml.Node;

public class Argument {
	private final Service service;

	private final Node argumentNode;

	private volatile String value = "";

	public Argument(Service service, Node argumentNode) {
		this.service = service;
		this.argumentNode = argumentNode;
	}

	public String getName() {
		return Device.childValue(argumentNode, "name");
	}

	public boolean isInDirection() {
		return "in".equalsIgnoreCase(Device.childValue(argumentNode, "direction"));
	}

	public StateVariable getRelatedStateVariable() {
		return service == null ? null : service.getStateVariable(Device.childValue(argumentNode, "relatedStateVariable"));
	}

	public String getValue() {
		return value;
	}

	/** @return the value as an int, 0 when it is not a number. */
	public int getIntegerValue() {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	public void setValue(int value) {
		setValue(String.valueOf(value));
	}

	/** Checks the value against the related state variable's allowed list or range. */
	public boolean isAllowedValue(String v) {
		StateVariable var = getRelatedStateVariable();
		return v != null && (var == null || var.isAllowedValue(v));
	}

	public boolean isAllowedValue(int v) {
		return isAllowedValue(String.valueOf(v));
	}
}
