/*
 * Validates an uploaded item description and turns it into an item that can take an upload.
 * createImportItemNode copies the XML node's attributes and properties, rejects the item unless it
 * has a title, is not restricted, has exactly one res and uses a supported protocol, and starts
 * the life-time clock. setID and setContentDirectory both rewrite the res importUri, so the URL
 * follows whichever of the two is set last. The caller keeps the item alive by calling
 * reduceLifeTime on each check, rebirth to refill the time, and isPostAble to see if an upload may
 * still be posted.
 */
package com.samsung.upnp.media.server.object.item;

import com.samsung.upnp.media.server.ContentDirectory;
import com.samsung.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.xml.Attribute;
import com.samsung.xml.Node;
import com.samsung.xml.XML;

import java.io.File;

public class ImportItemNode extends ItemNode {

    /**
     * Full life time in ms that rebirth restores, equal to the constructor's starting value.
     */
    public final int LIFE_TIME    = 1000 * 35; // msec
    private int       lifeTime     = 0; // msec
    /**
     * Time in ms of the last reduceLifeTime call, so each call subtracts only the time since the
     * one before.
     */
    private long      lastAutodestroyCheckTime = 0;
    
    private ImportItemNode() {
        setName(NAME);
        lifeTime = LIFE_TIME;
    }

    /**
     * Returns null for a null node, a missing or empty title, a nonzero restricted value, zero or
     * several res properties, an unsupported protocol, or any exception while building.
     */
    public static ImportItemNode createImportItemNode(Node node) {
        ImportItemNode itemNode = null;

        if (node == null)
            return null;

        try {
        	itemNode = new ImportItemNode();
            int nAttr = node.getNAttributes();
    		for (int n = 0; n < nAttr; n++) {
    			itemNode.setAttribute(node.getAttribute(n).getName(), node.getAttribute(n).getValue());
            }
    
    		int nProp = node.getNNodes();
    		// Goes through setProperty, so a later child with the same name replaces an earlier
    		// one.
    		for (int n = 0; n < nProp; n++) {
    			ContentProperty prop = ContentProperty
                        .CreateContentProperty(node.getNode(n));
    			if (prop != null)
    				itemNode.setProperty(prop);
            }
    
    		if ((itemNode.getTitle() == null) || itemNode.getTitle().equals(""))
    			return null;
    		itemNode.setTitle(XML.escapeXMLChars(itemNode.getTitle()));

            // A restricted attribute that is present, non-empty and nonzero makes the item
            // unusable for upload.
            if (itemNode.getAttribute("restricted") != null
                    && !itemNode.getAttributeValue("restricted").equals("")
                    && itemNode.getRestricted() != 0)
                return null;
    
    		// Resolve the attributes of this item
    		if (itemNode.getAttributeValue("restricted").equals(""))
    			itemNode.setAttribute("restricted", 0);
    		// An existing dlna:dlnaManaged value is replaced with a fixed one; items without the
    		// attribute don't get it.
    		if (itemNode.getAttribute("dlna:dlnaManaged") != null)
    			itemNode.setAttribute("dlna:dlnaManaged", "00000004");

            ContentProperty property = null;
    		int ctRes = 0;
    		for (int p = 0; p < itemNode.getNProperties(); p++) {
    			if (itemNode.getProperty(p).getName().equals(RES)) {
    				ctRes++;
    				property = itemNode.getProperty(p);
                }
            }
    		// Exactly one res is required, so the import URL and the protocol below both refer to
    		// one resource.
    		if (ctRes != 1)
    			return null;

            // Resolve the protocol of this upload resource
    		String protocol = property.getAttributeValue("protocolInfo");
            String newProtocol = DLNAProfileParser.getParser()
                    .convertToValidateProtocol(protocol);
    		// If the converted protocol is unsupported, it is tried again without its fourth
    		// field; the item is rejected only if that also fails.
    		if (!DLNAProfileParser.getParser().isSupportedProtocol(newProtocol)) {
                newProtocol = DLNAProfileParser.getParser()
                        .convertToValidateProtocolWithout4thField(newProtocol);
                if (!DLNAProfileParser.getParser().isSupportedProtocol(newProtocol))
                    return null;
            }

            property.setAttribute("protocolInfo", newProtocol);

    		Attribute resume = property.getAttribute("dlna:resumeUpload");
    		if ( resume != null ) {
    			// The change goes to the res child of the source XML node, not to the copied
    			// property.
    			Node navResume = node.getNode("res");
    			if ( navResume != null ) {
    				navResume.setAttribute("dlna:resumeUpload", "0");
    			}
    		}

    		// Starts the life-time clock; without this the first reduceLifeTime would subtract the
    		// whole epoch time.
    		itemNode.lastAutodestroyCheckTime = System.currentTimeMillis();
        } catch (Exception e) {
            itemNode = null;
        }

        return itemNode;
    }

	@Override
	public void setID(int value) {
		super.setID(value);
        if (getContentDirectory() != null) {
            setPropertyAttribute(RES, IMPORT_URI,
            		getContentDirectory().getContentImportURL(getID()));
		}
	}

	@Override
	public void setContentDirectory(ContentDirectory cdir) {
		super.setContentDirectory(cdir);
        if (getContentDirectory() != null) {
            setPropertyAttribute(RES, IMPORT_URI,
            		getContentDirectory().getContentImportURL(getID()));
        }		
	}

	/**
	 * Keeps property names unique by removing any same-named property before adding the new one.
	 */
	private void setProperty(ContentProperty prop)
	{
		// If there's a property with the same name, then remove it.
		if (prop != null) {
			ContentProperty sameProperty = getProperty(prop.getName());
			if (sameProperty != null)
				removeProperty(sameProperty);
			addProperty(prop);
        }
	}

    // True while the item's life time has not run out.
    public boolean isPostAble() {
        return lifeTime > 0;
    }

    /**
     * Example: with lifeTime 35000 and 10000 ms since the last check, lifeTime drops to 25000;
     * once it reaches 0 or less, isPostAble is false. The elapsed time is cast to int.
     */
    public void reduceLifeTime(long currTime) {
        int elapsed = (int) (currTime - lastAutodestroyCheckTime);
        lifeTime -= elapsed;
        lastAutodestroyCheckTime = currTime;
    }

    /**
     * Only the remaining time is reset; the next reduceLifeTime still measures from the last check
     * time.
     */
    public void rebirth() {
        lifeTime = LIFE_TIME;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null)
        	return false;
        // A recording matches if the imported file's absolute path ends its data path; otherwise
        // the res value must equal the recording URI.
        if (object instanceof DOARecordedInfo) {
        	ResourceProperty res = getDefaultResource();
            if (res == null)
                return false;
            
            // compare with local content uri              
            if(res instanceof ImportResourceProperty) {
            	File file = ((ImportResourceProperty) res).mediaFile;
            	String importedPath = null;
            	if(file != null) {
            		importedPath = file.getAbsolutePath();
            	}
            	String path = ((DOARecordedInfo) object).getDataPath();
            	if(importedPath != null && path != null && path.endsWith(importedPath))
            		return true;
            }
            String resourceurl = res.getValue();
            if (resourceurl == null)
            	return false;
            return resourceurl.equals(((DOARecordedInfo) object).getUri().toString());
        }
        return super.equals(object);
    }
}
