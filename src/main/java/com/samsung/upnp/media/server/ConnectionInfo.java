/*
 * One connection of the ConnectionManager service as GetCurrentConnectionInfo reports it.
 */
package com.samsung.upnp.media.server;

/**
 * Holds the values behind GetCurrentConnectionInfo; each getter returns its field as stored, with
 * no conversion or check.
 */
public class ConnectionInfo {

	private int id;
	private int rcsID;
	private int avTransportID;
	private String peerConnectionManager;
	private int peerConnectionID;
	/**
	 * Direction and status are free strings; nothing here restricts them to particular values.
	 */
	private String direction;
	private String status;

	public int getID() {
		return id;
	}

	public int getRcsID() {
		return rcsID;
	}

	public int getAVTransportID() {
		return avTransportID;
	}

	public String getPeerConnectionManager() {
		return peerConnectionManager;
	}

	public int getPeerConnectionID() {
		return peerConnectionID;
	}

	public String getDirection() {
		return direction;
	}

	public String getStatus() {
		return status;
	}
}
