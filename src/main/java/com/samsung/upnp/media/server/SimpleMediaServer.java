/*
 * Runs a standalone HTTP server that answers every request with a response built for one
 * registered item. startServer scans up to 101 ports from 23574 and adds this object as the
 * request listener. registerContent sets the single item that each request is served from.
 */
package com.samsung.upnp.media.server;

import com.samsung.api.Debugs;
import com.samsung.http.HTTPRequest;
import com.samsung.http.HTTPRequestListener;
import com.samsung.http.HTTPResponse;
import com.samsung.http.HTTPServer;
import com.samsung.upnp.media.server.object.item.ItemNode;

import java.util.ArrayList;

public class SimpleMediaServer implements HTTPRequestListener {
	public static final int DEFAULT_HTTP_PORT = 23574;

	private HTTPServer server = new HTTPServer();

	public String startServer(String ipAddress) {
		int port = DEFAULT_HTTP_PORT;
		String serverAddress = null;
		// If the server is already open, this returns null, not the current address.
		if (!server.isOpened()) {
			do {
				if (server.open(ipAddress, port)) {
					Debugs.info("Simple media server starts!!! - Address: " + ipAddress + " Port: " + port);
					server.addRequestListener(this);
					server.start();

					serverAddress = "http://" + ipAddress + ":" + port;
					break;
				} else {
					// Trace: a failure at 23674 moves to 23675, where 101 > 100 ends the loop, so
					// ports 23574 through 23674 are tried.
					port++;
				}
			} while ((port - DEFAULT_HTTP_PORT) <= 100);
			if (serverAddress == null) {
				Debugs.info("fail to start a simple media server");
			}
		} else {
			Debugs.info("server is already started");
		}

		return serverAddress;
	}

	public void stopServer() {
		server.stop();
		server.close();
	}

	public boolean isServerStarted() {
		return server == null ? false : server.isOpened();
	}

	/**
	 * Only one item is held; each registerContent call replaces it.
	 */
	ItemNode playItem;

	public void registerContent(ItemNode node) {
		playItem = node;
	}

	public void unregisterContent(ItemNode node) {

	}

	public ArrayList<ItemNode> getRegisteredContents() {
		return null;
	}

	@Override
	public void httpRequestRecieved(HTTPRequest httpReq) {
		// The URI is only logged; the response is built from playItem whatever path was asked for.
		String uri = httpReq.getURI();
		Debugs.info("uri = " + uri);
		HTTPResponse response = CDSResponseBuilder.buildResponse(httpReq, playItem);
		httpReq.post(response);
	}
}
