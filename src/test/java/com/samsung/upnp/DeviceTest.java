/*
 * The UPnP core on loopback: a device loaded from a small description answers SOAP actions
 * through its listener (and faults), escapes argument values both ways, notifies a GENA
 * subscriber and answers an M-SEARCH.
 */
package com.samsung.upnp;

import static org.junit.Assert.*;

import com.samsung.http.HTTP;
import com.samsung.http.HTTPResponse;
import com.samsung.net.HostInterface;
import com.samsung.upnp.control.ActionListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeviceTest {
	static final String TYPE = "urn:schemas-upnp-org:service:Echo:1";
	static final String DESC = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
			+ "<deviceType>urn:schemas-upnp-org:device:Test:1</deviceType><friendlyName>Test</friendlyName>"
			+ "<UDN>uuid:core-test-" + System.nanoTime() + "</UDN><serviceList><service><serviceType>" + TYPE
			+ "</serviceType><serviceId>urn:upnp-org:serviceId:Echo</serviceId><SCPDURL>/echo.xml</SCPDURL>"
			+ "<controlURL>/echo/control</controlURL><eventSubURL>/echo/event</eventSubURL></service></serviceList></device></root>";
	static final String SCPD = "<scpd><actionList><action><name>Echo</name><argumentList>"
			+ "<argument><name>Text</name><direction>in</direction><relatedStateVariable>A_ARG_TYPE_Text</relatedStateVariable></argument>"
			+ "<argument><name>Result</name><direction>out</direction><relatedStateVariable>A_ARG_TYPE_Text</relatedStateVariable></argument>"
			+ "</argumentList></action><action><name>Fail</name><argumentList><argument><name>Code</name><direction>in</direction>"
			+ "<relatedStateVariable>Level</relatedStateVariable></argument></argumentList></action></actionList><serviceStateTable>"
			+ "<stateVariable sendEvents=\"no\"><name>A_ARG_TYPE_Text</name><dataType>string</dataType></stateVariable>"
			+ "<stateVariable sendEvents=\"yes\"><name>Status</name><dataType>string</dataType><defaultValue>idle</defaultValue></stateVariable>"
			+ "<stateVariable sendEvents=\"no\"><name>Level</name><dataType>ui2</dataType><allowedValueRange><minimum>0</minimum>"
			+ "<maximum>999</maximum></allowedValueRange></stateVariable></serviceStateTable></scpd>";

	Device device;
	String base;
	final AtomicReference<String> rawText = new AtomicReference<String>();
	final AtomicReference<String> firstLine = new AtomicReference<String>();

	@Before
	public void startDevice() throws Exception {
		HostInterface.setInterface("127.0.0.1");
		device = new Device() {
			@Override
			public void httptRecieved(String line) {
				firstLine.set(line);
			}
		};
		device.loadDescription(new ByteArrayInputStream(DESC.getBytes("UTF-8")));
		Service service = device.getService("urn:schemas-upnp-org:service:Echo");
		service.loadSCPD(new ByteArrayInputStream(SCPD.getBytes("UTF-8")));
		service.setActionListener(new ActionListener() {
			@Override
			public boolean actionControlReceived(Action action) {
				if (action.getName().equals("Echo")) {
					rawText.set(action.getActionRequest().getActionNode().getNode("Text").getValue());
					action.setArgumentValue("Result", action.getArgumentValue("Text") + "!");
					return true;
				}
				if (action.getArgument("Code").getIntegerValue() > 0)
					action.setStatus(action.getArgument("Code").getIntegerValue(), "custom");
				return false;
			}
		});
		ServerSocket probe = new ServerSocket(0);
		device.setHTTPPort(probe.getLocalPort());
		probe.close();
		base = "http://127.0.0.1:" + device.getHTTPPort();
		assertTrue(device.start());
	}

	@After
	public void stopDevice() {
		device.stop();
	}

	Device remote() throws Exception {
		Device remote = new Device();
		remote.loadDescription(base + Device.DESCRIPTION_URI);
		return remote;
	}

	@Test
	public void actionIsAnsweredAndValuesAreEscapedBothWays() throws Exception {
		device.getDeviceNode().setNode("modelName", "edited & <new>");
		device.stop();
		assertTrue(device.start());
		Device remote = remote();
		assertEquals("edited & <new>", remote.getModelName());
		Action echo = remote.getAction("Echo");
		echo.setArgumentValue("Text", "a&b<c");
		assertTrue(echo.postControlAction());
		assertEquals("a&b<c!", echo.getArgumentValue("Result"));
		assertEquals("a&amp;b&lt;c", rawText.get());
		assertEquals("POST /echo/control HTTP/1.1", firstLine.get());
	}

	@Test
	public void failuresGiveFaults() throws Exception {
		HTTPResponse res = HTTP.send("POST", base + "/echo/control", new String[] { "SOAPACTION", "\"" + TYPE + "#Nope\"" },
				com.samsung.soap.SOAP.createEnvelope("<u:Nope xmlns:u=\"" + TYPE + "\"/>").getBytes("UTF-8"));
		assertEquals(500, res.getStatusCode());
		assertTrue(res.getContentString().contains("<errorCode>401</errorCode>"));
		Action fail = remote().getAction("Fail");
		assertFalse(fail.getArgument("Code").isAllowedValue(1000));
		assertFalse(fail.postControlAction());
		assertEquals(501, fail.getControlStatus().getCode());
		fail.setArgumentValue("Code", 705);
		assertFalse(fail.postControlAction());
		assertEquals(705, fail.getControlStatus().getCode());
		assertEquals("custom", fail.getStatusByString());
	}

	static String readNotify(ServerSocket callback) throws Exception {
		Socket s = callback.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		StringBuilder msg = new StringBuilder();
		int len = 0;
		for (String line; (line = in.readLine()) != null && line.length() > 0;) {
			msg.append(line).append('\n');
			if (line.toUpperCase().startsWith("CONTENT-LENGTH:"))
				len = Integer.parseInt(line.substring(15).trim());
		}
		char[] body = new char[len];
		for (int n = 0; n < len;)
			n += in.read(body, n, len - n);
		OutputStream out = s.getOutputStream();
		out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
		s.close();
		return msg.append(body).toString();
	}

	@Test
	public void subscriberIsNotified() throws Exception {
		ServerSocket callback = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		callback.setSoTimeout(5000);
		HTTPResponse res = HTTP.send("SUBSCRIBE", base + "/echo/event", new String[] { "CALLBACK",
				"<http://127.0.0.1:" + callback.getLocalPort() + "/cb>", "NT", "upnp:event", "TIMEOUT", "Second-60" }, null);
		String sid = res.getHeaderValue("SID");
		assertTrue(sid.startsWith("uuid:"));
		assertEquals("Second-60", res.getHeaderValue("TIMEOUT"));
		String initial = readNotify(callback);
		assertTrue(initial, initial.contains("SEQ: 0") && initial.contains("<Status>idle</Status>"));
		device.getStateVariable("Status").setValue("x&y");
		String change = readNotify(callback);
		assertTrue(change, change.contains("SEQ: 1") && change.contains("<Status>x&amp;y</Status>") && change.contains(sid));
		assertEquals(412, HTTP.send("SUBSCRIBE", base + "/echo/event", new String[] { "SID", "uuid:unknown" }, null).getStatusCode());
		assertEquals(200, HTTP.send("UNSUBSCRIBE", base + "/echo/event", new String[] { "SID", sid }, null).getStatusCode());
		callback.close();
	}

	@Test
	public void mSearchIsAnswered() throws Exception {
		MulticastSocket sock = SSDP.openSocket("127.0.0.1", 0);
		sock.setSoTimeout(4000);
		SSDP.send(sock, "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
				+ TYPE + "\r\n\r\n", null);
		byte[] buf = new byte[2048];
		Map<String, String> answer;
		do {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			sock.receive(packet);
			answer = SSDP.parse(packet);
		} while (!SSDP.get(answer, "USN").startsWith(device.getUDN()));
		sock.close();
		assertEquals(device.getUDN() + "::" + TYPE, answer.get("USN"));
		assertEquals(base + Device.DESCRIPTION_URI, answer.get("LOCATION"));
	}
}
