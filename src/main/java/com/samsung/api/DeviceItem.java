/*
 * Summarises a discovered UPnP device: name, UDN, model data, IP, device type and absolute icon
 * URLs. The Device constructor derives the type from the device-type string, and the IP and icon
 * URLs from the description location. The string constructor stores values as given, with type
 * ETC. equals and hashCode identify a device by UDN, and compareTo only puts local devices first.
 */
package com.samsung.api;

import com.samsung.http.HTTP;
import com.samsung.net.HostInterface;
import com.samsung.upnp.Device;
import com.samsung.upnp.Icon;
import com.samsung.upnp.IconList;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class DeviceItem implements Comparable<DeviceItem>, Serializable {

	private static final long serialVersionUID = -6900574060176140092L;
	
	public static final int DEVICE_DMS = 1;
	public static final int DEVICE_DMR = 2;
	public static final int DEVICE_PMR = 3;
	public static final int DEVICE_DMPR = 4;
	public static final int DEVICE_ETC = 5;
	private int mDeviceType = DEVICE_ETC;
	
	private String mFriendlyName;	
	private String mUdn; 	
	private ArrayList<String> mIconList = new ArrayList<String>();
	private String mFirstIcon = null;
	
	private String mModelName;
	private String mCompany;
	private String mModelNo;
	private String mDeviceIP;
	
	/**
	 * Set when the model name ends with "Windows Media Player"; it is only read back through
	 * isIgnoreNotification.
	 */
	private boolean mIgnoreNotification = false;
	private String mBaseUrl = null;
	
	private DeviceItem() {
		
	}
	
	/**
	 * Creates an item from the given UPnP device.
	 * @param svrObj {@link Device} of the device to create.
	 */
	@Deprecated
	public DeviceItem(Device svrObj) {
		mFriendlyName = svrObj.getFriendlyName();
		mUdn = svrObj.getUDN();
		mModelName = svrObj.getModelName();
		if (mModelName.endsWith("Windows Media Player")) {
			mIgnoreNotification = true;
		}
		mCompany = svrObj.getManufacture();
		mModelNo = svrObj.getModelNumber();		
		setDeviceType(svrObj.getDeviceType());
		
		String location;
		try {
			// The IP is the host part of the location URI; a null or unparsable location gives "",
			// and a URI without a host gives null.
			URI uri = new URI(svrObj.getLocation());
			mDeviceIP = uri.getHost();
		}
		catch (Exception e) {
			mDeviceIP = "";
		}
		
		location = svrObj.getLocation();
		
		String iconUrl="";
		String urlBase="";
		String url="";
		if (location != null) {
			urlBase = "http://" + HTTP.getHost(location) + ":" + HTTP.getPort(location)  + "/";
		}
		
		IconList iList = svrObj.getIconList();
		
		for (int index = 0; index < iList.size(); index++) {
			Icon icon = iList.getIcon(index);
			
			// Null icons are skipped, so list positions can differ from the device's icon indices.
			if (icon != null) {
				url = icon.getURL();
				
				if (url.startsWith("/")) {
					iconUrl = urlBase+url.substring(1);
				}
				else {
					iconUrl = urlBase + url;
				}

				mIconList.add(iconUrl);
			}
			else {
				continue;
			}
		}

		if (mIconList.size() > 0) {
			mFirstIcon = mIconList.get(0);
		}
	}
	
	/**
	 * Creates an item from the given values.
	 * @param friendlyName The name value of the device to create.
	 * @param udn The UDN value of the device to create. 
	 * @param modelName The model-name value of the device to create.
	 * @param company The company value of the device to create.
	 * @param modelNo The model-number value of the device to create.
	 * @param deviceIP The ip value of the device to create.
	 */
	public DeviceItem(String friendlyName,
						String udn,
						String modelName,
						String company,
						String modelNo,
						String deviceIP) {
		mFriendlyName = friendlyName;
		mUdn = udn; 
		mModelName = modelName;
		if (modelName != null && modelName.endsWith("Windows Media Player")) {
			mIgnoreNotification = true;
		}
		mCompany = company;
		mModelNo = modelNo;
		mDeviceIP = deviceIP;
		mDeviceType = DEVICE_ETC;
	}
	
	/**
	 * Builds an entry for this host with UDN "0", type left at DEVICE_ETC and model fields null;
	 * isLocalDevice is true for it when HostInterface.getInterface returns the same text again.
	 */
	public static DeviceItem getLodcalDeviceItem() {
		DeviceItem deviceItem = new DeviceItem();
		deviceItem.mDeviceIP = HostInterface.getInterface();
		deviceItem.mFriendlyName = "Local Device";
		deviceItem.mUdn = "0";
		return deviceItem;
	}
	
	/**
	 * Gets the value of friendly name.
	 * @return Friendly name of the selected device.
	 */
	public String getFriendlyName() {
		return mFriendlyName;
	}
	
	/**
	 * Gets the UDN value of the device. 
	 * @return The UDN value of the device.
	 */
	public String getUdn() {
		return mUdn;
	}
	
	/**
	 * Gets the type of the device.
	 * @return DMS, DMR, PMR, DMPR or ETC. (DeviceItem.DEVICE_DMS, DeviceItem.DEVICE_DMR, DeviceItem.DEVICE_PMR, DeviceItem.DEVICE_DMPR, DeviceItem.DEVICE_ETC)
	 */
	public int getDeviceType() {
		return mDeviceType;
	}
	
	/**
	 * Returns the list of uris for icon resources of the device.
	 * @return A list of URLs for icons of the device; empty if the device provides no icon.
	 */
	public List<String> getIconList() {
		return mIconList;
	}
	
	/**
	 * Gets the URL of the first icon of the device.
	 * @return URL of the first icon, or null if the device provides no icon.
	 */
	public String getFirstIcon() {
		return mFirstIcon;
	}

	public void setDeviceType(int type) {
		// Accepts 1 to 5 (DEVICE_DMS to DEVICE_ETC); zero, negatives and larger values become
		// DEVICE_ETC.
		if (type > 0 && type <= DEVICE_ETC) {
			mDeviceType = type;
		}
		else {
			mDeviceType = DEVICE_ETC;
		}
	}
	
	/**
	 * Substrings are checked in this order, so a type naming both renderer and server gives
	 * DEVICE_DMR; "MediaPrinter" and "Personal" both give DEVICE_DMPR, and only the int overload
	 * can set DEVICE_PMR.
	 */
	void setDeviceType(String type) {
		if (type == null) {
			mDeviceType = DEVICE_ETC;
		}
		else if (type.contains("MediaRenderer")) {
			mDeviceType = DEVICE_DMR;
		}
		else if (type.contains("MediaServer")) {
			mDeviceType = DEVICE_DMS;
		}
		else if (type.contains("MediaPrinter")) {
			mDeviceType = DEVICE_DMPR;
		}
		else if (type.contains("Personal")) {
			mDeviceType = DEVICE_DMPR;
		}
		else {
			mDeviceType = DEVICE_ETC;
		}
	}
	
	/**
	 * Gets the model name of the device.
	 * @return Model name of the device.
	 */
	public String getModelName() {
		return mModelName;
	}
	
	/**
	 * Gets the manufacturer value of the device.
	 * @return Manufacturer name of the device.
	 */
	public String getCompany() {
		return mCompany;
	}
	
	/**
	 * Gets the model number of the device.
	 * @return Model number of the device.
	 */
	public String getModelNo() {
		return mModelNo;
	}

	/**
	 * Gets the IP address of the device.
	 * @return Device IP text.
	 */
	public String getDeviceIP() {
		return mDeviceIP;
	}
	
	/**
	 * Check out if this device is localhost device or not.
	 * @return true : if a local device, Otherwise false.
	 */
	public boolean isLocalDevice() {
		if (mDeviceIP != null 
				&& (mDeviceIP.equals("127.0.0.1") 
				|| mDeviceIP.equals("localhost") 
				|| mDeviceIP.equals(HostInterface.getInterface()))) {
			return true;
		}
		
		return false;
	}
	
	public boolean isIgnoreNotification() {
		return mIgnoreNotification;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		if(obj instanceof DeviceItem == false)
			return false;
		final DeviceItem compareItem = (DeviceItem)obj;
		if(compareItem == null)
			return false;
		return getUdn().equals(compareItem.getUdn());
	}

	@Override
	public int hashCode() {
		return mUdn != null ? mUdn.hashCode() : 0;
	}
	
	@Override
	public int compareTo(DeviceItem another) {
		if (isLocalDevice() != another.isLocalDevice()) {
			return isLocalDevice() ? -1 : 1;
		}
		
		return 0;
	}

}
