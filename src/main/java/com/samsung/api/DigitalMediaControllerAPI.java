/*
 * Wraps one UPnP control point to find media servers and renderers on the network and to drive
 * them with UPnP actions. getInstance builds the single object, whose constructor creates the
 * control point and registers its search targets; startDMC must run before discovery fills the
 * device list, and terminateDMC stops it. The listing methods turn discovered devices into sorted
 * or paged DeviceItem lists. Browse, search and upload methods call ContentDirectory actions and
 * parse the DIDL-Lite result into ContentItem objects. Player methods look up a renderer action,
 * fill its arguments, post it and map failure codes to DMCAPIException codes; the control point is
 * static and shared by every call.
 */
package com.samsung.api;

import com.samsung.net.HostInterface;
import com.samsung.upnp.Action;
import com.samsung.upnp.Argument;
import com.samsung.upnp.ControlPoint;
import com.samsung.upnp.Device;
import com.samsung.upnp.DeviceList;
import com.samsung.upnp.Service;
import com.samsung.upnp.ServiceList;
import com.samsung.upnp.SimpleDevice;
import com.samsung.upnp.UPnP;
import com.samsung.upnp.UPnPStatus;
import com.samsung.upnp.media.server.action.BrowseAction;
import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.DIDLLite;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.xml.Node;
import com.samsung.xml.Parser;
import com.samsung.xml.ParserException;
import com.samsung.xml.XML;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** <pre>This class is for Digital Media Controller (DMC) 
 * DMC is composed of ControlPoint, DMS and DMR</pre>
 * 
 * */
public class DigitalMediaControllerAPI {

    /**
     * RENDERER and SERVER are registered as search targets in the constructor, and they are the
     * only two targets that refreshDeviceList(String) accepts.
     */
    public static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String SERVER = "urn:schemas-upnp-org:device:MediaServer:1";

    // Controlpoint
    private static ControlPoint mCp;
    /**
     * Declared volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object, not a partly built one.
     */
    private static volatile DigitalMediaControllerAPI mInstance = null;

    //Synchronize Object
    private static Object mMutex = new Object();
    /**
     * Returned unchanged by getVersion; nothing in this class writes to it.
     */
    private String mVersion = "libdoa1001svn321";
    /**
     * Created lazily by getPosition and then reused, so every getPosition call returns the same
     * object with its fields overwritten; a caller holding an earlier result will see it change.
     */
    private ContentPositionInfo mPositionInfo;
    /**
     * At most one simple server is held at a time: startSimpleServer stops any previous one before
     * starting a new one, and stopSimpleServer stops it and clears the field.
     */
    private SimpleDevice mSimpleDevice = null;

    /**
     * <p>This is constructor of DigitalMediaControllerAPI</p>
     * <p>This is private constructor</p>
     * <p>This api has only one object</p>
     * <p>Use "getInstance" api to create this object</p>
     */
    private DigitalMediaControllerAPI() {
        // The constructor assigns the static mCp, so it must run only once; getInstance is the
        // only caller and guarantees that.
        mCp = new ControlPoint();
        // Three targets are registered: all root devices plus the MediaServer and MediaRenderer
        // device types defined above.
        mCp.addSearchTarget("upnp:rootdevice");
        mCp.addSearchTarget(SERVER);
        mCp.addSearchTarget(RENDERER);
    }

    /** Get the DigitalMediaControllerAPI version as string
     * @return the string representation of this DigitalMediaControllerAPI Version*/
    public String getVersion() {
        return mVersion;
    }

    /** Set the friendly name of device, as custom device name
     * @param deviceName name of DigitalMediaControllerAPI's friendly name*/
    public static final void setDeviceName(String deviceName) {
        // Static, so the name can be set before getInstance is called; the value is held by
        // HTTP_API rather than by this class.
        HTTP_API.setDeviceName(deviceName);
    }   

    /** Set the desired interface address, to be used for listening on the port 
     * @param ifaddr IP Address of interface to be used by the porter*/
    public static final void setInterface(String ifaddr) {
        // Static, so the interface can be chosen before getInstance and startDMC bring the control
        // point up.
        HostInterface.setInterface(ifaddr);
    }

    /**
     * This method creates an instance of the DigitalMediaControllerAPI 
     * @return DigitalMediaControllerAPI Instance
     */
    public static DigitalMediaControllerAPI getInstance() {

        // Double-checked locking: the unlocked check skips the lock once the instance exists, and
        // the second check inside the lock stops two threads that both saw null from building two
        // objects and replacing the shared control point.
        if (mInstance == null) {
            synchronized (mMutex) {
                if (mInstance == null)
                    mInstance = new DigitalMediaControllerAPI();
            }
        }
        // Every caller after the first gets the same object and so the same control point.
        return mInstance;
    }

    /** <p>This api add device change listener to notify if any devices added or removed</p>
     * @param listener When new events are occured, you all get messages by this listener*/
    public boolean addDeviceChangeListener(DeviceChangeListener listener) {
        // The boolean is whatever the control point returns; this class keeps no listener list of
        // its own.
        return mCp.addDeviceChangeListener(listener);
    }

    /** <p>This api remove devices change listener</p>
     * We can say, Unsubscribe Listener, So it will no more update the new updates
     * @param listener Listener which will be removed
     * */
    public boolean removeDeviceChangeListener(DeviceChangeListener listener) {
        return mCp.removeDeviceChangeListener(listener);
    }

    //Deprecated Part (Listener)
    /** @deprecated */
    @Deprecated
    public boolean addDeviceChangeListener(com.samsung.upnp.device.DeviceChangeListener listener) {
        // The deprecated overloads take the older listener types from other packages and register
        // them on the same control point as the current ones.
        return mCp.addDeviceChangeListener(listener);
    }

    /** @deprecated */
    @Deprecated
    public boolean removeDeviceChangeListener(com.samsung.upnp.device.DeviceChangeListener listener) {
        return mCp.removeDeviceChangeListener(listener);
    }

    /** <p>This api add event listener to notify if any event devices added or removed</p>
     * To play some media, we may need to subscribe some events to interact with the player
     * To stop, forward, reverse, etc, we should add to the event listener to get the status
     * @param listener When new events are occured, you all get messages by this listener
     * @return true From successful add to listener queue, false from unknown failure
     */
    public boolean addEventListener(EventListener listener) {
        // Event listeners are registered on the shared control point; they receive events only for
        // services subscribed through subscribePlayer or switchPlayer.
        return mCp.addEventListener(listener);
    }

    /** <p>This api is for event listener to notify if any event devices added or removed</p>
     * @param listener is the type of EventListner which will be removed
     * @return true From successful remove from listener queue, false from unknown failure
     */
    public boolean removeEventListener(EventListener listener) {
        return mCp.removeEventListener(listener);
    }

    /** @deprecated */
    @Deprecated
    public boolean addEventListener(com.samsung.upnp.event.EventListener listener) {
        return mCp.addEventListener(listener);
    }

    /** @deprecated */
    @Deprecated
    public boolean removeEventListener(com.samsung.upnp.event.EventListener listener) {
        return mCp.removeEventListener(listener);
    }

    /** Staring the API and Search the Devices in order to get the devices and interact
     * @throws :Exception when it is not able to start the search, Control Point not started
     * */
    public void startDMC() throws DMCAPIException {
        // A false result from start is reported as code 4; the same code is used when stopping
        // fails.
        if (!mCp.start()) {
            throw new DMCAPIException(4);
        }
    }

    /**
     * Ending the actions by the ControlPoint and idle the thread
     * @throws :Exception when the Control Point can not be stopped
     */
    public void terminateDMC() throws DMCAPIException {
        // Stopping uses the same code 4 as a failed start, so callers cannot tell the two apart by
        // code.
        if (!mCp.stop()) {
            throw new DMCAPIException(4);
        }
    }

    /**
     * Get the List of Devices whose device type is DMS, sorted.
     * It can found by "device.getDeviceType()" from searched discovered device
     * @param startingindex: from the stating index from the device list
     * @param requestedcount: next from the starting index
     * @return list of devices with its type as description
     * @throws {@link DMCAPIException} (1) when the starting index or the requested count is out of range
     */
    public List<DeviceItem> getDMSList(int startingindex, int requestedcount) throws DMCAPIException {
        // The device list is read at call time, so the result holds only the devices discovered so
        // far.
        DeviceList devList = mCp.getDeviceList();
        ArrayList<DeviceItem> list = new ArrayList<DeviceItem>();

        // A negative start or a count of zero or less gives code 1, before any filtering; for
        // example (0, 0) fails here even if servers are known.
        if (startingindex < 0 || requestedcount <= 0) {
            throw new DMCAPIException(1);
        }
        for (Device dev : devList) {
            // Matching is by substring of the device type, so any version of the MediaServer type
            // is included.
            if (dev.getDeviceType().contains("MediaServer")) {
                DeviceItem item = new DeviceItem(dev);
                // Server items are tagged with type 1; renderers get 2, which switchPlayer checks
                // for.
                item.setDeviceType(DeviceItem.DEVICE_DMS);
                list.add(item);
            }
        }
        // Sorted by DeviceItem's own ordering; getDMRList does not sort, so renderer order follows
        // the control point's list.
        Collections.sort(list);

        // Paging is applied after filtering and sorting, so the indexes count servers only, not
        // all discovered devices.
        return makeRequestedList(startingindex, requestedcount, list);
    }

    /**
     * Get the List of Devices whose device type is DMR.
     * It can found by "device.getDeviceType()" from searched discovered device
     * @param startingindex: from the stating index from the device list
     * @param requestedcount: next from the starting index
     * @return list of devices with its type as description
     * @throws {@link DMCAPIException} (1) when the starting index or the requested count is out of range
     */
    public List<DeviceItem> getDMRList(int startingindex, int requestedcount) throws DMCAPIException {
        // Same flow as getDMSList, but filtered for renderers and without sorting.
        DeviceList devList = mCp.getDeviceList();
        ArrayList<DeviceItem> list = new ArrayList<DeviceItem>();

        // A negative start or a count of zero or less gives code 1 before the device list is
        // filtered.
        if (startingindex < 0 || requestedcount <= 0)
            throw new DMCAPIException(1);

        for (Device dev : devList) {
            // Substring matching on "MediaRenderer" includes every version of the renderer type.
            if (dev.getDeviceType().contains("MediaRenderer")) {
                DeviceItem item = new DeviceItem(dev);
                // Type 2 marks renderers; switchPlayer refuses any item whose type is not 2.
                item.setDeviceType(DeviceItem.DEVICE_DMR);
                list.add(item);
            }
        }

        // The indexes count renderers only, in the order the control point holds them.
        return makeRequestedList(startingindex, requestedcount, list);
    }

    /**
     * To get the device item from the Device
     * @param udn : udn from the device
     * @return  device with the mentioned udn
     */
    public DeviceItem getDevice(String udn) {
        // Returns a fresh DeviceItem each time, or null when no discovered device has this UDN.
        Device dev = mCp.getDevice(udn);
        return dev == null ? null : (new DeviceItem(dev));
    }

    /**
     * To create the list of requested items based on the requestes items and starting index
     */
    private List<DeviceItem> makeRequestedList(int startingindex, int requestedcount, ArrayList<DeviceItem> list)
    throws DMCAPIException {

        // A start equal to the size is allowed and yields an empty list; only a start beyond the
        // size gives code 1.
        if (startingindex > list.size()) {
            throw new DMCAPIException(1);
        }
        // Clamps the end to the list size. Example with 5 items: start 3, count 4 gives 3+4=7>5,
        // so subList(3,5) with two items; start 5 gives an empty list; start 6 was already
        // rejected above.
        // The result is a subList view of the list built by the caller, which no one else holds.
        return startingindex + requestedcount > list.size() ?
                list.subList(startingindex, list.size()) : list.subList(startingindex, startingindex + requestedcount);
    }

    /**
     * To unsubscribe the events for Devices
     * @param udn
     */
    private void unsubscribeDevice(String udn) {
        // A null UDN or a device that is no longer discovered is ignored without error.
        if (udn != null) {
            Device device = mCp.getDevice(udn);
            if (device != null) {
                mCp.unsubscribe(device);
            }
        }
    }

    /**
     * This api gets the browse for the items from the server.
     * @param server : Device from the discovered devices
     * @param item : Content Item from the BrowseItem List Dir
     * @param startingindex : from the starting index to fetch data
     * @param requestedcount : from the next provided index
     * @return the sublist of items passed by the DeviceItem, empty if the item is not a directory
     * @throws {@link DMCAPIException} (17) when the item is null
     */
    public List<ContentItem> browseItemsDown(DeviceItem server, ContentItem item,
            int startingindex, int requestedcount) throws DMCAPIException {

        // The item is checked before anything else; the null server check is left to
        // browseItemByObjectId.
        if (item == null) {
            throw new DMCAPIException(17);
        }

        // Only content type 2 is browsed; any other type returns an empty list without a network
        // call.
        if (item.getContentType() != ContentItem.CONTENT_CONTAINER) {
            return new ArrayList<ContentItem>();
        }
        // Browses the item's direct children by its object ID, with the caller's paging values
        // passed through.
        return browseItemByObjectId(server, item.getObjectId(), startingindex, requestedcount);
    }

    /**
     * This service Returns the total of Matches after the Browsing (Browse Meta data)
     * @param device: Device from the list of Discovered devices
     * @param item : Content item from which the details to be fetched
     * @return total matches from the item
     * @throws {@link DMCAPIException} on invalid arguments or when the browse action fails
     */
    public int getBrowseTotalMatchCount(DeviceItem device, ContentItem item) throws DMCAPIException {

        // Stays 0 only if the known child count is 0; every other path assigns it or throws.
        int totalMatchCount = 0;

        // The item is checked before the device, so a call with both null reports code 17, not 11.
        if (item == null) {
            throw new DMCAPIException(17);
        }

        if (device == null) {
            throw new DMCAPIException(11);
        }

        // Resolves the DeviceItem to a live discovered Device; a device no longer discovered gives
        // code 10.
        Device server = mCp.getDevice(device);
        if (server == null) {
            throw new DMCAPIException(10);
        }

        // A child count of zero or more already known on the item is returned with no network
        // call; only a negative count triggers a Browse request. For example a count of 0 returns
        // 0 at once.
        if (item.getChildCount() >= 0) {
            totalMatchCount = item.getChildCount();
        } else {
            // A missing ContentDirectory service and a Browse action that cannot be built both
            // give code 401.
            Service service = server.getService("urn:schemas-upnp-org:service:ContentDirectory");

            if (service == null)
                throw new DMCAPIException(401);

            Action action = BrowseAction.createDefaultBrowseAction(service.getServiceNode());
            if (action == null)
                throw new DMCAPIException(401);

            // Only one child is requested from index 0, because only TotalMatches is read from the
            // reply and the Result is ignored.
            action.setArgumentValue("ObjectID", item.getObjectId());
            action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
            action.setArgumentValue("Filter", "*");
            action.setArgumentValue("StartingIndex", 0);
            action.setArgumentValue("RequestedCount", 1);

            // Failure mapping: status 410 gives code 10, and any other status gives 501; both
            // carry the status text and the control status.
            if (action.postControlAction() == false) {
                Debugs.error("DLNA : DMC Service" + action.getName() + "action fail:"
                        + action.getStatusByString());
                UPnPStatus status = action.getControlStatus();
                if (status.getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                    throw new DMCAPIException(10, action.getStatusByString(),
                            action.getControlStatus());

                throw new DMCAPIException(501, action.getStatusByString(),
                        action.getControlStatus());
            }

            // A reply without TotalMatches gives code 7; otherwise its integer value is returned.
            Argument argument = action.getArgument("TotalMatches");
            if (argument == null) {
                throw new DMCAPIException(7);
            }

            totalMatchCount = argument.getIntegerValue();
        }
        return totalMatchCount;
    }

    /**
     * This api is used get the sub list of items from the parent item from the indexes passed
     * It used DIDL parser to get the data, and result from the data by tag names
     * @param server from the device, device item
     * @param objectID from the object provided (Item ID from item passed)
     * @param startingindex: Index to get the items
     * @param requestedcount: next from the starting index
     * @return the sublist of items passed by the DeviceItem 
     * @throws {@link DMCAPIException} on invalid arguments or when the browse action fails
     */
    private List<ContentItem> browseItemByObjectId(DeviceItem server, final String objectID, int startingindex, int requestedcount)
    throws DMCAPIException {
        // Filled in the order the result's child nodes appear; returned empty if the result cannot
        // be parsed.
        ArrayList<ContentItem> items = new ArrayList<ContentItem>();

        // Checked here because browseItemsDown only checks the item.
        if (server == null) {
            throw new DMCAPIException(11);
        }

        // Unlike getDMSList, a requested count of 0 is accepted here and passed to the server
        // unchanged.
        if (startingindex < 0 || requestedcount < 0) {
            throw new DMCAPIException(1);
        }

        // A null or empty object ID gives code 17, the same code used for a null item.
        if (objectID == null || objectID.length() == 0) {
            throw new DMCAPIException(17);
        }

        // Resolves the DeviceItem to a live Device; code 10 if it is no longer discovered.
        Device Device_mountingServer = mCp.getDevice(server);

        if (Device_mountingServer == null) {
            throw new DMCAPIException(10);
        }

        // Without a ContentDirectory service there is no Browse action, so the code is 401.
        Service service = Device_mountingServer.getService("urn:schemas-upnp-org:service:ContentDirectory");

        if (service == null) {
            throw new DMCAPIException(401);
        }

        // The default Browse action is built from the service description node, not fetched by
        // name from the device.
        Action action = BrowseAction
        .createDefaultBrowseAction(service.getServiceNode());

        // Null when the service node does not give a usable Browse action; also code 401.
        if (action == null) {
            throw new DMCAPIException(401);
        }

        // Asks for direct children of the object, with every property ("*") and the caller's
        // paging values.
        action.setArgumentValue("ObjectID", objectID);
        action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
        action.setArgumentValue("Filter", "*");
        action.setArgumentValue("StartingIndex", startingindex);
        action.setArgumentValue("RequestedCount", requestedcount);

        // A status of 410 maps to code 10 and any other failure to 501; both keep the status text
        // and the control status.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail:"
                    + action.getStatusByString());
            UPnPStatus status = action.getControlStatus();
            if (status.getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(10, action.getStatusByString()
                        , action.getControlStatus());

            throw new DMCAPIException(501,
                    action.getStatusByString(),
                    action.getControlStatus());
        }
        // A missing Result argument or a null value both give code 7.
        Argument argument = action.getArgument("Result");
        if (argument == null) {
            throw new DMCAPIException(7);
        }

        String resultString = argument.getValue();
        if (resultString == null) {
            throw new DMCAPIException(7);
        }
        // The shared parser from UPnP is used for the DIDL-Lite text.
        Parser parser = UPnP.getXMLParser();

        try {
            // Each direct child of the DIDL root becomes one ContentItem, in document order;
            // deeper nodes are left for ContentItem to read.
            Node rootNode = parser.parse(resultString);

            int nNodes = rootNode.getNNodes();
            for (int i = 0; i < nNodes; i++) {
                Node node = rootNode.getNode(i);
                ContentItem citem = new ContentItem(node);
                items.add(citem);

            }
        } catch (ParserException pe) {
            // A parse failure is only logged; since parsing comes before the loop, the list
            // returned is empty.
            Debugs.error("DLNA : DMC Service (BrowseItem) xml parser error");
        } catch (NullPointerException e) {
            // A NullPointerException, for example from a null root node or raised while a
            // ContentItem is built, is reported as code 7 instead of an empty list.
            Debugs.error("DLNA : DMC Service (BrowseItem) xml parser error");
            throw new DMCAPIException(7);
        }
        return items;
    }

    /**
     * This API is used to search through the search function available in the device
     * @param server The server which has the search capability
     * @param searchcriteriaString the search criteria as string with the usual format
     * @param startingIndex the index from which the discovered device to filtered
     * @param requestedCount the next items to filer from the starting index
     * @param sortCriteria Filter for sort to sort devices if required
     * @return the search result as list of content items of the search string
     * @throws {@link DMCAPIException}
     * There are various exceptions thrown from this api, those are:
     * {@link DeviceItem} of server has a value null (11)
     * searchcriteria is null or has length 0 (2)
     * starting index or requested count is negative (1)
     * Device is not returned through control point (10), or the action fails with status 410 (10)
     * Search is not found in the requested device (401)
     * The action returns no result (7)
     * The action fails or the parsed result is empty (501)
     */
    public List<ContentItem> searchItem(DeviceItem server, String searchcriteriaString
            , int startingIndex, int requestedCount, String sortCriteria)
    throws DMCAPIException {
        // Returned empty if the Result cannot be parsed.
        ArrayList<ContentItem> list = new ArrayList<ContentItem>();

        // The server is checked first, so a null server with empty criteria reports 11, not 2.
        if (server == null) {
            throw new DMCAPIException(11);
        }

        // Null or empty criteria give code 2.
        if (searchcriteriaString == null || searchcriteriaString.length() == 0) {
            throw new DMCAPIException(2);
        }

        // Negative paging values give code 1; a requested count of 0 is passed through.
        if (startingIndex < 0 || requestedCount < 0) {
            throw new DMCAPIException(1);
        }

        // A null sort order becomes the empty string so that the argument always has a value.
        if (sortCriteria == null) {
            sortCriteria = "";
        }

        //Get the device item from the server item passed
        Device Device_mountingServer = mCp.getDevice(server);

        if (Device_mountingServer == null) {
            throw new DMCAPIException(10);
        }

        // The Search action is looked up on the device as a whole, not on a named service; missing
        // gives code 401.
        Action action = Device_mountingServer.getAction("Search");
        if (action == null) {
            throw new DMCAPIException(401);
        }

        // The search always starts from container "0", so the paging values apply to the whole
        // search result.
        action.setArgumentValue("ContainerID", "0");
        action.setArgumentValue("SearchCriteria", searchcriteriaString);
        action.setArgumentValue("Filter", "*");
        action.setArgumentValue("StartingIndex", startingIndex);
        action.setArgumentValue("RequestedCount", requestedCount);
        action.setArgumentValue("SortCriteria", sortCriteria);

        // Unlike the browse methods, these exceptions carry only the code, with no status text.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service (SearchItem) action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(10);

            throw new DMCAPIException(501);
        }

        // A missing Result argument gives code 7.
        Argument argument = action.getArgument("Result");

        if (argument == null) {
            throw new DMCAPIException(7);
        }
        // The value is passed to the parser as it is, including null.
        String resultString = argument.getValue();
        // The same shared parser as the browse path.
        Parser parser = UPnP.getXMLParser();
        try {
            // Every top-level node of the result becomes a ContentItem, in document order.
            Node rootNode = parser.parse(resultString);

            // A null root is reported as code 501 rather than as an empty list.
            if (rootNode == null) {
                throw new DMCAPIException(501);
            }

            int nNodes = rootNode.getNNodes();

            for (int i = 0; i < nNodes; i++) {
                Node node = rootNode.getNode(i);

                ContentItem item = new ContentItem(node);
                list.add(item);
            }
        } catch (ParserException pe) {
            // A parse failure is logged with its stack trace and an empty list is returned.
            Debugs.error("DLNA : DMC Service (BrowseItem) xml parser error");
            pe.printStackTrace();
        }

        return list;
    }

    /**
     * This tells, Is search Is possible in current device
     * @param server
     * @return
     * @throws {@link DMCAPIException} 
     */
    public boolean isSearchable(DeviceItem server) throws DMCAPIException {
        // Only a null server throws; an undiscovered device or one without a Search action just
        // gives false.
        boolean retVal = false;
        if (server == null) {
            throw new DMCAPIException(11);
        }

        // Uses the same device-level action lookup that searchItem uses, so a true result means
        // searchItem will find the action.
        Device Device_mountingServer = mCp.getDevice(server);

        if (Device_mountingServer != null) {
            Action action = Device_mountingServer.getAction("Search");
            if (action != null) {
                retVal = true;
            }
        }

        return retVal;
    }

    /**** Player *****/
    public Device getDevice(DeviceItem device) {
        // Exposes the live Device behind a DeviceItem; null when it is not discovered.
        return mCp.getDevice(device);
    }

    /**
     * This service is used to set AVT transport data by giving "SetAVTransportURI" with instanece id 0, and the uri meta data
     * The action is retried up to 3 times while the renderer answers with status 705
     * @param item: From the content item to send metadata and uri info
     * @throws {@link DMCAPIException} on invalid arguments or when the action fails
     */
    public void setAvtTransport(DeviceItem devicePlayer, ContentItem item) throws DMCAPIException {
        // The item and its resource list are checked before the player, so a call with both null
        // reports 17.
        if (item == null || item.getDefaultResouce() == null) {
            Debugs.error("DLNA : DMC Service (SetAVTransportURI) Fail cuz there is no selected contents");
            throw new DMCAPIException(17);
        }

        // A null player gives 12; a player that is not discovered, or one without the action,
        // gives 9.
        if (devicePlayer == null)
            throw new DMCAPIException(12);

        Device selectedPlayer = mCp.getDevice(devicePlayer);
        if (selectedPlayer == null) {
            Debugs.error("DLNA : DMC Service (setAVTransportURI) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // The action is looked up on the device by name; a device without it is treated like a
        // missing renderer, code 9.
        Action action = selectedPlayer.getAction("SetAVTransportURI");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (SetAVTransportURI) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // Instance 0 is always used; the first resource's URL is sent as CurrentURI, and the
        // metadata is whatever item.toString() returns.
        action.setArgumentValue("InstanceID", 0);
        action.setArgumentValue("CurrentURI", item.getResourceList().get(0).getResourceUrl());
        action.setArgumentValue("CurrentURIMetaData", item.toString());

        // The same action object is posted up to three times; only status 705 leads to another
        // try, and any other failure, or a 705 on the third post, throws at once.
        boolean actionSuccess = false;
        int tryCount = 0;
        while (tryCount < 3 && actionSuccess == false) {
            actionSuccess = action.postControlAction();
            if (actionSuccess == false) {
                Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
                // Status 410 maps to code 9 with the status text.
                if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                    throw new DMCAPIException(9, action.getStatusByString(),
                            action.getControlStatus());

                else if (action.getControlStatus().getCode() == 705 && tryCount < 2) {
                    // Each retried 705 raises the count and the wait grows: 200 ms after the
                    // first, 400 ms after the second.
                    tryCount++;
                    Debugs.error("DLNA : DMC Service Retry setAVTranport Action!!!" + (tryCount + 1));
                    long timeout = tryCount * 200;
                    // An interrupted sleep ends the retries: the interrupt is kept and the
                    // failure reported.
                    try {
                        Thread.sleep(timeout);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
                    }
                } else {
                    // Any other status, or a third 705, gives 501 with a message built as
                    // "code:description".
                    throw new DMCAPIException(501, action.getControlStatus().getCode() +
                            ":" + action.getControlStatus().getDescription(),
                            action.getControlStatus());
                }
            }
        } // end of while
    }

    /**
     * This service is used to play the item whose AVT transport is set , It performs "Play" action with instance id 0 and 
     * speed as 1 to play.
     * @throws {@link DMCAPIException} 
     * Passed device is null (12)
     * Passed device is not found or does not have the action (9)
     * Action failed with status 410 (9), otherwise (501)
     */
    public void play(DeviceItem devicePlayer) throws DMCAPIException {
        // A null player gives 12; not discovered or no Play action gives 9.
        if (devicePlayer == null) {
            throw new DMCAPIException(12);
        }

        Device selectedPlayer = mCp.getDevice(devicePlayer);
        if (selectedPlayer == null) {
            Debugs.error("DLNA : DMC Service (Play) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // Play must follow a successful setAvtTransport on the same renderer, since it sends no
        // URI of its own.
        Action action = selectedPlayer.getAction("Play");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (Play) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // Instance 0 and normal speed "1", sent as a string.
        action.setArgumentValue("InstanceID", 0);
        action.setArgumentValue("Speed", "1");

        // Status 410 maps to 9, any other failure to 501, both with status text.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());

            throw new DMCAPIException(501, action.getStatusByString(),
                    action.getControlStatus());
        }
    }

    /**
     * This service is used to stop the item whose AVT transport is set , It performs "Stop" action with instance id 0 and 
     * to stop the playing.
     * @throws {@link DMCAPIException}
     * Passed device is null (12)
     * Passed device is not found (9)
     * Device does not have the action (401)
     * Action failed with status 410 (9), otherwise (501)
     */
    public void stopItem(DeviceItem devicePlayer) throws DMCAPIException {
        // A null player gives 12 and an undiscovered one gives 9.
        if (devicePlayer == null)
            throw new DMCAPIException(12);

        Device selectedPlayer = mCp.getDevice(devicePlayer);
        if (selectedPlayer == null) {
            Debugs.error("DLNA : DMC Service (Stop) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // Unlike play, a missing Stop action is reported as 401, not 9.
        Action action = selectedPlayer.getAction("Stop");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (Stop) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }
        // Instance 0, the same one setAvtTransport and play use.
        action.setArgumentValue("InstanceID", 0);

        // Status 410 maps to 9 and any other failure to 501, with status text.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());

            throw new DMCAPIException(501, action.getStatusByString(),
                    action.getControlStatus());
        }
    }

    /**
     * This service is used to pause the item whose AVT transport is set , It performs "Pause" action with instance id 0 and 
     * to Pause the playing, if its plauing.
     * @throws {@link DMCAPIException} 
     * Passed device is null (12)
     * Passed device is not found (9)
     * Device does not have the action (401)
     * Action failed with status 410 (9), otherwise (501)
     */
    public void pauseItem(DeviceItem devicePlayer) throws DMCAPIException {
        // Same checks as stopItem: 12 for null, 9 when not discovered.
        if (devicePlayer == null)
            throw new DMCAPIException(12);

        Device selectedPlayer = mCp.getDevice(devicePlayer);
        if (selectedPlayer == null) {
            Debugs.error("DLNA : DMC Service (Pause) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // A missing Pause action gives 401.
        Action action = selectedPlayer.getAction("Pause");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (Pause) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }
        // Instance 0 is fixed here, unlike seek, which takes the instance from the caller.
        action.setArgumentValue("InstanceID", 0);

        // Status 410 maps to 9 and other failures to 501.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());

            throw new DMCAPIException(501, action.getStatusByString(),
                    action.getControlStatus());
        }
    }

    /**
     * This service is used to Seek the item whose AVT transport is set , It performs "Seek" action with the given instance id and 
     * to move the seek index of the item.
     * @param instanceid : Instance Id of the item
     * @param target: the seak position in String as format hh:mm:ss to seek the position
     * @throws {@link DMCAPIException} 
     * Passed device is null (12)
     * Passed device is not found (9)
     * Target is not in the time format (2)
     * Device does not have the action (401)
     * Action failed with status 410 (9), otherwise (501)
     */
    public void seek(DeviceItem devicePlayer, int instanceid, String target) throws DMCAPIException {
        // A null player gives 12; the device lookup comes before the target is checked.
        if (devicePlayer == null)
            throw new DMCAPIException(12);

        Device selectedPlayer = mCp.getDevice(devicePlayer);
        if (selectedPlayer == null) {
            Debugs.error("DLNA : DMC Service (Seek) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // The Date is only a format check against "hh:mm:ss"; for example "01:30:00" passes and
        // "abc" gives null and then code 2, while the original string is what gets sent.
        Date date = convertStringToDate(target);

        if (date == null)
            throw new DMCAPIException(2);

        // A missing Seek action gives 401; the target format is checked first, so a bad target on
        // such a device reports 2.
        Action action = selectedPlayer.getAction("Seek");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (Seek) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }
        action.setArgumentValue("InstanceID", instanceid);
        // Always seeks by relative time within the track, with the caller's instance ID.
        action.setArgumentValue("Unit", "REL_TIME");
        action.setArgumentValue("Target", target);

        // Status 410 maps to 9 and other failures to 501.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());

            throw new DMCAPIException(501, action.getStatusByString(),
                    action.getControlStatus());
        }
    }

    /**
     * This service is used to Set Volume (Change Volume) the item whose AVT transport is set , It performs "Set Volume" action 
     * coupled with required arguments
     * @param instanceID : Instance Id of the item
     * @param channel: Channel as String, "Master" when null or empty
     * @param vol : volume (int) to be set
     * @throws {@link DMCAPIException}
     * Passed device is null (12)
     * Passed device is not found (9)
     * Channel or volume argument is missing or the value is not allowed (2)
     * Device does not have the action (401)
     * Action failed with status 410 (9), otherwise (501)
     */
    public void setVolume(DeviceItem devicePlayer, int instanceID, String channel, int vol)
    throws DMCAPIException {
        // A null player gives 12; an undiscovered one gives 9.
        if (devicePlayer == null)
            throw new DMCAPIException(12);

        Device selectedPlayer = mCp.getDevice(devicePlayer);
        if (selectedPlayer == null) {
            Debugs.error("DLNA : DMC Service (SetVolume) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // A null or empty channel defaults to "Master" before it is validated.
        if (channel == null || channel.length() == 0) {
            channel = "Master";
        }

        // A missing SetVolume action gives 401.
        Action action = selectedPlayer.getAction("SetVolume");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (SetVolume) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }
        // Both values are checked against the action's own argument definitions before anything is
        // sent; a missing argument or a value rejected by isAllowedValue gives code 2 with no
        // network call.
        Argument temp = null;
        temp = action.getArgument("Channel");
        if (temp == null || temp.isAllowedValue(channel) == false)
            throw new DMCAPIException(2);

        temp = action.getArgument("DesiredVolume");
        if (temp == null || temp.isAllowedValue(vol) == false)
            throw new DMCAPIException(2);

        // The arguments are set only after both checks pass.
        action.setArgumentValue("InstanceID", instanceID);
        action.setArgumentValue("Channel", channel);
        action.setArgumentValue("DesiredVolume", vol);

        // Status 410 maps to 9 and other failures to 501.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());

            throw new DMCAPIException(501, action.getStatusByString(),
                    action.getControlStatus());
        }
    }

    /**
     * This service is used to get the current volume of the renderer, It performs "GetVolume" action 
     * coupled with required arguments
     * @param instanceID : Instance Id of the item
     * @param channel: Channel as String like "Master"
     * @return current volume
     * @throws {@link DMCAPIException}
     * Passed device is null (12)
     * Passed device is not found or does not have the action (9)
     * Channel argument is missing or the value is not allowed (2)
     * Action failed with status 410 (9), otherwise or on an unreadable volume (501)
     */
    public int getVolume(DeviceItem devicePlayer, int instanceID, String channel) throws DMCAPIException {
        // A null player gives 12; not discovered or no GetVolume action gives 9.
        if (devicePlayer == null)
            throw new DMCAPIException(12);

        Device selectedPlayer = mCp.getDevice(devicePlayer);

        if (selectedPlayer == null) {
            Debugs.error("DLNA : DMC Service (getVolume) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        Action action = selectedPlayer.getAction("GetVolume");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (GetVolume) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        // The channel is set before it is checked, and unlike setVolume a null channel is not
        // defaulted to "Master".
        action.setArgumentValue("InstanceID", instanceID);
        action.setArgumentValue("Channel", channel);

        // A missing Channel argument or a value rejected by isAllowedValue gives code 2.
        Argument ch = action.getArgument("Channel");
        if (ch == null || ch.isAllowedValue(channel) == false)
            throw new DMCAPIException(2);

        // Sets the validated channel directly on the argument object as well.
        ch.setValue(channel);

        // Status 410 maps to 9 and other failures to 501.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());

            throw new DMCAPIException(501, action.getStatusByString(),
                    action.getControlStatus());
        }

        // CurrentVolume comes back as text and is parsed; for example "35" returns 35, while null
        // or non-numeric text gives 501.
        String nVolume = action.getArgumentValue("CurrentVolume");
        try {
            return Integer.parseInt(nVolume);
        } catch (Exception e) {
            throw new DMCAPIException(501);
        }
    }

    /**
     * This service is used to Set Mute (Change Mute) the item whose AVT transport is set , It performs "Set Mute" action 
     * coupled with required arguments
     * @param instanceID : Instance Id of the item
     * @param channel: Channel as String like "Master"
     * @param mute: Mute, to mute the item in current channel
     * @throws {@link DMCAPIException}
     * Passed device is null (12)
     * Passed device is not found (9)
     * Device does not have the action (401)
     * Action failed with status 410 (9), otherwise (501)
     */
    public void setMute(DeviceItem devicePlayer, int instanceID, String channel, boolean mute)
    throws DMCAPIException {
        // A null player gives 12 and an undiscovered one gives 9.
        if (devicePlayer == null)
            throw new DMCAPIException(12);

        Device selectedPlayer = mCp.getDevice(devicePlayer);
        if (selectedPlayer == null) {
            Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // A missing SetMute action gives 401.
        Action action = selectedPlayer.getAction("SetMute");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (SetMute) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }

        // The channel is sent as given, without a default or validation.
        action.setArgumentValue("InstanceID", instanceID);
        action.setArgumentValue("Channel", channel);
        // The flag is sent as the text "true" or "false".
        String desiredMute = mute ? "true" : "false";
        action.setArgumentValue("DesiredMute", desiredMute);

        // Status 410 maps to 9 and other failures to 501, with no status text.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(9);

            throw new DMCAPIException(501);
        }
    }

    /**
     * This service is used to get Mute status the item whose AVT transport is set , It performs given action 
     * of GetMute with required arguments passed
     * @param instanceID : Instance Id of the item
     * @param channel: Channel as String like "Master"
     * @return current mute  status
     * @throws {@link DMCAPIException}
     * Passed device is null (12)
     * Passed device is not found or does not have the action (9)
     * Action failed with status 410 (9), otherwise (501)
     */
    public String getMute(DeviceItem devicePlayer, int instanceID, String channel) throws DMCAPIException {
        // A null player gives 12; not discovered or no GetMute action gives 9.
        if (devicePlayer == null)
            throw new DMCAPIException(12);

        Device selectedPlayer = mCp.getDevice(devicePlayer);
        if (selectedPlayer == null) {
            Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        Action action = selectedPlayer.getAction("GetMute");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        // Instance and channel are sent as given, without validation.
        action.setArgumentValue("InstanceID", instanceID);
        action.setArgumentValue("Channel", channel);

        // Status 410 maps to 9 and other failures to 501.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(9);

            throw new DMCAPIException(501);
        }

        // The raw CurrentMute text is returned without being parsed into a boolean.
        return action.getArgumentValue("CurrentMute");
    }

    /**
     * Starts a simple server for the given content, stopping a previously started one
     * @param contentInfo: information of the content to be served
     * @return the content item served by the simple server
     */
    public ContentItem startSimpleServer(HashMap<String, String> contentInfo) {
        // Any running simple server is stopped and dropped first, so only one is ever held.
        if (mSimpleDevice != null) {
            mSimpleDevice.stop();
            mSimpleDevice = null;
        }
        // The new device is built from the caller's map and started before its item node is read.
        mSimpleDevice = new SimpleDevice(contentInfo);
        mSimpleDevice.start();

        // The served item's node is wrapped in a ContentItem, which can then be passed to
        // setAvtTransport.
        Node info = mSimpleDevice.getItemNode();
        return new ContentItem(info);
    }

    /**
     * Stops the simple server, if it is running
     */
    public void stopSimpleServer() {
        // Does nothing when no server is running, so it may be called more than once.
        if (mSimpleDevice != null) {
            mSimpleDevice.stop();
            mSimpleDevice = null;
        }
    }

    /**
     * This service is used to get position info like trackdetails
     * @param device: Device of the DMR type
     * @throws {@link DMCAPIException}
     * Passed device is null (12)
     * Passed device is not found or does not have the action (9)
     * Action failed with status 410 (9), otherwise (501)
     */
    public ContentPositionInfo getPosition(DeviceItem device) throws DMCAPIException {
        // The holder is created before the null check, so it exists even when the call then
        // throws.
        if (mPositionInfo == null) {
            mPositionInfo = new ContentPositionInfo();
        }

        // A null device gives 12; not discovered or no GetPositionInfo action gives 9.
        if (device == null)
            throw new DMCAPIException(12);

        Device selectedPlayer = mCp.getDevice(device);
        if (selectedPlayer == null) {
            Debugs.error("DLNA : DMC Service (getPosition) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        Action action = selectedPlayer.getAction("GetPositionInfo");
        if (action == null) {
            throw new DMCAPIException(9);
        }

        // Position is always read for instance 0, the instance that setAvtTransport and play use.
        action.setArgumentValue("InstanceID", 0);

        // Status 410 maps to 9 and other failures to 501, with status text.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());

            throw new DMCAPIException(501, action.getStatusByString(),
                    action.getControlStatus());
        }

        // Each field starts as an empty string, so an output argument the renderer does not return
        // is stored as "" rather than keeping the previous call's value.
        String trackdur = "", rtime = "", atime = "", rcount = "", acount = "";

        Argument arg = action.getArgument("TrackDuration");
        if (arg != null) {
            trackdur = arg.getValue();
        }

        arg = action.getArgument("RelTime");
        if (arg != null) {
            rtime = arg.getValue();
        }

        arg = action.getArgument("AbsTime");
        if (arg != null) {
            atime = arg.getValue();
        }

        arg = action.getArgument("RelCount");
        if (arg != null) {
            rcount = arg.getValue();
        }

        arg = action.getArgument("AbsCount");
        if (arg != null) {
            acount = arg.getValue();
        }
        // All five fields of the shared holder are overwritten on every successful call.
        mPositionInfo.setTrackDuration(trackdur);
        mPositionInfo.setRelTime(rtime);
        mPositionInfo.setAbsTime(atime);
        mPositionInfo.setRelCount(rcount);
        mPositionInfo.setAbsCount(acount);

        // The same object is returned each time; see the field comment.
        return mPositionInfo;
    }

    /**
     * This service is used to get Current Transport info like transport state, etc
     * @return Current Transport as String, like "STOPPED", "TRANSITIONING", "PLAYING", etc
     * @throws {@link DMCAPIException}
     * Passed device is null (12)
     * Passed device is not found or does not have the action (9)
     * Action failed with status 410 (9), otherwise (501)
     * The action returns no transport state (7)
     */
    public String getTransportInfo(DeviceItem devicePlayer)
    throws DMCAPIException {
        // A null player gives 12; not discovered or no GetTransportInfo action gives 9.
        if (devicePlayer == null)
            throw new DMCAPIException(12);

        Device selectedPlayer = mCp.getDevice(devicePlayer);
        if (selectedPlayer == null) {
            Debugs.error("DLNA : DMC Service (getTransportInfo) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        Action action = selectedPlayer.getAction("GetTransportInfo");
        if (action == null) {
            throw new DMCAPIException(9);
        }
        // Reads the state of instance 0.
        action.setArgumentValue("InstanceID", 0);

        // Status 410 maps to 9 and other failures to 501.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());

            throw new DMCAPIException(501, action.getStatusByString(),
                    action.getControlStatus());
        }

        // A reply without CurrentTransportState gives 7; otherwise its raw value is returned.
        Argument argument = action.getArgument("CurrentTransportState");
        if (argument == null) {
            throw new DMCAPIException(7);
        }
        return argument.getValue();
    }

    /**
     * This service is used to create (upload) content to server, using "Create Object service"
     * @param content : The content that will be uploaded
     * @param tarServer: udn of the server/DMS which the content will be uploaded to
     * @param containerID: the contained id which the content will be uploaded to
     * @return the import uri of the created object, or null if there is none
     * @throws {@link DMCAPIException}
     * Passed content or its default resource is null (17)
     * Passed server is not the discovered Device (3)
     * Passed container is null (2)
     * The device (server) does not have this service function (401)
     * The action fails, returns no result or the result can not be parsed (501)
     */
    public String createObject(ContentItem content, String tarServer, String containerID,
            String elements) throws DMCAPIException {

        // The content needs a resource list and a default resource; otherwise the code is 17.
        if (content == null || content.getResourceList() == null ||
                content.getDefaultResouce() == null) {
            throw new DMCAPIException(17);
        }

        // The server is looked up by UDN string; a server that is not discovered gives code 3,
        // unlike the 10 used elsewhere.
        Device device = mCp.getDevice(tarServer);
        if (device == null) {
            throw new DMCAPIException(3);
        }

        // The container is checked after the device lookup, so an unknown server with a null
        // container reports 3.
        if (containerID == null) {
            throw new DMCAPIException(2);
        }

        // A missing CreateObject action gives 401.
        Action action = device.getAction("CreateObject");
        if (action == null) {
            throw new DMCAPIException(401);
        }

        action.setArgumentValue("ContainerID", containerID);

        // A DIDL-Lite document with one item is built: the ID is empty, the parent is the target
        // container, restricted is 0, and the title is escaped for XML.
        DIDLLite didl = new DIDLLite();
        ItemNode cNode = new ItemNode();
        cNode.setID("");
        cNode.setParentID(containerID);
        cNode.setRestricted(0);
        cNode.setTitle(XML.escapeXMLChars(content.getName()));

        String strClass = "";
        // Content types 3, 4 and 5 map to music track, movie and photo classes; any other type
        // leaves the class as an empty string.
        switch (content.getContentType()) {
        case ContentItem.CONTENT_AUDIO:
            strClass = "object.item.audioItem.musicTrack";
            break;
        case ContentItem.CONTENT_VIDEO:
            strClass = "object.item.videoItem.movie";
            break;
        case ContentItem.CONTENT_IMAGE:
            strClass = "object.item.imageItem.photo";
            break;
        }

        cNode.setUPnPClass(strClass);

        // One res property carries the protocolInfo of the default resource and the default
        // resource size.
        ContentProperty prop = new ContentProperty();
        prop.setName("res");
        ContentResource contentResource = content.getDefaultResouce();
        if (contentResource != null){
            prop.setAttribute("protocolInfo", contentResource.getCreateObjectProtocolInfo());
        }
        prop.setAttribute("size", content.getDefaultResourceSize());
        cNode.addProperty(prop);

        if(contentResource != null){
            // The upload item ID is the MIME type, a dash, then the object ID; for example
            // "audio/mpeg" and "12" give "audio/mpeg-12".
            cNode.setProperty("sec:uploadItemID", contentResource.getMimeType()+"-"+content.getObjectId());
        }
        cNode.setProperty("sec:uploadDeviceType", HTTP_API.DEVICE_TYPE);
        // The device name is the device type in square brackets followed by the friendly name held
        // by HTTP_API.
        cNode.setProperty("sec:uploadDeviceName", "["+HTTP_API.DEVICE_TYPE+"]"+HTTP_API.FRIENDLYNAME);

        didl.setContentNode(cNode);
        // The serialized DIDL-Lite text is sent as the Elements argument.
        action.setArgumentValue("Elements", didl.toString());

        // Every failure here gives 501; status 410 is not singled out as in the other methods.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            throw new DMCAPIException(501, action.getStatusByString(),
                    action.getControlStatus());
        }

        // A missing Result argument gives 501.
        Argument argument = action.getArgument("Result");

        if (argument == null) {
            throw new DMCAPIException(501);
        }

        String resultString = argument.getValue();
        Parser parser = UPnP.getXMLParser();

        // A missing shared parser gives code -1.
        if (parser == null) {
            throw new DMCAPIException(-1);
        }

        String targetUri = null;
        try {
            // Reads the first child of the result root, then its res child, then the importUri
            // attribute; a missing item or res leaves the return value null.
            Node rootNode = parser.parse(resultString);

            Node item = rootNode.getNode(0);
            if(item != null){
                Node res = item.getNode("res");
                if(res != null)
                    targetUri = res.getAttributeValue("importUri");
            }
        } catch (ParserException pe) {
            // A parse failure gives 501; any other exception in this block, such as a null root
            // node, gives -1.
            pe.printStackTrace();
            throw new DMCAPIException(501);
        } catch (Exception e) {
            throw new DMCAPIException(-1);
        } 
        return targetUri; 
    }

    /**
     * This service is used to check whether the given server if is able to upload the content
     * Checks by verifying the availability of createobject service
     * @param server: The server/DMS which the content will be uploaded to
     * @return true if the server supports uploade, false if it not supports
     * @throws {@link DMCAPIException} 
     * Passed device is null value (11)
     */
    public boolean isUploaderble(DeviceItem server) throws DMCAPIException {
        // Only a null server throws; an undiscovered server or one without CreateObject gives
        // false.
        boolean retVal = false;

        if (server == null) {
            throw new DMCAPIException(11);
        }

        Device Device_mountingServer = mCp.getDevice(server);

        if (Device_mountingServer != null) {
            // True here means createObject will find the same action on this device.
            Action action = Device_mountingServer.getAction("CreateObject");
            if (action != null) {
                retVal = true;
            }
        }

        return retVal;
    }
    
    /**
     * This service is used to get the take out group names from the take out service
     * @param server: The server/DMS to be asked
     * @return The take out group names, empty if there are none
     * @throws {@link DMCAPIException} 
     * Passed device is null value (12)
     * Passed device is not found or does not have the action (10)
     * Action failed with status 410 (10), otherwise (501)
     */
    public String getTakeOutGroupNames(DeviceItem server) throws DMCAPIException {
        // A null server gives 12; not discovered or no X_GetTakeOutGroupNames action gives 10.
        String retValue = null;

        if (server == null) {
            throw new DMCAPIException(12);
        }

        Device device = mCp.getDevice(server);
        if (device == null) {
            Debugs.error("DLNA : DMC Service (getTakeOutGroupNames) Fail cuz there is no DMS");
            throw new DMCAPIException(10);
        }

        Action action = device.getAction("X_GetTakeOutGroupNames");
        if (action == null) {
            throw new DMCAPIException(10);
        }

        // The action is posted with no input arguments set; status 410 maps to 10 and other
        // failures to 501.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(10, action.getStatusByString(),
                        action.getControlStatus());

            throw new DMCAPIException(501, action.getStatusByString(),
                    action.getControlStatus());
        }
        // A reply without GroupNames gives an empty string rather than null.
        Argument argument = action.getArgument("GroupNames");
        if (argument == null) {
            retValue = "";
        } else
            retValue = argument.getValue();

        return retValue;
    }

    /**
     * This service is used to Refresh device list, based on target informaation
     * Search devices again in the network and get the details
     * @param searchTarget to be Refresh (Search again to get the fresh details)
     */
    public void refreshDeviceList(String searchTarget) {
        // Only the exact RENDERER or SERVER strings are accepted; any other value, or null, does
        // nothing.
        if (searchTarget != null && 
                (searchTarget.equals(RENDERER) || searchTarget.equals(SERVER))) {
            // Cached devices of that type are removed first, then a new search is sent, so the
            // list fills back only as devices answer.
            mCp.removeDeviceList(searchTarget);
            mCp.searchTarget(searchTarget);
        }  
    }

    /**
     * This service is used to refreshDevice list, with fresh search
     * Search devices again in the network and get the details
     */
    public void refreshDeviceList() {
        // Searches again without removing any cached devices first.
        mCp.search();
    }


    /**
     * This service is used to remove a device from the device list
     * @param udn udn of the device to be removed
     */
    public void removeDevice(String udn) {
        // Removes one device from the control point's list by UDN.
        mCp.removeDeviceItem(udn);
    }

    /**
     * Subscribes to the first service whose type contains "AVTransport"; returns false when there
     * is none, so events reach the registered event listeners only after this succeeds.
     */
    public boolean subscribePlayer(DeviceItem player) {
        boolean result = false;
        // A null player counts as success with nothing subscribed, which lets switchPlayer be used
        // only to unsubscribe.
        if (player == null) {
            return true;
        }

        Device device = mCp.getDevice(player);
        // A player that is not discovered gives false rather than an exception.
        if (device == null) {
            return false;
        }

        ServiceList sList = device.getServiceList();
        Iterator<?> itr = sList.iterator();
        while (itr.hasNext()) {
            Object obj = itr.next();
            // The loop stops after the first match, so at most one service is subscribed.
            if (((Service) obj).getServiceType().contains("AVTransport")) {
                result = mCp.subscribe((Service) obj);
                break;
            }
        }

        return result;
    }

    /**
     * Moves event subscriptions from one renderer to another: unsubscribe the old one, then
     * subscribe the new one.
     */
    public boolean switchPlayer(DeviceItem oldPlayer, DeviceItem newPlayer) {

        boolean result = false;

        Device device = mCp.getDevice(oldPlayer);

        // Both players must be renderers (device type 2)
        if (oldPlayer != null && oldPlayer.getDeviceType() != DeviceItem.DEVICE_DMR) {
            // Either argument may be null, but a non-null item whose type is not 2 makes the call
            // return false with nothing changed.
            return result;
        }
        if (newPlayer != null && newPlayer.getDeviceType() != DeviceItem.DEVICE_DMR) {
            return result;
        }
        // The old device is unsubscribed only when it is still discovered.
        if (device != null) {
            unsubscribeDevice(device.getUDN());
        }

        // The result reflects only the new subscription; for example a null new player returns
        // true after just unsubscribing the old one.
        result = this.subscribePlayer(newPlayer);

        return result;
    }

    /**
     * The DMS items are changed or not can be verified by this service
     * @param server the server, which count to be fetched (device item's)
     * @return Update Id as integer value
     * @throws {@link DMCAPIException} 
     * Passed device content is null (11)
     * Passed server is not the discovered Device, or the action fails with status 410 (10)
     * This action is not present in the passed argument (401)
     * The action fails or the update id can not be read (501)
     */

    public int getSystemUpdateID(DeviceItem server) throws DMCAPIException {
        // A null server gives 11; not discovered gives 10; no GetSystemUpdateID action gives 401.
        if (server == null) {
            throw new DMCAPIException(11);
        }

        Device device = mCp.getDevice(server);
        if (device == null) {
            throw new DMCAPIException(10);
        }

        Action action = device.getAction("GetSystemUpdateID");
        if (action == null) {
            throw new DMCAPIException(401);
        }

        // Status 410 maps to 10 and other failures to 501, with no status text.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service (GetSystemUpdateID) action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(10);

            throw new DMCAPIException(501);
        }

        action.getArgument("Result");
        // The Id output is parsed as an int; null or non-numeric text gives 501. A changed value
        // between calls is how the server's content change is seen.
        String updateCount = action.getArgumentValue("Id");
        try {	
            return Integer.parseInt(updateCount);
        } catch (Exception e) {
            throw new DMCAPIException(501);
        } 
    }

    /**
     *This method is available to the server which supports search activity
     * @param server the server, which count to be fetched (device item's)
     * @param searchcriteriaString: Search criteria like "audio"
     * @param startingindex: from the index which match to be fetched
     * @param requestedcount: next from the starting index 
     * @param sortCriteria: sortcriteria (Based on artist, album, etc)
     * @return The total matcvh count as integer as the value
     * @throws {@link DMCAPIException}
     * Passed device content is null (11)
     * Passed server is not the discovered Device, or the action fails with status 410 (10)
     * This action is not present in the passed argument (401)
     * The action fails or the total matches can not be read (501)
     */
    public int getTotalMatchesInPlaylist(DeviceItem server, String searchcriteriaString, int startingindex, int requestedcount, String sortCriteria) throws DMCAPIException {
        // A null server gives 11; not discovered gives 10; no Search action gives 401.
        if (server == null) {
            throw new DMCAPIException(11);
        }

        Device device = mCp.getDevice(server);
        if (device == null) {
            throw new DMCAPIException(10);
        }

        Action action = device.getAction("Search");
        if (action == null) {
            throw new DMCAPIException(401);
        }

        // Like searchItem it searches from container "0", but the criteria, paging and sort values
        // are passed as given and sortCriteria is not defaulted to an empty string.
        action.setArgumentValue("ContainerID", "0");
        action.setArgumentValue("SearchCriteria", searchcriteriaString);
        action.setArgumentValue("Filter", "*");
        action.setArgumentValue("StartingIndex", startingindex);
        action.setArgumentValue("RequestedCount", requestedcount);
        action.setArgumentValue("SortCriteria", sortCriteria);

        // Status 410 maps to 10 and other failures to 501.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service (SearchItem) action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(10);

            throw new DMCAPIException(501);
        }

        // Only TotalMatches is read; the Result list is ignored. Null or non-numeric text gives
        // 501.
        String totalMatches = action.getArgumentValue("TotalMatches");
        try {
            return Integer.parseInt(totalMatches);
        } catch (Exception e) {
            throw new DMCAPIException(501);
        } 
    }

    /**
     * A new SimpleDateFormat is made per call, since that class is not thread-safe to share; any
     * parse failure, including a null input, returns null, which seek reports as code 2.
     */
    Date convertStringToDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * This Service is used to send the "X_SendMessage" action present in some servers to the particular server
	 * @param server the server which receives the message
	 * @param message the message to be sent
	 * @return true when the message was sent
	 * @throws {@link DMCAPIException}
	 * Passed device content is null (11)
     * Passed server is not the discovered Device, or the action fails with status 410 (10)
     * This action is not present in the passed argument (401)
     * The action fails (501)
     */
    public boolean sendXMessage(DeviceItem server, String message) throws DMCAPIException {
        // A null server gives 11; not discovered gives 10; no X_SendMessage action gives 401.
        if (server == null) {
            throw new DMCAPIException(11);
        }
        Device device = mCp.getDevice(server);
        if (device == null) {
            throw new DMCAPIException(10);
        }

        Action action = device.getAction("X_SendMessage");
        if (action == null) {
            throw new DMCAPIException(401);
        }
        // The message is sent as given, without validation.
        action.setArgumentValue("Message", message);

        // Status 410 maps to 10 and other failures to 501.
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service (GetSystemUpdateID) action fail");
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE)
                throw new DMCAPIException(10);

            throw new DMCAPIException(501);
        }

        // True is the only value returned; every failure throws instead.
        return true;
    }
}
