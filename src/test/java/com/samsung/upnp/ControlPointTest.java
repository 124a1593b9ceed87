/*
 * The UPnP core on loopback: the control point finds a device the test starts (by M-SEARCH and
 * by ssdp:alive), controls it (out-argument, 410 when gone), drops it on byebye and when its
 * max-age runs out; the device answers faults. (Events and the one-file server of
 * startSimpleServer are tested through the controller in com.samsung.api.ControllerJobsTest.)
 */
package com.samsung.upnp;

import static org.junit.Assert.*;

import com.samsung.api.DeviceChangeListener;
import com.samsung.http.HTTP;
import com.samsung.http.HTTPResponse;
import com.samsung.net.HostInterface;
import com.samsung.soap.SOAP;
import com.samsung.upnp.control.ActionListener;

import java.io.ByteArrayInputStream;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test builds a fresh device and control point in setUp, and tearDown stops both.
 */
public class ControlPointTest {
	/**
	 * The service type is used to find the service in the description and in the SOAPACTION header
	 * and namespace of raw requests.
	 */
	static final String TYPE = "urn:schemas-upnp-org:service:Echo:1";
	/**
	 * The nanoTime suffix gives each test instance its own UDN, so the listener's filter ignores
	 * other devices seen on loopback.
	 */
	final String udn = "uuid:cp-test-" + System.nanoTime();
	/**
	 * The SCPD, control and event URLs are relative, so they resolve against the device's
	 * location.
	 */
	final String desc = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
			+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>Echo box</friendlyName>"
			+ "<UDN>" + udn + "</UDN><serviceList><service><serviceType>" + TYPE + "</serviceType>"
			+ "<serviceId>urn:upnp-org:serviceId:Echo</serviceId><SCPDURL>echo.xml</SCPDURL><controlURL>echo/control</controlURL>"
			+ "<eventSubURL>echo/event</eventSubURL></service></serviceList></device></root>";
	/**
	 * Echo takes Text in and returns Result; Fail has only the Code in-argument, and Status is an
	 * evented string defaulting to idle.
	 */
	static final String SCPD = "<scpd><actionList><action><name>Echo</name><argumentList>"
			+ "<argument><name>Text</name><direction>in</direction><relatedStateVariable>Status</relatedStateVariable></argument>"
			+ "<argument><name>Result</name><direction>out</direction><relatedStateVariable>Status</relatedStateVariable></argument>"
			+ "</argumentList></action><action><name>Fail</name><argumentList><argument><name>Code</name><direction>in</direction>"
			+ "<relatedStateVariable>Status</relatedStateVariable></argument></argumentList></action></actionList>"
			+ "<serviceStateTable><stateVariable sendEvents=\"yes\"><name>Status</name><dataType>string</dataType>"
			+ "<defaultValue>idle</defaultValue></stateVariable></serviceStateTable></scpd>";

	Device device;
	ControlPoint cp;
	/**
	 * Filled from the control point's listener callbacks and polled by the tests with timeouts, so
	 * an event that never comes shows up as null.
	 */
	final BlockingQueue<String> changes = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		HostInterface.setInterface("127.0.0.1");
		device = new Device();
		device.loadDescription(new ByteArrayInputStream(desc.getBytes("UTF-8")));
		Service service = device.getService(TYPE);
		service.loadSCPD(new ByteArrayInputStream(SCPD.getBytes("UTF-8")));
		service.setActionListener(new ActionListener() {
			@Override
			public boolean actionControlReceived(Action action) {
				// Echo appends "!", so "hello" comes back as "hello!".
				if (action.getName().equals("Echo")) {
					action.setArgumentValue("Result", action.getArgumentValue("Text") + "!");
					return true;
				}
				// With Code unset or not positive, Fail returns false with no status, which the
				// client sees as 501; a positive Code such as 705 becomes the status, with
				// "custom" as its text.
				if (action.getArgument("Code").getIntegerValue() > 0)
					action.setStatus(action.getArgument("Code").getIntegerValue(), "custom");
				return false;
			}
		});
		// Binding port 0 gets a free port, which is closed again before the device binds it, so
		// another process could take it in between.
		ServerSocket probe = new ServerSocket(0);
		device.setHTTPPort(probe.getLocalPort());
		probe.close();
		cp = new ControlPoint();
		cp.addDeviceChangeListener(new DeviceChangeListener() {
			@Override
			public void deviceAdded(Device dev) {
				// Only changes to this test's device are queued.
				if (dev.getUDN().equals(udn))
					changes.add("added");
			}

			@Override
			public void deviceRemoved(Device dev) {
				if (dev.getUDN().equals(udn))
					changes.add("removed");
			}
		});
	}

	@After
	public void tearDown() {
		cp.stop();
		device.stop();
	}

	@Test
	public void findsControlsAndLosesDevice() throws Exception {
		assertTrue(device.start());
		Thread.sleep(300); // its first ssdp:alive is gone: the search must find it
		cp.addSearchTarget("urn:schemas-upnp-org:device:MediaRenderer:1");
		assertTrue(cp.start());
		// poll returns null when the timeout passes, so a device never found fails this assertion.
		assertEquals("added", changes.poll(8, TimeUnit.SECONDS));
		Device remote = cp.getDevice(udn);
		assertEquals("Echo box", remote.getFriendlyName());
		assertEquals("urn:schemas-upnp-org:device:MediaRenderer:1", remote.getDeviceType());

		Action echo = remote.getAction("Echo");
		echo.setArgumentValue("Text", "hello");
		assertTrue(echo.postControlAction());
		assertEquals("hello!", echo.getArgumentValue("Result"));

		device.stop();
		assertEquals("removed", changes.poll(5, TimeUnit.SECONDS));
		assertNull(cp.getDevice(udn));
		// The action still holds the stopped device's control URL, and posting to it fails.
		assertFalse(echo.postControlAction());
		assertEquals(410, echo.getControlStatus().getCode());

		// Starting the device again makes it appear again, so a removed UDN can be added a second
		// time.
		assertTrue(device.start());
		assertEquals("added", changes.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void deviceExpiresWithItsMaxAge() throws Exception {
		assertTrue(device.start());
		Thread.sleep(300);
		assertTrue(cp.start());
		// This alive announcement carries max-age=1, so once it is recorded the device should
		// expire about a second later, within the 4 s poll.
		MulticastSocket sock = SSDP.openSocket("127.0.0.1", 0);
		SSDP.send(sock, "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nCACHE-CONTROL: max-age=1\r\nLOCATION: "
				+ device.getLocation() + "\r\nNT: upnp:rootdevice\r\nNTS: ssdp:alive\r\nUSN: " + udn + "::upnp:rootdevice\r\n\r\n", null);
		sock.close();
		assertEquals("added", changes.poll(5, TimeUnit.SECONDS));
		assertEquals("removed", changes.poll(4, TimeUnit.SECONDS));
	}

	@Test
	public void deviceAnswersFaults() throws Exception {
		assertTrue(device.start());
		String base = device.getLocation().replace(Device.DESCRIPTION_URI, "");
		// Nope is not in the SCPD; the device answers 500 with UPnP error code 401, Invalid
		// Action.
		HTTPResponse res = HTTP.send("POST", base + "/echo/control", new String[] { "SOAPACTION", "\"" + TYPE + "#Nope\"" },
				SOAP.createEnvelope("<u:Nope xmlns:u=\"" + TYPE + "\"/>").getBytes("UTF-8"));
		assertEquals(500, res.getStatusCode());
		assertTrue(res.getContentString().contains("<errorCode>401</errorCode>"));
		// A separate Device loaded from the location acts as the client here, with no control
		// point involved.
		Device remote = new Device();
		remote.loadDescription(device.getLocation());
		Action fail = remote.getAction("Fail");
		assertFalse(fail.postControlAction());
		assertEquals(501, fail.getControlStatus().getCode());
		fail.setArgumentValue("Code", 705);
		assertFalse(fail.postControlAction());
		assertEquals(705, fail.getControlStatus().getCode());
		assertEquals("custom", fail.getStatusByString());
		// A SUBSCRIBE carrying an SID the device does not know is answered with 412, Precondition
		// Failed.
		assertEquals(412, HTTP.send("SUBSCRIBE", base + "/echo/event", new String[] { "SID", "uuid:unknown" }, null).getStatusCode());
	}
}
