/*
 * A DIDL-Lite container. Its child content nodes are the Node's children; adding one gives it this
 * container's ID as parent, this container's content directory, when there is a directory a new
 * unique ID, and this container's restricted value if it has none. The childCount attribute
 * follows every add and remove.
 */
package com.samsung.upnp.media.server.object.container;

import com.samsung.upnp.media.server.ContentDirectory;
import com.samsung.upnp.media.server.object.ContentNode;

public class ContainerNode extends ContentNode {

	public static final String NAME = "container";

	public ContainerNode() {
		setID(-1);
		setName(NAME);
		setChildCount(0);
		setUPnPClass("object.container");
	}

	public void setChildCount(int count) {
		setAttribute("childCount", count);
	}

	public int getNContentNodes() {
		return getNNodes();
	}

	public ContentNode getContentNode(int n) {
		return (ContentNode) getNode(n);
	}

	public void addContentNode(ContentNode node) {
		addNode(node);
		node.setParentID(getID());
		ContentDirectory contentDir = getContentDirectory();
		node.setContentDirectory(contentDir);
		if (contentDir != null)
			node.setID(ContentDirectory.getNextContentID());
		if (node.getAttribute("restricted") == null)
			node.setRestricted(getRestricted());
		setChildCount(getNNodes());
	}

	public boolean removeContentNode(ContentNode node) {
		boolean removed = removeNode(node);
		setChildCount(getNNodes());
		return removed;
	}
}
