/*
 * Copy-on-write list of sort criterion strings, read by position through getSortCriterion.
 */
package com.samsung.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("serial")
public class SortCriterionList extends CopyOnWriteArrayList<String>
{
	public SortCriterionList()
	{
	}

	public String getSortCriterion(int n)
	{
		return get(n);
	}
}
