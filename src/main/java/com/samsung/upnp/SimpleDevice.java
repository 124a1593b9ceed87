/*
 * The one-file server behind startSimpleServer: serves the file named by the map's _data over
 * HTTP on the HostInterface address (SimpleMediaServer) and describes it as an item whose res,
 * built by SimpleResourceProperty from the map, points at that server.
 */
package com.samsung.upnp;

import com.samsung.net.HostInterface;
import com.samsung.upnp.media.server.SimpleMediaServer;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.upnp.media.server.object.item.SimpleResourceProperty;
import com.samsung.xml.Node;
import com.samsung.xml.XML;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class SimpleDevice {
	private final HashMap<String, String> info;

	private final SimpleMediaServer server = new SimpleMediaServer();

	private ItemNode itemNode = null;

	public SimpleDevice(HashMap<String, String> info) {
		this.info = info;
	}

	/** Starts the server and builds the item; false when no address or port can be used. */
	public boolean start() {
		String ip = HostInterface.getInterface();
		if (ip.length() == 0) {
			List<String> addrs = HostInterface.getHostAddresses();
			if (addrs.isEmpty())
				return false;
			ip = addrs.get(0);
		}
		String serverURL = server.startServer(ip);
		if (serverURL == null)
			return false;
		File file = new File(info.get("_data"));
		String path;
		try {
			path = "/" + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			path = "/content";
		}
		ItemNode node = new ItemNode();
		node.setTitle(XML.escapeXMLChars(file.getName()));
		node.setUPnPClass(DLNAProfileParser.getParser().getUPnPClassByMimetype(info.get("mime_type")));
		node.addResource(SimpleResourceProperty.createSimpleResourceProperty(serverURL + path, info));
		server.registerContent(node);
		itemNode = node;
		return true;
	}

	public boolean stop() {
		server.stopServer();
		return true;
	}

	/** @return the served item, null before a successful start. */
	public Node getItemNode() {
		return itemNode;
	}
}
