/*
 * The ContentDirectory Browse action of a service, ready to post once the caller has set its
 * arguments.
 */
package com.samsung.upnp.media.server.action;

import com.samsung.upnp.Action;
import com.samsung.upnp.Service;
import com.samsung.xml.Node;

public class BrowseAction {

	/**
	 * @return the Browse action of the service built from that description element, or null when
	 *         there is no such service or its SCPD has no Browse.
	 */
	public static Action createDefaultBrowseAction(Node serviceNode) {
		Service service = Service.getService(serviceNode);
		return service == null ? null : service.getAction("Browse");
	}
}
