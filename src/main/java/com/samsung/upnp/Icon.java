/*
 * One icon entry of a device description's iconList.
 */
package com.samsung.upnp;

import com.samsung.xml.Node;

public class Icon {
	private final Node iconNode;

	public Icon(Node iconNode) {
		this.iconNode = iconNode;
	}

	public String getURL() {
		return Device.childValue(iconNode, "url");
	}

	public String getMimeType() {
		return Device.childValue(iconNode, "mimetype");
	}
}
