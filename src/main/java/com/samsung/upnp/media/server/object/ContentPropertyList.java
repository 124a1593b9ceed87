/*
 * Copy-on-write list of ContentProperty objects that can look a property up by position or by
 * exact name.
 */
package com.samsung.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("serial")
public class ContentPropertyList extends CopyOnWriteArrayList<ContentProperty>
{
	public ContentPropertyList()
	{
	}

	public ContentProperty getContentProperty(int n)
	{
		return get(n);
	}
	/**
	 * Scans in list order and returns the first property whose name matches exactly, case
	 * included; a null name or no match returns null.
	 */
	public ContentProperty getContentProperty(String name)
	{
	    if (name == null )
	        return null;

	    int nLists = this.size();
	    for (int n=0; n<nLists; n++) {
	        ContentProperty cp = getContentProperty(n);
	        if (name.compareTo(cp.getName()) == 0)
	            return cp;
	    }
	    return null;
	}
	
}
