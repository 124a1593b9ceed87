/*
 * One DIDL-Lite property of a content node, such as dc:title, upnp:class or res: an element name,
 * a value and attributes. The value and attribute values are held XML-escaped and written
 * verbatim.
 */
package com.samsung.upnp.media.server.object;

import com.samsung.xml.Attribute;
import com.samsung.xml.Node;

public class ContentProperty extends Node {

	public ContentProperty() {
	}

	public ContentProperty(String name, String value) {
		super(name);
		setValue(value);
	}

	/**
	 * Copies an XML element's name, text and attributes into a new property; a null node gives
	 * null.
	 */
	public static ContentProperty CreateContentProperty(Node node) {
		if (node == null)
			return null;
		ContentProperty prop = new ContentProperty(node.getName(), node.getValue());
		int nAttr = node.getNAttributes();
		for (int n = 0; n < nAttr; n++) {
			Attribute attr = node.getAttribute(n);
			prop.addAttribute(attr.getName(), attr.getValue());
		}
		return prop;
	}

	/** Values are stored escaped by the callers, so they are written as they are. */
	@Override
	protected String toXMLText(String text) {
		return text;
	}

	public void addAttribute(String name, String value) {
		addAttribute(new Attribute(name, value));
	}
}
