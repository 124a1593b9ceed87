/*
 * Copy-on-write list of SearchCap entries, searched by position or by property name.
 */
package com.samsung.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Search Capabilities List
 *
 */
@SuppressWarnings("serial")
public class SearchCapList extends CopyOnWriteArrayList<SearchCap>
{
	public SearchCapList()
	{
	}

	public SearchCap getSearchCap(int n)
	{
		return get(n);
	}
	/**
	 * Returns the first entry whose property name matches exactly, case included; a null name or
	 * no match returns null.
	 */
	public SearchCap getSearchCap(String propName)
	{
	    if (propName == null )
	        return null;

	    int nLists = this.size();
	    for (int n=0; n<nLists; n++) {
	        SearchCap sc = getSearchCap(n);
	        if (propName.compareTo(sc.getPropertyName()) == 0)
	            return sc;
	    }
	    return null;		
	}
}
