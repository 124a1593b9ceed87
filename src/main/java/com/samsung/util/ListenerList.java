/*
 * Copy-on-write list whose add refuses an element already present, returning false so each
 * listener is kept once.
 */
package com.samsung.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thread safe collection of listeners.
 */
public class ListenerList extends CopyOnWriteArrayList<Object> {

	@Override
	public boolean add(Object listener) {
		return addIfAbsent(listener);
	}
}
