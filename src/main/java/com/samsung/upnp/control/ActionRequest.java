/*
 * The SOAP request behind a received action: the action element of the request body, whose
 * children are the argument elements with their values as sent, still escaped.
 */
package com.samsung.upnp.control;

import com.samsung.xml.Node;
import com.samsung.xml.XML;

public class ActionRequest {
	private final Node actionNode;

	public ActionRequest(Node element) {
		if (element == null) {
			actionNode = null;
			return;
		}
		actionNode = new Node(element.getName());
		for (int n = 0; n < element.getNNodes(); n++) {
			Node arg = new Node(element.getNode(n).getName());
			arg.setValue(XML.escapeXMLChars(element.getNode(n).getValue()));
			actionNode.addNode(arg);
		}
	}

	public Node getActionNode() {
		return actionNode;
	}
}
