/*
 * The DLNA library's example (README), run under Robolectric because the media server reads
 * Android's MediaStore: it shares three tracks through DigitalMediaServerAPI, starts the renderer
 * stand-in (stubs/renderer), and then drives both through DigitalMediaControllerAPI on loopback,
 * printing what each step returns. Not a test: run it with
 *   mvn -q -B test -Dtest=DlnaExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.samsung.example;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.samsung.api.ContentItem;
import com.samsung.api.ContentPositionInfo;
import com.samsung.api.DeviceChangeListener;
import com.samsung.api.DeviceItem;
import com.samsung.api.DigitalMediaControllerAPI;
import com.samsung.api.DigitalMediaServerAPI;
import com.samsung.api.EventListener;
import com.samsung.stubs.renderer.MediaRendererStub;
import com.samsung.upnp.Device;
import com.samsung.upnp.UPnP;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

@RunWith(RobolectricTestRunner.class)
public class DlnaExample {
	/**
	 * Left-aligns the step name in a 28-character column so the results line up; a longer name
	 * pushes its result right and is not cut.
	 */
	static void print(String step, Object result) {
		System.out.println(String.format("%-28s %s", step, result));
	}

	@Test
	public void run() throws Exception {
		// The phone's media: three tracks in the MediaStore, with their files.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		// The same application context is used to fill the MediaStore here and is later handed to
		// the media server, so the server sees these rows.
		Context ctx = RuntimeEnvironment.getApplication();
		for (String title : new String[] { "Blue Train", "Red Train", "Blue Moon" }) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ".mp3");
			row.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			row.put(MediaStore.MediaColumns.TITLE, title);
			// SIZE 4 matches the four UTF-8 bytes of "mp3!" written to the track's file below;
			// DURATION is in milliseconds, so 200000 is 3:20.
			row.put(MediaStore.MediaColumns.SIZE, 4);
			row.put(MediaStore.Audio.Media.DURATION, 200000);
			// The insert returns the new row's Uri, and querying it for DATA gives the file path
			// the provider assigned, so each file is written where its row says it is.
			Cursor c = ctx.getContentResolver().query(ctx.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row),
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			c.moveToFirst();
			File file = new File(c.getString(0));
			c.close();
			// The parent directories may not exist yet; mkdirs returns false when they already do,
			// and that result is ignored.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), "mp3!".getBytes("UTF-8"));
		}

		// The controller, on loopback, telling of devices and events as they come.
		DigitalMediaControllerAPI.setInterface("127.0.0.1");
		// The interface and device name are static settings, made before the instance is fetched
		// and started.
		DigitalMediaControllerAPI.setDeviceName("Example");
		DigitalMediaControllerAPI dmc = DigitalMediaControllerAPI.getInstance();
		print("version", dmc.getVersion());
		// Both listeners are added before startDMC, so the servers and events found once it runs
		// are printed as they arrive.
		dmc.addDeviceChangeListener(new DeviceChangeListener() {
			@Override
			public void deviceAdded(Device dev) {
				print("device added", dev.getFriendlyName() + " " + dev.getDeviceType());
			}

			@Override
			public void deviceRemoved(Device dev) {
				print("device removed", dev.getFriendlyName());
			}
		});
		dmc.addEventListener(new EventListener() {
			@Override
			public void eventNotifyReceived(String sid, long seq, String variable, String value) {
				// seq is the event's sequence number, printed as part of the step name.
				print("event " + seq, variable + " = " + value);
			}
		});
		dmc.startDMC();

		// A media server sharing the audio category, and the renderer stand-in.
		DigitalMediaServerAPI dms = DigitalMediaServerAPI.getInstance(ctx);
		// Three descriptions are streamed from the classpath by res; the server is bound to
		// loopback like the controller.
		print("startMediaServer", dms.startMediaServer(ctx, res("description.xml"), res("ContentDirectory1.xml"),
				res("ConnectionManager1.xml"), "Example Server", "uuid:example-server", "127.0.0.1"));
		File uploads = Files.createTempDirectory("uploads").toFile();
		// The separator is appended because the upload below is looked for directly inside this
		// directory as Holiday.jpeg.
		dms.setUploadPath(uploads.getPath() + File.separator);
		print("addDirectory(audio)", dms.addDirectory(DigitalMediaServerAPI.AUDIO_CATEGORY));
		MediaRendererStub renderer = new MediaRendererStub("Example Renderer", "uuid:example-renderer", 40400);
		print("renderer start", renderer.start());

		// Found by SSDP; wait until both are listed (and the category is filled).
		for (int n = 0; n < 100 && (dmc.getDevice("uuid:example-server") == null || dmc.getDevice("uuid:example-renderer") == null); n++)
			Thread.sleep(50);
		// The loop above gives up after 100 sleeps of 50 ms, about 5 s, without failing; this
		// extra pause leaves time for the audio category to be filled.
		Thread.sleep(300);
		List<DeviceItem> servers = dmc.getDMSList(0, 10);
		List<DeviceItem> renderers = dmc.getDMRList(0, 10);
		for (DeviceItem d : servers)
			print("getDMSList", d.getFriendlyName() + " " + d.getUdn() + " at " + d.getDeviceIP());
		for (DeviceItem d : renderers)
			print("getDMRList", d.getFriendlyName() + " " + d.getUdn() + " at " + d.getDeviceIP());
		DeviceItem server = dmc.getDevice("uuid:example-server");
		DeviceItem player = dmc.getDevice("uuid:example-renderer");

		// Browse from the root, then the audio container; search by title.
		List<ContentItem> root = dmc.browseItemsDown(server, new ContentItem(), 0, 0);
		for (ContentItem dir : root)
			print("browse 0", dir.getName() + " (id " + dir.getObjectId() + ", " + dir.getChildCount() + " children)");
		// With only the audio category added, the first root entry is the audio container; an
		// empty root would make get(0) throw.
		List<ContentItem> tracks = dmc.browseItemsDown(server, root.get(0), 0, 0);
		for (ContentItem t : tracks)
			print("browse " + root.get(0).getObjectId(), t.getName() + " " + t.getDefaultResouce().getResourceUrl());
		// Of the three titles, only Blue Train and Blue Moon contain Blue, so two results are
		// expected.
		for (ContentItem t : dmc.searchItem(server, "dc:title contains \"Blue\"", 0, 0, ""))
			print("search title contains Blue", t.getName());

		// Hand a track to the renderer and drive it.
		print("subscribePlayer", dmc.subscribePlayer(player));
		dmc.setAvtTransport(player, tracks.get(0));
		print("setAvtTransport", tracks.get(0).getName());
		dmc.play(player);
		print("play -> transport state", dmc.getTransportInfo(player));
		dmc.pauseItem(player);
		print("pause -> transport state", dmc.getTransportInfo(player));
		// One minute lies within the 200000 ms (3:20) duration given to each track.
		dmc.seek(player, 0, "00:01:00");
		ContentPositionInfo pos = dmc.getPosition(player);
		print("seek 00:01:00 -> position", pos.getRelTime() + " of " + pos.getTrackDuration());
		dmc.setVolume(player, 0, "Master", 40);
		print("setVolume 40 -> getVolume", dmc.getVolume(player, 0, "Master"));
		dmc.setMute(player, 0, "Master", true);
		print("setMute true -> getMute", dmc.getMute(player, 0, "Master"));
		dmc.stopItem(player);
		print("stop -> transport state", dmc.getTransportInfo(player));

		// Upload: CreateObject gives the import URI, the file's bytes go there by POST.
		print("getSystemUpdateID", dmc.getSystemUpdateID(server));
		// The res size of 9 matches the nine bytes of "jpeg data" posted below.
		ContentItem photo = new ContentItem(UPnP.getXMLParser().parse("<item id=\"1\"><dc:title>Holiday</dc:title>"
				+ "<upnp:class>object.item.imageItem.photo</upnp:class><res size=\"9\""
				+ " protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM\">http://127.0.0.1/holiday.jpg</res></item>"));
		// createObject returns the URI the file's bytes must be sent to.
		String importUri = dmc.createObject(photo, server.getUdn(), "DLNA.ORG_AnyContainer", null);
		print("createObject -> importUri", importUri);
		HttpURLConnection post = (HttpURLConnection) new URL(importUri).openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.getOutputStream().write("jpeg data".getBytes("UTF-8"));
		// Reading the response code sends the body and waits for the server; File.length gives 0
		// if nothing was stored under that name.
		print("POST importUri", post.getResponseCode() + ", stored " + new File(uploads, "Holiday.jpeg").length() + " bytes");
		// Read again after the upload so it can be compared with the value printed before it.
		print("getSystemUpdateID", dmc.getSystemUpdateID(server));

		// One local file served on its own, and handed to the renderer.
		File song = new File(uploads, "song.mp3");
		Files.write(song.toPath(), "song data".getBytes("UTF-8"));
		// The keys are the MediaStore column names for data path, MIME type and size; the size
		// goes in as a string, here "9" for "song data".
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("_data", song.getPath());
		info.put("mime_type", "audio/mpeg");
		info.put("_size", String.valueOf(song.length()));
		ContentItem served = dmc.startSimpleServer(info);
		String url = served.getDefaultResouce().getResourceUrl();
		print("startSimpleServer", url);
		HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
		// A 9-byte body and audio/mpeg here show the file was served as described in info.
		print("GET it", get.getResponseCode() + " " + get.getContentType() + ", " + get.getInputStream().readAllBytes().length + " bytes");
		dmc.setAvtTransport(player, served);
		dmc.play(player);
		print("play it -> transport state", dmc.getTransportInfo(player));
		Thread.sleep(300);

		// Everything is stopped roughly in reverse of the order it was started.
		dmc.stopSimpleServer();
		dmc.terminateDMC();
		renderer.stop();
		dms.stopMediaServer();
		print("done", "");
	}

	static InputStream res(String name) {
		// Class.getResourceAsStream returns null if the resource is absent, which would then be
		// passed to startMediaServer.
		return DlnaExample.class.getResourceAsStream("/com/samsung/upnp/media/server/" + name);
	}
}
