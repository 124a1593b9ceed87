/*
 * Keeps one UPnP control point behind a lazily created singleton and uses it to find media
 * renderers, drive their transport and volume actions, and query servers. Nearly every device
 * method follows the same path. The DeviceItem passed in is resolved back to a live Device through
 * the control point. The named action is fetched, its arguments are filled and postControlAction
 * sends it. A failed post becomes a DMCAPIException whose code depends on whether the control
 * status code was 410. The control point has its search targets set at construction and is started
 * by startAPI. setInterface and setDeviceName are static and need no instance. positionInfo and
 * mSimpleDevice are instance state that lasts across calls.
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
import com.samsung.upnp.UPnPStatus;
import com.samsung.xml.Node;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class DigitalMediaAddinControllerAPI {

    /**
     * volatile makes the double-checked locking in getInstance correct: a thread that reads a
     * non-null reference also sees the fully constructed object.
     */
    private static volatile DigitalMediaAddinControllerAPI instance = null;
    /**
     * Static lock object used only by getInstance for the creation step, so it exists before any
     * instance does.
     */
    private static Object mMutex = new Object();
    /**
     * The single control point shared by every method; all device lookups, subscriptions, searches
     * and action posts go through it.
     */
    private ControlPoint mCp;
    /**
     * Created on the first getPosition call and reused afterwards, so every call returns this same
     * object with its fields overwritten; a caller holding an earlier result sees it change.
     */
    private ContentPositionInfo positionInfo;
    /**
     * Holds the one SimpleDevice started by startSimpleServer; a later call stops this one before
     * replacing it.
     */
    private SimpleDevice mSimpleDevice = null;


    /**
     * Private so that instances come only from getInstance; both search targets are registered
     * here, before startAPI starts the control point.
     */
    private DigitalMediaAddinControllerAPI() {
        mCp = new ControlPoint();
        mCp.addSearchTarget("upnp:rootdevice");
        mCp.addSearchTarget("urn:schemas-upnp-org:device:MediaRenderer:1");
    }
    
    /**
     * Passes the name straight to HTTP_API; being static, it can be called before getInstance.
     */
    public final static void setDeviceName(String deviceName)
    {
    	HTTP_API.setDeviceName(deviceName);
    }
    /**
     * Passes the address straight to HostInterface.setInterface; no instance is needed.
     */
    public final static void setInterface(String ifaddr)
    {
    	HostInterface.setInterface(ifaddr);
    }

    /**
     * The unsynchronized first test skips the lock once the instance exists. The second test
     * inside the lock stops two threads that both saw null from each building a ControlPoint.
     */
    public static DigitalMediaAddinControllerAPI getInstance() {
        if (instance == null) {
            synchronized (mMutex) {
                if (instance == null) {
                    instance = new DigitalMediaAddinControllerAPI();
                }
            }
        }

        return instance;
    }

    /**
     * Adds the implementation of the device change listener interface.
     *
     * @param listener
     *            implementation of the device change listener interface.
     *
     * @return true if succeed
     */
    public boolean addDeviceChangeListener(DeviceChangeListener listener) {
        return mCp.addDeviceChangeListener(listener);
    }

    /**
     * Removes the implementation of the device change listener interface.
     *
     * @param listener
     *            implementation of the device change listener interface.
     *
     * @return boolean true if succeed
     */
    public boolean removeDeviceChangeListener(DeviceChangeListener listener) {
        return mCp.removeDeviceChangeListener(listener);
    }

    /**
     * Adds the implementation of the event listener interface.
     *
     * @param listener
     *            implementation of the event listener interface.
     *
     * @return true if succeed
     */
    public boolean addEventListener(EventListener listener) {
        return mCp.addEventListener(listener);
    }

    /**
     * Removes the implementation of the event listener interface.
     *
     * @param listener
     *            implementation of the event listener interface.
     *
     * @return true if succeed
     */
    public boolean removeEventListener(EventListener listener) {
        return mCp.removeEventListener(listener);
    }

    /**
     * Start UPnP Control Point to find intended UPnP devices.
     *
     * @throws DMCAPIException
     *             if the control point fails to start
     */
    public void startAPI() throws DMCAPIException {
        // The control point reports a failed start by returning false, which is turned into
        // exception code 4; stopAPI maps a failed stop to the same code.
        if (!mCp.start()) {
            throw new DMCAPIException(4);
        }
    }

    /**
     * Stop UPnP ControlPoint
     *
     * @throws DMCAPIException
     *             if the control point fails to stop
     */
    public void stopAPI() throws DMCAPIException {
        if (!mCp.stop()) {
            throw new DMCAPIException(4);
        }
    }

    /**
     * Get DMR list.
     *
     * @param offset
     *            the start index (from 0)
     * @param requestSize
     *            the request list count
     *
     * @return list of found media renderers
     *
     * @throws DMCAPIException
     *             if the requested range is invalid
     */
    public List<DeviceItem> getDMRList(int offset, int requestSize) throws DMCAPIException {
        // Filters the control point's current device list down to renderers, tags each as type 2
        // and pages the result; for example, five renderers with offset 3 and size 10 return items
        // 3 and 4.
        DeviceList devList = mCp.getDeviceList();
        ArrayList<DeviceItem> list = new ArrayList<DeviceItem>();

        // A zero or negative size, or a negative offset, throws code 1 instead of yielding an
        // empty page.
        if (offset < 0 || requestSize <= 0) {
            throw new DMCAPIException(1);
        }

        for (Device dev : devList) {
            // This is a substring test on the device type, so any device whose type text contains
            // MediaRenderer qualifies, whatever follows it.
            if (dev.getDeviceType().contains("MediaRenderer")) {
                DeviceItem item = new DeviceItem(dev);
                // Type 2 is the value switchPlayer requires of both players, so only items built
                // here, or set to 2 elsewhere, pass that check.
                item.setDeviceType(DeviceItem.DEVICE_DMR);
                list.add(item);
            }
        }
        return makeRequestedList(offset, requestSize, list);
    }

    /**
     * Get a device by its UDN(unique device name).
     *
     * @param udn
     *            the unique device name
     *
     * @return the device item, or null if there is no such device
     */
    public DeviceItem getDevice(String udn) {
        Device dev = mCp.getDevice(udn);
        // Unlike getDMRList, no device type is assigned to the item built here.
        return dev == null ? null : new DeviceItem(dev);
    }

    /**
     * returns requested range list.
     *
     * @param offset
     *            start index(zero-based)
     * @param requestSize
     *            requested size of subList
     * @param list
     *            the full list
     * @return requested range subList
     */
    private List<DeviceItem> makeRequestedList(int offset, int requestSize, ArrayList<DeviceItem> list) throws DMCAPIException {
        // An offset equal to the list size is allowed and yields an empty list; only an offset
        // past the end throws code 1. Example: with 4 items, offset 4 gives subList(4,4), which is
        // empty, while offset 5 throws.
        if (offset > list.size()) {
            throw new DMCAPIException(1);
        }
        // The end index is clamped to the list size. Example: with 10 items, offset 8 and size 5,
        // 8+5=13 exceeds 10, so subList(8,10) is returned. The result is a subList view of the
        // local list built by the caller.
        return offset + requestSize > list.size() ? list.subList(offset, list.size()) : list.subList(offset, offset + requestSize);
    }


    /**
     * unsubscribe device.
     *
     * @param udn
     *            UDN of the device that you want to unsubscribe
     *
     */
    private void unsubscribeDevice(String udn) {
        // A null UDN, or a UDN the control point no longer knows, is ignored without error, so
        // switchPlayer can call this without checking first.
        if (udn != null) {
            Device device = mCp.getDevice(udn);
            if (device != null) {
                mCp.unsubscribe(device);
            }
        }
    }

    /**
     * set Audio Video Transport URL and Metadata.
     *
     * @throws DMCAPIException
     *                 unvalid player or invalid selected item or invalid resource list
     */
    public void setAvtTransport(DeviceItem player, ContentItem item) throws DMCAPIException {
        // 1. check compatibility
        if (item == null || item.getDefaultResouce() == null) {
            // The item and its resource list are checked before the player, so a call with both
            // arguments null reports code 17, not 12.
            Debugs.error("DLNA : DMC Service (SetAVTransportURI) Fail cuz there is no selected contents");
            throw new DMCAPIException(17);
        }

        // 2. get device by player
        if (player == null) {
            throw new DMCAPIException(12);
        }
        // The DeviceItem is resolved to the control point's current Device; an item whose device
        // is not found yields null here and code 9.
        Device dmr = mCp.getDevice(player);
        if (dmr == null) {
            Debugs.error("DLNA : DMC Service (setAVTransportURI) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // 3. get action from device
        Action actionToDmr = dmr.getAction("SetAVTransportURI");
        // A device that has no SetAVTransportURI action is reported with the same code 9 as a
        // missing device.
        if (actionToDmr == null) {
            Debugs.error("DLNA : DMC Service (SetAVTransportURI) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        actionToDmr.setArgumentValue("InstanceID", 0);
        // CurrentURI is taken from the first resource only. The metadata argument is the item's
        // toString text, and InstanceID is always 0.
        actionToDmr.setArgumentValue("CurrentURI", item.getResourceList().get(0).getResourceUrl());
        actionToDmr.setArgumentValue("CurrentURIMetaData", item.toString());

        // up to 3 attempts; only error 705 is retried, with a growing delay
        int tryCount = 0;
        // postControlAction sits in the loop test, so the action is posted again after every
        // delay. A success ends the loop, and any failure other than a retried 705 throws: a 705
        // on the third post throws 501 like any other failure.
        while (tryCount < 3 && actionToDmr.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + actionToDmr.getName() + "action fail");
            //DMCoffline
            if (actionToDmr.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                // 410 is tested before 705; it maps to code 9 and carries the status text and
                // control status.
                throw new DMCAPIException(9, actionToDmr.getStatusByString(),
                        actionToDmr.getControlStatus());
            }
            // Retry
            if (actionToDmr.getControlStatus().getCode() == 705 && tryCount < 2) {
            	tryCount++;
                // The logged number is tryCount + 1, so the first retry logs 2.
                Debugs.error("DLNA : DMC Service Retry setAVTranport Action!!!" + (tryCount + 1));
                // The delay grows linearly with the retry count: 200 and then 400 ms.
                long delay = 200 * (tryCount);
                try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					 // An interrupt during the wait ends the retries: the interrupt is kept and
					 // the failure reported.
					 Thread.currentThread().interrupt();
					 throw new DMCAPIException(501, actionToDmr.getStatusByString(), actionToDmr.getControlStatus());
				}
            	
            }
            else
            	throw new DMCAPIException(501, actionToDmr.getControlStatus().getCode() + ":" + actionToDmr.getControlStatus().getDescription(),
                        actionToDmr.getControlStatus());

        }

    }

    /**
     * play contents.
     *
     * @throws DMCAPIException
     *                 unvalid player or invalid selected item or invalid resource list
     */
    public void play(DeviceItem player) throws DMCAPIException {

        // 1. get device by player

        if (player == null) {
            throw new DMCAPIException(12);
        }

        // Like every renderer method here, a null player gives code 12 and a device the control
        // point cannot resolve gives code 9.
        Device dmr = mCp.getDevice(player);
        if (dmr == null) {
            Debugs.error("DLNA : DMC Service (Play) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        // 2. get action from device
        Action play = dmr.getAction("Play");
        if (play == null) {
            Debugs.error("DLNA : DMC Service (Play) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // 3. set argument value

        play.setArgumentValue("InstanceID", 0);
        // InstanceID is fixed at 0 and Speed is sent as the string "1".
        play.setArgumentValue("Speed", "1");

        // 4. post action

        if (play.postControlAction() == false) {
            // The status is read from the action after the failed post: 410 becomes code 9, and
            // anything else becomes 501, both carrying the status text and control status. Most
            // methods below repeat this mapping.
            Debugs.error("DLNA : DMC Service" + play.getName() + "action fail");
          //DMCoffline
            if (play.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(9, play.getStatusByString(),
                        play.getControlStatus());
            }
            throw new DMCAPIException(501, play.getStatusByString(), play.getControlStatus());
        }
    }

    /**
     * stop all contents.
     *
     * @throws DMCAPIException
     *                 unvalid player or invalid selected item or invalid resource list
     */
    public void stopItem(DeviceItem player) throws DMCAPIException {
       
        // 1. get device by player
        if (player == null) {
            throw new DMCAPIException(12);
        }

        Device dmr = mCp.getDevice(player);
        if (dmr == null) {
            Debugs.error("DLNA : DMC Service (Stop) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // 2. get action from device
        Action action = dmr.getAction("Stop");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (Stop) Fail cuz there is no DMR");
            // When the device exists but has no Stop action the code is 401, whereas play and
            // setAvtTransport use 9 for the same case.
            throw new DMCAPIException(401);
        }

        // 3. set argument value

        action.setArgumentValue("InstanceID", 0);

        // 4. post action

        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());
            }
            throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());

        }
    }

    /**
     * pause game player.
     *
     * @throws DMCAPIException
     *             unvalid player or invalid selected item or invalid resource list
     */
    public void pauseItem(DeviceItem player) throws DMCAPIException{
       
        // 1. get device by player

        if (player == null) {
            throw new DMCAPIException(12);
        }

        Device dmr = mCp.getDevice(player);
        if (dmr == null) {
            Debugs.error("DLNA : DMC Service (Pause) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // 2. get action from device
        Action action = dmr.getAction("Pause");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (Pause) Fail cuz there is no DMR");
            // A missing Pause action gives 401, matching stopItem.
            throw new DMCAPIException(401);
        }

        // 3. set argument value

        action.setArgumentValue("InstanceID", 0);

        // 4. post action

        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());
            }
            throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
        }

        return;
    }

    /**
     * seek contents.
     *
     * @throws DMCAPIException
     *             unvalid player or invalid selected item or invalid resource list
     */
    public void seek(DeviceItem player, int instanceID,String target) throws DMCAPIException{
       

        // 1. get device by player

        if (player == null) {
            throw new DMCAPIException(12);
        }

        Device dmr = mCp.getDevice(player);
        if (dmr == null) {
            Debugs.error("DLNA : DMC Service (Seek) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // 2. check target and get action from device
        if (convertStringToDate(target) == null) {

            // The target must parse with the pattern hh:mm:ss, or code 2 is thrown and no action
            // is posted. The device lookup above has already run by then.
            throw new DMCAPIException(2);
        }

        Action action = dmr.getAction("Seek");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (Seek) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }

        // 3. set argument value

        action.setArgumentValue("InstanceID", instanceID);
        action.setArgumentValue("Unit", "REL_TIME");
        // The raw target string is sent, not the parsed Date, which serves only as a format check;
        // Unit is always REL_TIME.
        action.setArgumentValue("Target", target);

        // 4. post action

        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());
            }
            throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
        }

        return;
    }

    /**
     * set volume of game player.
     *
     * @param channel
     *            a channel name or group name
     * @param vol
     *            the desired volume
     *
     * @throws DMCAPIException
     *             unvalid player or invalid selected item or invalid resource list
     */
    public void setVolume(DeviceItem player, int instanceID, String channel, int vol) throws DMCAPIException{
      
        // 1. get device by player

        if (player == null) {
            throw new DMCAPIException(12);
        }

        Device dmr = mCp.getDevice(player);
        if (dmr == null) {
            Debugs.error("DLNA : DMC Service (SetVolume) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // 2. get action from device
        if (channel == null || channel.length() == 0) {
            // A null or empty channel defaults to Master before it is checked against the action's
            // allowed values.
            channel = "Master";
        }
        Action action = dmr.getAction("SetVolume");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (SetVolume) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }

        // Channel and DesiredVolume are both validated before any argument is set here. A missing
        // argument or a value the argument rejects gives code 2.
        Argument temp = action.getArgument("Channel");

        if ((temp == null) || !temp.isAllowedValue(channel)) {
            throw new DMCAPIException(2);
        }

        temp = action.getArgument("DesiredVolume");

        // The volume is checked as an int with the argument's isAllowedValue, the same call used
        // for the channel name.
        if ((temp == null) || !temp.isAllowedValue(vol)) {
            throw new DMCAPIException(2);
        }

        // 3. set argument value

        action.setArgumentValue("InstanceID", instanceID);
        action.setArgumentValue("Channel", channel);
        // instanceID comes from the caller here, whereas play, stopItem and pauseItem always send
        // 0.
        action.setArgumentValue("DesiredVolume", vol);

        // 4. post action

        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());
            }
            throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
        }
    }

    /**
     * get volume of game player.
     *
     * @param channel
     *            a channel name or group name
     *
     * @throws DMCAPIException
     *             unvalid player or invalid selected item or invalid resource list
     */
    public int getVolume(DeviceItem player, int instanceID, String channel) throws DMCAPIException{
       
        // 1. get device by player
        if (player == null) {
            throw new DMCAPIException(12);
        }

        Device dmr = mCp.getDevice(player);
        if (dmr == null) {
            Debugs.error("DLNA : DMC Service (getVolume) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        // 2. get action from device
        Action action = dmr.getAction("GetVolume");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (GetVolume) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // The channel is used as given, without the Master default applied in setVolume, setMute
        // and getMute, and it is set by name before the allowed-value check.
        action.setArgumentValue("InstanceID", instanceID);
        action.setArgumentValue("Channel", channel);
        Argument ch = action.getArgument("Channel");
        if ((ch == null) || !ch.isAllowedValue(channel)) {
            throw new DMCAPIException(2);
        }

        ch.setValue(channel);

        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());
            }
            throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
        }
        try {
            // CurrentVolume is read from the action after the response. A missing or non-numeric
            // value makes parseInt throw, which is reported as code 501.
            return Integer.parseInt(action.getArgumentValue("CurrentVolume"));
        } catch (Exception e) {
            throw new DMCAPIException(501);
        }

    }

    /**
     * set mute of specified device and channel.
     *
     * @param channel
     *            a channel name or group name
     * @param desiredMute
     *            desired mute
     *
     * @throws DMCAPIException
     *             unvalid player or invalid selected item or invalid resource list
     */
    public void setMute(DeviceItem player, String channel, boolean desiredMute) throws DMCAPIException{
        

        // 1. get device by player
        if (player == null) {
            throw new DMCAPIException(12);
        }

        Device dmr = mCp.getDevice(player);
        if (dmr == null) {
            Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        // 2. get action from device
        Action action = dmr.getAction("SetMute");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (SetMute) Fail cuz there is no DMR");
            throw new DMCAPIException(401);
        }

        // A null or empty channel defaults to Master; this happens after the action lookup, so a
        // missing SetMute action is reported first.
        if (channel == null || channel.length() == 0) {
            channel = "Master";
        }

        // 3. set argument value

        action.setArgumentValue("InstanceID", 0);

        Argument argChannel = action.getArgument("Channel");

        // A channel the argument does not allow, or a missing Channel argument, gives code 2
        // before anything is posted.
        if ((argChannel == null) || !argChannel.isAllowedValue(channel)) {
            throw new DMCAPIException(2);
        }
        argChannel.setValue(channel);

        String desiredMuteStr;
        if (desiredMute)
            desiredMuteStr = "true";
        else
            desiredMuteStr = "false";
        // The boolean is sent as the lowercase text true or false.
        action.setArgumentValue("DesiredMute", desiredMuteStr);

        // 4. post action

        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                // Unlike most methods here, both failure paths throw with only the code, without
                // the status text or control status.
                throw new DMCAPIException(9);
            }
            throw new DMCAPIException(501);
        }
    }

    /**
     * get mute of specified device and channel.
     *
     * @param channel
     *            a channel name or group name
     *
     * @throws DMCAPIException
     *             unvalid player or invalid selected item or invalid resource list
     */
    public String getMute(DeviceItem player, String channel) throws DMCAPIException {
     
        // 1. get device by player
        if (player == null) {
            throw new DMCAPIException(12);
        }

        Device dmr = mCp.getDevice(player);
        if (dmr == null) {
            Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        // 2. get action from device
        Action action = dmr.getAction("GetMute");
        if (action == null) {
            Debugs.error("DLNA : DMC Service (getMute) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }

        if (channel == null || channel.length() == 0) {
            channel = "Master";
        }

        // 3. set argument value
        Argument argChannel = action.getArgument("Channel");

        // The channel is validated and set through its Argument before InstanceID is filled; a
        // rejected channel gives code 2.
        if ((argChannel == null) || !argChannel.isAllowedValue(channel)) {
            throw new DMCAPIException(2);
        }
        argChannel.setValue(channel);
        action.setArgumentValue("InstanceID", 0);

        // 4. post action
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(9);
            }
            throw new DMCAPIException(501);
        }

        // Returns the renderer's CurrentMute text as it arrived, not parsed to a boolean.
        return action.getArgumentValue("CurrentMute");

    }

    /**
     * get position related information of specified device.
     *
     * @throws DMCAPIException
     *             unvalid player or invalid selected item or invalid resource list
     */
    public ContentPositionInfo getPosition(DeviceItem player) throws DMCAPIException {
        if (positionInfo == null)
            positionInfo = new ContentPositionInfo();

        // 1. get device by player
        if (player == null) {
            throw new DMCAPIException(12);
        }

        Device dmr = mCp.getDevice(player);
        if (dmr == null) {
            Debugs.error("DLNA : DMC Service (getPosition) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        // 2. get action from device
        Action action = dmr.getAction("GetPositionInfo");
        if (action == null) {
            throw new DMCAPIException(9);
        }

        // 3. set argument value
        action.setArgumentValue("InstanceID", 0);

        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());
            }
            throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
        }
        // 4. return values
        String trackDuration = "";
        String relTime = "";
        String absTime = "";
        String relCount = "";
        String absCount = "";
        Argument arg;

        // Each value starts as an empty string and is replaced only when the response has that
        // argument. Since all five setters run on every successful call, an omitted value becomes
        // empty rather than keeping the previous call's value.
        arg = action.getArgument("TrackDuration");
        if (arg != null) {
            trackDuration = arg.getValue();
        }

        arg = action.getArgument("RelTime");
        if (arg != null) {
            relTime = arg.getValue();
        }

        arg = action.getArgument("AbsTime");
        if (arg != null) {
            absTime = arg.getValue();
        }

        arg = action.getArgument("RelCount");
        if (arg != null) {
            relCount = arg.getValue();
        }

        arg = action.getArgument("AbsCount");
        if (arg != null) {
            absCount = arg.getValue();
        }

        positionInfo.setTrackDuration(trackDuration);
        positionInfo.setRelTime(relTime);
        positionInfo.setAbsTime(absTime);
        positionInfo.setRelCount(relCount);
        positionInfo.setAbsCount(absCount);

        // This is the positionInfo field itself, shared by every call on this instance.
        return positionInfo;
    }

    /**
     * get Transport Information
     *
     * @param player
     *            the renderer to query
     *
     * @return String transport information
     *
     * @throws DMCAPIException
     *             unvalid player or invalid selected item or invalid resource list
     */
    public String getTransportInfo(DeviceItem player) throws DMCAPIException{
       
        // 1. get device by player
        if (player == null) {
            throw new DMCAPIException(12);
        }

        Device dmr = mCp.getDevice(player);
        if (dmr == null) {
            Debugs.error("DLNA : DMC Service (getTransportInfo) Fail cuz there is no DMR");
            throw new DMCAPIException(9);
        }
        // 2. get action from device
        Action action = dmr.getAction("GetTransportInfo");
        if (action == null) {
            throw new DMCAPIException(9);
        }

        // 3. set argument value
        action.setArgumentValue("InstanceID", 0);

        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service" + action.getName() + "action fail");
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());
            }
            throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
        }
        // 4. return values
        Argument argument = action.getArgument("CurrentTransportState");
        if (argument == null) {
            // A response without CurrentTransportState gives code 7 rather than an empty string.
            throw new DMCAPIException(7);
        }
        return argument.getValue();
    }

    /**
     * Update device list.
     *
     */
    public void refreshDeviceList() {
        // Asks the control point to search again and returns nothing; callers read the resulting
        // list through getDMRList.
        mCp.search();
    }

    public void removeDevice(String udn) {
        // Drops the device with this UDN from the control point by calling removeDeviceItem.
        mCp.removeDeviceItem(udn);
    }
    

    /**
     * subscribe player.
     *
     * @param player
     *            player Device that you want to subscribe service
     *
     * @return true if subscribed to the AVTransport service or player is null
     */
    public boolean subscribePlayer(DeviceItem player) {
        // A null player counts as success, so switchPlayer with a null newPlayer only unsubscribes
        // the old one and returns true.
        if (player == null) {
            return true;
        }
        Device dev = mCp.getDevice(player);

        if (dev != null) {
            ServiceList sList = dev.getServiceList();

            // Subscribes only to the first service whose type contains AVTransport and returns
            // that result. A device with no such service, or one the control point cannot resolve,
            // gives false.
            for (Object service : sList) {
                if (((Service) service).getServiceType().contains("AVTransport") == true) {
                    return mCp.subscribe((Service) service);
                }
            }
        } else if (dev == null) {
            return false;
        } else
            return false;

        return false;
    }

    /**
     * switching relationship between two players.
     *
     * @param oldPlayer
     *            old player device
     * @param newPlayer
     *            new Player device
     *
     */
    public boolean switchPlayer(DeviceItem oldPlayer, DeviceItem newPlayer) {
        // 1. verification
        boolean result = false;
        // The old device is looked up first. Then each player must be null or have device type 2,
        // the value getDMRList assigns; otherwise false is returned and no subscription changes.
        Device device = mCp.getDevice(oldPlayer);

        if ((oldPlayer != null) && oldPlayer.getDeviceType() != DeviceItem.DEVICE_DMR) {
            return result;
        }
        if ((newPlayer != null) && newPlayer.getDeviceType() != DeviceItem.DEVICE_DMR) {
            return result;
        }

        // 2. unsubscribe previous player
        if (device != null) {
            // The old subscription is dropped before the new one is made, so if subscribing the
            // new player fails, false is returned and the old player stays unsubscribed.
            unsubscribeDevice(device.getUDN());
        }

        // 3. subscribe next player
        return subscribePlayer(newPlayer);
    }

    /**
     * Posts GetProtocolInfo with no arguments and splits its Sink and Source lists into one
     * ProtocolInfo per comma-separated entry, with the sink entries first.
     */
    public List<ProtocolInfo> getProtocolInfo(DeviceItem device) throws DMCAPIException {
       
        if (device == null) {
            throw new DMCAPIException(12);
        }
        Device dev = mCp.getDevice(device);
        if (dev == null) {
            throw new DMCAPIException(9);
        }

        Action action = dev.getAction("GetProtocolInfo");
        if (action == null) {
            throw new DMCAPIException(401);
        }

        if (action.postControlAction() == false) {
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(9, action.getStatusByString(),
                        action.getControlStatus());
            }
            throw new DMCAPIException(501, action.getStatusByString(), action.getControlStatus());
        }

        String sink = action.getArgumentValue("Sink");
        String source = action.getArgumentValue("Source");

        // Joining with a comma and tokenizing without returning delimiters skips empty entries.
        // Example: sink "a,b" and source "" give "a,b,", which yields just the tokens a and b.
        StringTokenizer st = new StringTokenizer(sink + "," + source, ",", false);
        ArrayList<ProtocolInfo> result = new ArrayList<ProtocolInfo>();
        while (st.hasMoreTokens()) {
            String protocol = st.nextToken();
            // Each token is parsed and added in the order it appears, so the list follows the
            // device's text.
            ProtocolInfo pinfo = ProtocolInfo.ParseProtocolInfo(protocol);
            result.add(pinfo);
        }

        return result;
    }

    /**
     * Uses server-side codes: 11 for a null item and 10 for an unresolved device or a 410 status,
     * where the renderer methods use 12 and 9.
     */
    public int getSystemUpdateID(DeviceItem server) throws DMCAPIException {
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
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service (GetSystemUpdateID) action fail");
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(10);
            }
            throw new DMCAPIException(501);
        }
        action.getArgument("Result");
        try {
            // The update ID is the Id output argument parsed as an int; a missing or unparsable
            // value gives code 501.
            return Integer.parseInt(action.getArgumentValue("Id"));
        } catch (Exception e) {
            throw new DMCAPIException(501);
        }

    }

    /**
     * Runs a Search from container "0" with filter * and returns only TotalMatches; the Result
     * output is not read.
     */
    public int getTotalMatchesInPlaylist(DeviceItem server, String searchcriteriaString, int offset, int length,
            String sortCriteria) throws DMCAPIException {
        if (server == null) {
            throw new DMCAPIException(11);
        }
        if (searchcriteriaString == null || searchcriteriaString.length() == 0) {
            throw new DMCAPIException(2);
        }
        // Zero is accepted for both offset and length; only negative values give code 1.
        if (offset < 0 || length < 0) {
            throw new DMCAPIException(1);
        }

        // A null sortCriteria is sent as an empty string, while a null or empty search criteria
        // string is rejected with code 2.
        if (sortCriteria == null) {
            sortCriteria = "";
        }
        Device device = mCp.getDevice(server);
        if (device == null) {
            throw new DMCAPIException(10);
        }

        Action action = device.getAction("Search");
        if (action == null) {
            throw new DMCAPIException(401);
        }
        action.setArgumentValue("ContainerID", "0");
        action.setArgumentValue("SearchCriteria", searchcriteriaString);
        action.setArgumentValue("Filter", "*");
        action.setArgumentValue("StartingIndex", offset);
        action.setArgumentValue("RequestedCount", length);
        action.setArgumentValue("SortCriteria", sortCriteria);

        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service (SearchItem) action fail");
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(10);
                                        
            }
            throw new DMCAPIException(501);
        }

        try {
            // TotalMatches is parsed as an int; a missing or non-numeric value gives code 501.
            return Integer.parseInt(action.getArgumentValue("TotalMatches"));
        } catch (Exception e) {
            throw new DMCAPIException(501);
        }

    }

    /**
     * Used by seek only as a format check. Any parse failure, including a null time, returns null
     * instead of throwing. A new SimpleDateFormat is built on each call, so concurrent callers
     * never share that class, which is not thread-safe.
     */
    Date convertStringToDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (Exception e) {
            return null;
        }
        return date;
    }

    /**
     * Posts X_SendMessage with the message as its only argument and returns true on success. Every
     * failure throws, so false is never returned.
     */
    public boolean sendXMessage(DeviceItem server, String message) throws DMCAPIException {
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
        action.setArgumentValue("Message", message);
        if (action.postControlAction() == false) {
            Debugs.error("DLNA : DMC Service (GetSystemUpdateID) action fail");
            //DMCoffline
            if (action.getControlStatus().getCode() == UPnPStatus.DEVICE_UNREACHABLE) {
                throw new DMCAPIException(10);
            }
            throw new DMCAPIException(501);
        }
        return true;
    }


	
	/**
	 * Only one SimpleDevice runs at a time: any earlier one is stopped and released before a new
	 * one is built from contentInfo and started.
	 */
	public ContentItem startSimpleServer(HashMap<String, String> contentInfo){
		ContentItem item = null;
		if(mSimpleDevice != null)
		{
			mSimpleDevice.stop();
			mSimpleDevice = null;
		}
		mSimpleDevice = new SimpleDevice(contentInfo);
		mSimpleDevice.start();
		// When the started device has no item node, the method returns null instead of a
		// ContentItem.
		Node info = mSimpleDevice.getItemNode();
		if(info != null)
		{
			item = new ContentItem(info);
		}
		return item;
	}
}
