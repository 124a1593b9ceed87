/*
 * SSDP over IPv4 multicast 239.255.255.250:1900. The static helpers open sockets and read
 * messages (the ControlPoint uses them too); an instance announces one device on its addresses:
 * ssdp:alive at start and every third of max-age, ssdp:byebye at stop, and answers M-SEARCH
 * after a random delay up to MX seconds.
 */
package com.samsung.upnp;

import com.samsung.api.Debugs;
import com.samsung.http.HTTP;
import com.samsung.util.TimerUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class SSDP {
	private static final String TAG = "SSDP";

	public static final String ADDRESS = "239.255.255.250";

	public static final int PORT = 1900;

	public static final String ALL = "ssdp:all";

	public static final String ROOTDEVICE = "upnp:rootdevice";

	public static final String ALIVE = "ssdp:alive";

	public static final String BYEBYE = "ssdp:byebye";

	/** Key of the start line in the map parse returns. */
	public static final String START_LINE = "";

	/**
	 * Opens an SSDP socket on the interface of addr, sending multicasts out of it with loopback
	 * on. Port PORT joins the group (to hear NOTIFY and M-SEARCH; answers go only to senders on
	 * addr's link, see isOnLink); port 0 gives a socket bound to addr for sending searches and
	 * reading their answers.
	 */
	public static MulticastSocket openSocket(String addr, int port) throws IOException {
		InetAddress ifAddr = InetAddress.getByName(addr);
		NetworkInterface ni = NetworkInterface.getByInetAddress(ifAddr);
		MulticastSocket sock = new MulticastSocket(null);
		try {
			sock.setReuseAddress(true);
			sock.bind(port == PORT ? new InetSocketAddress(PORT) : new InetSocketAddress(ifAddr, port));
			sock.setInterface(ifAddr);
			sock.setLoopbackMode(false);
			if (port == PORT)
				sock.joinGroup(new InetSocketAddress(ADDRESS, PORT), ni);
		} catch (IOException e) {
			sock.close();
			throw e;
		}
		return sock;
	}

	/** @return true when from lies in the subnet of the interface address addr (so answers stay on that link). */
	public static boolean isOnLink(String addr, InetAddress from) {
		try {
			InetAddress ifAddr = InetAddress.getByName(addr);
			for (java.net.InterfaceAddress ia : NetworkInterface.getByInetAddress(ifAddr).getInterfaceAddresses()) {
				byte[] a = ia.getAddress().getAddress(), b = from.getAddress();
				if (a.length != b.length || !ia.getAddress().equals(ifAddr))
					continue;
				int bits = ia.getNetworkPrefixLength();
				for (int n = 0; n < a.length; n++, bits -= 8) {
					int mask = bits >= 8 ? 0xff : bits <= 0 ? 0 : (0xff << (8 - bits)) & 0xff;
					if ((a[n] & mask) != (b[n] & mask))
						return false;
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/** Sends the message to host:port (to the group when host is null). */
	public static void send(DatagramSocket sock, String msg, SocketAddress to) throws IOException {
		byte[] data = msg.getBytes("UTF-8");
		sock.send(new DatagramPacket(data, data.length, to == null ? new InetSocketAddress(ADDRESS, PORT) : to));
	}

	/** Hands each packet that sock receives to handler, on a daemon thread, until sock is closed. */
	public static void read(final MulticastSocket sock, String name, final Consumer<DatagramPacket> handler) {
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[2048];
				while (!sock.isClosed()) {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					try {
						sock.receive(packet);
					} catch (IOException e) {
						return;
					}
					handler.accept(packet);
				}
			}
		}, name);
		reader.setDaemon(true);
		reader.start();
	}

	/** @return the headers with upper-case names, and the start line under START_LINE. */
	public static Map<String, String> parse(DatagramPacket packet) {
		Map<String, String> headers = new HashMap<String, String>();
		String[] lines;
		try {
			lines = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8").split("\r?\n");
		} catch (IOException e) {
			return headers;
		}
		headers.put(START_LINE, lines[0].trim());
		for (int n = 1; n < lines.length; n++) {
			int colon = lines[n].indexOf(':');
			if (colon > 0)
				headers.put(lines[n].substring(0, colon).trim().toUpperCase(), lines[n].substring(colon + 1).trim());
		}
		return headers;
	}

	/** @return the header's value, "" when absent. */
	public static String get(Map<String, String> headers, String name) {
		String value = headers.get(name);
		return value == null ? "" : value;
	}

	// ---------------------------------------------------------------- device announcer

	private final Device device;

	private final List<String> addrs;

	private final List<MulticastSocket> sockets = new ArrayList<MulticastSocket>();

	private volatile boolean running = false;

	private Thread announcer = null;

	SSDP(Device device, List<String> addrs) {
		this.device = device;
		this.addrs = addrs;
	}

	void start() {
		running = true;
		for (String addr : addrs) {
			try {
				MulticastSocket sock = openSocket(addr, PORT);
				sockets.add(sock);
				read(sock, TAG + ":" + addr, packet -> receive(sock, addr, packet));
			} catch (IOException e) {
				Debugs.warning(TAG, "cannot open SSDP on " + addr + ": " + e.getMessage());
			}
		}
		announcer = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					announce(ALIVE);
					try {
						Thread.sleep(UPnP.DEFAULT_EXPIRED_TIME * 1000L / 3);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, TAG + "-alive");
		announcer.setDaemon(true);
		announcer.start();
	}

	void stop() {
		running = false;
		if (announcer != null)
			announcer.interrupt();
		announce(BYEBYE);
		for (MulticastSocket sock : sockets)
			sock.close();
		sockets.clear();
	}

	/** @return pairs of NT (or ST) and USN for the root device, its UDN, its type and its service types. */
	private List<String[]> targets() {
		String udn = device.getUDN();
		List<String[]> list = new ArrayList<String[]>();
		list.add(new String[] { ROOTDEVICE, udn + "::" + ROOTDEVICE });
		list.add(new String[] { udn, udn });
		list.add(new String[] { device.getDeviceType(), udn + "::" + device.getDeviceType() });
		List<String> types = new ArrayList<String>();
		for (Service service : device.getServiceList()) {
			if (!types.contains(service.getServiceType())) {
				types.add(service.getServiceType());
				list.add(new String[] { service.getServiceType(), udn + "::" + service.getServiceType() });
			}
		}
		return list;
	}

	synchronized void announce(String nts) {
		for (int n = 0; n < sockets.size(); n++) {
			String location = device.getLocation(addrs.get(n));
			for (String[] target : targets()) {
				String msg = "NOTIFY * HTTP/1.1" + HTTP.CRLF + "HOST: " + ADDRESS + ":" + PORT + HTTP.CRLF
						+ "NT: " + target[0] + HTTP.CRLF + "NTS: " + nts + HTTP.CRLF + "USN: " + target[1] + HTTP.CRLF;
				if (nts.equals(ALIVE))
					msg += "CACHE-CONTROL: max-age=" + UPnP.DEFAULT_EXPIRED_TIME + HTTP.CRLF + "LOCATION: " + location
							+ HTTP.CRLF + "SERVER: " + UPnP.getServerName() + HTTP.CRLF;
				try {
					send(sockets.get(n), msg + HTTP.CRLF, null);
				} catch (IOException e) {
					Debugs.warning(TAG, nts + " failed: " + e.getMessage());
				}
			}
		}
	}

	private void receive(MulticastSocket sock, String addr, DatagramPacket packet) {
		Map<String, String> msg = parse(packet);
		if (get(msg, START_LINE).startsWith("M-SEARCH") && get(msg, "MAN").contains("ssdp:discover")
				&& isOnLink(addr, packet.getAddress()))
			answer(sock, device.getLocation(addr), msg, packet.getSocketAddress());
	}

	/** Answers an M-SEARCH from its own thread, after a random delay up to MX (at most 5) seconds. */
	private void answer(final DatagramSocket sock, final String location, Map<String, String> msg, final SocketAddress from) {
		final String st = get(msg, "ST");
		int mx = 1;
		try {
			mx = Math.max(0, Math.min(5, Integer.parseInt(get(msg, "MX").trim())));
		} catch (NumberFormatException e) {
		}
		final List<String[]> matches = new ArrayList<String[]>();
		for (String[] target : targets()) {
			if (st.equals(ALL) || st.equals(target[0]))
				matches.add(target);
		}
		if (matches.isEmpty())
			return;
		final int delay = mx * 1000;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				TimerUtil.waitRandom(delay);
				for (String[] target : matches) {
					String res = "HTTP/1.1 200 OK" + HTTP.CRLF + "CACHE-CONTROL: max-age=" + UPnP.DEFAULT_EXPIRED_TIME + HTTP.CRLF
							+ "EXT:" + HTTP.CRLF + "LOCATION: " + location + HTTP.CRLF + "SERVER: " + UPnP.getServerName()
							+ HTTP.CRLF + "ST: " + target[0] + HTTP.CRLF + "USN: " + target[1] + HTTP.CRLF + HTTP.CRLF;
					try {
						send(sock, res, from);
					} catch (IOException e) {
						Debugs.warning(TAG, "M-SEARCH answer failed: " + e.getMessage());
					}
				}
			}
		}, TAG + "-answer");
		t.setDaemon(true);
		t.start();
	}
}
