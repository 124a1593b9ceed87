/*
 * Copy-on-write list of SortCap entries, found by position or by type.
 */
package com.samsung.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sort Capabilities List
 * 
 *
 */
@SuppressWarnings("serial")
public class SortCapList extends CopyOnWriteArrayList<SortCap>
{
	public SortCapList()
	{
	}

	public SortCap getSortCap(int n)
	{
		return get(n);
	}
	/**
	 * Linear scan for the first entry whose type equals the argument exactly; a null type or no
	 * match gives null.
	 */
	public SortCap getSortCap(String type)
	{
	    if (type == null)
	        return null;
	    
	    int nLists = this.size();
	    for (int n=0; n<nLists; n++) {
	        SortCap sc = getSortCap(n);
	        if (type.compareTo(sc.getType()) == 0)
	            return sc;
	    }
	    return null;
	}
}
