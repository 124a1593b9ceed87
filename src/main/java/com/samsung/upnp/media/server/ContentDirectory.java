/*
 * The ContentDirectory service of the media server. It owns the content tree: a root container
 * "0" whose children are the shared Directory objects, each holding items. It answers Browse
 * (BrowseMetadata, BrowseDirectChildren with paging and Filter), Search, GetSearchCapabilities,
 * GetSortCapabilities, GetSystemUpdateID and CreateObject, builds the HTTP URLs of content and
 * serves them, and takes uploads: CreateObject adds an ImportItemNode to a directory with an
 * importUri, the client POSTs the body there, and the file is stored under the upload path. A
 * created item that gets no upload within its life time is removed by the expiry thread that runs
 * between start() and stop().
 */
package com.samsung.upnp.media.server;

import com.samsung.api.ContentItem;
import com.samsung.api.CreateObjectReceived;
import com.samsung.api.Debugs;
import com.samsung.api.UploadFinished;
import com.samsung.http.HTTPRequest;
import com.samsung.http.HTTPResponse;
import com.samsung.upnp.Action;
import com.samsung.upnp.StateVariable;
import com.samsung.upnp.UPnP;
import com.samsung.upnp.control.ActionListener;
import com.samsung.upnp.control.QueryListener;
import com.samsung.upnp.media.server.action.CreateObjectAction;
import com.samsung.upnp.media.server.directory.doa.DOACategoryDirectory;
import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.ContentNodeList;
import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.DIDLLiteNode;
import com.samsung.upnp.media.server.object.Filter;
import com.samsung.upnp.media.server.object.Format;
import com.samsung.upnp.media.server.object.FormatList;
import com.samsung.upnp.media.server.object.SearchCapList;
import com.samsung.upnp.media.server.object.SearchCriteria;
import com.samsung.upnp.media.server.object.SortCapList;
import com.samsung.upnp.media.server.object.container.ContainerNode;
import com.samsung.upnp.media.server.object.item.ImportItemNode;
import com.samsung.upnp.media.server.object.item.ImportResourceProperty;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.upnp.media.server.object.search.AllSearchCap;
import com.samsung.upnp.media.server.object.search.IdSearchCap;
import com.samsung.upnp.media.server.object.search.TitleSearchCap;
import com.samsung.upnp.media.server.object.search.UPnPClassSearchCap;
import com.samsung.xml.Node;

import java.io.File;
import java.util.List;

public class ContentDirectory implements ActionListener, QueryListener {


	/** @deprecated use com.samsung.api.CreateObjectReceived */
	@Deprecated
	public interface ICreateObjectReceived extends CreateObjectReceived {
	}

	/** @deprecated use com.samsung.api.UploadFinished */
	@Deprecated
	public interface IUploadFinished extends UploadFinished {
	}

	private static final String BROWSE = "Browse";
	private static final String SEARCH = "Search";
	private static final String GET_SEARCH_CAPABILITIES = "GetSearchCapabilities";
	private static final String GET_SORT_CAPABILITIES = "GetSortCapabilities";
	private static final String GET_SYSTEM_UPDATE_ID = "GetSystemUpdateID";
	private static final String CREATE_OBJECT = "CreateObject";
	private static final String SYSTEM_UPDATE_ID = "SystemUpdateID";

	private static final String BROWSE_METADATA = "BrowseMetadata";
	private static final String BROWSE_DIRECT_CHILDREN = "BrowseDirectChildren";

	private static final String CONTENT_EXPORT_URI = "/MediaStore/Out";
	private static final String CONTENT_IMPORT_URI = "/MediaStore/In";
	private static final String CONTENT_MICRO_THUMBNAIL_URI = "/MediaStore/Micro";
	private static final String CONTENT_SMALL_THUMBNAIL_URI = "/MediaStore/Small";
	private static final String CONTENT_SUBTITLE_URI = "/subtitle";
	private static final String CONTENT_ALBUMART_URI = "/MediaStore/AlbumArt";

	/** Interval of the expiry thread's check of created items awaiting their upload. */
	private static final long EXPIRY_CHECK_INTERVAL = 1000;

	private static String uploadPath = "";

	private final MediaServer mediaServer;

	private final ContainerNode rootNode = new ContainerNode();

	private final DirectoryList dirList = new DirectoryList();

	private final SearchCapList searchCapList = new SearchCapList();

	private final SortCapList sortCapList = new SortCapList();

	private final FormatList formatList = new FormatList();

	/** Created items whose content has not been posted yet. */
	private final ContentNodeList importList = new ContentNodeList();

	private int systemUpdateID = 0;

	/** Last object ID given; static so IDs stay unique when a restart makes a new directory. */
	private static int maxContentID = 0;

	private CreateObjectReceived createObjectListener = null;

	private UploadFinished uploadListener = null;

	private Thread expiryThread = null;

	public ContentDirectory(MediaServer mediaServer) {
		this.mediaServer = mediaServer;
		rootNode.setContentDirectory(this);
		rootNode.setID(0);
		rootNode.setParentID("-1");
		rootNode.setRestricted(1);
		rootNode.setTitle("root");
		searchCapList.add(new IdSearchCap());
		searchCapList.add(new TitleSearchCap());
		searchCapList.add(new UPnPClassSearchCap());
		searchCapList.add(new AllSearchCap());
		setSystemUpdateIDVariable(0);
	}

	/** @return a new object ID; the root is 0. */
	public static synchronized int getNextContentID() {
		return ++maxContentID;
	}

	////////////////////////////////////////////////
	// Directories, plug-ins, update ID
	////////////////////////////////////////////////

	/**
	 * Shares the directory under the root and fills it; false when it is already shared. Content
	 * it kept from an earlier sharing moves to this directory's new ID and to this service.
	 */
	public boolean addDirectory(Directory dir) {
		if (!dirList.addIfAbsent(dir))
			return false;
		rootNode.addContentNode(dir);
		for (int n = 0; n < dir.getNContentNodes(); n++) {
			dir.getContentNode(n).setParentID(dir.getID());
			dir.getContentNode(n).setContentDirectory(this);
		}
		dir.update();
		updateSystemUpdateID();
		return true;
	}

	public boolean removeDirectory(Directory dir) {
		if (!dirList.remove(dir))
			return false;
		rootNode.removeContentNode(dir);
		updateSystemUpdateID();
		return true;
	}

	public boolean isContainedDirectory(Directory dir) {
		return dirList.contains(dir);
	}

	public boolean addPlugIn(Format format) {
		return formatList.add(format);
	}

	/** Counts a change of the content and tells the evented SystemUpdateID variable. */
	public void updateSystemUpdateID() {
		int id;
		synchronized (this) {
			id = ++systemUpdateID;
		}
		setSystemUpdateIDVariable(id);
	}

	private void setSystemUpdateIDVariable(int id) {
		StateVariable var = mediaServer.getStateVariable(SYSTEM_UPDATE_ID);
		if (var != null)
			var.setValue(String.valueOf(id));
	}

	private synchronized int getSystemUpdateID() {
		return systemUpdateID;
	}

	////////////////////////////////////////////////
	// Upload path and listeners
	////////////////////////////////////////////////

	public static boolean setUploadPath(String path) {
		if (path == null)
			return false;
		uploadPath = path;
		return true;
	}

	public static String getUploadPath() {
		return uploadPath;
	}

	public void setCreateObjectReceivedListener(CreateObjectReceived listener) {
		createObjectListener = listener;
	}

	public void setUploadFinishedListener(UploadFinished listener) {
		uploadListener = listener;
	}

	////////////////////////////////////////////////
	// URLs
	////////////////////////////////////////////////

	private String getContentURL(String path, String id) {
		return "http://" + mediaServer.getInterfaceAddress() + ":" + MediaServer.DEFAULT_HTTP_PORT + path + "/" + id;
	}

	public String getContentExportURL(String id) {
		return getContentURL(CONTENT_EXPORT_URI, id);
	}

	public String getContentImportURL(String id) {
		return getContentURL(CONTENT_IMPORT_URI, id);
	}

	public String getContentMicroThumbnailExportURL(String id) {
		return getContentURL(CONTENT_MICRO_THUMBNAIL_URI, id);
	}

	public String getContentSmallThumbnailExportURL(String id) {
		return getContentURL(CONTENT_SMALL_THUMBNAIL_URI, id);
	}

	public String getContentSubtitleExportURL(String id) {
		return getContentURL(CONTENT_SUBTITLE_URI, id);
	}

	public String getContentAlbumArtExportURL(String id) {
		return getContentURL(CONTENT_ALBUMART_URI, id);
	}

	/** @return the last path segment of a request URI (or of a request line's URI). */
	private static String getIDFromURI(String uri) {
		int end = uri.indexOf('?');
		if (end < 0)
			end = uri.length();
		return uri.substring(uri.lastIndexOf('/', end - 1) + 1, end);
	}

	////////////////////////////////////////////////
	// Tree lookup
	////////////////////////////////////////////////

	private ContentNode findContentNodeByID(ContentNode node, String id) {
		if (node.getID().equals(id))
			return node;
		if (node instanceof ContainerNode) {
			ContainerNode container = (ContainerNode) node;
			for (int n = 0; n < container.getNContentNodes(); n++) {
				ContentNode found = findContentNodeByID(container.getContentNode(n), id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private ContentNode findContentNodeByID(String id) {
		return id == null ? null : findContentNodeByID(rootNode, id);
	}

	private void collectMatches(ContainerNode container, SearchCriteria criteria, List<ContentNode> out) {
		for (int n = 0; n < container.getNContentNodes(); n++) {
			ContentNode node = container.getContentNode(n);
			if (criteria.match(node, searchCapList))
				out.add(node);
			if (node instanceof ContainerNode)
				collectMatches((ContainerNode) node, criteria, out);
		}
	}

	////////////////////////////////////////////////
	// Actions
	////////////////////////////////////////////////

	@Override
	public boolean actionControlReceived(Action action) {
		String name = action.getName();
		Debugs.info("ContentDirectory action " + name);
		if (name.equals(BROWSE))
			return browseActionReceived(action);
		if (name.equals(SEARCH))
			return searchActionReceived(action);
		if (name.equals(GET_SEARCH_CAPABILITIES)) {
			StringBuilder caps = new StringBuilder();
			for (int n = 0; n < searchCapList.size(); n++) {
				String prop = searchCapList.getSearchCap(n).getPropertyName();
				if (!prop.equals("*"))
					caps.append(caps.length() > 0 ? "," : "").append(prop);
			}
			action.setArgumentValue("SearchCaps", caps.toString());
			return true;
		}
		if (name.equals(GET_SORT_CAPABILITIES)) {
			StringBuilder caps = new StringBuilder();
			for (int n = 0; n < sortCapList.size(); n++)
				caps.append(n > 0 ? "," : "").append(sortCapList.getSortCap(n).getType());
			action.setArgumentValue("SortCaps", caps.toString());
			return true;
		}
		if (name.equals(GET_SYSTEM_UPDATE_ID)) {
			action.setArgumentValue("Id", getSystemUpdateID());
			return true;
		}
		if (name.equals(CREATE_OBJECT))
			return createObjectActionReceived(new CreateObjectAction(action));
		return false;
	}

	@Override
	public boolean queryControlReceived(StateVariable stateVar) {
		if (!stateVar.getName().equals(SYSTEM_UPDATE_ID))
			return false;
		stateVar.setValue(String.valueOf(getSystemUpdateID()));
		return true;
	}

	private static int getIntArgument(Action action, String name) {
		try {
			return Integer.parseInt(action.getArgumentValue(name).trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/**
	 * Writes Result, NumberReturned, TotalMatches and UpdateID for the page of nodes from
	 * StartingIndex, at most RequestedCount of them (0 means all), filtered unless Filter is "*".
	 */
	private boolean postResult(Action action, List<ContentNode> nodes) {
		int start = getIntArgument(action, "StartingIndex");
		int count = getIntArgument(action, "RequestedCount");
		if (start < 0 || count < 0) {
			action.setStatus(402, "Invalid Args");
			return false;
		}
		String filter = action.getArgumentValue("Filter");
		int end = count == 0 ? nodes.size() : (int) Math.min(nodes.size(), (long) start + count);
		DIDLLiteNode didl = new DIDLLiteNode();
		int returned = 0;
		for (int n = start; n < end; n++) {
			ContentNode node = nodes.get(n);
			if (filter != null && !filter.equals("*"))
				node = new Filter().getContentNode(node, filter);
			if (node != null) {
				didl.addNode(node);
				returned++;
			}
		}
		action.setArgumentValue("Result", didl.toString());
		action.setArgumentValue("NumberReturned", returned);
		action.setArgumentValue("TotalMatches", nodes.size());
		action.setArgumentValue("UpdateID", getSystemUpdateID());
		return true;
	}

	private boolean browseActionReceived(Action action) {
		ContentNode node = findContentNodeByID(action.getArgumentValue("ObjectID"));
		if (node == null) {
			action.setStatus(701, "No such object");
			return false;
		}
		List<ContentNode> nodes = new ContentNodeList();
		String flag = action.getArgumentValue("BrowseFlag");
		if (BROWSE_METADATA.equals(flag)) {
			nodes.add(node);
		} else if (BROWSE_DIRECT_CHILDREN.equals(flag)) {
			if (node instanceof ContainerNode) {
				ContainerNode container = (ContainerNode) node;
				for (int n = 0; n < container.getNContentNodes(); n++)
					nodes.add(container.getContentNode(n));
			}
		} else {
			action.setStatus(402, "Invalid Args");
			return false;
		}
		return postResult(action, nodes);
	}

	private boolean searchActionReceived(Action action) {
		ContentNode node = findContentNodeByID(action.getArgumentValue("ContainerID"));
		if (!(node instanceof ContainerNode)) {
			action.setStatus(710, "No such container");
			return false;
		}
		SearchCriteria criteria = SearchCriteria.parse(action.getArgumentValue("SearchCriteria"), searchCapList);
		if (criteria == null) {
			action.setStatus(708, "Unsupported or invalid search criteria");
			return false;
		}
		List<ContentNode> nodes = new ContentNodeList();
		collectMatches((ContainerNode) node, criteria, nodes);
		return postResult(action, nodes);
	}

	/**
	 * The container a created item goes to: the named one, or for the root or
	 * DLNA.ORG_AnyContainer the shared category of the item's kind, else the first shared
	 * directory.
	 */
	private ContainerNode getImportContainer(CreateObjectAction action, String upnpClass) {
		String containerID = action.getContainerID();
		if (!action.isAnyContainer() && !rootNode.getID().equals(containerID)) {
			ContentNode node = findContentNodeByID(containerID);
			return node instanceof ContainerNode ? (ContainerNode) node : null;
		}
		int type = upnpClass.contains("audioItem") ? DOACategoryDirectory.AUDIO
				: upnpClass.contains("videoItem") ? DOACategoryDirectory.VIDEO : DOACategoryDirectory.IMAGE;
		for (Directory dir : dirList) {
			if (dir instanceof DOACategoryDirectory && ((DOACategoryDirectory) dir).getType() == type)
				return dir;
		}
		return dirList.isEmpty() ? null : dirList.getDirectory(0);
	}

	private boolean createObjectActionReceived(CreateObjectAction action) {
		Node item = null;
		try {
			Node didl = UPnP.getXMLParser().parse(action.getElements());
			if (didl != null && didl.getNNodes() > 0)
				item = didl.getNode(0);
		} catch (Exception e) {
			Debugs.warning(e);
		}
		ImportItemNode importItem = item != null && item.getName().equals(ItemNode.NAME)
				? ImportItemNode.createImportItemNode(item) : null;
		if (importItem == null) {
			action.setStatus(712, "Bad metadata");
			return false;
		}
		ContainerNode container = getImportContainer(action, importItem.getUPnPClass());
		if (container == null) {
			action.setStatus(710, "No such container");
			return false;
		}
		container.addContentNode(importItem);
		importList.add(importItem);
		updateSystemUpdateID();
		CreateObjectReceived listener = createObjectListener;
		if (listener != null)
			listener.onCreateObjectReceived(new ContentItem(importItem));
		DIDLLiteNode result = new DIDLLiteNode();
		result.addNode(importItem);
		action.setObjectID(importItem.getID());
		action.setResult(result.toString());
		return true;
	}

	////////////////////////////////////////////////
	// HTTP
	////////////////////////////////////////////////

	/** Serves a content, thumbnail, subtitle or album-art request; 404 for an unknown item. */
	public void contentExportRequestRecieved(HTTPRequest httpReq) {
		ContentNode node = findContentNodeByID(getIDFromURI(httpReq.getURI()));
		HTTPResponse httpRes;
		if (node instanceof ItemNode) {
			httpRes = CDSResponseBuilder.buildResponse(httpReq, (ItemNode) node);
		} else {
			httpRes = new HTTPResponse();
			httpRes.setStatusCode(404);
			httpRes.setContentLength(0);
		}
		httpReq.post(httpRes);
	}

	private ImportItemNode findImportItem(String id) {
		for (ContentNode node : importList) {
			if (node.getID().equals(id))
				return (ImportItemNode) node;
		}
		return null;
	}

	/** A POST to an item's importUri has begun: its life time starts again. */
	public void contentImportProgressRecieved(String firstLine) {
		String[] parts = firstLine.split(" ");
		ImportItemNode item = findImportItem(getIDFromURI(parts.length > 1 ? parts[1] : firstLine));
		if (item != null)
			item.rebirth();
	}

	/**
	 * Stores the posted body as the content of the created item the URI names and answers 200,
	 * or 500 when the file cannot be written. False, so the request goes on to the device, when
	 * no created item awaits content under that URI.
	 */
	public boolean contentImportRequestRecieved(HTTPRequest httpReq) {
		ImportItemNode item = findImportItem(getIDFromURI(httpReq.getURI()));
		if (item == null || !item.isPostAble() || !importList.remove(item))
			return false;
		ContentProperty res = item.getProperty(ItemNode.RES);
		String path = getUploadPath();
		if (path.length() > 0 && !path.endsWith(File.separator))
			path = path + File.separator;
		ImportResourceProperty resProp = ImportResourceProperty.createImportResourceProperty(path, item, res,
				httpReq.getContentInputStream());
		boolean success = resProp != null;
		if (success) {
			item.removeProperty(res);
			item.addProperty(resProp);
		} else {
			removeContentNode(item);
		}
		updateSystemUpdateID();
		UploadFinished listener = uploadListener;
		if (listener != null)
			listener.onUploadFinished(new ContentItem(item), success);
		httpReq.returnResponse(success ? 200 : 500);
		return true;
	}

	private void removeContentNode(ContentNode node) {
		ContentNode parent = findContentNodeByID(node.getParentID());
		if (parent instanceof ContainerNode)
			((ContainerNode) parent).removeContentNode(node);
	}

	////////////////////////////////////////////////
	// start / stop
	////////////////////////////////////////////////

	/** Starts the thread that removes created items whose life time ran out without an upload. */
	public synchronized void start() {
		if (expiryThread != null)
			return;
		expiryThread = new Thread("ContentDirectory import expiry") {
			@Override
			public void run() {
				while (!isInterrupted()) {
					try {
						Thread.sleep(EXPIRY_CHECK_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
					long now = System.currentTimeMillis();
					for (ContentNode node : importList) {
						ImportItemNode item = (ImportItemNode) node;
						item.reduceLifeTime(now);
						if (!item.isPostAble() && importList.remove(item)) {
							removeContentNode(item);
							updateSystemUpdateID();
						}
					}
				}
			}
		};
		expiryThread.setDaemon(true);
		expiryThread.start();
	}

	public synchronized void stop() {
		if (expiryThread == null)
			return;
		expiryThread.interrupt();
		expiryThread = null;
	}
}
