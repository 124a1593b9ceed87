/*
 * Describes one res entry of a content item: URL, protocolInfo, size, resolution and duration,
 * plus the MIME type and media profile split out of protocolInfo. The constructor and setters are
 * package-private, so only this package fills it.
 */
package com.samsung.api;

import com.samsung.upnp.media.server.object.DLNAProfileParser;

public class ContentResource {
	
	private String mResuUrl = "";
	private String mProtocolInfo = "";
	private String mSize = "";
	private String mResolutionInfo = "";
	private String mDuration = "";
	private String mMimeType = "";
	private String mMediaProfile = "";
	
	ContentResource() {
		
	}
	
	public String getResourceUrl() {
		return mResuUrl;
	}
	
	void setResourceUrl(String resourceUrl) {
		if (resourceUrl == null) {
			mResuUrl = "";
		}
		else {
			mResuUrl = resourceUrl;
		}
	}
	
	public String getProtocolInfo() {
		return mProtocolInfo;
	}
	
	/**
	 * Replaces the first protocolInfo field with "*": "http-get:*:video/mp4:X" becomes
	 * "*:*:video/mp4:X", and an empty protocolInfo gives "*".
	 */
	public String getCreateObjectProtocolInfo() {
		String cProtocolInfo = "*";
		String[] strSplit = mProtocolInfo.split(":");
		for(int i = 1; i < strSplit.length ; i++) {
			cProtocolInfo = cProtocolInfo + ":" + strSplit[i];
		}
		return cProtocolInfo;
	}
	
	void setProtocolInfo(String protocolInfo) {
		// The third colon-separated field becomes the MIME type and the fourth the profile;
		// shorter values leave those as "".
		String[] strSplit = protocolInfo.split(":");

		if(strSplit.length > 2) {
			mMimeType = strSplit[2];
		}
		
		if(strSplit.length > 3) {
			mMediaProfile = strSplit[3];
		}
		
		mProtocolInfo = protocolInfo;
	}
	
	public String getSize() {
		return mSize;
	}
	
	void setSize(String size) {
		mSize = size;
	}
	
	public String getResolutionInfo() {
		return mResolutionInfo;
	}
	
	void setResolutionInfo(String resolutionInfo) {
		mResolutionInfo = resolutionInfo;
	}
	
	public String getDuration() {
		return mDuration;
	}
	
	void setDuration(String duration) {
		mDuration = (duration == null || duration.equals("")) ? "00:00:00" : duration;
	}
	
	public String getMimeType() {
		return mMimeType;
	}
	
	public String getFileExtension() {
		return DLNAProfileParser.getParser().getPostfixByMimetype(mMimeType);
	}
	
	public String getMediaProfile() {
		return mMediaProfile;
	}
}
