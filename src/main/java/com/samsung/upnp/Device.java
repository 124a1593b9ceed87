/*
 * A UPnP device built on its description tree. As a local device it serves that tree (edits to
 * getDeviceNode show in what it serves), its SCPDs, SOAP control and GENA eventing over HTTP on
 * setHTTPPort's port, and announces itself over SSDP between start and stop; every request goes
 * through the overridable httpRequestRecieved, after httptRecieved saw its request line. As a
 * remote device (loadDescription(location), used by the ControlPoint) it reads the description
 * and SCPDs from the network, and its actions post to the device.
 */
package com.samsung.upnp;

import com.samsung.api.Debugs;
import com.samsung.http.HTTP;
import com.samsung.http.HTTPRequest;
import com.samsung.http.HTTPRequestListener;
import com.samsung.http.HTTPResponse;
import com.samsung.http.HTTPServer;
import com.samsung.net.HostInterface;
import com.samsung.upnp.device.InvalidDescriptionException;
import com.samsung.xml.Node;
import com.samsung.xml.ParserException;
import com.samsung.xml.XML;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Device implements HTTPRequestListener {
	private static final String TAG = "Device";

	public static final String DESCRIPTION_URI = "/description.xml";

	public static final int DEFAULT_HTTP_PORT = 4004;

	private volatile Node rootNode = null;

	private volatile Node deviceNode = null;

	private final ServiceList serviceList = new ServiceList();

	private volatile String location = "";

	private int httpPort = DEFAULT_HTTP_PORT;

	private final ArrayList<HTTPServer> httpServers = new ArrayList<HTTPServer>();

	private final ArrayList<String> boundAddresses = new ArrayList<String>();

	private SSDP ssdp = null;

	private final ExecutorService eventSender = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "GENA-notify");
					t.setDaemon(true);
					return t;
				}
			});

	private final HTTPRequestListener requestHandler = new HTTPRequestListener() {
		@Override
		public void httpRequestRecieved(HTTPRequest httpReq) {
			httptRecieved(httpReq.getFirstLine());
			Device.this.httpRequestRecieved(httpReq);
		}
	};

	public Device() {
	}

	/** @return the text of the named child, "" when there is none. */
	static String childValue(Node node, String name) {
		Node child = node == null ? null : node.getNode(name);
		return child == null ? "" : child.getValue();
	}

	// ---------------------------------------------------------------- description

	public boolean loadDescription(InputStream in) throws InvalidDescriptionException {
		try {
			return setDescription(UPnP.getXMLParser().parse(in));
		} catch (ParserException e) {
			throw new InvalidDescriptionException(e);
		}
	}

	/**
	 * Builds a remote device: fetches the description at location, then each service's SCPD from
	 * its SCPDURL (a service whose SCPD cannot be read has no actions).
	 */
	public boolean loadDescription(String location) throws InvalidDescriptionException {
		try {
			setDescription(UPnP.getXMLParser().parse(new URL(location)));
		} catch (Exception e) {
			throw new InvalidDescriptionException(e);
		}
		this.location = location;
		for (Service service : serviceList) {
			try {
				service.loadSCPD(UPnP.getXMLParser().parse(new URL(getAbsoluteURL(service.getSCPDURL()))));
			} catch (Exception e) {
				Debugs.warning(TAG, "SCPD of " + service.getServiceType() + ": " + e.getMessage());
			}
		}
		return true;
	}

	private boolean setDescription(Node root) throws InvalidDescriptionException {
		Node dev = root == null ? null : root.getNode("device");
		if (dev == null)
			throw new InvalidDescriptionException("no device element");
		rootNode = root;
		deviceNode = dev;
		serviceList.clear();
		addServices(dev);
		return true;
	}

	/** Adds the services of the device and of its embedded devices. */
	private void addServices(Node dev) {
		Node list = dev.getNode("serviceList");
		for (int n = 0; list != null && n < list.getNNodes(); n++)
			serviceList.add(new Service(this, list.getNode(n)));
		Node devices = dev.getNode("deviceList");
		for (int n = 0; devices != null && n < devices.getNNodes(); n++)
			addServices(devices.getNode(n));
	}

	/** @return the device element of the description; edits show in the served description. */
	public Node getDeviceNode() {
		return deviceNode;
	}

	/** @return the description as served: the live tree with an XML declaration. */
	public String getDescription() {
		return XML.DECLARATION + rootNode;
	}

	public ServiceList getServiceList() {
		return serviceList;
	}

	/** @return the service of that type; a type given without version matches any version. */
	public Service getService(String type) {
		for (Service service : serviceList) {
			if (service.getServiceType().equals(type))
				return service;
		}
		for (Service service : serviceList) {
			if (type != null && service.getServiceType().startsWith(type))
				return service;
		}
		return null;
	}

	/** @return a new Action from the first service that has it, or null. */
	public Action getAction(String name) {
		for (Service service : serviceList) {
			Action action = service.getAction(name);
			if (action != null)
				return action;
		}
		return null;
	}

	public StateVariable getStateVariable(String name) {
		for (Service service : serviceList) {
			StateVariable var = service.getStateVariable(name);
			if (var != null)
				return var;
		}
		return null;
	}

	public IconList getIconList() {
		IconList icons = new IconList();
		Node list = deviceNode == null ? null : deviceNode.getNode("iconList");
		for (int n = 0; list != null && n < list.getNNodes(); n++)
			icons.add(new Icon(list.getNode(n)));
		return icons;
	}

	/** @return the n-th icon of the description, or null. */
	public Icon getIcon(int n) {
		IconList icons = getIconList();
		return n >= 0 && n < icons.size() ? icons.getIcon(n) : null;
	}

	public String getFriendlyName() {
		return childValue(deviceNode, "friendlyName");
	}

	/**
	 * Sets the friendly name; with announce set, a running device announces itself again.
	 *
	 * @return false for a null or empty name.
	 */
	public boolean setFriendlyName(String name, boolean announce) {
		if (name == null || name.length() == 0 || deviceNode == null)
			return false;
		deviceNode.setNode("friendlyName", name);
		SSDP s = ssdp;
		if (announce && s != null)
			s.announce(SSDP.ALIVE);
		return true;
	}

	public String getUDN() {
		return childValue(deviceNode, "UDN");
	}

	public void setUDN(String udn) {
		if (deviceNode != null)
			deviceNode.setNode("UDN", udn);
	}

	public String getDeviceType() {
		return childValue(deviceNode, "deviceType");
	}

	public String getManufacture() {
		return childValue(deviceNode, "manufacturer");
	}

	public String getModelName() {
		return childValue(deviceNode, "modelName");
	}

	public String getModelNumber() {
		return childValue(deviceNode, "modelNumber");
	}

	public String getURLBase() {
		return childValue(rootNode, "URLBase");
	}

	/** @return the description URL: the one it was fetched from, or the one this device serves. */
	public String getLocation() {
		if (location.length() > 0)
			return location;
		synchronized (httpServers) {
			return boundAddresses.isEmpty() ? "" : getLocation(boundAddresses.get(0));
		}
	}

	String getLocation(String addr) {
		return "http://" + (addr.contains(":") ? "[" + addr + "]" : addr) + ":" + httpPort + DESCRIPTION_URI;
	}

	/** @return url resolved against URLBase, else against the location. */
	public String getAbsoluteURL(String url) {
		try {
			String base = getURLBase().length() > 0 ? getURLBase() : getLocation();
			return new URI(base).resolve(url.trim()).toString();
		} catch (Exception e) {
			return url;
		}
	}

	public void setHTTPPort(int port) {
		httpPort = port;
	}

	/** @return the address to serve on; "" (no interface set) serves on every host address. */
	public String getInterfaceAddress() {
		return HostInterface.getInterface();
	}

	// ---------------------------------------------------------------- HTTP

	/** Hook called with the request line of each request, before its body is read. */
	public void httptRecieved(String firstLine) {
	}

	/** @return the path of a description URL, with a leading slash. */
	private static String toPath(String url) {
		try {
			String path = new URI(url.trim()).getPath();
			if (path != null)
				url = path;
		} catch (Exception e) {
		}
		return url.startsWith("/") ? url : "/" + url;
	}

	/**
	 * Answers the description (GET), an SCPD (GET), SOAP control (POST on a control URL) and GENA
	 * (SUBSCRIBE and UNSUBSCRIBE on an event URL); anything else gets 404.
	 */
	@Override
	public void httpRequestRecieved(HTTPRequest httpReq) {
		String path = toPath(httpReq.getURI());
		boolean get = httpReq.isMethod(HTTP.GET) || httpReq.isMethod(HTTP.HEAD);
		if (get && path.equals(DESCRIPTION_URI) && rootNode != null) {
			postXML(httpReq, getDescription());
			return;
		}
		for (Service service : serviceList) {
			if (get && path.equals(toPath(service.getSCPDURL())) && service.getSCPDNode() != null) {
				postXML(httpReq, XML.DECLARATION + service.getSCPDNode());
				return;
			}
			if (httpReq.isPostRequest() && path.equals(toPath(service.getControlURL()))) {
				service.controlRequest(httpReq);
				return;
			}
			if ((httpReq.isMethod(HTTP.SUBSCRIBE) || httpReq.isMethod(HTTP.UNSUBSCRIBE))
					&& path.equals(toPath(service.getEventSubURL()))) {
				service.eventSubRequest(httpReq);
				return;
			}
		}
		httpReq.returnResponse(404);
	}

	private static void postXML(HTTPRequest httpReq, String xml) {
		HTTPResponse res = new HTTPResponse();
		res.setContentType(XML.CONTENT_TYPE);
		res.setContent(xml);
		httpReq.post(res);
	}

	/** Runs a GENA send on the device's event thread, one after another. */
	void postEvent(Runnable send) {
		eventSender.execute(send);
	}

	// ---------------------------------------------------------------- life cycle

	/**
	 * Serves HTTP on getInterfaceAddress() (or on every host address when it is "") and starts
	 * SSDP. A device without a UDN gets a new one. Starting a started device does nothing.
	 */
	public boolean start() {
		synchronized (httpServers) {
			if (!httpServers.isEmpty())
				return true;
			if (deviceNode == null)
				return false;
			if (getUDN().length() == 0)
				setUDN(UPnP.createUUID());
			String ifAddr = getInterfaceAddress();
			List<String> addrs = new ArrayList<String>();
			if (ifAddr != null && ifAddr.length() > 0)
				addrs.add(ifAddr);
			else
				addrs.addAll(HostInterface.getHostAddresses());
			for (String addr : addrs) {
				HTTPServer server = new HTTPServer();
				if (server.open(addr, httpPort)) {
					server.addRequestListener(requestHandler);
					server.start();
					httpServers.add(server);
					boundAddresses.add(addr);
				}
			}
			if (httpServers.isEmpty()) {
				Debugs.warning(TAG, "no address to serve on, port " + httpPort);
				return false;
			}
			List<String> ssdpAddrs = new ArrayList<String>();
			for (String addr : boundAddresses) {
				try {
					if (InetAddress.getByName(addr) instanceof Inet4Address)
						ssdpAddrs.add(addr);
				} catch (Exception e) {
				}
			}
			ssdp = new SSDP(this, ssdpAddrs);
			ssdp.start();
			return true;
		}
	}

	/** Says byebye, stops serving and drops the subscribers. Safe when not started. */
	public boolean stop() {
		synchronized (httpServers) {
			if (ssdp != null)
				ssdp.stop();
			ssdp = null;
			for (HTTPServer server : httpServers)
				server.stop();
			httpServers.clear();
			boundAddresses.clear();
			for (Service service : serviceList)
				service.clearSubscribers();
			return true;
		}
	}
}
