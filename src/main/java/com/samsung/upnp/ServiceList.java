/*
 * A thread-safe list of Services.
 */
package com.samsung.upnp;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Being a CopyOnWriteArrayList, iteration sees a snapshot while services are added or removed.
 */
public class ServiceList extends CopyOnWriteArrayList<Service> {
	private static final long serialVersionUID = 1L;

	public Service getService(int n) {
		return get(n);
	}
}
