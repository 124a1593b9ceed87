/*
 * Represents a single content item in the media server's directory tree and holds its DIDL
 * properties, including one or more res resources. createItemNode builds an item from parsed XML
 * and rejects it if it lacks a title, has no res, or has an unsupported protocol. Lookups such as
 * getDefaultResource, getResources and findResPropertyByURL scan the property list in order and
 * use the first match, so the order of properties decides which resource is the default. Child
 * nodes added here take this item's ID as parent and share its content directory.
 */
package com.samsung.upnp.media.server.object.item;

import com.samsung.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.ContentPropertyList;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.upnp.media.server.object.ValueValidator;
import com.samsung.upnp.media.server.object.item.sat.DOAThumbnailProperty;
import com.samsung.xml.Node;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemNode extends ContentNode {

	public static final String	NAME	       = "item";
	public static final String  RES            = "res";
	private static final String DATE_FORMAT    = "yyyy-MM-dd";
	public static final String	SIZE	       = "size";
	public static final String	DURATION	       = "duration";
	public static final String	RESOLUTION           = "resolution";
	public static final String	COLOR_DEPTH	       = "colorDepth";
	public static final String	IMPORT_URI	       = "importUri";
    public static final String  CONTENTFEATURES    = "contentFeatures";

    /**
     * Public mutable fields with no logic attached; callers read and write them directly.
     */
    public Date             TIMEOUT        = null;
    public int              imageDB_id     = -1;
    public String           audioAlbum_id  = "";

    public String getAudioAlbum_id() {
        return audioAlbum_id;
    }

    public void setAudioAlbum_id(String audioAlbum_id) {
        this.audioAlbum_id = audioAlbum_id;
    }

    /**
     * New items start with ID -1 until a directory assigns a real one, and with storage medium and
     * write status set to UNKNOWN.
     */
    public ItemNode() {
		setID(-1);
		setName(NAME);
                
		setStorageMedium("UNKNOWN");
		setWriteStatus("UNKNOWN");
    }

    /**
     * A recording matches when the default resource's input-stream URI is non-empty and equals the
     * recording URI; other objects use the base comparison.
     */
    public boolean equals(Object object) {
		if (object instanceof DOARecordedInfo) {
			ResourceProperty res = getDefaultResource();
            if (res == null)
                return false;
            String resourceurl = res.getInputstreamUriString();
            if(resourceurl == null || resourceurl.length() == 0)
                return false;
            return resourceurl.equals(((DOARecordedInfo)object).getUri().toString());
        }
        return super.equals(object);
    }

	/**
	 * The child gets its parent ID and content directory only after it is added, so its own
	 * derived URLs are built for this item's directory.
	 */
	public void addContentNode(ContentNode node)
	{
		addNode(node);
		node.setParentID(getID());
        node.setContentDirectory(getContentDirectory());
	}

	public boolean removeContentNode(ContentNode node) {
		return removeNode(node);
	}

    public void setDate(String value) {
		setProperty("dc:date", value);
	}

	public String getDate() {
		return getPropertyValue("dc:date");
	}

	/**
	 * Returns 0 when dc:date is missing, shorter than 10 characters or can't be parsed.
	 * SimpleDateFormat.parse reads from the start of the string, so any text after the yyyy-MM-dd
	 * part is ignored.
	 */
	public long getDateTime() {
		long time = 0;
		String dateStr = getDate();
		if (dateStr != null && dateStr.length() >= 10) {
			DateFormat df = new SimpleDateFormat(DATE_FORMAT);

			try {
				Date date = df.parse(dateStr);
				if (date != null)
					time = date.getTime();
			} catch (Exception e) {
			}
		}
		return time;
	}

	public void setCreator(String name) {
		setProperty("dc:creator", name);
	}

	public void setArtist(String name) {
		setProperty("upnp:artist", name);
	}

	public void setStorageMedium(String value) {
		setProperty("upnp:storageMedium", value);
	}

    /**
     * Properties that fail ValueValidator are silently dropped.
     */
    public void addResource(ResourceProperty resProp) {
		if (ValueValidator.isValidContentProperty(resProp)) {
			addProperty(resProp);
        }
    }

    /**
	 * Find res property by url
	 */
	public ResourceProperty findResPropertyByURL(String url) {
		int nProp = this.getNProperties();
		for (int i = 0; i < nProp; i++) {
			ContentProperty property = getProperty(i);
			if (property.getName().equals(RES)
					&& property.getValue().endsWith(url)) {
				if (property instanceof ResourceProperty) {
					return (ResourceProperty) property;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first res that is a ResourceProperty, so the order of properties decides the
	 * default.
	 */
	public ResourceProperty getDefaultResource() {
		int nProp = this.getNProperties();
		for (int i = 0; i < nProp; i++) {
			ContentProperty property = getProperty(i);
            if (property.getName().equals(RES)) {
				if (property instanceof ResourceProperty) {
					return (ResourceProperty) property;
				}				
            }
        }
		return null;
    }
    
    /**
     * Returns the first res that is a DOAThumbnailProperty; a plain default resource is skipped.
     */
    public DOAThumbnailProperty getThumbnailResource() {
		int nProp = this.getNProperties();
		for (int i = 0; i < nProp; i++) {
			ContentProperty property = getProperty(i);
            if (property.getName().equals(RES)) {
				if (property instanceof DOAThumbnailProperty) {
					return (DOAThumbnailProperty) property;
				}				
            }
        }
		return null;    	
    }

	public ContentPropertyList getResources() {
		ContentPropertyList resList = new ContentPropertyList();
		int nProp = this.getNProperties();
		for (int i = 0; i < nProp; i++) {
			ContentProperty property = getProperty(i);
            if (property.getName().equals(RES)) {
				if (property instanceof ResourceProperty) {
					resList.add(property);
				}
			}
		}
		return resList;
	}
    
    /**
     * Only the default resource's URI is updated; any other res properties keep their old address.
     */
    public void updateResourceUri(String interfaceAddress) {
        ResourceProperty resourceProperty = getDefaultResource();
        if(resourceProperty != null) {
            resourceProperty.setUri(interfaceAddress);
        }
		return;
    }

	/**
	 * Builds an item node from an XML node; returns null if it is invalid.
	 */
	public static ItemNode createItemNode(Node node) {
		ItemNode itemNode = null;
		int nProp = 0;
		try {
			itemNode = new ItemNode();

			// The element name is copied, unlike ImportItemNode, which always uses item.
			itemNode.setName(node.getName());
			int nAttr = node.getNAttributes();
			for (int n = 0; n < nAttr; n++) {
				itemNode.setAttribute(
                        node.getAttribute(n).getName(),
                        node.getAttribute(n).getValue());
            }
			nProp = node.getNNodes();
			for (int n = 0; n < nProp; n++) {
				ContentProperty prop = ContentProperty
                        .CreateContentProperty(node.getNode(n));
                if (prop != null) {
					// Uses addProperty, so duplicate property names are all kept here.
					itemNode.addProperty(prop);
                }
            }

			if ((itemNode.getTitle() == null)
					|| (itemNode.getTitle().length() == 0))
				return null;

			int ctRes = 0;
            ContentProperty property = null;
			for (int p = 0; p < itemNode.getNProperties(); p++) {
				if (itemNode.getProperty(p).getName().equals(RES)) {
					ctRes++;
					property = itemNode.getProperty(p);
				}
			}
			// At least one res is required; if there are several, only the last one found has its
			// protocol checked and rewritten.
			if (ctRes <= 0)
				return null;

			String protocol = property.getAttributeValue("protocolInfo");
            String newProtocol = DLNAProfileParser.getParser()
                    .convertToValidateProtocol(protocol);
			// An unsupported protocol gets a second try without its fourth field before the item
			// is rejected.
			if (!DLNAProfileParser.getParser().isSupportedProtocol(newProtocol)) {
                newProtocol = DLNAProfileParser.getParser()
                        .convertToValidateProtocolWithout4thField(newProtocol);
                if (!DLNAProfileParser.getParser().isSupportedProtocol(newProtocol))
                    return null;
            }
            property.setAttribute("protocolInfo", newProtocol);
		} catch (Exception e) {
			itemNode = null;
		}

		return itemNode;
	}
}
