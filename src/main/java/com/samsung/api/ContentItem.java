/*
 * Wraps one content-directory entry, given either as a ContentNode or as a plain XML Node, and
 * copies its id, parent, title, class, date and resources into fields once, inside the Node
 * constructor. Every getter afterwards reads only those fields, so later changes to the node are
 * not seen. The resource list feeds the default, thumbnail and snapshot lookups, and toString
 * wraps the kept node in a new DIDLLiteNode to render it.
 */
package com.samsung.api;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.ContentPropertyList;
import com.samsung.upnp.media.server.object.DIDLLiteNode;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.xml.Attribute;
import com.samsung.xml.Node;
import com.samsung.xml.XML;

import java.util.ArrayList;
import java.util.List;

public class ContentItem {
	/**
	 * parseValues picks one of these from the upnp:class text; an item built from a null node
	 * keeps 0, which is none of them.
	 */
	public static final int CONTENT_CONTAINER = 2;
	public static final int CONTENT_AUDIO = 3;
	public static final int CONTENT_VIDEO = 4;
	public static final int CONTENT_IMAGE = 5;
	public static final int CONTENT_ETC = 6;
	
	private String mObjectId;
	private String mParentID = null;
	private int mContentType;
	private String mName;
	private String mContentTypeStr;
	/**
	 * -1 means unknown; only the plain XML path reads childCount, so items built from a
	 * ContentNode always keep -1.
	 */
	private int mChildCount = -1;
	private String mDate;
	/**
	 * On the XML path this stays 0 when no upnp:objectUpdateID element exists and becomes -1 when
	 * its text fails to parse; the ContentNode path sets -1 on any exception while reading or
	 * parsing it.
	 */
	private int mObjectUpdateID;
	
	private Node mRawNode = null;
	private ArrayList<ContentResource> mResourceList;
	private ArrayList<String> mAlbumArtUris;
	
	public ContentItem() {
		mObjectId = "0";
		mParentID = "-1";
		mContentType = CONTENT_CONTAINER;
		mChildCount = -1;
		mName = "";
		mResourceList = new ArrayList<ContentResource>();
		mAlbumArtUris = new ArrayList<String>();
	}
	
	/**
	 * The lists must exist before parseValues, which appends to them; with a null node parsing
	 * returns at once, leaving id and name null and the type 0.
	 */
	public ContentItem(Node node) {
		mResourceList = new ArrayList<ContentResource>();
		mAlbumArtUris = new ArrayList<String>();
		mRawNode = node;
		parseValues(mRawNode);
	}
	
	public String getName() {
		return mName;
	}
	
	public String getObjectId() {
		return mObjectId;
	}
	
	public String getParentID() {
		return mParentID;
	}
	
	public int getContentType() {
		return mContentType;
	}
	
	public String getContentTypeStr() {
		return mContentTypeStr;	
	}
	
	public int getChildCount() {
		return mChildCount;
	}
	
	public int getObjectUpdateID() {
		return mObjectUpdateID;
	}
	
	public List<ContentResource> getResourceList() {
		return mResourceList;
	}
	
	public List<String> getAlbumArtUris() {
		return mAlbumArtUris;
	}
	
	public ContentResource getDefaultResouce() {		
		if (mResourceList.size() <= 0) {
			return null;
		}
		else {
			return mResourceList.get(0);
		}
	}
	
	public ContentResource getThumbnailResource() {
		return getResourceByProfile("_TN");
	}
	
	/**
	 * Falls back in order: a resource whose protocolInfo contains "_TN", then one containing
	 * "_SM", then the first album-art URI, then "". The result is never null, because resource
	 * URLs are stored as "" rather than null.
	 */
	public String getSnapImageUri() {
		String snapUri = null;
		ContentResource res = getThumbnailResource();
		if(res != null) {
			snapUri = res.getResourceUrl();
		} else {
			res = getResourceByProfile("_SM");
			if(res != null) {
				snapUri = res.getResourceUrl();
			} else if(mAlbumArtUris != null && mAlbumArtUris.size() > 0) {
				snapUri = mAlbumArtUris.get(0);
			} else {
				snapUri = "";
			}
		}
		return snapUri;
	}
	
	/**
	 * A resource's own duration already defaults to "00:00:00" when its attribute was missing or
	 * empty.
	 */
	public String getDefaultResourceDuration() {
		if (mResourceList.size() <= 0) {
			return "00:00:00";
		}
		else {
			return mResourceList.get(0).getDuration();
		}
	}
	
	public String getDefaultResourceSize() {
		if (mResourceList.size() <= 0) {
			return "0";
		}
		else {
			return mResourceList.get(0).getSize();
		}
	}
	
	@Override
	public String toString() {
		DIDLLiteNode node = new DIDLLiteNode();
		node.addNode(mRawNode);
		
		return node.toString();
	}
	
	public Node getRawNode() {
		return mRawNode;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == this)
			return true;
		if(obj == null)
			return false;
		if(obj instanceof ContentItem == false)
			return false;
		final ContentItem compare = (ContentItem)obj;
		if(obj == null)
			return false;
		if(compare.getContentType() != getContentType())
			return false;
		if(compare.getName() == null || compare.getName().equals(getName()) == false)
			return false;
		return true;
	}

	/**
	 * Returns the first resource in document order whose whole protocolInfo contains the text, or
	 * null when none matches or the list is empty.
	 */
	private ContentResource getResourceByProfile(String profile) {
		if (mResourceList.size() > 0) {
			for (int i=0;i<mResourceList.size();i++) {
				ContentResource resource = mResourceList.get(i);
				if (resource.getProtocolInfo().contains(profile)) {
					return resource;
				}
			}
		}
		else {
			return null;
		}
		
		return null;
	}
	
	public String getDate() {
		return mDate;
	}
	
	private void parseValues(Node rawNode) {
		if (rawNode == null) {
			return;
		}
		
		// This path takes resources only when the node is an ItemNode, and never reads childCount
		// or album art.
		if (rawNode instanceof ContentNode) {
			ContentNode cNode = (ContentNode)rawNode;
			
			mParentID = cNode.getParentID();
			
			mObjectId = cNode.getID();
			
			mName = XML.unEscapeXMLChars(cNode.getTitle());

			mContentTypeStr = cNode.getUPnPClass();
			
			mDate = cNode.getPropertyValue("dc:date");

			try {
				mObjectUpdateID = Integer.parseInt(cNode.getPropertyValue("upnp:objectUpdateID"));
			}
			catch(Exception e) {
				mObjectUpdateID = -1;
			}
			
			// Container is tested first, and contains() lets subclasses match, so
			// "object.item.audioItem.musicTrack" gives CONTENT_AUDIO; anything else gives
			// CONTENT_ETC.
			if (mContentTypeStr.contains("object.container")) {
				mContentType = CONTENT_CONTAINER;
			}
			else if (mContentTypeStr.contains("object.item.imageItem")) {
				mContentType = CONTENT_IMAGE;
			}
			else if (mContentTypeStr.contains("object.item.audioItem")) {
				mContentType = CONTENT_AUDIO;
			}
			else if (mContentTypeStr.contains("object.item.videoItem")) {
				mContentType = CONTENT_VIDEO;
			}
			else {
				mContentType = CONTENT_ETC;
			}
			
			if (cNode instanceof ItemNode) {
				ItemNode iNode = (ItemNode)cNode;
				ContentPropertyList resList = iNode.getResources();
				// Each res property becomes a resource, with the URL taken from its text; list
				// order follows the node, so the first res is the default resource.
				for (int i=0;i<resList.size();i++) {
					ContentProperty cp = resList.get(i);
					ContentResource resource = new ContentResource();
					resource.setDuration(cp.getAttributeValue("duration"));
					resource.setProtocolInfo(cp.getAttributeValue("protocolInfo"));
					resource.setResolutionInfo(cp.getAttributeValue("resolution"));
					resource.setResourceUrl(cp.getValue());
					resource.setSize(cp.getAttributeValue("size"));
					
					mResourceList.add(resource);
				}
			}
		}
		else {
			// Id, title and date are assigned only when present, so missing ones stay null; a
			// missing upnp:class leaves "" and so CONTENT_ETC.
			mParentID = rawNode.getAttributeValue("parentID");
	
			Attribute idAttribute = rawNode.getAttribute("id");
			if (idAttribute != null) {
				mObjectId = idAttribute.getValue();
			}
			
			Node nameNode = rawNode.getNode("dc:title");
			if (nameNode != null) {
				mName = nameNode.getValue();
			}
			
			Node classNode = rawNode.getNode("upnp:class");
			String strClass = "";
			if (classNode != null) {
				strClass = classNode.getValue();
			}
			mContentTypeStr = strClass;
			
			Node dateNode = rawNode.getNode("dc:date");
			if (dateNode != null) {
				mDate = dateNode.getValue();
			}
			
			try {
				Node objectUpdateNode = rawNode.getNode("upnp:objectUpdateID");
				if (objectUpdateNode != null) {
					mObjectUpdateID = Integer.parseInt(objectUpdateNode.getValue());
				}
			}
			catch(NumberFormatException e) {
				mObjectUpdateID = -1;
			}
			
			// parseInt rejects both null and non-digit text, so a missing or bad childCount leaves
			// -1.
			try {
				mChildCount = Integer.parseInt(rawNode.getAttributeValue("childCount"));
			}
			catch (NumberFormatException e) {
				mChildCount = -1;
			}
			
			if (strClass.contains("object.container")) {
				mContentType = CONTENT_CONTAINER;
			}
			else if (strClass.contains("object.item.imageItem")) {
				mContentType = CONTENT_IMAGE;
			}
			else if (strClass.contains("object.item.audioItem")) {
				mContentType = CONTENT_AUDIO;
			}
			else if (strClass.contains("object.item.videoItem")) {
				mContentType = CONTENT_VIDEO;
			}
			else {
				mContentType = CONTENT_ETC;
			}
			
			// Two passes over the children: the first collects elements named exactly "res", in
			// order; the second takes any child whose name contains albumArtURI, so prefixed names
			// such as "upnp:albumArtURI" match.
			for (int i=0;i<rawNode.getNNodes();i++) {
				Node node = rawNode.getNode(i);
				if (node == null) {
					continue;
				}
				
				if (node.getName().equals("res")) {
					ContentResource resource = new ContentResource();
					resource.setDuration(node.getAttributeValue("duration"));
					resource.setProtocolInfo(node.getAttributeValue("protocolInfo"));
					resource.setResolutionInfo(node.getAttributeValue("resolution"));
					resource.setResourceUrl(node.getValue());
					resource.setSize(node.getAttributeValue("size"));
					
					mResourceList.add(resource);
				}
			}
			for (int i=0;i<rawNode.getNNodes();i++) {
				Node node = rawNode.getNode(i);
				if (node == null) {
					continue;
				}				
				if (node.getName().contains("albumArtURI")) {
					mAlbumArtUris.add(node.getValue());
				}
			}
		}
	}
}
