/*
 * The ContentDirectory Browse action of a service, ready to post: BrowseDirectChildren of the
 * root, Filter "*", every child from index 0 and no sort order, until the caller sets other
 * values.
 */
package com.samsung.upnp.media.server.action;

import com.samsung.upnp.Action;
import com.samsung.upnp.Service;
import com.samsung.xml.Node;

public class BrowseAction extends Action {

	public static final String NAME = "Browse";

	public BrowseAction(Action action) {
		super(action);
	}

	/**
	 * @return the Browse action of the service built from that description element, or null when
	 *         there is no such service or its SCPD has no Browse.
	 */
	public static Action createDefaultBrowseAction(Node serviceNode) {
		Service service = Service.getService(serviceNode);
		Action action = service == null ? null : service.getAction(NAME);
		if (action == null)
			return null;
		action.setArgumentValue("ObjectID", "0");
		action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
		action.setArgumentValue("Filter", "*");
		action.setArgumentValue("StartingIndex", 0);
		action.setArgumentValue("RequestedCount", 0);
		action.setArgumentValue("SortCriteria", "");
		return new BrowseAction(action);
	}
}
