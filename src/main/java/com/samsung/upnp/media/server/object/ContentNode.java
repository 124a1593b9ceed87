/*
 * One object of the content directory tree (a container or an item) as a DIDL-Lite element. The
 * id, parentID and restricted values are attributes; dc:title, upnp:class, res and the other DIDL
 * fields are ContentProperty objects kept in their own list. Child content nodes are the Node's
 * children. When written as XML, a node gives its attributes and properties but never its
 * children, so a container is listed without its contents as a Browse result requires. Values are
 * stored already XML-escaped and written verbatim.
 */
package com.samsung.upnp.media.server.object;

import com.samsung.upnp.media.server.ContentDirectory;
import com.samsung.upnp.media.server.object.container.ContainerNode;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.xml.Attribute;

public class ContentNode extends com.samsung.xml.Node {

	private static final String ID = "id";
	private static final String PARENT_ID = "parentID";
	private static final String RESTRICTED = "restricted";
	private static final String TITLE = "dc:title";
	private static final String UPNP_CLASS = "upnp:class";
	private static final String WRITE_STATUS = "upnp:writeStatus";

	private ContentDirectory contentDir = null;

	private final ContentPropertyList propList = new ContentPropertyList();

	public ContentNode() {
	}

	public ContentDirectory getContentDirectory() {
		return contentDir;
	}

	public void setContentDirectory(ContentDirectory contentDir) {
		this.contentDir = contentDir;
	}

	public boolean isContaierNode() {
		return this instanceof ContainerNode;
	}

	public boolean isItemNode() {
		return this instanceof ItemNode;
	}

	////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////

	public void setID(int id) {
		setAttribute(ID, id);
	}

	public void setID(String id) {
		setAttribute(ID, id);
	}

	public String getID() {
		return getAttributeValue(ID);
	}

	public void setParentID(String id) {
		setAttribute(PARENT_ID, id);
	}

	public String getParentID() {
		return getAttributeValue(PARENT_ID);
	}

	public void setRestricted(int value) {
		setAttribute(RESTRICTED, value);
	}

	/** @return the restricted attribute as a number, 0 when absent or not a number. */
	public int getRestricted() {
		try {
			return Integer.parseInt(getAttributeValue(RESTRICTED));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Ignores null, so a filter may copy attributes the original does not have. */
	@Override
	public void addAttribute(Attribute attribute) {
		if (attribute != null)
			super.addAttribute(attribute);
	}

	public void removeAllAttribute() {
		while (getNAttributes() > 0)
			removeAttribute(getAttribute(0));
	}

	////////////////////////////////////////////////
	// Properties
	////////////////////////////////////////////////

	public void setTitle(String title) {
		setProperty(TITLE, title);
	}

	public String getTitle() {
		return getPropertyValue(TITLE);
	}

	public void setUPnPClass(String upnpClass) {
		setProperty(UPNP_CLASS, upnpClass);
	}

	public String getUPnPClass() {
		return getPropertyValue(UPNP_CLASS);
	}

	public void setWriteStatus(String value) {
		setProperty(WRITE_STATUS, value);
	}

	public int getNProperties() {
		return propList.size();
	}

	public ContentProperty getProperty(int n) {
		return propList.getContentProperty(n);
	}

	public ContentProperty getProperty(String name) {
		return propList.getContentProperty(name);
	}

	/** @return every property with that name, in order. */
	public ContentPropertyList getProperties(String name) {
		ContentPropertyList list = new ContentPropertyList();
		for (ContentProperty prop : propList) {
			if (prop.getName().equals(name))
				list.add(prop);
		}
		return list;
	}

	/** @return the first property's value with that name, "" when there is none. */
	public String getPropertyValue(String name) {
		ContentProperty prop = getProperty(name);
		return prop == null ? "" : prop.getValue();
	}

	/** Sets the value of the first property with that name, adding the property when absent. */
	public void setProperty(String name, String value) {
		ContentProperty prop = getProperty(name);
		if (prop == null)
			addProperty(new ContentProperty(name, value));
		else
			prop.setValue(value);
	}

	/** Ignores null, so a filter may copy properties the original does not have. */
	public void addProperty(ContentProperty prop) {
		if (prop != null)
			propList.add(prop);
	}

	public boolean removeProperty(ContentProperty prop) {
		return propList.remove(prop);
	}

	public void removeAllProperty() {
		propList.clear();
	}

	/** Sets an attribute of the first property with that name; nothing when there is none. */
	public void setPropertyAttribute(String propName, String attrName, String value) {
		ContentProperty prop = getProperty(propName);
		if (prop != null)
			prop.setAttribute(attrName, value);
	}

	////////////////////////////////////////////////
	// Output
	////////////////////////////////////////////////

	/** Values are stored escaped by the callers, so they are written as they are. */
	@Override
	protected String toXMLText(String text) {
		return text;
	}

	/** Writes the value and the properties; child content nodes are left out. */
	@Override
	protected void outputContent(StringBuilder out) {
		out.append(getValue());
		for (ContentProperty prop : propList)
			prop.output(out);
	}
}
