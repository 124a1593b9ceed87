/*
 * Runs this device as a UPnP media server and routes its HTTP traffic. Start-up runs in a fixed
 * order: getMediaServerInstatnce creates the single instance, initailize loads the device
 * description and service SCPDs, then initializeServer builds the ContentDirectory and
 * ConnectionManager and registers them as the action and query listeners. Incoming HTTP requests
 * go to httpRequestRecieved. POSTs under /MediaStore/In go to content import, icon and media paths
 * are answered here or sent to content export, and anything else falls through to Device. start
 * and stop share a mutex and the isStart flag, so the content directory and device start only
 * once.
 */
package com.samsung.upnp.media.server;

import android.content.Context;
import android.graphics.Bitmap;

import com.samsung.api.CreateObjectReceived;
import com.samsung.api.Debugs;
import com.samsung.api.UploadFinished;
import com.samsung.http.HTTP;
import com.samsung.http.HTTPRequest;
import com.samsung.http.HTTPResponse;
import com.samsung.net.HostInterface;
import com.samsung.upnp.Device;
import com.samsung.upnp.Icon;
import com.samsung.upnp.Service;
import com.samsung.upnp.device.InvalidDescriptionException;
import com.samsung.upnp.media.server.object.Format;
import com.samsung.upnp.media.server.object.format.DefaultFormat;
import com.samsung.xml.ParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MediaServer extends Device {

	/**
	 * Port given to setHTTPPort during initializeServer.
	 */
	public static final int DEFAULT_HTTP_PORT = 33003;

	public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";

	/**
	 * Substrings matched against request URIs in httpGetRequestReceived to choose which stored
	 * icon stream to serve.
	 */
	public static final String DEVICE_MICRO_ICON_JPEG = "icon/icon.jpeg";
	public static final String DEVICE_MICRO_ICON_PNG = "icon/icon.png";
	public static final String DEVICE_SMALL_ICON_JPEG = "icon/icon2.jpeg";
	public static final String DEVICE_SMALL_ICON_PNG = "icon/icon2.png";


	/**
	 * Selectors for setIcon(ByteArrayOutputStream, int); any other value is ignored there.
	 */
	public static final int MACROICON_JPEG = 0;
	public static final int MACROICON_PNG = 1;
	public static final int SMALLICON_JPEG = 2;
	public static final int SMALLICON_PNG = 3;




	/**
	 * Volatile so the double-checked null test in getMediaServerInstatnce sees a fully built
	 * instance.
	 */
	private static volatile MediaServer mediaServerSingleton = null;


	private ContentDirectory conDir;

	private ConnectionManager conMan;

	/**
	 * Guards isStart so start, stop and isServerStarted see a consistent state.
	 */
	private Object mutex = new Object();

	/**
	 * Stays "localhost" until initailize overwrites it with the caller's address.
	 */
	private String ipAddress = "localhost";


	public Context androidContext = null;

	/**
	 * Encoded icon bytes; while null, requests for that icon are not answered here and go on to
	 * Device.
	 */
	private ByteArrayOutputStream macroIcon_png = null;

	private ByteArrayOutputStream smallIcon_png = null;

	private ByteArrayOutputStream macroIcon_jpeg = null;

	private ByteArrayOutputStream smallIcon_jpeg = null;

	private boolean isStart = false;
	
	private MediaServer(Context androidContext) {
		this.androidContext = androidContext;
		addPlugIn(new DefaultFormat());
	}

	public static MediaServer getMediaServerInstatnce(Context applicationContext) {
		if (mediaServerSingleton == null) {
			synchronized (MediaServer.class) {
				if (mediaServerSingleton == null) {
					// The context is used only on the first call; later calls return the existing
					// instance and ignore their argument.
					mediaServerSingleton = new MediaServer(applicationContext);
				}
			}
		}
		return mediaServerSingleton;
	}

	/**
	 * Call once before start. Until initializeServer runs, conDir and conMan are null, so start
	 * returns false and the delegating methods do nothing.
	 */
	public void initailize(InputStream input, InputStream contentDirectorySCPD, InputStream connectionManagerSCPD,
			String friendlyName, String udn, String ipaddr) throws InvalidDescriptionException {
		ipAddress = ipaddr;
		// The description must be loaded first, because the name, UDN and service lookups below
		// all read from it.
		loadDescription(input);
		if (friendlyName != null) {
			setFriendlyName(friendlyName, false);
		}
		if (udn != null) {
			setUDN(udn);
		}

		Service contentDirService = getService("urn:schemas-upnp-org:service:ContentDirectory");
		Service connectionManService = getService("urn:schemas-upnp-org:service:ConnectionManager:1");
		try {
			if (contentDirService != null)
				contentDirService.loadSCPD(contentDirectorySCPD);
			if (connectionManService != null)
				connectionManService.loadSCPD(connectionManagerSCPD);
		} catch (ParserException e) {
			e.printStackTrace();
		}
		initializeServer();
	}


	private void initializeServer() {
		com.samsung.upnp.UPnP.setEnable(com.samsung.upnp.UPnP.USE_ONLY_IPV4_ADDR);
		setInterfaceAddress(ipAddress);
		setHTTPPort(DEFAULT_HTTP_PORT);
		
		this.conDir = new ContentDirectory(this);
		this.conMan = new ConnectionManager(this);

		Service contentDirService = getService("urn:schemas-upnp-org:service:ContentDirectory");
		if (contentDirService != null) {
			// The same ContentDirectory object handles both actions and state-variable queries for
			// the service.
			contentDirService.setActionListener(getContentDirectory());
			contentDirService.setQueryListener(getContentDirectory());
		}

		Service connectionManService = getService("urn:schemas-upnp-org:service:ConnectionManager:1");
		if (connectionManService != null) {
			connectionManService.setActionListener(getConnectionManager());
			connectionManService.setQueryListener(getConnectionManager());
		}
	}

	public ConnectionManager getConnectionManager() {
		return this.conMan;
	}

	public ContentDirectory getContentDirectory() {
		return this.conDir;
	}


	/**
	 * Changes the HTTP layer's device name only when Device accepts the new name, so the two never
	 * get out of step on a rejected change.
	 */
	@Override
	public boolean setFriendlyName(String friendlyName, boolean isController) {
		if (super.setFriendlyName(friendlyName, isController)) {
			HTTP.setDeviceName(friendlyName);
			return true;
		}
		return false;
	}

	public boolean addContentDirectory(Directory directory) {
		ContentDirectory contentDir = getContentDirectory();

		if ((directory == null) || (contentDir == null)) {
			return false;
		}

		return contentDir.addDirectory(directory);
	}

	public boolean removeContentDirectory(Directory directory) {
		ContentDirectory contentDir = getContentDirectory();

		if ((directory == null) || (contentDir == null)) {
			return false;
		}

		return contentDir.removeDirectory(directory);
	}

	public void setCreateObjectReceivedListener(CreateObjectReceived listener) {
		ContentDirectory contentDir = getContentDirectory();
		if (contentDir != null) {
			contentDir.setCreateObjectReceivedListener(listener);
		}
	}

	public void setUploadFinishedListener(UploadFinished listener) {
		ContentDirectory contentDir = getContentDirectory();
		if (contentDir != null) {
			contentDir.setUploadFinishedListener(listener);
		}
	}

	@Deprecated
	public void setCreateObjectReceivedListener(ContentDirectory.ICreateObjectReceived listener) {
		ContentDirectory contentDir = getContentDirectory();
		if (contentDir != null) {
			contentDir.setCreateObjectReceivedListener(listener);
		}
	}

	@Deprecated
	public void setUploadFinishedListener(ContentDirectory.IUploadFinished listener) {
		ContentDirectory contentDir = getContentDirectory();
		if (contentDir != null) {
			contentDir.setUploadFinishedListener(listener);
		}
	}




	public boolean addPlugIn(Format format) {
		ContentDirectory contentDir = getContentDirectory();

		if ((format == null) || (contentDir == null)) {
			return false;
		}

		return contentDir.addPlugIn(format);
	}

	public void setInterfaceAddress(String ifaddr) {
		HostInterface.setInterface(ifaddr);
	}

	@Override
	public String getInterfaceAddress() {
		return HostInterface.getInterface();
	}

	/**
	 * The path is stored through a static ContentDirectory method; the instance check only makes
	 * this return false before initialisation.
	 */
	public boolean setUploadPath(String path) {

		ContentDirectory contentDir = getContentDirectory();

		if (contentDir == null) {
			return false;
		}

		return ContentDirectory.setUploadPath(path);
	}

	public String getUploadPath() {

		ContentDirectory contentDir = getContentDirectory();

		if (contentDir == null) {
			// Returns an empty string before initialisation, not null.
			return "";
		}

		return ContentDirectory.getUploadPath();

	}

	public void setIcon(ByteArrayOutputStream baos, int type) {
		switch (type) {
		case MediaServer.MACROICON_JPEG:
			this.macroIcon_jpeg = baos;
			break;
		case MediaServer.MACROICON_PNG:
			this.macroIcon_png = baos;
			break;
		case MediaServer.SMALLICON_JPEG:
			this.smallIcon_jpeg = baos;
			break;
		case MediaServer.SMALLICON_PNG:
			this.smallIcon_png = baos;
			break;
		default:
			break;
		}
	}

	/**
	 * Encodes each bitmap as both PNG and JPEG at quality 80; PNG is lossless, so the quality hint
	 * has no effect on it. Each encoding has its own try block. A failure, including a null
	 * bitmap, leaves an empty stream rather than null, so that icon is still served with
	 * Content-Length 0.
	 */
	public void setIcon(Bitmap small, Bitmap macro) {
		try {
			// 20000 is only the starting capacity; the stream grows as compress writes.
			macroIcon_png = new ByteArrayOutputStream(20000);
			macro.compress(Bitmap.CompressFormat.PNG, 80, macroIcon_png);
			macroIcon_png.close();
		} catch (Exception e) {
			macroIcon_png = new ByteArrayOutputStream(0);
		}

		try {
			smallIcon_png = new ByteArrayOutputStream(20000);
			small.compress(Bitmap.CompressFormat.PNG, 80, smallIcon_png);
			smallIcon_png.close();
		} catch (Exception e) {
			smallIcon_png = new ByteArrayOutputStream(0);
		}

		try {
			macroIcon_jpeg = new ByteArrayOutputStream(20000);
			macro.compress(Bitmap.CompressFormat.JPEG, 80, macroIcon_jpeg);
			macroIcon_jpeg.close();
		} catch (Exception e) {
			macroIcon_jpeg = new ByteArrayOutputStream(0);
		}

		try {
			smallIcon_jpeg = new ByteArrayOutputStream(20000);
			small.compress(Bitmap.CompressFormat.JPEG, 80, smallIcon_jpeg);
			smallIcon_jpeg.close();
		} catch (Exception e) {
			smallIcon_jpeg = new ByteArrayOutputStream(0);
		}
	}

	@Override
	public void httpRequestRecieved(HTTPRequest httpReq) {
		if (httpReq != null) {
			if (httpReq.isPostRequest()) {
				boolean correctPost = httpPostRequestReceived(httpReq);

				if (!correctPost) {
					if (httpGetRequestReceived(httpReq)) {
					} else {
						super.httpRequestRecieved(httpReq);
					}
				}
			} else {
				if (httpGetRequestReceived(httpReq)) {
				} else {
					super.httpRequestRecieved(httpReq);
				}
			}
		}
	}

	@Override
	public void httptRecieved(String firstLine) {
		ContentDirectory contentDir = getContentDirectory();

		if (contentDir != null) {
			if (firstLine.contains("/MediaStore/In")) {
				contentDir.contentImportProgressRecieved(firstLine);
			}

		}
	}

	private boolean httpPostRequestReceived(HTTPRequest httpReq) {
		ContentDirectory contentDir = getContentDirectory();

		if ((contentDir == null) || (httpReq == null)) {
			return false;
		}

		String uri = httpReq.getURI();
		Debugs.info("uri = " + uri);
		// Prefix match, so only URIs beginning with /MediaStore/In count as imports; the handler's
		// return value decides whether the request falls through.
		if (uri.startsWith("/MediaStore/In")) {
			return contentDir.contentImportRequestRecieved(httpReq);
		} else {
			return false;
		}

	}

	/**
	 * Returns true only when a response was posted or handed to ContentDirectory. The PNG names
	 * are tested before the JPEG ones, using contains, and the media prefixes use startsWith. The
	 * Content-Type comes from the description's icon entry, index 0 for the macro icon and 1 for
	 * the small one, whatever encoding is sent.
	 */
	private boolean httpGetRequestReceived(HTTPRequest httpReq) {
		boolean result = false;
		if (httpReq != null) {
			String uri = httpReq.getURI();
			if (uri.contains(DEVICE_MICRO_ICON_PNG)) {
				if (macroIcon_png != null) {
					Icon icon = getIcon(0);
					HTTPResponse httpRes = new HTTPResponse();
					httpRes.setStatusCode(200);
					httpRes.setContentType(icon.getMimeType());
					httpRes.setContentLength(macroIcon_png.size());
					httpRes.setContentInputStream(new ByteArrayInputStream(
							macroIcon_png.toByteArray()));
					httpReq.post(httpRes);
					result = true;
				}
			} else if (uri.contains(DEVICE_SMALL_ICON_PNG)) {
				if (smallIcon_png != null) {
					Icon icon = getIcon(1);
					HTTPResponse httpRes = new HTTPResponse();
					httpRes.setStatusCode(200);
					httpRes.setContentType(icon.getMimeType());
					httpRes.setContentLength(smallIcon_png.size());
					httpRes.setContentInputStream(new ByteArrayInputStream(
							smallIcon_png.toByteArray()));
					httpReq.post(httpRes);
					result = true;
				}
			} else if (uri.contains(DEVICE_MICRO_ICON_JPEG)) {
				if (macroIcon_jpeg != null) {
					Icon icon = getIcon(0);
					HTTPResponse httpRes = new HTTPResponse();
					httpRes.setStatusCode(200);
					httpRes.setContentType(icon.getMimeType());
					httpRes.setContentLength(macroIcon_jpeg.size());
					httpRes.setContentInputStream(new ByteArrayInputStream(
							macroIcon_jpeg.toByteArray()));
					httpReq.post(httpRes);
					result = true;
				}
			} else if (uri.contains(DEVICE_SMALL_ICON_JPEG)) {
				if (smallIcon_jpeg != null) {
					Icon icon = getIcon(1);
					HTTPResponse httpRes = new HTTPResponse();
					httpRes.setStatusCode(200);
					httpRes.setContentType(icon.getMimeType());
					httpRes.setContentLength(smallIcon_jpeg.size());
					httpRes.setContentInputStream(new ByteArrayInputStream(
							smallIcon_jpeg.toByteArray()));
					httpReq.post(httpRes);
					result = true;
				}

			} else if (uri.startsWith("/MediaStore/Out")) {
				ContentDirectory contentDir = getContentDirectory();
				if (contentDir != null) {
					contentDir.contentExportRequestRecieved(httpReq);
					result = true;
				}
			} else if (uri.startsWith("/MediaStore/Micro")) {
				ContentDirectory contentDir = getContentDirectory();
				if (contentDir != null) {
					contentDir.contentExportRequestRecieved(httpReq);
					result = true;
				}
			} else if (uri.startsWith("/MediaStore/Small")) {
				ContentDirectory contentDir = getContentDirectory();
				if (contentDir != null) {
					contentDir.contentExportRequestRecieved(httpReq);
					result = true;
				}
			} else if (uri.startsWith("/subtitle")) {
				ContentDirectory contentDir = getContentDirectory();
				if (contentDir != null) {
					contentDir.contentExportRequestRecieved(httpReq);
					result = true;
				}
			} else if (uri.startsWith("/MediaStore/AlbumArt")) {
				ContentDirectory contentDir = getContentDirectory();
				if (contentDir != null) {
					contentDir.contentExportRequestRecieved(httpReq);
					result = true;
				}
			}

		}

		return result;
	}

	@Override
	public boolean start() {
		return start("");
	}

	/**
	 * Idempotent. A second call while started returns true without restarting anything. The
	 * content directory is started before the device, so it is ready when advertising begins; if
	 * the device fails to start, the content directory is stopped again and false is returned, so
	 * a later call tries again.
	 */
	public boolean start(String strAddress) {
		synchronized (mutex) {
			ContentDirectory contentDir = getContentDirectory();
			if ((contentDir == null) || (getConnectionManager() == null)) {

				return false;
			}

			if (isStart == false) {
				contentDir.start();
				isStart = super.start();
				if (isStart == false)
					contentDir.stop();
			}

			return isStart;
		}
	}

	@Override
	public boolean stop() {
		// Always calls Device.stop and clears the flag, even if the server was never started, and
		// returns Device's result.
		synchronized (mutex) {
			ContentDirectory contentDir = getContentDirectory();
			if (contentDir != null) {
				contentDir.stop();
			}
			boolean ret = super.stop();
			isStart = false;
			return ret;
		}
	}

	public boolean isServerStarted() {
		synchronized (mutex) {
			return isStart;
		}
	}

}
