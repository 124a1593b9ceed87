/*
 * The controller jobs through DigitalMediaControllerAPI and DigitalMediaAddinControllerAPI as a
 * caller uses them, on loopback, against the project's media server (DigitalMediaServerAPI over
 * Robolectric's MediaStore) and the renderer stand-in (stubs/renderer): discovery and lists,
 * browse, search, renderer control, events, CreateObject, system update id and the vendor actions,
 * protocol info, the simple server, and the error codes callers see.
 */
package com.samsung.api;

import static com.samsung.api.MediaServerJobsTest.insert;
import static com.samsung.api.MediaServerJobsTest.res;
import static com.samsung.api.MediaServerJobsTest.waitFor;
import static org.junit.Assert.*;

import android.content.Context;
import android.provider.MediaStore;

import com.samsung.stubs.renderer.MediaRendererStub;
import com.samsung.upnp.Device;
import com.samsung.upnp.UPnP;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

@RunWith(RobolectricTestRunner.class)
public class ControllerJobsTest {
	/**
	 * Fixed UDNs let the tests find each device by identity in the controllers' lists.
	 */
	static final String SERVER_UDN = "uuid:controller-test-server";
	static final String RENDERER_UDN = "uuid:controller-test-renderer";

	/** One server, renderer and pair of controllers for the whole class (singletons outlive a test). */
	static DigitalMediaControllerAPI dmc;
	static DigitalMediaAddinControllerAPI add;
	static DigitalMediaServerAPI dms;
	static MediaRendererStub renderer;
	static DeviceItem server, player;
	static File uploadDir;
	/**
	 * Filled by the listeners on discovery and event threads, hence copy-on-write lists that tests
	 * can read and clear while those threads add.
	 */
	static final List<String> added = new CopyOnWriteArrayList<String>();
	static final List<String> events = new CopyOnWriteArrayList<String>();

	@Before
	public void startOnce() throws Exception {
		// JUnit runs @Before for every test, so the static dmc guard makes the setup below happen
		// only for the first test.
		if (dmc != null)
			return;
		// Binds the controllers to loopback, before any of them starts, so discovery runs on the
		// same interface as the server and renderer.
		DigitalMediaControllerAPI.setInterface("127.0.0.1");
		// Registers Robolectric's fake MediaStore provider, which the server reads its audio rows
		// from.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		Context ctx = RuntimeEnvironment.getApplication();
		for (String title : new String[] { "Blue Train", "Red Train", "Blue Moon" }) // three minutes each
			insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, title + ".mp3", "audio/mpeg", title, new byte[3],
					MediaStore.Audio.Media.DURATION, "180000");

		dmc = DigitalMediaControllerAPI.getInstance();
		// Listeners are registered before startDMC so announcements that arrive right after start
		// are already recorded in added and events.
		dmc.addDeviceChangeListener(new DeviceChangeListener() {
			@Override
			public void deviceAdded(Device dev) {
				added.add(dev.getUDN());
			}

			@Override
			public void deviceRemoved(Device dev) {
			}
		});
		dmc.addEventListener(new EventListener() {
			@Override
			public void eventNotifyReceived(String sid, long seq, String variable, String value) {
				events.add(variable + "=" + value);
			}
		});
		dmc.startDMC();
		add = DigitalMediaAddinControllerAPI.getInstance();
		add.startAPI();

		dms = DigitalMediaServerAPI.getInstance(ctx);
		assertTrue(dms.startMediaServer(ctx, res("description.xml"), res("ContentDirectory1.xml"), res("ConnectionManager1.xml"),
				"Test Server", SERVER_UDN, "127.0.0.1"));
		uploadDir = Files.createTempDirectory("uploads").toFile();
		// The trailing separator is kept, as the upload path is given here as a directory prefix.
		dms.setUploadPath(uploadDir.getPath() + File.separator);
		dms.addDirectory(DigitalMediaServerAPI.AUDIO_CATEGORY);
		// Sharing alone is followed by an explicit update so the three inserted rows are scanned
		// into the Audio category.
		dms.updateDirectory(DigitalMediaServerAPI.AUDIO_CATEGORY);
		// A free port is probed for the renderer because the server already holds its own fixed
		// HTTP port.
		renderer = new MediaRendererStub("Test Renderer", RENDERER_UDN, freePort());
		assertTrue(renderer.start());

		server = waitForDevice(dmc, SERVER_UDN);
		player = waitForDevice(dmc, RENDERER_UDN);
		// Setup ends only when the Audio category lists all three tracks, so every test can browse
		// them at once.
		waitFor(() -> category("Audio") != null && category("Audio").getChildCount() == 3);
	}

	@AfterClass
	public static void stopAll() throws Exception {
		// Nothing to stop if setup never ran; the controllers are stopped before the devices so no
		// control request hits a device mid-shutdown.
		if (dmc == null)
			return;
		dmc.terminateDMC();
		add.stopAPI();
		renderer.stop();
		dms.removeDirectory(DigitalMediaServerAPI.AUDIO_CATEGORY);
		dms.stopMediaServer();
		// Clearing dmc lets a later class in the same JVM run the setup again.
		dmc = null;
	}

	@Test
	public void discoveryListsRefreshAndRemove() throws Exception {
		List<DeviceItem> servers = dmc.getDMSList(0, 10);
		// indexOf matches by UDN, so the entry returned is the controller's own copy with the
		// values it parsed.
		DeviceItem found = servers.get(servers.indexOf(server));
		assertEquals("Test Server", found.getFriendlyName());
		assertEquals(DeviceItem.DEVICE_DMS, found.getDeviceType());
		assertEquals("127.0.0.1", found.getDeviceIP());
		assertEquals(DeviceItem.DEVICE_DMR, dmc.getDMRList(0, 10).get(dmc.getDMRList(0, 10).indexOf(player)).getDeviceType());
		assertFalse(dmc.getDMRList(0, 10).contains(server));
		assertTrue(add.getDMRList(0, 10).contains(player));
		assertTrue(added.contains(SERVER_UDN) && added.contains(RENDERER_UDN));
		// A requested count of 0 is refused with code 1 for device lists, unlike browse, where 0
		// asks for everything.
		assertCode(1, () -> dmc.getDMSList(0, 0));

		// Clearing the list first makes the renderer's rediscovery its first entry, proving
		// refreshDeviceList found it again after removeDevice dropped it.
		added.clear();
		dmc.removeDevice(RENDERER_UDN);
		assertNull(dmc.getDevice(RENDERER_UDN));
		dmc.refreshDeviceList(DigitalMediaControllerAPI.RENDERER);
		waitForDevice(dmc, RENDERER_UDN);
		assertEquals(RENDERER_UDN, added.get(0));
	}

	@Test
	public void browseRootAndCategory() throws Exception {
		ContentItem root = new ContentItem();
		// An empty ContentItem stands for the root container; only Audio is shared, so its match
		// count is 1.
		assertEquals(1, dmc.getBrowseTotalMatchCount(server, root));
		ContentItem audio = category("Audio");
		// Count 0 returns every child, so the list size must equal TotalMatches.
		assertEquals(dmc.browseItemsDown(server, audio, 0, 0).size(), dmc.getBrowseTotalMatchCount(server, audio));
		// Start 1, count 1 asks for the second child alone.
		List<ContentItem> page = dmc.browseItemsDown(server, audio, 1, 1);
		assertEquals(1, page.size());
		assertEquals(ContentItem.CONTENT_AUDIO, page.get(0).getContentType());
		assertEquals(audio.getObjectId(), page.get(0).getParentID());
		// Browsing below an item, not a container, gives an empty list rather than an error.
		assertTrue(dmc.browseItemsDown(server, page.get(0), 0, 10).isEmpty());
		// A negative start index is refused with code 1 before any request is sent.
		assertCode(1, () -> dmc.browseItemsDown(server, audio, -1, 10));
	}

	@Test
	public void searchAndPlaylistCount() throws Exception {
		assertTrue(dmc.isSearchable(server));
		List<ContentItem> found = dmc.searchItem(server, "dc:title contains \"Blue\"", 0, 0, null);
		// Blue Train and Blue Moon contain Blue and Red Train does not, giving two matches.
		assertEquals(2, found.size());
		assertTrue(found.get(0).getName().startsWith("Blue"));
		// All three inserted tracks are audio items, so the count is 3.
		assertEquals(3, dmc.getTotalMatchesInPlaylist(server, "upnp:class derivedfrom \"object.item.audioItem\"", 0, 0, ""));
	}

	@Test
	public void rendererControl() throws Exception {
		ContentItem track = item("Audio", "Blue Train");
		dmc.setAvtTransport(player, track);
		// A freshly set transport URI leaves the renderer stopped until play is called.
		assertEquals("STOPPED", dmc.getTransportInfo(player));
		dmc.play(player);
		assertEquals("PLAYING", dmc.getTransportInfo(player));
		dmc.pauseItem(player);
		// Seeking while paused must keep the paused state; 00:01:30 lies inside the track's three
		// minutes.
		dmc.seek(player, 0, "00:01:30");
		ContentPositionInfo position = dmc.getPosition(player);
		assertEquals("PAUSED_PLAYBACK", dmc.getTransportInfo(player));
		assertEquals("00:01:30", position.getRelTime());
		// The renderer reports the duration the server listed, 180000 ms turned into 00:03:00.
		assertEquals("00:03:00", position.getTrackDuration());
		// A null channel is expected to act as Master, as the following getVolume on Master shows.
		dmc.setVolume(player, 0, null, 30);
		assertEquals(30, dmc.getVolume(player, 0, "Master"));
		dmc.setMute(player, 0, "Master", true);
		// Mute comes back as the renderer's text "1", not a boolean.
		assertEquals("1", dmc.getMute(player, 0, "Master"));
		dmc.stopItem(player);
		assertEquals("STOPPED", dmc.getTransportInfo(player));
	}

	@Test
	public void rendererErrorsAndUnreachableDevices() throws Exception {
		// A malformed time is refused with code 2 before anything reaches the renderer.
		assertCode(2, () -> dmc.seek(player, 0, "later"));
		dmc.setAvtTransport(player, item("Audio", "Red Train"));
		// One hour is past the three-minute track, so the renderer's own refusal surfaces as 501.
		assertCode(501, () -> dmc.seek(player, 0, "01:00:00"));
		// Both a volume above 100 and an unknown channel are refused with code 2.
		assertCode(2, () -> dmc.setVolume(player, 0, "Master", 101));
		assertCode(2, () -> dmc.setVolume(player, 0, "Rear", 10));
		// A DeviceItem the controller never discovered gives code 10.
		assertCode(10, () -> dmc.getSystemUpdateID(new DeviceItem("Gone", "uuid:gone", "", "", "", "127.0.0.1")));

		List<String> logged = new CopyOnWriteArrayList<String>();
		DebugOutputHandler handler = new DebugOutputHandler() {
			@Override public void error(String tag, String msg) { logged.add("error " + tag + " " + msg); }
			@Override public void info(String tag, String msg) { logged.add("info " + tag + " " + msg); }
			@Override public void debug(String tag, String msg) { logged.add("debug " + tag + " " + msg); }
			@Override public void warning(String tag, String msg) { logged.add("warning " + tag + " " + msg); }
		};
		// With the renderer stopped, play must fail with code 9; the handler is added first so any
		// log line is caught.
		renderer.stop();
		Debugs.addDebugOutputHandler(handler);
		try {
			assertCode(9, () -> dmc.play(player));
			// Debug output is off by default, so a failure logs nothing to handlers.
			assertTrue(logged.toString(), logged.isEmpty());
			Debugs.on();
			assertCode(9, () -> dmc.play(player));
			// Once on, the same failure reaches the handler with this exact tag and message.
			assertTrue(logged.toString(), logged.contains("error samsung DLNA : DMC Service (Play) Fail cuz there is no DMR"));
		} finally {
			Debugs.off();
			Debugs.removeDebugOutputHandler(handler);
			// Restored in finally so later tests always get a running renderer, even if an
			// assertion above failed.
			renderer.start();
		}
		// Restarting announces the renderer again; both controllers must see it before the next
		// test uses it.
		waitForDevice(dmc, RENDERER_UDN);
		waitFor(() -> add.getDevice(RENDERER_UDN) != null);
	}

	@Test
	public void busyRendererFailsTheTransportURIAndStopIsSentOnce() throws Exception {
		dmc.setAvtTransport(player, item("Audio", "Blue Train"));
		final List<String> received = new CopyOnWriteArrayList<String>();
		// Replaces the renderer's own handler on its AVTransport service so each incoming action
		// is recorded and SetAVTransportURI can be refused.
		com.samsung.upnp.Service avt = renderer.getService(MediaRendererStub.AVT);
		avt.setActionListener(action -> {
			received.add(action.getName());
			if (!action.getName().equals("SetAVTransportURI"))
				return renderer.actionControlReceived(action);
			// The renderer's 705 refusal must reach callers of both controllers as 501.
			action.setStatus(705, "Transport is locked");
			return false;
		});
		try {
			assertCode(501, () -> dmc.setAvtTransport(player, item("Audio", "Red Train")));
			assertCode(501, () -> add.setAvtTransport(add.getDevice(RENDERER_UDN), item("Audio", "Red Train")));
			// The two failed calls together reach the renderer with six actions.
			assertEquals(6, received.size());
			received.clear();
			dmc.stopItem(player);
			// After those failures, stopItem must send exactly one Stop.
			assertEquals("[Stop]", received.toString());
		} finally {
			// Putting the renderer back as listener restores normal handling for later tests.
			avt.setActionListener(renderer);
		}
	}

	@Test
	public void rendererEventsAfterSubscribe() throws Exception {
		events.clear();
		assertTrue(dmc.subscribePlayer(player));
		ContentItem track = item("Audio", "Blue Moon");
		dmc.setAvtTransport(player, track);
		// The LastChange event must carry the new track's URL, showing the subscription delivered
		// the renderer's state.
		waitFor(() -> events.toString().contains("LastChange=<Event") && events.toString().contains(track.getDefaultResouce().getResourceUrl()));
		// Passing null as the new player unsubscribes from the current one.
		assertTrue(dmc.switchPlayer(player, null));
		Thread.sleep(500); // events the renderer sent before the unsubscribe may still be on their way
		events.clear();
		dmc.play(player);
		Thread.sleep(300);
		// After unsubscribing, play must produce no events within 300 ms.
		assertTrue(events.toString(), events.isEmpty());
		dmc.stopItem(player);
	}

	@Test
	public void createObjectGivesImportUri() throws Exception {
		assertTrue(dmc.isUploaderble(server));
		int updateID = dmc.getSystemUpdateID(server);
		ContentItem photo = new ContentItem(UPnP.getXMLParser().parse("<item id=\"7\"><dc:title>Holiday</dc:title>"
				+ "<upnp:class>object.item.imageItem.photo</upnp:class><res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM\""
				+ " size=\"11\">http://127.0.0.1/holiday.jpg</res></item>"));
		// The fixed port in the expected prefix is the media server's HTTP port.
		String importUri = dmc.createObject(photo, SERVER_UDN, "DLNA.ORG_AnyContainer", null);
		assertTrue(importUri, importUri.startsWith("http://127.0.0.1:33003/MediaStore/In/"));
		// Creating an object must raise the server's system update ID.
		assertTrue(dmc.getSystemUpdateID(server) > updateID);
		// An unknown server UDN gives code 3.
		assertCode(3, () -> dmc.createObject(photo, "uuid:gone", "DLNA.ORG_AnyContainer", null));
	}

	@Test
	public void vendorActionsMissingOnServer() throws Exception {
		// The project's server lacks the vendor actions: one call gives 10, the other 401.
		assertCode(10, () -> dmc.getTakeOutGroupNames(server));
		assertCode(401, () -> dmc.sendXMessage(server, "hello"));
	}

	@Test
	public void protocolInfoThroughAddin() throws Exception {
		List<String> mimes = new ArrayList<String>();
		// The third field of each protocol entry is its MIME type.
		for (ProtocolInfo info : add.getProtocolInfo(add.getDevice(RENDERER_UDN)))
			mimes.add(info.get3rdField());
		assertTrue(mimes.toString(), mimes.contains("audio/mpeg") && mimes.contains("image/jpeg"));
	}

	@Test
	public void simpleServerServesOneFile() throws Exception {
		File file = new File(uploadDir, "song.mp3");
		Files.write(file.toPath(), "song bytes".getBytes("UTF-8"));
		HashMap<String, String> info = new HashMap<String, String>();
		// The map uses MediaStore column names; _data points at the file the simple server
		// streams.
		info.put("_data", file.getPath());
		info.put("mime_type", "audio/mpeg");
		info.put("_size", String.valueOf(file.length()));
		ContentItem item = dmc.startSimpleServer(info);
		String url = item.getDefaultResouce().getResourceUrl();
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		assertEquals("audio/mpeg", con.getContentType());
		// The served body must match the file byte for byte.
		assertArrayEquals("song bytes".getBytes("UTF-8"), con.getInputStream().readAllBytes());
		dmc.setAvtTransport(player, item);
		// The renderer's TrackURI must be exactly the URL the simple server gave.
		assertEquals(url, trackURI());
		// After stopSimpleServer the URL must refuse connections, hence the expected IOException
		// below.
		dmc.stopSimpleServer();
		try {
			new URL(url).openConnection().getInputStream();
			fail("still serving");
		} catch (IOException expected) {
		}
	}

	@Test
	public void simpleServerDescribesDurationAndOriginal() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// With the default zone an hour off GMT, a duration rendered as a local time of day would
		// read 03:30:00, so the assertion catches zone-dependent formatting.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
		try {
			File file = new File(uploadDir, "talk.mp3");
			Files.write(file.toPath(), new byte[3]);
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("_data", file.getPath());
			info.put("mime_type", "audio/mpeg");
			info.put("_size", "3");
			info.put("duration", "9000000");
			ContentResource res = dmc.startSimpleServer(info).getDefaultResouce();
			// 9000000 ms is 9000 s, which is 2 h 30 min.
			assertEquals("02:30:00", res.getDuration());
			// The resource is an original, not a converted copy, shown by DLNA.ORG_CI=0 at the
			// end.
			assertTrue(res.getProtocolInfo(), res.getProtocolInfo().endsWith(";DLNA.ORG_CI=0"));
			info.put("duration", "18000000");
			// 18000000 ms gives 05:00:00; a second start replaces the item served before.
			assertEquals("05:00:00", dmc.startSimpleServer(info).getDefaultResouce().getDuration());
		} finally {
			TimeZone.setDefault(zone);
			dmc.stopSimpleServer();
		}
	}

	// ------------------------------------------------------------------ helpers

	interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only if the call throws DMCAPIException with that code; any other exception
	 * propagates and fails the test.
	 */
	static void assertCode(int code, Call call) throws Exception {
		try {
			call.run();
			fail("no DMCAPIException " + code);
		} catch (DMCAPIException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	static String trackURI() throws Exception {
		// Posts GetPositionInfo directly through the UPnP device, bypassing the controller API, to
		// read the renderer's raw TrackURI.
		com.samsung.upnp.Action action = dmc.getDevice(player).getAction("GetPositionInfo");
		action.setArgumentValue("InstanceID", 0);
		assertTrue(action.postControlAction());
		return action.getArgumentValue("TrackURI");
	}

	static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; the socket is closed before returning so the
		// renderer can bind it.
		try (ServerSocket probe = new ServerSocket(0)) {
			return probe.getLocalPort();
		}
	}

	static DeviceItem waitForDevice(final DigitalMediaControllerAPI api, final String udn) throws Exception {
		// Polls through MediaServerJobsTest.waitFor, then fetches the item again for the caller.
		waitFor(() -> api.getDevice(udn) != null);
		return api.getDevice(udn);
	}

	static ContentItem category(String title) throws Exception {
		// Browses the root with count 0 to get every category, then matches the title exactly;
		// null if none matches.
		for (ContentItem dir : dmc.browseItemsDown(server, new ContentItem(), 0, 0)) {
			if (dir.getName().equals(title))
				return dir;
		}
		return null;
	}

	static ContentItem item(String category, String title) throws Exception {
		// Looks up the category on each call, so a renamed or unshared category leads to a
		// NullPointerException here.
		for (ContentItem item : dmc.browseItemsDown(server, category(category), 0, 0)) {
			if (item.getName().equals(title))
				return item;
		}
		return null;
	}
}
