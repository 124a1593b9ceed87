/*
 * A small HTTP/1.1 server on a ServerSocket. Each connection carries one request, read on its own
 * thread and handed to every listener; a request no listener answered gets 404.
 */
package com.samsung.http;

import com.samsung.api.Debugs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

public class HTTPServer implements Runnable {
	private static final String TAG = "HTTPServer";

	/**
	 * Null while no port is bound; run reads it once, and start refuses to run without it.
	 */
	private volatile ServerSocket serverSock = null;

	private volatile Thread thread = null;

	private final CopyOnWriteArrayList<HTTPRequestListener> listeners = new CopyOnWriteArrayList<HTTPRequestListener>();

	public HTTPServer() {
	}

	/** Binds addr:port; an empty or null addr binds every address. */
	public synchronized boolean open(String addr, int port) {
		// A second open returns true without rebinding, even when it names another address or
		// port.
		if (serverSock != null)
			return true;
		try {
			ServerSocket sock = new ServerSocket();
			sock.setReuseAddress(true);
			try {
				InetAddress bindAddr = addr == null || addr.length() == 0 ? null : InetAddress.getByName(addr);
				sock.bind(new InetSocketAddress(bindAddr, port));
			} catch (IOException e) {
				// The unbound socket is closed here so a failed bind does not leave it open.
				sock.close();
				throw e;
			}
			serverSock = sock;
			return true;
		} catch (IOException e) {
			Debugs.warning(TAG, "open " + addr + ":" + port + " failed: " + e.getMessage());
			return false;
		}
	}

	public boolean isOpened() {
		return serverSock != null;
	}

	public synchronized boolean close() {
		ServerSocket sock = serverSock;
		// The field is cleared before closing so isOpened turns false at once; closing makes a
		// blocked accept throw, which ends run.
		serverSock = null;
		if (sock == null)
			return false;
		try {
			sock.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public void addRequestListener(HTTPRequestListener listener) {
		listeners.addIfAbsent(listener);
	}

	public synchronized boolean start() {
		if (serverSock == null)
			return false;
		// Only one accept thread is started; a repeated start only reports success.
		if (thread == null) {
			thread = new Thread(this, TAG + ":" + serverSock.getLocalPort());
			thread.setDaemon(true);
			thread.start();
		}
		return true;
	}

	/** Ends the accept loop and releases the port. */
	public boolean stop() {
		Thread t;
		synchronized (this) {
			t = thread;
			thread = null;
			close();
		}
		// the port is released only when the blocked accept has returned
		try {
			// The accept thread does not wait for itself, since that join would only run out its
			// three seconds.
			if (t != null && t != Thread.currentThread())
				t.join(3000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}

	@Override
	public void run() {
		Thread self = Thread.currentThread();
		ServerSocket sock = serverSock;
		// The loop stops once stop has replaced the thread field or accept fails on the closed
		// socket.
		while (thread == self && sock != null) {
			try {
				final Socket client = sock.accept();
				// A connection accepted just as stop ran is closed without being served.
				if (thread != self) {
					client.close();
					break;
				}
				Thread worker = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(client);
					}
				}, TAG + "-conn");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				break;
			}
		}
	}

	private void serve(Socket client) {
		try {
			client.setSoTimeout(HTTP.READ_TIMEOUT);
			HTTPRequest req = new HTTPRequest(client);
			req.readHeaders();
			// Every listener sees the request, even after an earlier one has posted a reply; only
			// when none posted does the client get 404.
			for (HTTPRequestListener listener : listeners)
				listener.httpRequestRecieved(req);
			if (!req.isPosted())
				req.returnResponse(404);
		} catch (Exception e) {
			Debugs.warning(TAG, "request failed: " + e);
		} finally {
			try {
				// Each connection carries exactly one request, matching the Connection: close
				// header of every reply.
				client.close();
			} catch (IOException e) {
			}
		}
	}
}
