/*
 * SOAP 1.1 envelopes for UPnP control: builds a request or reply envelope around an action
 * element, builds and reads UPnPError faults, and finds the action element in a parsed body.
 */
package com.samsung.soap;

import com.samsung.upnp.UPnP;
import com.samsung.xml.Node;
import com.samsung.xml.Parser;
import com.samsung.xml.XML;

public class SOAP {
	public static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	public static final String ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";

	public static final String CONTROL_NS = "urn:schemas-upnp-org:control-1-0";

	public static Parser getXMLParser() {
		return UPnP.getXMLParser();
	}

	/** @return the whole document: declaration, envelope and body holding the given XML text. */
	public static String createEnvelope(String body) {
		return XML.DECLARATION + "<s:Envelope xmlns:s=\"" + ENVELOPE_NS + "\" s:encodingStyle=\"" + ENCODING
				+ "\"><s:Body>" + body + "</s:Body></s:Envelope>";
	}

	/** @return a UPnPError fault envelope. */
	public static String createFault(int code, String description) {
		return createEnvelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
				+ "<UPnPError xmlns=\"" + CONTROL_NS + "\"><errorCode>" + code + "</errorCode><errorDescription>"
				+ XML.escapeXMLChars(description) + "</errorDescription></UPnPError></detail></s:Fault>");
	}

	/** @return the name without its namespace prefix. */
	public static String localName(String name) {
		return name.substring(name.indexOf(':') + 1);
	}

	/** @return the first direct child whose local name matches, or null. */
	public static Node getChild(Node node, String localName) {
		for (int n = 0; node != null && n < node.getNNodes(); n++) {
			if (localName(node.getNode(n).getName()).equals(localName))
				return node.getNode(n);
		}
		return null;
	}

	/** @return the first element inside the envelope's Body (the action, reply or Fault), or null. */
	public static Node getBodyElement(Node envelope) {
		Node body = getChild(envelope, "Body");
		return body == null || body.getNNodes() == 0 ? null : body.getNode(0);
	}

	/** @return the UPnPError element of a fault envelope, or null. */
	public static Node getUPnPError(Node envelope) {
		Node fault = getBodyElement(envelope);
		if (fault == null || !localName(fault.getName()).equals("Fault"))
			return null;
		return getChild(getChild(fault, "detail"), "UPnPError");
	}
}
