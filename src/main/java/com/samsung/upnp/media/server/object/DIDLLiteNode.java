/*
 * The DIDL-Lite root element with the namespaces its content uses (DIDL-Lite, dc, upnp, dlna and
 * the sec prefix of the upload properties). Content nodes or parsed item elements are added as
 * children; toString gives the document text.
 */
package com.samsung.upnp.media.server.object;

import com.samsung.xml.Node;

public class DIDLLiteNode extends Node {

	public static final String NAME = "DIDL-Lite";

	public DIDLLiteNode() {
		super(NAME);
		setAttribute("xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
		setAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
		setAttribute("xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
		setAttribute("xmlns:dlna", "urn:schemas-dlna-org:metadata-1-0/");
		setAttribute("xmlns:sec", "urn:schemas-sec-org:metadata-1-0/");
	}
}
