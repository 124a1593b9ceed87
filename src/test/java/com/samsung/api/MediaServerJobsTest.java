/*
 * The media server's jobs through DigitalMediaServerAPI, with rows of Robolectric's MediaStore
 * standing for the phone's media and a client's HTTP and SOAP on loopback: start and stop with
 * identity, icons and upload path; sharing, renaming, updating and unsharing categories with the
 * system update ID; Browse with paging; Search; content, thumbnail and album art over HTTP; upload
 * by CreateObject and POST, and a CreateObject refused.
 */
package com.samsung.api;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.DIDLLite;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.xml.Node;
import com.samsung.xml.XML;
import com.samsung.xml.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowMediaStore;

@RunWith(RobolectricTestRunner.class)
public class MediaServerJobsTest {
	/**
	 * The server's HTTP port is fixed, so every URL here is built from this base.
	 */
	static final String BASE = "http://127.0.0.1:33003";

	/** Row IDs unique in the JVM: the API's category directories outlive a test. */
	static int nextRowID = 1000;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both are set anew by startServer before each test.
	 */
	Context ctx;
	DigitalMediaServerAPI dms;

	/**
	 * One HTTP reply: status, Content-Type and the body, which is the error stream's when the
	 * status is 400 or more.
	 */
	static class Reply {
		int code;
		String type;
		byte[] body;
	}

	@Before
	public void startServer() {
		// Registers the fake MediaStore provider before the server starts reading it.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		ctx = RuntimeEnvironment.getApplication();
		dms = DigitalMediaServerAPI.getInstance(ctx);
		assertTrue(dms.startMediaServer(ctx, res("description.xml"), res("ContentDirectory1.xml"),
				res("ConnectionManager1.xml"), "Living Room", "uuid:media-test", "127.0.0.1"));
	}

	@After
	public void stopServer() {
		// Runs after every test, so each test starts with a fresh server.
		dms.stopMediaServer();
	}

	@Test
	public void startStopIdentityIconsAndUploadPath() throws Exception {
		assertTrue(dms.isServerStarted());
		// A second start while running is refused and keeps the first identity, as the asserts
		// below show.
		assertFalse(dms.startMediaServer(ctx, res("description.xml"), res("ContentDirectory1.xml"),
				res("ConnectionManager1.xml"), "Other", "uuid:other", "127.0.0.1"));
		assertEquals("Living Room", dms.getFriendlyName());
		assertEquals("uuid:media-test", dms.getUDN());
		assertTrue(dms.setFriendlyName("Kitchen"));
		String desc = new String(http("GET", BASE + "/description.xml", null).body, "UTF-8");
		// The new friendly name must be served in description.xml straight away, while the UDN
		// stays.
		assertTrue(desc, desc.contains("<friendlyName>Kitchen</friendlyName>") && desc.contains("<UDN>uuid:media-test</UDN>"));

		byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
		ByteArrayOutputStream icon = new ByteArrayOutputStream();
		icon.write(png);
		// The icon bytes are served back unchanged with the PNG type.
		assertTrue(dms.setServerIcon(icon, DigitalMediaServerAPI.MACROICON_PNG));
		Reply reply = http("GET", BASE + "/icon/icon.png", null);
		assertEquals("image/png", reply.type);
		assertArrayEquals(png, reply.body);

		String uploadPath = tmp.getRoot().getPath() + File.separator;
		assertTrue(dms.setUploadPath(uploadPath));
		assertEquals(uploadPath, dms.getUploadPath());
		// Source must list JPEG among the protocols the server offers.
		assertTrue(soap("ConnectionManager", "GetProtocolInfo").get("Source").contains("http-get:*:image/jpeg:"));

		assertTrue(dms.stopMediaServer());
		assertFalse(dms.isServerStarted());
		// A second stop reports false, as nothing is running.
		assertFalse(dms.stopMediaServer());
		try {
			// The port is closed after stopping, so the connection must fail with IOException.
			http("GET", BASE + "/description.xml", null);
			fail("still serving");
		} catch (IOException expected) {
		}
	}

	@Test
	public void categoriesShareRenameUpdateUnshare() throws Exception {
		insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "one.mp3", "audio/mpeg", "One", new byte[3]);
		assertTrue(dms.addDirectory(DigitalMediaServerAPI.AUDIO_CATEGORY));
		// Sharing the same category twice is refused.
		assertFalse(dms.addDirectory(DigitalMediaServerAPI.AUDIO_CATEGORY));
		assertTrue(dms.isDirectoryShared(DigitalMediaServerAPI.AUDIO_CATEGORY));
		assertFalse(dms.isDirectoryShared(DigitalMediaServerAPI.VIDEO_CATEOGRY));
		// The category may already hold items from earlier tests, so counts are taken relative to
		// this starting value.
		int count = childCount(waitForItems("Audio", "One"));
		int updateID = Integer.parseInt(soap("ContentDirectory", "GetSystemUpdateID").get("Id"));

		insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "two.mp3", "audio/mpeg", "Two", new byte[3]);
		// Without updateDirectory the new row would not be scanned; the count must then grow by
		// exactly one.
		dms.updateDirectory(DigitalMediaServerAPI.AUDIO_CATEGORY);
		assertEquals(count + 1, childCount(waitForItems("Audio", "Two")));
		// Any change to a category must raise the system update ID.
		assertTrue(Integer.parseInt(soap("ContentDirectory", "GetSystemUpdateID").get("Id")) > updateID);

		dms.setDirectoryName(DigitalMediaServerAPI.AUDIO_CATEGORY, "Music");
		assertNotNull(category("Music"));
		// The name goes back to Audio because lookups here and in later tests find the category by
		// title.
		dms.setDirectoryName(DigitalMediaServerAPI.AUDIO_CATEGORY, "Audio");
		assertTrue(dms.removeDirectory(DigitalMediaServerAPI.AUDIO_CATEGORY));
		assertFalse(dms.isDirectoryShared(DigitalMediaServerAPI.AUDIO_CATEGORY));
		assertNull(category("Audio"));
		// Unsharing a category that is not shared is refused.
		assertFalse(dms.removeDirectory(DigitalMediaServerAPI.AUDIO_CATEGORY));
	}

	@Test
	public void browseRootAndCategoryWithPaging() throws Exception {
		for (String title : new String[] { "Track A", "Track B", "Track C" })
			insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, title + ".mp3", "audio/mpeg", title, new byte[3]);
		dms.addDirectory(DigitalMediaServerAPI.AUDIO_CATEGORY);
		Node category = waitForItems("Audio", "Track A", "Track B", "Track C");
		String audio = category.getAttributeValue("id");
		int total = childCount(category);

		// The root lists only the shared categories; here that is Audio alone.
		Map<String, String> root = browse("0", "BrowseDirectChildren", 0, 0, "*");
		assertEquals("1", root.get("NumberReturned"));
		assertEquals(audio, didl(root).getNode(0).getAttributeValue("id"));

		// With three tracks, start total - 2 = 1 and count 1 pick the second item, Track B.
		Map<String, String> page = browse(audio, "BrowseDirectChildren", total - 2, 1, "*");
		assertEquals("1", page.get("NumberReturned"));
		assertEquals(String.valueOf(total), page.get("TotalMatches"));
		Node item = didl(page).getNode(0);
		assertEquals("Track B", item.getNode("dc:title").getValue());
		assertEquals(audio, item.getAttributeValue("parentID"));
		assertNotNull(item.getNode("res"));

		// BrowseMetadata returns the container itself, not its children.
		Node meta = didl(browse(audio, "BrowseMetadata", 0, 0, "*")).getNode(0);
		assertEquals("container", meta.getName());
		assertEquals(audio, meta.getAttributeValue("id"));
		// A filter naming only dc:title leaves res out of the item.
		assertNull(didl(browse(audio, "BrowseDirectChildren", 0, 1, "dc:title")).getNode(0).getNode("res"));
		// An unknown object ID gives a SOAP fault, read here through its errorCode leaf.
		assertEquals("701", browse("424242", "BrowseMetadata", 0, 0, "*").get("errorCode"));
	}

	@Test
	public void searchByCriteria() throws Exception {
		for (String title : new String[] { "Cobalt Train", "Crimson Train", "Cobalt Moon" })
			insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, title + ".mp3", "audio/mpeg", title, new byte[3]);
		dms.addDirectory(DigitalMediaServerAPI.AUDIO_CATEGORY);
		waitForItems("Audio", "Cobalt Train", "Crimson Train", "Cobalt Moon");
		// derivedfrom and contains combine with and: only the two Cobalt titles match.
		assertEquals("2", search("upnp:class derivedfrom \"object.item.audioItem\" and dc:title contains \"Cobalt\"").get("TotalMatches"));
		Map<String, String> found = search("dc:title = \"Crimson Train\"");
		assertEquals("Crimson Train", didl(found).getNode(0).getNode("dc:title").getValue());
		// A criterion missing its value is refused with code 708.
		assertEquals("708", search("dc:title contains").get("errorCode"));
		assertEquals("@id,dc:title,upnp:class", soap("ContentDirectory", "GetSearchCapabilities").get("SearchCaps"));
		// Sorting is not offered, so the capability list is empty.
		assertEquals("", soap("ContentDirectory", "GetSortCapabilities").get("SortCaps"));
	}

	@Test
	public void contentThumbnailAndAlbumArtOverHttp() throws Exception {
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		byte[] photo = "photo bytes".getBytes("UTF-8");
		// SIZE is set to 0 after the default, yet the item must report the file's real 11 bytes,
		// so the server measures the file rather than trusting the row.
		insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo.jpg", "image/jpeg", "Photo", photo,
				MediaStore.MediaColumns.SIZE, "0");
		dms.addDirectory(DigitalMediaServerAPI.IMAGE_CATEGORY);
		Node item = item(waitForItems("Image", "Photo"), "Photo");
		assertEquals(String.valueOf(photo.length), item.getNode("res").getAttributeValue("size"));
		Reply content = http("GET", item.getNode("res").getValue(), null);
		assertEquals("image/jpeg", content.type);
		assertArrayEquals(photo, content.body);
		// The thumbnail comes from the stub bitmap and is served as JPEG.
		Reply thumb = http("GET", resURL(item, "/MediaStore/Micro/"), null);
		assertEquals("image/jpeg", thumb.type);
		assertEquals((byte) 0xFF, thumb.body[0]);

		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		byte[] clip = "clip bytes".getBytes("UTF-8");
		insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4", "Clip", clip,
				MediaStore.Video.Media.MINI_THUMB_MAGIC, "77", MediaStore.MediaColumns.SIZE, "0");
		dms.addDirectory(DigitalMediaServerAPI.VIDEO_CATEOGRY);
		Node video = item(waitForItems("Video", "Clip"), "Clip");
		assertEquals("video/mp4", http("GET", video.getNode("res").getValue(), null).type);
		Reply art = http("GET", video.getNode("upnp:albumArtURI").getValue(), null);
		assertEquals("image/jpeg", art.type);
		assertEquals((byte) 0xFF, art.body[0]);
		// A content ID the server does not have gives 404.
		assertEquals(404, http("GET", BASE + "/MediaStore/Out/424242", null).code);
	}

	@Test
	public void videosSharingAThumbMagicKeepTheirOwnAlbumArt() throws Exception {
		String magic = String.valueOf(System.currentTimeMillis() % 1000000000); // the cache outlives a run
		// The first video's stub bitmap is 100x100.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "first.mp4", "video/mp4", "First", new byte[3],
				MediaStore.Video.Media.MINI_THUMB_MAGIC, magic);
		dms.addDirectory(DigitalMediaServerAPI.VIDEO_CATEOGRY);
		waitForItems("Video", "First");
		// A 60x60 bitmap makes the second video's art differ, so the final comparison shows each
		// video kept its own art despite the shared magic.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
		insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "second.mp4", "video/mp4", "Second", new byte[3],
				MediaStore.Video.Media.MINI_THUMB_MAGIC, magic);
		dms.updateDirectory(DigitalMediaServerAPI.VIDEO_CATEOGRY);
		// the item is listed before its resources are built, which then turn the art's path into a URL
		waitFor(() -> item(waitForItems("Video", "Second"), "Second").getNode("upnp:albumArtURI").getValue().startsWith("http"));
		Node dir = category("Video");
		assertFalse(Arrays.equals(http("GET", item(dir, "First").getNode("upnp:albumArtURI").getValue(), null).body,
				http("GET", item(dir, "Second").getNode("upnp:albumArtURI").getValue(), null).body));
	}

	@Test
	public void startFailsWhileTheHttpPortIsTaken() throws Exception {
		dms.stopMediaServer();
		// Holding the fixed HTTP port on loopback makes start fail and leave the server stopped.
		try (ServerSocket taken = new ServerSocket(33003, 1, InetAddress.getByName("127.0.0.1"))) {
			assertFalse(dms.startMediaServer(ctx, res("description.xml"), res("ContentDirectory1.xml"),
					res("ConnectionManager1.xml"), "Living Room", "uuid:media-test", "127.0.0.1"));
			assertFalse(dms.isServerStarted());
		}
		// Starting again lets the @After stop find a running server.
		startServer();
	}

	@Test
	public void uploadByCreateObjectAndPost() throws Exception {
		File dir = tmp.newFolder("uploads");
		// Given without a trailing separator, unlike the other tests.
		assertTrue(dms.setUploadPath(dir.getPath()));
		final AtomicReference<ContentItem> created = new AtomicReference<ContentItem>();
		final AtomicReference<ContentItem> uploaded = new AtomicReference<ContentItem>();
		dms.setCreateObjectReceivedListener(new CreateObjectReceived() {
			@Override
			public void onCreateObjectReceived(ContentItem item) {
				created.set(item);
			}
		});
		dms.setUploadFinishedListener(new UploadFinished() {
			@Override
			public void onUploadFinished(ContentItem item, boolean success) {
				if (success)
					uploaded.set(item);
			}
		});
		dms.addDirectory(DigitalMediaServerAPI.IMAGE_CATEGORY);

		// The title carries '&' to check escaping through the whole round trip.
		Map<String, String> reply = createObject("Beach & Sun");
		Node item = didl(reply).getNode(0);
		// The reply's ObjectID must match the id of the item in the returned DIDL-Lite.
		assertEquals(reply.get("ObjectID"), item.getAttributeValue("id"));
		// The listener sees the title unescaped.
		assertEquals("Beach & Sun", created.get().getName());
		String importUri = item.getNode("res").getAttributeValue("importUri");
		assertTrue(importUri, importUri.startsWith(BASE + "/MediaStore/In/"));

		byte[] body = "uploaded picture".getBytes("UTF-8");
		// The POSTed body becomes the upload, and success triggers the finished listener.
		assertEquals(200, http("POST", importUri, body).code);
		assertEquals("Beach & Sun", uploaded.get().getName());
		// The file is named from the title plus .jpeg.
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "Beach & Sun.jpeg").toPath()));
		// The uploaded item is served back over HTTP with its bytes and the JPEG type.
		Reply served = http("GET", uploaded.get().getDefaultResouce().getResourceUrl(), null);
		assertEquals("image/jpeg", served.type);
		assertArrayEquals(body, served.body);
	}

	@Test
	public void createObjectWithEmptyTitleRefused() throws Exception {
		dms.addDirectory(DigitalMediaServerAPI.IMAGE_CATEGORY);
		// An empty title is refused with code 712.
		assertEquals("712", createObject("").get("errorCode"));
	}

	// ------------------------------------------------------------------ helpers

	static InputStream res(String name) {
		// Loads the description and service XML files from the test classpath.
		return MediaServerJobsTest.class.getResourceAsStream("/com/samsung/upnp/media/server/" + name);
	}

	/** Adds a MediaStore row and writes its file where the row's _data points. */
	static void insert(Uri table, String name, String mime, String title, byte[] data, String... extra) throws IOException {
		Context ctx = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		// Each row gets a fresh ID; static so IDs stay unique across tests while the API's
		// directories keep older rows.
		values.put(MediaStore.MediaColumns._ID, nextRowID++);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.SIZE, data.length);
		// Extra values come in key, value pairs and are put after the defaults, so a pair can
		// override one, as SIZE does in the thumbnail test.
		for (int n = 0; n < extra.length; n += 2)
			values.put(extra[n], extra[n + 1]);
		Uri uri = ctx.getContentResolver().insert(table, values);
		// The provider assigns the _data path, so it is read back to know where to write the file.
		Cursor cursor = ctx.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		assertTrue(cursor.moveToFirst());
		File file = new File(cursor.getString(0));
		cursor.close();
		// The provider's path may point into folders that do not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	static Reply http(String method, String url, byte[] body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		con.setReadTimeout(5000);
		if (body != null) {
			con.setDoOutput(true);
			// Fixed-length mode sends the body with its exact length.
			con.setFixedLengthStreamingMode(body.length);
			con.getOutputStream().write(body);
		}
		Reply reply = new Reply();
		reply.code = con.getResponseCode();
		reply.type = con.getContentType();
		// getInputStream throws for error statuses, so those read the error stream, which may be
		// null; null gives an empty body.
		InputStream in = reply.code < 400 ? con.getInputStream() : con.getErrorStream();
		reply.body = in == null ? new byte[0] : in.readAllBytes();
		return reply;
	}

	/** Posts a SOAP action; the reply's leaf elements by local name (unescaped), faults included. */
	static Map<String, String> soap(String service, String action, String... args) throws Exception {
		String type = "urn:schemas-upnp-org:service:" + service + ":1";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:")
				.append(action).append(" xmlns:u=\"").append(type).append("\">");
		// Arguments come in name, value pairs; values are escaped so text like "Beach & Sun" or
		// DIDL-Lite markup stays one element's text.
		for (int n = 0; n < args.length; n += 2)
			xml.append('<').append(args[n]).append('>').append(XML.escapeXMLChars(args[n + 1])).append("</").append(args[n]).append('>');
		xml.append("</u:").append(action).append("></s:Body></s:Envelope>");
		HttpURLConnection con = (HttpURLConnection) new URL(BASE + "/" + service + "/control").openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", XML.CONTENT_TYPE);
		// The SOAPACTION header names the service type and action in quotes.
		con.setRequestProperty("SOAPACTION", "\"" + type + "#" + action + "\"");
		con.getOutputStream().write(xml.toString().getBytes("UTF-8"));
		// A fault comes with a non-200 status, so its body is read from the error stream and
		// parsed like a success.
		InputStream in = con.getResponseCode() == 200 ? con.getInputStream() : con.getErrorStream();
		Map<String, String> out = new HashMap<String, String>();
		// The parser decodes text, so leaf values arrive unescaped.
		leaves(new XMLParser().parse(in), out);
		return out;
	}

	static void leaves(Node node, Map<String, String> out) {
		for (int n = 0; n < node.getNNodes(); n++)
			leaves(node.getNode(n), out);
		if (node.getNNodes() == 0)
			out.put(node.getName().substring(node.getName().indexOf(':') + 1), node.getValue());
	}

	static Node didl(Map<String, String> reply) throws Exception {
		// Result was unescaped by the first parse, so it parses as DIDL-Lite; the returned root's
		// children are the listed objects.
		return new XMLParser().parse(reply.get("Result"));
	}

	static Map<String, String> browse(String id, String flag, int start, int count, String filter) throws Exception {
		return soap("ContentDirectory", "Browse", "ObjectID", id, "BrowseFlag", flag, "Filter", filter,
				"StartingIndex", String.valueOf(start), "RequestedCount", String.valueOf(count), "SortCriteria", "");
	}

	static Map<String, String> search(String criteria) throws Exception {
		// Searches from the root container 0, with count 0 asking for every match.
		return soap("ContentDirectory", "Search", "ContainerID", "0", "SearchCriteria", criteria, "Filter", "*",
				"StartingIndex", "0", "RequestedCount", "0", "SortCriteria", "");
	}

	/** A client's CreateObject of one JPEG photo, as the controller API builds it. */
	static Map<String, String> createObject(String title) throws Exception {
		ItemNode node = new ItemNode();
		node.setID("");
		node.setParentID("DLNA.ORG_AnyContainer");
		node.setRestricted(0);
		// Escaped before storing because content nodes write their titles verbatim.
		node.setTitle(XML.escapeXMLChars(title));
		node.setUPnPClass("object.item.imageItem.photo");
		ContentProperty res = new ContentProperty();
		res.setName("res");
		res.setAttribute("protocolInfo", "*:*:image/jpeg:DLNA.ORG_PN=JPEG_SM");
		// 16 is the length of "uploaded picture" that uploadByCreateObjectAndPost posts.
		res.setAttribute("size", "16");
		node.addProperty(res);
		DIDLLite didl = new DIDLLite();
		didl.setContentNode(node);
		return soap("ContentDirectory", "CreateObject", "ContainerID", "DLNA.ORG_AnyContainer", "Elements", didl.toString());
	}

	/** The shared category container with that title from a Browse of the root, or null. */
	static Node category(String title) throws Exception {
		// Count 0 returns every category on the root.
		Node root = didl(browse("0", "BrowseDirectChildren", 0, 0, "*"));
		for (int n = 0; n < root.getNNodes(); n++) {
			if (root.getNode(n).getNode("dc:title").getValue().equals(title))
				return root.getNode(n);
		}
		return null;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int n = 0; n < 100 && !condition.call(); n++)
			Thread.sleep(50);
		// Checks once more so a timeout fails with an assertion.
		assertTrue(condition.call());
	}

	static int childCount(Node container) {
		// childCount is an attribute of the container element, parsed as an int.
		return Integer.parseInt(container.getAttributeValue("childCount"));
	}

	/** The child of the category with that title from a Browse, or null. */
	static Node item(Node category, String title) throws Exception {
		// Browses the category's children by its id attribute; the first exact title match wins.
		Node items = didl(browse(category.getAttributeValue("id"), "BrowseDirectChildren", 0, 0, "*"));
		for (int n = 0; n < items.getNNodes(); n++) {
			if (items.getNode(n).getNode("dc:title").getValue().equals(title))
				return items.getNode(n);
		}
		return null;
	}

	/**
	 * Waits until the shared category lists items with those titles (it may hold more: the API's
	 * directories keep uploaded items across tests) and returns the category container.
	 */
	static Node waitForItems(final String category, final String... titles) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Node dir = category(category);
				for (String title : titles) {
					// A missing category counts as not ready yet rather than an error.
					if (dir == null || item(dir, title) == null)
						return false;
				}
				return true;
			}
		});
		// Browsed again so the caller gets the container with its latest childCount.
		return category(category);
	}

	static String resURL(Node item, String path) {
		for (int n = 0; n < item.getNNodes(); n++) {
			// Picks the first res whose URL contains the path, such as the thumbnail's
			// /MediaStore/Micro/; null if none.
			if (item.getNode(n).getName().equals("res") && item.getNode(n).getValue().contains(path))
				return item.getNode(n).getValue();
		}
		return null;
	}
}
