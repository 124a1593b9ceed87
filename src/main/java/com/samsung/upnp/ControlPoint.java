/*
 * The control point of the DLNA controllers: finds devices over SSDP (M-SEARCH answers and
 * ssdp:alive, on the HostInterface addresses), builds each one from the description at its
 * LOCATION and drops it on ssdp:byebye or when its max-age runs out, telling the device-change
 * listeners of both. It subscribes to services over GENA with a callback to its own small HTTP
 * server, renews the subscriptions, and hands the properties of each NOTIFY to the event
 * listeners.
 */
package com.samsung.upnp;

import com.samsung.api.Debugs;
import com.samsung.api.DeviceChangeListener;
import com.samsung.api.DeviceItem;
import com.samsung.api.EventListener;
import com.samsung.http.HTTP;
import com.samsung.http.HTTPRequest;
import com.samsung.http.HTTPRequestListener;
import com.samsung.http.HTTPResponse;
import com.samsung.http.HTTPServer;
import com.samsung.net.HostInterface;
import com.samsung.soap.SOAP;
import com.samsung.upnp.event.Property;
import com.samsung.upnp.event.PropertyList;
import com.samsung.util.ListenerList;
import com.samsung.xml.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {
	private static final String TAG = "ControlPoint";

	private static final int DEFAULT_EVENT_PORT = 8058;

	private static final int SEARCH_MX = 3;

	private static final String EVENT_PATH = "/eventSub";

	private static final int SUBSCRIBE_TIMEOUT = 1800;

	private final CopyOnWriteArrayList<String> searchTargets = new CopyOnWriteArrayList<String>();

	private final DeviceList deviceList = new DeviceList();

	/** UDN to the time (ms) its last announcement runs out. */
	private final Map<String, Long> expiries = new ConcurrentHashMap<String, Long>();

	/** UDNs whose description is being fetched. */
	private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

	private final ListenerList deviceChangeListeners = new ListenerList();

	private final ListenerList eventListeners = new ListenerList();

	private final List<MulticastSocket> sockets = new ArrayList<MulticastSocket>();

	private final List<MulticastSocket> searchSockets = new ArrayList<MulticastSocket>();

	private final List<HTTPServer> eventServers = new ArrayList<HTTPServer>();

	/** Interface address to the callback URL served there. */
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();

	private final CopyOnWriteArrayList<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

	private volatile boolean running = false;

	private Thread maintainer = null;

	private static class Subscription {
		final Service service;

		final String sid;

		volatile long renewAt;

		Subscription(Service service, String sid, long timeout) {
			this.service = service;
			this.sid = sid;
			setTimeout(timeout);
		}

		/** Renews at half the granted time. */
		void setTimeout(long timeout) {
			renewAt = System.currentTimeMillis() + timeout * 500;
		}
	}

	public ControlPoint() {
	}

	public void addSearchTarget(String target) {
		searchTargets.addIfAbsent(target);
	}

	// ---------------------------------------------------------------- listeners

	public boolean addDeviceChangeListener(DeviceChangeListener listener) {
		return deviceChangeListeners.add(listener);
	}

	public boolean removeDeviceChangeListener(DeviceChangeListener listener) {
		return deviceChangeListeners.remove(listener);
	}

	public boolean addEventListener(EventListener listener) {
		return eventListeners.add(listener);
	}

	public boolean removeEventListener(EventListener listener) {
		return eventListeners.remove(listener);
	}

	// ---------------------------------------------------------------- life cycle

	/**
	 * Opens SSDP and the event server on every IPv4 HostInterface address, then searches.
	 *
	 * @return false when no address could be used.
	 */
	public synchronized boolean start() {
		if (running)
			return true;
		running = true;
		for (String addr : HostInterface.getHostAddresses()) {
			try {
				if (!(InetAddress.getByName(addr) instanceof Inet4Address))
					continue;
				MulticastSocket sock = SSDP.openSocket(addr, SSDP.PORT);
				sockets.add(sock);
				read(sock);
				sock = SSDP.openSocket(addr, 0);
				searchSockets.add(sock);
				read(sock);
			} catch (IOException e) {
				Debugs.warning(TAG, "cannot open SSDP on " + addr + ": " + e.getMessage());
				continue;
			}
			HTTPServer server = new HTTPServer();
			for (int port = DEFAULT_EVENT_PORT; port <= DEFAULT_EVENT_PORT + 100; port++) {
				if (server.open(addr, port)) {
					server.addRequestListener(notifyHandler);
					server.start();
					eventServers.add(server);
					callbacks.put(addr, "http://" + addr + ":" + port + EVENT_PATH);
					break;
				}
			}
		}
		if (searchSockets.isEmpty()) {
			stop();
			return false;
		}
		maintainer = new Thread(new Runnable() {
			@Override
			public void run() {
				maintain();
			}
		}, TAG + "-expiry");
		maintainer.setDaemon(true);
		maintainer.start();
		search();
		return true;
	}

	/** Ends the subscriptions, closes the sockets and servers and forgets the devices. */
	public synchronized boolean stop() {
		for (Device dev : deviceList)
			unsubscribe(dev);
		running = false;
		if (maintainer != null)
			maintainer.interrupt();
		maintainer = null;
		for (MulticastSocket sock : sockets)
			sock.close();
		for (MulticastSocket sock : searchSockets)
			sock.close();
		sockets.clear();
		searchSockets.clear();
		for (HTTPServer server : eventServers)
			server.stop();
		eventServers.clear();
		callbacks.clear();
		deviceList.clear();
		expiries.clear();
		return true;
	}

	private void read(MulticastSocket sock) {
		SSDP.read(sock, TAG + "-ssdp", packet -> received(SSDP.parse(packet)));
	}

	/** Expires devices whose announcement ran out and renews subscriptions, once a second. */
	private void maintain() {
		while (running) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			long now = System.currentTimeMillis();
			for (Device dev : deviceList) {
				Long expiry = expiries.get(dev.getUDN());
				if (expiry != null && expiry < now)
					removeDevice(dev);
			}
			for (Subscription sub : subscriptions) {
				if (sub.renewAt < now)
					renew(sub);
			}
		}
	}

	// ---------------------------------------------------------------- search and discovery

	/** Sends an M-SEARCH for every search target. */
	public void search() {
		for (String target : searchTargets)
			searchTarget(target);
	}

	public void searchTarget(String target) {
		String msg = "M-SEARCH * HTTP/1.1" + HTTP.CRLF + "HOST: " + SSDP.ADDRESS + ":" + SSDP.PORT + HTTP.CRLF
				+ "MAN: \"ssdp:discover\"" + HTTP.CRLF + "MX: " + SEARCH_MX + HTTP.CRLF + "ST: " + target + HTTP.CRLF
				+ "USER-AGENT: " + UPnP.getServerName() + HTTP.CRLF + HTTP.CRLF;
		List<MulticastSocket> socks;
		synchronized (this) {
			socks = new ArrayList<MulticastSocket>(searchSockets);
		}
		for (MulticastSocket sock : socks) {
			try {
				SSDP.send(sock, msg, null);
			} catch (IOException e) {
				Debugs.warning(TAG, "M-SEARCH failed: " + e.getMessage());
			}
		}
	}

	/** Handles an ssdp:alive or ssdp:byebye NOTIFY or an M-SEARCH answer. */
	private void received(Map<String, String> msg) {
		String start = SSDP.get(msg, SSDP.START_LINE);
		String usn = SSDP.get(msg, "USN");
		String udn = usn.contains("::") ? usn.substring(0, usn.indexOf("::")) : usn;
		if (start.startsWith("NOTIFY") && SSDP.get(msg, "NTS").equals(SSDP.BYEBYE)) {
			Device dev = getDevice(udn);
			if (dev != null)
				removeDevice(dev);
		}
		else if ((start.startsWith("NOTIFY") && SSDP.get(msg, "NTS").equals(SSDP.ALIVE)) || start.startsWith("HTTP/"))
			announced(udn, SSDP.get(msg, "LOCATION"), SSDP.get(msg, "CACHE-CONTROL"));
	}

	/** Keeps a known device alive, or fetches a new one's description on a thread of its own. */
	private void announced(String udn, final String location, String cacheControl) {
		if (udn.length() == 0 || location.length() == 0)
			return;
		long maxAge = UPnP.DEFAULT_EXPIRED_TIME;
		int eq = cacheControl.indexOf('=');
		try {
			if (cacheControl.toLowerCase().contains(HTTP.MAX_AGE) && eq > 0)
				maxAge = Long.parseLong(cacheControl.substring(eq + 1).trim());
		} catch (NumberFormatException e) {
		}
		final long expiry = System.currentTimeMillis() + maxAge * 1000;
		if (getDevice(udn) != null) {
			expiries.put(udn, expiry);
			return;
		}
		if (!pending.add(udn))
			return;
		final String key = udn;
		Thread fetcher = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Device dev = new Device();
					dev.loadDescription(location);
					addDevice(dev, expiry);
				} catch (Exception e) {
					Debugs.warning(TAG, "description at " + location + ": " + e.getMessage());
				} finally {
					pending.remove(key);
				}
			}
		}, TAG + "-fetch");
		fetcher.setDaemon(true);
		fetcher.start();
	}

	private void addDevice(Device dev, long expiry) {
		synchronized (deviceList) {
			if (!running || getDevice(dev.getUDN()) != null)
				return;
			expiries.put(dev.getUDN(), expiry);
			deviceList.add(dev);
		}
		Debugs.info(TAG + " device added: " + dev.getFriendlyName() + " " + dev.getUDN());
		for (Object listener : deviceChangeListeners)
			((DeviceChangeListener) listener).deviceAdded(dev);
	}

	private void removeDevice(Device dev) {
		if (!deviceList.remove(dev))
			return;
		expiries.remove(dev.getUDN());
		for (Subscription sub : subscriptions) {
			if (sub.service.getDevice() == dev)
				subscriptions.remove(sub);
		}
		Debugs.info(TAG + " device removed: " + dev.getFriendlyName() + " " + dev.getUDN());
		for (Object listener : deviceChangeListeners)
			((DeviceChangeListener) listener).deviceRemoved(dev);
	}

	// ---------------------------------------------------------------- device list

	/** @return a snapshot of the devices found so far. */
	public DeviceList getDeviceList() {
		DeviceList list = new DeviceList();
		list.addAll(deviceList);
		return list;
	}

	public Device getDevice(String udn) {
		for (Device dev : deviceList) {
			if (dev.getUDN().equals(udn))
				return dev;
		}
		return null;
	}

	public Device getDevice(DeviceItem item) {
		return item == null ? null : getDevice(item.getUdn());
	}

	/** Drops the devices of that device type; they come back when they answer or announce again. */
	public void removeDeviceList(String deviceType) {
		for (Device dev : deviceList) {
			if (dev.getDeviceType().equals(deviceType))
				removeDevice(dev);
		}
	}

	public void removeDeviceItem(String udn) {
		Device dev = getDevice(udn);
		if (dev != null)
			removeDevice(dev);
	}

	// ---------------------------------------------------------------- GENA

	/** @return the callback URL on the interface that shares a link with host, else any. */
	private String getCallbackURL(String host) {
		String any = null;
		for (Map.Entry<String, String> entry : callbacks.entrySet()) {
			try {
				if (SSDP.isOnLink(entry.getKey(), InetAddress.getByName(host)))
					return entry.getValue();
			} catch (IOException e) {
			}
			any = entry.getValue();
		}
		return any;
	}

	/** Subscribes to the service's events; NOTIFYs then reach the event listeners. */
	public boolean subscribe(Service service) {
		String url = service.getAbsoluteURL(service.getEventSubURL());
		String callback = getCallbackURL(HTTP.getHost(url));
		if (callback == null)
			return false;
		try {
			HTTPResponse res = HTTP.send(HTTP.SUBSCRIBE, url, new String[] { "CALLBACK", "<" + callback + ">", "NT",
					"upnp:event", "TIMEOUT", "Second-" + SUBSCRIBE_TIMEOUT, "USER-AGENT", UPnP.getServerName() }, null);
			String sid = res.getHeaderValue("SID");
			if (res.getStatusCode() != 200 || sid.length() == 0)
				return false;
			subscriptions.add(new Subscription(service, sid, getTimeout(res)));
			return true;
		} catch (IOException e) {
			Debugs.warning(TAG, "SUBSCRIBE " + url + ": " + e.getMessage());
			return false;
		}
	}

	private static long getTimeout(HTTPResponse res) {
		return Service.getTimeout(res.getHeaderValue("TIMEOUT"), SUBSCRIBE_TIMEOUT);
	}

	/** Renews the subscription; one the device no longer takes is dropped. */
	private void renew(Subscription sub) {
		String url = sub.service.getAbsoluteURL(sub.service.getEventSubURL());
		try {
			HTTPResponse res = HTTP.send(HTTP.SUBSCRIBE, url, new String[] { "SID", sub.sid, "TIMEOUT",
					"Second-" + SUBSCRIBE_TIMEOUT }, null);
			if (res.getStatusCode() == 200) {
				sub.setTimeout(getTimeout(res));
				return;
			}
		} catch (IOException e) {
		}
		Debugs.warning(TAG, "renewal of " + sub.sid + " failed");
		subscriptions.remove(sub);
	}

	/** Ends every subscription to the device's services. */
	public void unsubscribe(Device device) {
		for (Subscription sub : subscriptions) {
			if (sub.service.getDevice() != device)
				continue;
			subscriptions.remove(sub);
			try {
				HTTP.send(HTTP.UNSUBSCRIBE, sub.service.getAbsoluteURL(sub.service.getEventSubURL()),
						new String[] { "SID", sub.sid }, null);
			} catch (IOException e) {
				Debugs.warning(TAG, "UNSUBSCRIBE " + sub.sid + ": " + e.getMessage());
			}
		}
	}

	private final HTTPRequestListener notifyHandler = new HTTPRequestListener() {
		@Override
		public void httpRequestRecieved(HTTPRequest req) {
			if (req.isMethod(HTTP.NOTIFY))
				notifyReceived(req);
		}
	};

	/** Answers a GENA NOTIFY and passes each property of its propertyset to the event listeners. */
	private void notifyReceived(HTTPRequest req) {
		String sid = req.getHeaderValue("SID");
		long seq = 0;
		try {
			seq = Long.parseLong(req.getHeaderValue("SEQ").trim());
		} catch (NumberFormatException e) {
		}
		PropertyList props = new PropertyList();
		try {
			Node set = UPnP.getXMLParser().parse(new ByteArrayInputStream(req.getContent()));
			for (int n = 0; set != null && n < set.getNNodes(); n++) {
				Node prop = set.getNode(n);
				if (!SOAP.localName(prop.getName()).equals("property"))
					continue;
				for (int i = 0; i < prop.getNNodes(); i++) {
					Property p = new Property();
					p.setName(prop.getNode(i).getName());
					p.setValue(prop.getNode(i).getValue());
					props.add(p);
				}
			}
		} catch (Exception e) {
			req.returnResponse(400);
			return;
		}
		req.returnResponse(sid.length() > 0 ? 200 : 412);
		if (sid.length() == 0)
			return;
		for (Property p : props) {
			for (Object listener : eventListeners)
				((EventListener) listener).eventNotifyReceived(sid, seq, p.getName(), p.getValue());
		}
	}
}
