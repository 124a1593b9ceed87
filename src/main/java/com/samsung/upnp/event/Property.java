/*
 * Holds one event property as a name and value pair; both setters turn null into an empty string,
 * so the getters never return null.
 */
package com.samsung.upnp.event;

public class Property {
	private String name = "";

	private String value = "";

	public Property() {
	}

	public String getName() {
		return name;
	}

	public void setName(String val) {
		if (val == null)
			val = "";
		name = val;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String val) {
		if (val == null) {
			val = "";
		}
		value = val;
	}
}
