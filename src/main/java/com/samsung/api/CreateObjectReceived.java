/*
 * Told when a client has created an item for upload with CreateObject, before its content is
 * posted; registered through DigitalMediaServerAPI.setCreateObjectReceivedListener.
 */
package com.samsung.api;

public interface CreateObjectReceived {
	public void onCreateObjectReceived(ContentItem item);
}
