/*
 * Key and value pairs handed to the native engine as one string: flatten() joins them as
 * key=value with ';' between pairs, in the order the keys were first set. Setting a key again
 * replaces its value in place.
 */
package com.sec.android.tmserver.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class TmParams {
	private final LinkedHashMap<String, String> mMap = new LinkedHashMap<String, String>();

	public TmParams() {
	}

	public void set(String key, String value) {
		mMap.put(key, value);
	}

	public void set(String key, int value) {
		mMap.put(key, Integer.toString(value));
	}

	public String flatten() {
		StringBuilder flattened = new StringBuilder();
		for (Map.Entry<String, String> entry : mMap.entrySet()) {
			if (flattened.length() > 0)
				flattened.append(';');
			flattened.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return flattened.toString();
	}
}
