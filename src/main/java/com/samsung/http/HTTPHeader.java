/*
 * One HTTP header line: a name and a value.
 */
package com.samsung.http;

public class HTTPHeader {
	private final String name;

	private final String value;

	public HTTPHeader(String name, String value) {
		this.name = name;
		this.value = value == null ? "" : value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
