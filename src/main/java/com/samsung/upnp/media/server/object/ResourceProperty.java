/*
 * Base class for a "res" property whose value is the resource URI and whose protocol string is
 * mirrored in a protocolInfo attribute. Subclasses supply the content stream and deletion. The
 * MIME type and the fourth protocol field are looked up from the protocol through one shared
 * DLNAProfileParser and cached on first use.
 */
package com.samsung.upnp.media.server.object;

import com.samsung.xml.Attribute;
import com.samsung.xml.AttributeList;

import java.io.File;
import java.io.InputStream;

public abstract class ResourceProperty extends ContentProperty {
	static DLNAProfileParser parser = DLNAProfileParser.getParser();
	/**
	 * Kept equal to the protocolInfo attribute by the constructor and updateProtocol.
	 */
	String protocol = "";	// protocol info. is set as an attribute also.
	String mime = "";
	String feature = "";
	String inputStreamUriString = "";
	

	public ResourceProperty(String uri, String protocol,  AttributeList atts){
		setName("res");
		setValue(uri);
		this.protocol = protocol;
		if(atts != null){
			for (Attribute att :atts)
				addAttribute(att);
		}
		
		// Added after the copied attributes, so protocolInfo is always present, even when atts is
		// null.
		addAttribute("protocolInfo", protocol);
	}
	
	public ResourceProperty(String uri, String protocol){
		this(uri, protocol, null);
	}

	public String getProtocol(){
		return protocol;
	}
	
	public void updateProtocol(String newProt){
		protocol = newProt;
		setAttribute("protocolInfo", protocol);
	}
	public void setUri(String newUri){
		setValue(newUri);
	}
	
	public long getContentLength() {		
		Attribute sizeAtt = getAttribute("size");
		if (sizeAtt == null)
			return 0;
		String strSize = sizeAtt.getValue();
		// A missing size attribute gives 0. A value that is not a decimal number throws
		// NumberFormatException.
		return Long.valueOf(strSize).longValue();
	}
	
	public abstract InputStream getInputStream();
	
	public abstract void deleteContent();
	
	public String getMimeType(){
		// Cached after the first lookup. An empty result makes the next call ask the parser again.
		if(mime.equals(""))
			mime = parser.getMimeType(getProtocol());
		
		return mime;		
	}
	
	public String get4thfield(){
		// Only a cached value other than empty or "*" is reused; otherwise the parser is asked
		// again and its answer is stored.
		if(feature != null && !feature.equals("") && !feature.equals("*"))
			return feature;

		feature = parser.get4thField(getProtocol());
		return feature;
	}

	
	public static String getSubTitleFile(String videoFileName) {
		// Example: "/v/clip.mp4" gives "/v/clip.smi", returned only if that file exists. A name
		// with no dot, or with its only dot at index 0, gives null.
		int idx = videoFileName.lastIndexOf(".");
		if (idx <= 0)
			return null;
		String subTitleFilePath = videoFileName.substring(0, idx) + ".smi";
		File subTitleFile = new File(subTitleFilePath);
		if (subTitleFile.exists() == false)
			subTitleFilePath = null;
		return subTitleFilePath;
	}
	
	public void setInputstreamUriString(String str) {
		inputStreamUriString = str;
	}
	
	public String getInputstreamUriString() {
		return inputStreamUriString;
	}
}
