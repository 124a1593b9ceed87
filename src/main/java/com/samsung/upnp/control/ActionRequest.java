/*
 * The SOAP request behind a received action: the action element of the request body, whose
 * children are the argument elements as sent (values still escaped).
 */
package com.samsung.upnp.control;

import com.samsung.xml.Node;

public class ActionRequest {
	private final Node actionNode;

	public ActionRequest(Node actionNode) {
		this.actionNode = actionNode;
	}

	public Node getActionNode() {
		return actionNode;
	}
}
