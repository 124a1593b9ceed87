/*
 * Callback that receives a ContentItem and whether its upload succeeded; it is registered through
 * DigitalMediaServerAPI.setUploadFinishedListener.
 */
package com.samsung.api;

/*
 * 
 * UploadFinished
 * if UploadFinished listener is set, onUploadFinished(mContentItem, success) method is implemented by developer
 * 
 */
public interface UploadFinished {
	public void onUploadFinished(ContentItem item,boolean success);
}
