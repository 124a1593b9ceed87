/*
 * Copy-on-write list that rejects duplicates: add returns false when an equal element is already
 * present.
 */
package com.samsung.api;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList extends CopyOnWriteArrayList<Object> {

	// Ignores listeners that are already in the list
	public boolean add(Object obj){
		if(indexOf(obj)>=0) return false;
		else {
			return super.add(obj);
		}
	}
}
