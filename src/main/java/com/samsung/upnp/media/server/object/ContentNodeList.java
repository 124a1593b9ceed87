/*
 * Holds ContentNode objects in a copy-on-write list, so an iteration sees a snapshot even while
 * other threads add or remove nodes.
 */
package com.samsung.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("serial")
public class ContentNodeList extends CopyOnWriteArrayList<ContentNode>
{
	public ContentNodeList()
	{
	}
	public ContentNode getContentNode(int n)
	{
		return get(n);
	}
}
