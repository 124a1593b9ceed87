/*
 * One connection of the ConnectionManager service as GetCurrentConnectionInfo reports it.
 */
package com.samsung.upnp.media.server;

public class ConnectionInfo {

	private final int id;
	private final int rcsID;
	private final int avTransportID;
	private final String peerConnectionManager;
	private final int peerConnectionID;
	private final String direction;
	private final String status;

	public ConnectionInfo(int id, int rcsID, int avTransportID, String peerConnectionManager,
			int peerConnectionID, String direction, String status) {
		this.id = id;
		this.rcsID = rcsID;
		this.avTransportID = avTransportID;
		this.peerConnectionManager = peerConnectionManager;
		this.peerConnectionID = peerConnectionID;
		this.direction = direction;
		this.status = status;
	}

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
