/*
 * Exposes Bluetooth A2DP and HFP audio as two apps managed by a TMSAppManager, and runs each one
 * by connecting or disconnecting the device's own Bluetooth profiles to one client device whose
 * MAC is set through SetTMClientMac. init reads preferences, gets the default adapter and
 * registers a broadcast receiver. It then learns this side's own MAC from the adapter, from a
 * stored file, or by switching the adapter on, creates the two profile managers, builds the two
 * TMSAppInfo entries and registers with the manager. Discovery, adapter, bond, scan-mode and
 * profile-connection broadcasts are funnelled into handleStateChange, which bonds, connects and
 * reports status, while mHandler runs delayed discoverability and adapter restarts. Hidden
 * framework calls are made by reflection, with failures only logged, and deinit undoes the setup
 * and turns the adapter off only when this class turned it on and nothing is connected.
 */
package com.sec.android.tmserver.appmanager;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothUuid;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;

import com.sec.android.tmserver.portinginterface.AcsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BtAppholder implements IAppsHolderInterface {
	private String TM_BLUETOOTH_NAME = "MirrorLinkServer";
	private static String LOG_TAG = "TMSERVER/BtAppholder";	
	private BluetoothAdapter mBluetoothAdapter = null;
	private Context mCntxt = null;
	private String mBluetoothPrevName;
	/**
	 * Seconds. checkMakeDiscoverable treats a shorter discoverable timeout as too short, and the
	 * TM_EVENT_ENABLE_DISCOVERABLE handler applies this value, so 120 is both the threshold and
	 * the window that is set.
	 */
	private static final int DEFAULT_DISCOVERABLE_PERIOD = 2 * 60; // 2 Minutes
    /**
     * The what code posted to mExtListner from SetTMServerMac once this side's MAC is known.
     */
    public static final int  TM_BLUETOOH_INITED  = 0;
    /**
     * SetTMServerMac posts TM_BLUETOOH_INITED only while this is false; init resets it to false.
     */
    private boolean mFlagSelfMacFound;
    /**
     * What codes for mHandler. MAC_SET is only logged, STATE_CHANGE_DELAYED replays
     * handleStateChange with arg1 and obj, ENABLE_DISCOVERABLE renews the scan mode, and
     * RESTART_ADAPTER switches the adapter back on.
     */
    private final int TM_EVENT_TMSERVER_MAC_SET  = 3;
    private final int TM_EVENT_STATE_CHANGE_DELAYED = 4;
    private final int TM_EVENT_ENABLE_DISCOVERABLE = 5;
    private final int TM_EVENT_RESTART_ADAPTER = 6;
    /**
     * When true at the time SetTMServerMac learns the MAC, the adapter is switched off again. It
     * is cleared by every non-null SetTMServerMac call and by init.
     */
    private boolean mFlagMacReadBtoff;
    /**
     * Static, so the value is shared by every instance and can be set before init. When true,
     * getFlagStartConnection returns false and this side waits discoverable instead of discovering
     * and connecting.
     */
    private static boolean mFlagClientStartConnection = false;
    /**
     * Static and loaded by readPrefences from the bt_ConnectionInitateEnable preference, which
     * defaults to true.
     */
    private static boolean mFlagServerStartConnection = false;
    /**
     * The discoverable timeout last read from the adapter by the ENABLE_DISCOVERABLE handler.
     */
    private int mCurDiscoverablePeriod;
    /**
     * Last code passed to handleStateChange, including codes it does not handle; deInitAdapter
     * resets it to 0.
     */
    private int mCurAcsAdapterState;
    /**
     * Internal state codes. getAcsState and getAcsBondedState map platform values onto them, and
     * any value they don't map stays 0, which handleStateChange logs as unhandled.
     */
    private final int ACS_ADAPTER_STATE_INVALID = 0;
    private final int ACS_ADAPTER_STATE_ON = 1;
    private final int ACS_ADAPTER_STATE_OFF = 3;
    private final int ACS_ADAPTER_STATE_BOND_STATE_NONE = 9;
    private final int ACS_ADAPTER_STATE_BOND_STATE_BONDING = 10;
    private final int ACS_ADAPTER_STATE_BOND_STATE_BONDED = 11;
    private final int ACS_ADAPTER_STATE_A2DP_CONNECTED = 12;
    private final int ACS_ADAPTER_STATE_A2DP_DISCONNECTED = 13;
    private final int ACS_ADAPTER_STATE_HFP_CONNECTED = 14;
	private final int ACS_ADAPTER_STATE_HFP_DISCONNECTED = 15;
	/**
	 * Name under which init registers this holder with the app manager.
	 */
	private final String TM_BLUETOOTH_HOLDERNAME = "BtAppHolder";
	/**
	 * Protocol ids and directions passed to setRemotingInfo in init: A2DP is registered as out and
	 * HFP as bi, both with a null format.
	 */
	private final String TM_BLUETOOTH_PROTOID_A2DP = "BTA2DP";
	private final String TM_BLUETOOTH_PROTOID_HFP = "BTHFP";
	private final String TM_BLUETOOTH_DIRECTION_BI = "bi";
	private final String TM_BLUETOOTH_DIRECTION_OUT = "out";
	private final String TM_BLUETOOTH_FORMAT = null;
	/**
	 * Audio content categories and trust level written into the two TMSAppInfo entries in init.
	 */
	private final int TM_APP_BT_A2DP_CONTENT_CATEGORY = 2;
	private final int TM_APP_BT_HFP_CONTENT_CATEGORY = 1;
	private final int TM_TRUST_LEVEL = 128;
	/**
	 * fillAppStatus picks one of these per profile: free when no device is connected on it, busy
	 * when one is and override is enabled, NA when one is and override is disabled.
	 */
	private final String TM_BLUETOOTH_RESOURCE_STATUS_FREE = "free";
	private final String TM_BLUETOOTH_RESOURCE_STATUS_BUSY = "busy";
	private final String TM_BLUETOOTH_RESOURCE_STATUS_NA = "NA";
	
    /**
     * Handler set through setListner; it gets TM_BLUETOOH_INITED when this side's MAC becomes
     * known.
     */
    private Handler mExtListner;
    
    public  boolean getFlagServerStartConnection()
    {
    	AcsLog.i(LOG_TAG, "getFlagServerStartConnection = "+mFlagServerStartConnection);
    	return mFlagServerStartConnection;
    }
    
    public static void setFlagServerStartConnection(boolean flag)
    {
    	AcsLog.i(LOG_TAG, "setFlagServerStartConnection = "+flag);
    	mFlagServerStartConnection = flag;
    }
    
    public  boolean getFlagClientStartConnection()
    {
    	AcsLog.i(LOG_TAG, "getFlagClientStartConnection = "+mFlagClientStartConnection);
    	return mFlagClientStartConnection;
    }
    
    public static void setFlagClientStartConnection(boolean flag)
    {
    	AcsLog.i(LOG_TAG, "setFlagClientStartConnection = "+flag);
    	mFlagClientStartConnection = flag;
    }
    /**
     * True means this side starts the link itself (discovery, bond, connect), and false means it
     * stays discoverable and waits. The log line prints the client flag, so the printed value is
     * the opposite of the one returned.
     */
    public boolean getFlagStartConnection() {
		AcsLog.i(LOG_TAG, "getFlagStartConnection = "+mFlagClientStartConnection);
		return !mFlagClientStartConnection;
	}

    /**
     * Set only when turnOn actually enabled the adapter. turnOff disables the adapter only while
     * this is true, so an adapter that was already on is left on.
     */
    private boolean mFlagBluetoothOnbyTMApp;
    private boolean geFlagBluetoothOnbyTMApp()
    {
    	AcsLog.i(LOG_TAG, "geFlagBluetoothOnbyTMApp = "+mFlagBluetoothOnbyTMApp);
    	return mFlagBluetoothOnbyTMApp;
    }
    private void setFlagBluetoothOnbyTMApp(boolean flagBluetoothOnbyTMApp)
    {
    	AcsLog.i(LOG_TAG, "setFlagBluetoothOnbyTMApp = "+flagBluetoothOnbyTMApp);
    	mFlagBluetoothOnbyTMApp = flagBluetoothOnbyTMApp;
    }

	/**
	 * Static client MAC in upper-case, colon-separated form, written only by SetTMClientMac after
	 * validation. It is read by the profile managers to spot the client and cleared by
	 * deInitAdapter for every instance.
	 */
	private static String mTmClientMac;
	/**
	 * This side's own adapter MAC in colon form, taken from the adapter or the stored file; it
	 * stays null until one of them supplies it.
	 */
	private String mTmServerMac;
	private static final int DEFAULT_S2_A2DP_SEID = 1;
	private static final int DEFAULT_S3_A2DP_SEID = 1;
	private static final int DEFAULT_S3_HFP_RFCOMM_CHANNEL = 10;
	private static final int DEFAULT_S2_HFP_RFCOMM_CHANNEL = 1;

	/**
	 * Returns the fixed S3 value; nothing is queried from the Bluetooth stack.
	 */
	public static int getA2dpSeid() {
		AcsLog.i(LOG_TAG, "getA2dpSeid = "+DEFAULT_S3_A2DP_SEID);
		return DEFAULT_S3_A2DP_SEID;
	}

	public static int getHfpRfCommChannel() {
		AcsLog.i(LOG_TAG, "getHfpRfCommChannel = "+DEFAULT_S3_HFP_RFCOMM_CHANNEL);
		return DEFAULT_S3_HFP_RFCOMM_CHANNEL;
	}

	/**
	 * STATE_ON maps to 1 and STATE_OFF to 3. TURNING_ON, TURNING_OFF and ERROR all give 0, so
	 * handleStateChange only updates mCurAcsAdapterState for them.
	 */
	private int getAcsState(int btState) {
		int AcsState = 0;
		switch (btState) {
		case BluetoothAdapter.STATE_OFF:
			AcsState = ACS_ADAPTER_STATE_OFF;
			break;
		case BluetoothAdapter.STATE_ON:
			AcsState = ACS_ADAPTER_STATE_ON;
			break;
		default:
			break;
		}
		return AcsState;
	}

	/**
	 * Maps NONE, BONDING and BONDED to 9, 10 and 11; only BONDED has a case in handleStateChange,
	 * and the others are just recorded.
	 */
	private int getAcsBondedState(int bondstate) {
		int AcsState = 0;
		switch (bondstate) {
		case BluetoothDevice.BOND_NONE:
			AcsState = ACS_ADAPTER_STATE_BOND_STATE_NONE;
			break;
		case BluetoothDevice.BOND_BONDING:
			AcsState = ACS_ADAPTER_STATE_BOND_STATE_BONDING;
			break;
		case BluetoothDevice.BOND_BONDED:
			AcsState = ACS_ADAPTER_STATE_BOND_STATE_BONDED;
			break;
		default:
			break;
		}
		return AcsState;
	}

	/**
	 * Must run before initAdapter, because the connection direction and the override setting
	 * decide what the first adapter events do. Both preferences default to true when absent.
	 */
	private void readPrefences() {
		AcsLog.i(LOG_TAG, "Enter : readPrefences");
		SharedPreferences Pref = PreferenceManager
				.getDefaultSharedPreferences(mCntxt);
		boolean ConnectionPref = Pref.getBoolean("bt_ConnectionInitateEnable",
				true);
		AcsLog.i(LOG_TAG, "ConnectionPref " + ConnectionPref);
		setFlagServerStartConnection(ConnectionPref);
		
		mOverridingEnable  = Pref.getBoolean("bt_OverridingEnable", true);
		AcsLog.i(LOG_TAG, "OverrindingEnable " + mOverridingEnable);
		AcsLog.i(LOG_TAG, "Exit : readPrefences");
	}

	/**
	 * Only stores the context and creates the MAC storage, which reads the stored MAC at once;
	 * Bluetooth setup waits for init. With a null context no storage is created.
	 */
	public BtAppholder(Context cntxt) {
		AcsLog.i(LOG_TAG, "Enter : BtAppholder");
		mCntxt = cntxt;
		if (mCntxt == null) {
			AcsLog.e(LOG_TAG, "ERROR !!! No Context");
		} else {
			mSelfMacAddressStorage = new SelfMacAddressStorage(cntxt);
			AcsLog.i(LOG_TAG, "Exit : BtAppholder");
		}
	}

	/**
	 * Registers one receiver for all six actions; every one is dispatched in
	 * BluetoothIntentReceiver.onReceive, and deInitAdapter unregisters it.
	 */
	private void registerBtListner() {
		AcsLog.i(LOG_TAG, "Enter : registerBtListner");
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		mReceiver = new BluetoothIntentReceiver();
		mCntxt.registerReceiver(mReceiver, filter);
		AcsLog.i(LOG_TAG, "Exit : registerBtListner");
	}

	/**
	 * Reacts only to the client's device and only while this side initiates. An unpaired client
	 * with a running app gets createBond, and the BONDED broadcast then connects it. A paired
	 * client has its running profiles connected directly; with no app running, nothing connects.
	 */
	private void handleDeviceFound(BluetoothDevice device) {
		String mac = device.getAddress();
		String name = device.getName();
		AcsLog.d(LOG_TAG, "handleDeviceFound Enter device = " + name + " "
				+ mac);
		if (isMacTMClient(mac) == true && true == getFlagStartConnection()) {
			// Discovery is stopped once the client has been seen, since the search has found what
			// it was started for.
			mBluetoothAdapter.cancelDiscovery();
			if (false == isPairedDevice(mac) && (mAppIsRunningA2dp || mAppIsRunningHfp)) {
				AcsLog.d(LOG_TAG, "handleDeviceFound : createBond device = "
						+ name + " " + mac);
				callBluetoothDeviceCreateBond(device);
			} else {
				AcsLog.i(LOG_TAG,"handleDeviceFound :mAppIsRunningHfp :"+mAppIsRunningHfp+" mAppIsRunningA2dp : "+mAppIsRunningA2dp);

				if (mAppIsRunningA2dp) {
					mA2dpManager.connect(device);
				}
				if (mAppIsRunningHfp) {
					mHfpManager.connect(device);
				}
			}
		}
		AcsLog.d(LOG_TAG, "handleDeviceFound exit ");
	}

	/**
	 * Central dispatcher for adapter, bond and profile events. Data is the BluetoothDevice for
	 * bond and profile broadcasts. It is null for adapter-state broadcasts and for the calls made
	 * by launchAppBtA2dp, launchAppBtHfp and turnOff.
	 */
	private void handleStateChange(int CurState, Object Data) {
		AcsLog.d(LOG_TAG, "handleStateChange curState = " + CurState);
		mCurAcsAdapterState = CurState;
		switch (mCurAcsAdapterState) {
		case ACS_ADAPTER_STATE_ON: {
			AcsLog.i(LOG_TAG,
					" handleStateChange :ACS_ADAPTER_STATE_ON : ");
			// The adapter is on, so its address is readable now. The code checks three cases: no
			// MAC from either source, MAC newly learned, or MAC already known, in which case the
			// waiting apps are started.
			String adapterMac = mBluetoothAdapter.getAddress();
			
			// With no MAC at all, the adapter is switched off and a restart is posted 1000 ms
			// later. TM_EVENT_RESTART_ADAPTER then turns it on again, and this branch runs once
			// more. turnOff only acts when this class enabled the adapter.
			if (mTmServerMac == null && adapterMac == null) {
				AcsLog.i(LOG_TAG,
						" handleStateChange :ACS_ADAPTER_STATE_ON : No MAC Error !");
				turnOff();
				Message msg = mHandler.obtainMessage();
	            msg.what = TM_EVENT_RESTART_ADAPTER;
	            mHandler.sendMessageDelayed(msg, 1000);				
			}
			else if (mTmServerMac == null) {
				// The newly learned address is persisted first, so a later init can find it
				// through the storage even while the adapter is off.
				mSelfMacAddressStorage.writeMacToStorage(adapterMac);
				SetTMServerMac(adapterMac);
				setStartConfig();
			} else {
				startAppWhenAdapterOn();
			}
			break;
		}

		// Completes the bond that handleDeviceFound requested: once the client is bonded, each
		// running profile is connected, again only while this side initiates.
		case ACS_ADAPTER_STATE_BOND_STATE_BONDED: {
			BluetoothDevice device = (BluetoothDevice) Data;
			AcsLog.i(LOG_TAG,
					"ACS_ADAPTER_STATE_BOND_STATE_BONDED : mAppIsRunningHfp :"+mAppIsRunningHfp+"mAppIsRunningA2dp : "+mAppIsRunningA2dp);

			if (isMacTMClient(device.getAddress()) == true && true == getFlagStartConnection()) {
			

				if (mAppIsRunningA2dp) {
					mA2dpManager.connect(device);
				}
				if (mAppIsRunningHfp) {
					mHfpManager.connect(device);
				}
			}
			break;
		}

		case ACS_ADAPTER_STATE_A2DP_CONNECTED: {
			String Devicemac = null;
			AcsLog.d(LOG_TAG,
					"ACS_ADAPTER_STATE_A2DP_CONNECTED");
			// fillAppStatus recomputes both entries from the live connection lists before the
			// listener hears about A2DP. With null Data, as after launchAppBtA2dp, only this
			// notification happens.
			informAppStatusChange(mAppNameA2dp, APPSTATUS_FOREGRND);
			if (Data != null) {
				BluetoothDevice device = (BluetoothDevice) Data;
				Devicemac = device.getAddress();
				AcsLog.d(LOG_TAG,
						"ACS_ADAPTER_STATE_A2DP_CONNECTED :" + Devicemac+" Client "+mTmClientMac);
			}
			break;
		}
		case ACS_ADAPTER_STATE_A2DP_DISCONNECTED: {
			String Devicemac = null;
			AcsLog.d(LOG_TAG,
					"ACS_ADAPTER_STATE_A2DP_DISCONNECTED :");
			informAppStatusChange(mAppNameA2dp, APPSTATUS_NOTRUNNING);
			if (Data != null) {
				BluetoothDevice device = (BluetoothDevice) Data;
				Devicemac = device.getAddress();
				AcsLog.d(LOG_TAG,
						"ACS_ADAPTER_STATE_A2DP_DISCONNECTED :" + Devicemac+" Client "+mTmClientMac);
			}
			break;
		}
		case ACS_ADAPTER_STATE_HFP_CONNECTED: {
			String Devicemac = null;
			AcsLog.d(LOG_TAG, "ACS_ADAPTER_STATE_HFP_CONNECTED");
			informAppStatusChange(mAppNameHfp, APPSTATUS_FOREGRND);
			if (Data != null) {
				BluetoothDevice device = (BluetoothDevice) Data;
				Devicemac = device.getAddress();
				AcsLog.d(LOG_TAG,
						"ACS_ADAPTER_STATE_HFP_CONNECTED :" + Devicemac+" Client "+mTmClientMac);
			}
			if(Devicemac !=null && mTmClientMac!=null && true != Devicemac.equalsIgnoreCase(mTmClientMac))
			{
				AcsLog.d(LOG_TAG, "ACS_ADAPTER_STATE_HFP_CONNECTED : Not TM Client Connected");
				BluetoothDevice NotTmClient = mBluetoothAdapter
						.getRemoteDevice(Devicemac);
				mHfpManager.disconnect(NotTmClient);
				mA2dpManager.disconnect(NotTmClient);
			}
			break;
		}
		case ACS_ADAPTER_STATE_HFP_DISCONNECTED: {
			String Devicemac = null;
			AcsLog.d(LOG_TAG,
					"ACS_ADAPTER_STATE_HFP_DISCONNECTED :");
			informAppStatusChange(mAppNameHfp, APPSTATUS_NOTRUNNING);
			if (Data != null) {
				BluetoothDevice device = (BluetoothDevice) Data;
				Devicemac = device.getAddress();
				AcsLog.d(LOG_TAG,
						"ACS_ADAPTER_STATE_HFP_DISCONNECTED :" + Devicemac+" Client "+mTmClientMac);
			}
			// When the client drops HFP, the HFP devices that the launch took over are
			// reconnected. When some other device drops HFP while the HFP app runs, the link to
			// the client is retried, either directly or by turning the adapter on and continuing
			// from the ON event.
			if(Devicemac !=null && mTmClientMac!=null){
			if(Devicemac.equalsIgnoreCase(mTmClientMac))
			{
				// The list is filled by saveOverrideHfpData in launchAppBtHfp; without an override
				// it is null and nothing is reconnected.
				if(mOverridenHfpDeviceList!=null)
				{
					if(mHfpManager!=null)
					{
						for (BluetoothDevice deviceEle : mOverridenHfpDeviceList) {
							mHfpManager.connect(deviceEle);
						}
					}
				}
			}else
			{
				AcsLog.d(LOG_TAG, "ACS_ADAPTER_STATE_HFP_DISCONNECTED : Not TM Client Disconnected");
				if (mAppIsRunningHfp) {
				if(isOn()) {
					startAppWhenAdapterOn();
					} else {
						turnOn();
					}
				}
			}
			}
			break;
		}
		default:
			AcsLog.e(LOG_TAG, " Unhandled ");
			break;

		}
	}

	/**
	 * Returns true when discoverability should be renewed: the scan mode is not
	 * connectable-and-discoverable, or it is but the timeout is below 120. For example,
	 * CONNECTABLE gives true, DISCOVERABLE with 300 gives false, and DISCOVERABLE with 60 or 0
	 * gives true.
	 */
	private boolean checkMakeDiscoverable (int scamode, int timeout) {
		boolean flag = false;
		AcsLog.i(LOG_TAG, "Enter : checkMakeDiscoverable scamode "+scamode+" timeout "+timeout  );
		if (scamode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			flag = true;
		} else {
			AcsLog.d(LOG_TAG, " checkMakeDiscoverable : Discoverable period " + DEFAULT_DISCOVERABLE_PERIOD + " cur " + timeout);
			if (timeout < DEFAULT_DISCOVERABLE_PERIOD) {
				flag = true;
			}
		}

		AcsLog.i(LOG_TAG, "Exit : checkMakeDiscoverable" );
		return flag;
	}

	private void setStartConfig() {
		AcsLog.i(LOG_TAG, " setStartConfig : Enter ");
		if (null != mBluetoothAdapter) {
		}
		AcsLog.i(LOG_TAG, " setStartConfig : Exit ");
	}

	private void resetStartConfig() {
		AcsLog.i(LOG_TAG, " resetStartConfig : Enter ");
		if (null != mBluetoothAdapter) {
		}
		AcsLog.i(LOG_TAG, " resetStartConfig : Exit ");
	}

	/**
	 * Linear, case-insensitive search of the bonded set; mac must be non-null. A null bonded set,
	 * which the code allows for, gives false.
	 */
	private boolean isPairedDevice(String mac) {
		boolean PairedDevice = false;
		AcsLog.i(LOG_TAG, " isPairedDevice : Enter");
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (null != pairedDevices) {
			// Iterate Paired Device.
			StringBuffer strBuffer = new StringBuffer();
			for (BluetoothDevice device : pairedDevices) {
				if (mac.equalsIgnoreCase(device.getAddress())) {
					AcsLog.i(LOG_TAG, " isPairedDevice : TM Addr "
							+ device.getAddress() + " Name " + device.getName());
					return true;
				}
			}
			AcsLog.i(LOG_TAG, " isPairedDevice : Exit size = "
					+ pairedDevices.size()); // Total count.
		} else {
			AcsLog.i(LOG_TAG, " isPairedDevice : NULL");
		}
		return PairedDevice;
	}

	/**
	 * Expects 12 characters without separators. The input is upper-cased, then colons are inserted
	 * before characters 2, 4, 6, 8 and 10 to give 17 characters, and the result must pass
	 * checkBluetoothAddress. A wrong length, a failed check or a null input keeps the previous
	 * value.
	 */
	public static void SetTMClientMac(String mac) {
		AcsLog.i(LOG_TAG, " SetTMClientMac : Enter " + mTmClientMac + " " + mac);
		if (null != mac) {
			if (mac.length() != 12) {
				AcsLog.i(LOG_TAG,
						" SetTMClientMac : Wrong MAC address len " + mac.length());
				return;
			}
			String MacOctet = addMacOctetSeperator(mac.toUpperCase());
			if (BluetoothAdapter.checkBluetoothAddress(MacOctet) != true) {
				AcsLog.i(LOG_TAG,
						" SetTMClientMac : checkBluetoothAddress FALIED "
								+ MacOctet);
				return;
			}
			mTmClientMac = MacOctet;
		}
		AcsLog.i(LOG_TAG, " SetTMClientMac: Exit " + mTmClientMac);
	}

	public String getTMClientMac() {
		AcsLog.i(LOG_TAG, " getTMClientMac : Enter " + mTmClientMac);
		return mTmClientMac;
	}

	/**
	 * Called from initAdapter and from the ON branch of handleStateChange. A null mac changes
	 * nothing; otherwise the MAC is stored, the adapter is switched off if mFlagMacReadBtoff asks
	 * for it, and mExtListner is notified when one is set.
	 */
	public void SetTMServerMac(String mac) {
		AcsLog.i(LOG_TAG, " SetTMServerMac : Enter " + mTmServerMac + " "
				+ mac);
		if (null != mac) {
			mTmServerMac = mac;
			if(mFlagMacReadBtoff)
			{
				turnOff();
			}
			mFlagMacReadBtoff = false;
			if(!mFlagSelfMacFound)
			{
				if(null != mExtListner)
				{
				Message msg = mExtListner.obtainMessage();
				msg.what = TM_BLUETOOH_INITED;
				mExtListner.sendMessage(msg);
				}
			}
		}
		AcsLog.i(LOG_TAG, " SetTMServerMac: Exit ");
	}

	/**
	 * The buffer has room for a 12-character input plus its five colons, which SetTMClientMac
	 * guarantees by checking the length first. A colon goes before every even index except 0.
	 */
	private static String addMacOctetSeperator(String input) {
		String ret = null;
		if (null != input) {
			final int len = input.length();
			AcsLog.i(LOG_TAG, " addMacOctetSeperator: length " + len);
			final char buf[] = new char[len + 5];
			int j = 0;
			for (int i = 0; i < len; i++) {
				if (i % 2 == 0 && i != 0) {
					buf[j++] = ':';
				}
				buf[j++] = input.charAt(i);
			}
			ret = new String(buf);
		} else {
			AcsLog.i(LOG_TAG, "addMacOctetSeperator : INVALID INPUT");
		}
		return ret;
	}

	/**
	 * Inverse of addMacOctetSeperator: it drops every colon and sizes the buffer for exactly five
	 * of them, so the 17-character colon form becomes 12 characters.
	 */
	private String removeMacOctetSeperator(String input) {
		String ret = null;
		if (null != input) {
			final int len = input.length();
			final char buf[] = new char[len - 5];
			int j = 0;
			for (int i = 0; i < len; i++) {
				if (input.charAt(i) != ':') {
					buf[j++] = input.charAt(i);
				}
			}
			ret = new String(buf);
		} else {
			AcsLog.i(LOG_TAG, "removeMacOctetSeperator : INVALID INPUT");
		}
		return ret;
	}

	/**
	 * Returns this side's MAC without colons, or null while it is not yet known.
	 */
	public String getServerMac() {
		AcsLog.i(LOG_TAG, " getServerMac : mTmServerMac " + mTmServerMac);
		String ret = removeMacOctetSeperator(mTmServerMac);
		AcsLog.i(LOG_TAG, " getServerMac : noColon " + ret);
		return ret;
	}

	/**
	 * Reports false when there is no adapter.
	 */
	private boolean isOn() {
		boolean ret = false;
		if (mBluetoothAdapter == null) {
			AcsLog.e(LOG_TAG, "(mBluetoothAdapter == null)");
		} else {
			ret = mBluetoothAdapter.isEnabled();
			if (ret == true) {
				AcsLog.d(LOG_TAG, "mBluetoothAdapter.isEnabled == true");
				ret = true;
			} else {
				AcsLog.d(LOG_TAG, "mBluetoothAdapter.isEnabled == false");
			}
		}
		return ret;
	}

	/**
	 * Case-insensitive match against the client MAC. It is false while no client MAC is set, and
	 * also for a null mac, since equalsIgnoreCase returns false for null.
	 */
	private boolean isMacTMClient(String mac) {
		boolean ret = false;
		if (mTmClientMac == null) {
			AcsLog.e(LOG_TAG, "isMacTMClient(mTmClientMac == null)");
		} else {
			AcsLog.d(LOG_TAG, "isMacTMClient mTmClientMac =" + mTmClientMac);
			if (mTmClientMac.equalsIgnoreCase(mac) == false) {
				AcsLog.e(LOG_TAG,
						"isMacTMClient(mTmClientMac.equalsIgnoreCase(mac) == false)");
			} else {
				AcsLog.d(LOG_TAG, "isMacTMClient == True");
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * The receiver is registered before any turnOn, so the ON broadcast reaches handleStateChange,
	 * which then records the MAC. The live address is preferred and persisted, then the stored
	 * one; if neither exists, the adapter is switched on. Profile proxies connect asynchronously,
	 * so until then getConnectedDevices returns null. Returns false only when there is no adapter.
	 */
	private boolean initAdapter() {
		boolean ret = false;
		AcsLog.d(LOG_TAG, "Enter : initAdapter");
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			AcsLog.e(LOG_TAG,
					"BluetoothAdapter.getDefaultAdapter() Bluetooth is not Supported");
		} else {
			registerBtListner();
			String MacFrmFw = mBluetoothAdapter.getAddress();
			String MacFrmStorage = mSelfMacAddressStorage.getMacAddress();
			if (MacFrmFw != null) {
				AcsLog.d(LOG_TAG, "initAdapter : Bluetooth Fw Address "
						+ MacFrmFw);
				mSelfMacAddressStorage.writeMacToStorage(MacFrmFw);
				SetTMServerMac(MacFrmFw);
				setStartConfig();
			} else if (MacFrmStorage != null) {
				AcsLog.d(LOG_TAG, "initAdapter : Bluetooth Storage Address "
						+ MacFrmStorage);
				SetTMServerMac(MacFrmStorage);
				setStartConfig();
			} else {
				AcsLog.d(LOG_TAG, "initAdapter : Bluetooth Adapter turn On ");
				turnOn();
			}
			initDeviceProfileManagers();
			AcsLog.d(LOG_TAG, "Exit :initAdapter");
			ret = true;
		}
		return ret;
	}

	/**
	 * The connection check must run before deinitDeviceProfileManagers, because afterwards the
	 * managers are null and every isAny check returns false. The adapter is then turned off only
	 * when nothing is connected, and turnOff still requires that this class enabled it.
	 */
	private void deInitAdapter() {
		AcsLog.d(LOG_TAG, "Enter: deInitAdapter");
		if (mReceiver != null) {
			mCntxt.unregisterReceiver(mReceiver);
			AcsLog.d(LOG_TAG, "deInitAdapter : unregisterReceiver");
		} else {
			AcsLog.d(LOG_TAG, "(mReceiver == null ??)");
		}
		resetStartConfig();
		boolean connected = isAnyAudioDeviceConnected();
		deinitDeviceProfileManagers();
		if(!connected)
		{
		turnOff();
		}
		mHandler.removeCallbacksAndMessages(null);
		mBluetoothAdapter = null;
		mCurAcsAdapterState = 0;
		mReceiver = null;
		mTmClientMac = null;
		mTmServerMac = null;
		AcsLog.d(LOG_TAG, "Exit: deInitAdapter");
	}

	/**
	 * Returns true when the adapter is already on or when enable() accepts the request. The owned
	 * flag is set only in the second case. Completion arrives later as an ACTION_STATE_CHANGED
	 * broadcast and is handled in handleStateChange.
	 */
	private boolean turnOn() {
		boolean ret = false;
		AcsLog.d(LOG_TAG, "turnOn");
		if (mBluetoothAdapter == null) {
			AcsLog.e(LOG_TAG, "(mBluetoothAdapter == null)");
		} else {
			ret = mBluetoothAdapter.isEnabled();
			if (ret == true) {
				AcsLog.d(LOG_TAG, "mBluetoothAdapter.isEnabled == true");
				ret = true;
			} else {
				ret = mBluetoothAdapter.enable();
				if (ret != true) {
					AcsLog.d(LOG_TAG, "mBluetoothAdapter.enable == false");
				} else {
					setFlagBluetoothOnbyTMApp(true);
					AcsLog.d(LOG_TAG, "turnOn");
				}
			}
		}
		return ret;
	}

	/**
	 * Returns true when the adapter is already off, and false when it is on but was not enabled
	 * here, in which case it is left on. Otherwise it calls disable() and reports code 3 to
	 * handleStateChange straight away, where it is only recorded.
	 */
	private boolean turnOff() {
		boolean ret = false;
		AcsLog.d(LOG_TAG, "turnOff");
		if (mBluetoothAdapter == null) {
			AcsLog.e(LOG_TAG, "(mBluetoothAdapter == null)");
		} else {
			ret = mBluetoothAdapter.isEnabled();
			if (ret != true) {
				AcsLog.d(LOG_TAG, "mBluetoothAdapter.isEnabled == true");
				ret = true;
			} else {
				if(geFlagBluetoothOnbyTMApp() != true)
				{
					AcsLog.d(LOG_TAG, "geFlagBluetoothOnbyTMApp.== false");
					ret = false;
				}
				else
				{
				ret = mBluetoothAdapter.disable();
				if (ret != true) {
					AcsLog.d(LOG_TAG, "mBluetoothAdapter.disable == false");
				} else {
					handleStateChange(getAcsState(BluetoothAdapter.STATE_OFF), null);
					AcsLog.d(LOG_TAG, "turnOff");
				}
			}
		}
		}
		return ret;
	}

	/**
	 * These strings serve as both display name and package name; startApp, stopApp and
	 * informAppStatusChange match against them.
	 */
	private void readAppNames() {
		mAppNameHfp = "Bluetooth HFP";
		mAppNameA2dp = "Bluetooth A2DP";
		mDescriptionHfp = "Bluetooth HFP Audio";
		mDescriptionA2dp = "Bluetooth A2DP Audio Server";
		
	}

	/**
	 * Needs a client MAC, at least one running app and an enabled adapter; each missing condition
	 * is only logged. The connection flag decides whether this side connects or discovers, or
	 * instead waits discoverable for the client.
	 */
	private void startAppWhenAdapterOn() {
		AcsLog.i(LOG_TAG," startAppWhenAdapterOn HFP:"+mAppIsRunningHfp+" A2DP:"+mAppIsRunningA2dp);
		if (mTmClientMac == null) {
			AcsLog.e(LOG_TAG, "startAppWhenAdapterOn:(mTmClientMac == null)");
		} else {
			if (mAppIsRunningHfp || mAppIsRunningA2dp)
			{
                
				if (isOn() == true)
                {
					if (getFlagStartConnection() == true)
                    {
						BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mTmClientMac);
						if (device == null)
                        {
							AcsLog.e(LOG_TAG, "startAppWhenAdapterOn:(device == null)");
						} 
                        else
                        {
                            
							// When the client already has one profile up, only the other running
							// profile is connected directly, with no discovery. Otherwise a scan
							// is started, and handleDeviceFound takes over when the client is
							// seen.
							if ((mA2dpManager.isTmConnected() == true)	&& mAppIsRunningHfp) 
                            {
								AcsLog.i(LOG_TAG, "startAppWhenAdapterOn:mHfpManager.connect");
								mHfpManager.connect(device);
							}
                            else if ((mHfpManager.isTmConnected() == true)	&& mAppIsRunningA2dp)
                            {
								AcsLog.i(LOG_TAG, "startAppWhenAdapterOn:mA2dpManager.connect");
								mA2dpManager.connect(device);
							} 
                            else
                            {
								// Cancelling first restarts any scan in progress, so a fresh
								// ACTION_FOUND for the client can arrive.
								mBluetoothAdapter.cancelDiscovery();
								mBluetoothAdapter.startDiscovery();
								AcsLog.i(LOG_TAG, "mBluetoothAdapter.startDiscovery()");
							}
						}
					}
					else
                    {
						// Client-initiated mode. Discoverability is requested 1 s later through
						// mHandler unless the adapter is already connectable and discoverable; the
						// ACTION_SCAN_MODE_CHANGED handling renews it afterwards.
						if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
                        {
							AcsLog.i(LOG_TAG, "startAppWhenAdapterOn : sending TM_EVENT_ENABLE_DISCOVERABLE ");
                            Message msg = mHandler.obtainMessage();
                            msg.what = TM_EVENT_ENABLE_DISCOVERABLE;
                            // Insert mHandler message after 1 sec.
                            mHandler.sendMessageDelayed(msg, 1 * 1000);	                    
						}
					}
				} 
                else 
                {
					AcsLog.e(LOG_TAG, "Not On");
				}
			} 
            else
            {
				AcsLog.e(LOG_TAG, "Apps " + mAppIsRunningHfp + " " + mAppIsRunningA2dp);
			}
		}
	}
	
	/**
	 * The running flag is set before anything else, so broadcasts handled during the launch
	 * already treat A2DP as wanted. A repeated launch returns true and does nothing.
	 */
	private boolean launchAppBtA2dp() {
        boolean retVal = true;
		if (mAppIsRunningA2dp == true)
        {
			AcsLog.e(LOG_TAG, "launchAppBtA2dp : A2dp is already launched ");
		} 
        else 
        {	
            mAppIsRunningA2dp = true;			
			boolean connected = isAnyA2dpDeviceConnected();
			if (connected == true)
            {
                // The client is already connected, so a synthetic CONNECTED event is enough to
                // publish the status.
                if (mA2dpManager.isTmConnected())
                {    
                    AcsLog.d(LOG_TAG, "launchAppBtA2dp:(mA2dpManager.isTmConnected() == true)");
                    handleStateChange(ACS_ADAPTER_STATE_A2DP_CONNECTED, null);
                } 
                else
                {
                    // Some other sink holds A2DP. With override enabled, its devices are saved and
                    // every A2DP device is disconnected before connecting to the client. With
                    // override disabled, the other link is kept and the call returns false.
                    if (isOverrideEnabled()) {                  
                        saveOverrideA2dpData(mA2dpManager.getConnectedDevices());
                        mA2dpManager.disConnectDevices();
                        startAppWhenAdapterOn();
                    } else {
                    	AcsLog.d(LOG_TAG,
								"launchAppBtA2dp: Keep existing connection");
                    	 retVal = false;
                    }
                }
			} 
            else 
            {
				// With nothing connected, an adapter that is off is switched on, and
				// startAppWhenAdapterOn then runs from the ON event once the MAC is already known.
				if (isOn()) {
					startAppWhenAdapterOn();
				} else {
					turnOn();
				}
			}
		}
        return retVal;
	}
	
	/**
	 * Clears the running flag first, then asks for A2DP to drop the client. The adapter is turned
	 * off only when HFP is not running and no audio device is connected on either profile.
	 */
	private void stopAppBtA2dp() {
        mAppIsRunningA2dp = false;
        if (mBluetoothAdapter != null
                && mTmClientMac != null) {

            mA2dpManager.disconnect(mBluetoothAdapter
                    .getRemoteDevice(mTmClientMac));
		}
		if (mAppIsRunningHfp == false && isAnyAudioDeviceConnected() == false) {
			turnOff();
		}		
	}
	
	/**
	 * Same flow as launchAppBtA2dp for HFP, except that the HFP manager's disConnectDevices
	 * disconnects only devices whose address matches the client.
	 */
	private boolean launchAppBtHfp() {
        boolean retVal = true;
		if (mAppIsRunningHfp == true)
        {
			AcsLog.e(LOG_TAG, "launchAppBtHfp : Hfp is already launched");
		} 
        else 
        {
			mAppIsRunningHfp = true;
			boolean connected = isAnyHfpDeviceConnected();
			if (connected) 
            {
                if (mHfpManager.isTmConnected()) 
                {
                    AcsLog.d(LOG_TAG, "launchAppBtHfp:(mHfpManager.isTmConnected() == true)");
                    handleStateChange(ACS_ADAPTER_STATE_HFP_CONNECTED, null);
                }
                else
                {
                    if (isOverrideEnabled()) {                    
                        saveOverrideHfpData(mHfpManager.getConnectedDevices());
                        mHfpManager.disConnectDevices();
                        startAppWhenAdapterOn();
                    } else
                    {
                    	AcsLog.d(LOG_TAG,
								"launchAppBtHfp: Keep existing connection");
                    	 retVal = false;
                    }
                }
			} 
            else 
            {
				if (isOn()) {
					startAppWhenAdapterOn();
				} else {
					turnOn();
				}
			}
		}
        return retVal;
	}

	/**
	 * Does nothing until init has built both entries. Each profile gets status 20 when any device
	 * is connected on it and 22 when none is. For example, an A2DP link to some other sink with
	 * override enabled gives busy and 20.
	 */
	private void fillAppStatus() {
		if (mAppInfoA2dp != null && mAppInfoHfp != null) {
			if (isAnyA2dpDeviceConnected()) {
				if (isOverrideEnabled()) {
					mAppInfoA2dp.mResourceStatus = TM_BLUETOOTH_RESOURCE_STATUS_BUSY;
				} else {
					mAppInfoA2dp.mResourceStatus = TM_BLUETOOTH_RESOURCE_STATUS_NA;
				}
				if (mA2dpManager != null) {					
					if (mA2dpManager.isTmConnected()) {
						AcsLog.i(LOG_TAG, "fillAppStatus A2DP : HU is Connected");
					}
					else
					{
						AcsLog.i(LOG_TAG, "fillAppStatus A2DP : HS is Connected");
					}
					mAppInfoA2dp.mAppStatus = APPSTATUS_FOREGRND;
				}
			} else {
				mAppInfoA2dp.mResourceStatus = TM_BLUETOOTH_RESOURCE_STATUS_FREE;
				mAppInfoA2dp.mAppStatus = APPSTATUS_NOTRUNNING;
				AcsLog.i(LOG_TAG, "fillAppStatus A2DP :Nothing is Connected");
			}
			if (isAnyHfpDeviceConnected()) {
				if (isOverrideEnabled()) {
					mAppInfoHfp.mResourceStatus = TM_BLUETOOTH_RESOURCE_STATUS_BUSY;
				} else {
					mAppInfoHfp.mResourceStatus = TM_BLUETOOTH_RESOURCE_STATUS_NA;
				}
				if (mHfpManager != null) {	
					if (mHfpManager.isTmConnected()) {
						AcsLog.i(LOG_TAG, "fillAppStatus HFP : HU is Connected");
					}
					else
					{
						AcsLog.i(LOG_TAG, "fillAppStatus HFP : HS is Connected");
					}
					mAppInfoHfp.mAppStatus = APPSTATUS_FOREGRND;
				}
			} else {
				mAppInfoHfp.mResourceStatus = TM_BLUETOOTH_RESOURCE_STATUS_FREE;
				mAppInfoHfp.mAppStatus = APPSTATUS_NOTRUNNING;
				AcsLog.i(LOG_TAG, "fillAppStatus HFP :Nothing is Connected");
			}
			AcsLog.i(LOG_TAG, " HFP ---> APP STATUS "
					+ mAppInfoHfp.mAppStatus + " RESOURCE STATUS"
					+ mAppInfoHfp.mResourceStatus);
			AcsLog.i(LOG_TAG, " A2DP --> APP STATUS "
					+ mAppInfoA2dp.mAppStatus + " RESOURCE STATUS"
					+ mAppInfoA2dp.mResourceStatus);
		} else {
			AcsLog.i(LOG_TAG, "fillAppStatus Variavles are null");
		}
	}
	
	/**
	 * Mirror of stopAppBtA2dp for HFP: the adapter is turned off only when A2DP is not running and
	 * no audio device is connected.
	 */
	private void stopAppBtHfp() {
        mAppIsRunningHfp = false;
        if (mBluetoothAdapter != null
                && mTmClientMac != null) {

            mHfpManager.disconnect(mBluetoothAdapter
                    .getRemoteDevice(mTmClientMac));
		}
		if (mAppIsRunningA2dp == false && isAnyAudioDeviceConnected() == false) {
			turnOff();
		}		
	}
	
	/**
	 * The value sent to the listener is the one fillAppStatus has just computed from the live
	 * connections. app must be non-null, and nothing is sent until a listener is registered.
	 */
	private void informAppStatusChange(String app, int Status)
	{
		fillAppStatus();
		if(mAppStatusChangeCb!=null)
		{
			if(app.equals(mAppNameA2dp))
			{
				if(mAppInfoA2dp!=null)
				{
					mAppStatusChangeCb.onAppStatusChange(app, mAppInfoA2dp.mAppStatus);
				}
			}
			else if(app.equals(mAppNameHfp))
			{
				if(mAppInfoHfp!=null)
				{
					mAppStatusChangeCb.onAppStatusChange(app, mAppInfoHfp.mAppStatus);
				}
			}
			
		}
	}
	/**
	 * Tears down the adapter, then drops the app entries; getAppList afterwards returns a list of
	 * two nulls. Returns false on every path.
	 */
	@Override
	public boolean deinit() {
		deInitAdapter();
		mAppInfoA2dp = null;
		mAppInfoHfp =  null;
		mlistAppInfo = null;
		return false;
	}
	/**
	 * Each action is tested separately and an intent carries one action, so exactly one block runs
	 * per broadcast. It is registered without a scheduler, so onReceive runs on the main thread.
	 */
	private class BluetoothIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts without a device extra are ignored by every block that needs one.
			BluetoothDevice device = null;
			/* Device discovered */
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				AcsLog.d(LOG_TAG, " ACTION_FOUND ");
				device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					handleDeviceFound(device);
				}
			}
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				AcsLog.d(LOG_TAG, "  ACTION_STATE_CHANGED ");

				// ERROR as the default maps to code 0 in getAcsState, so a missing extra is only
				// recorded.
				int curState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				handleStateChange(getAcsState(curState), null);
			}
			if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				AcsLog.d(LOG_TAG, " ACTION_BOND_STATE_CHANGED ");
				device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int bondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE,
						BluetoothDevice.ERROR);
				if (device != null) {
					handleStateChange(getAcsBondedState(bondState), device);
				}
			}
			
			// Acts only in client-initiated mode and only while some running app's profile is not
			// yet connected to the client, so a discoverable window that lapses is renewed after 1
			// s.
			if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
	
				AcsLog.d(LOG_TAG, " BluetoothAdapter.ACTION_SCAN_MODE_CHANGED ");
				int Curmode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE,
						0);
				 
				if (getFlagStartConnection() == true) {
					AcsLog.d(LOG_TAG, " No Action Needed");
				} else {					
					AcsLog.d(LOG_TAG, " Action Needed if still not connected mAppIsRunningA2dp " + mAppIsRunningA2dp);
					AcsLog.d(LOG_TAG, " Action Needed if still not connected mAppIsRunningHfp " + mAppIsRunningHfp);
					if ((mAppIsRunningA2dp && (mA2dpManager.isTmConnected() == false)) || 
							(mAppIsRunningHfp && (mHfpManager.isTmConnected() == false))) {
						
						// When the intent has no duration the default 0 counts as too short, so a
						// discoverable mode still gets a renewal request. The handler then
						// re-reads the adapter's own timeout, which stops the cycle once it is
						// 120.
						int timeout = intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
						boolean flag = checkMakeDiscoverable(Curmode, timeout);
						if (flag == true) {
							AcsLog.d(LOG_TAG, " Action Needed Scan Mode " + Curmode);
							Message msg = mHandler.obtainMessage();
				            msg.what = TM_EVENT_ENABLE_DISCOVERABLE;
				            mHandler.sendMessageDelayed(msg, 1 * 1000);	
						}
					}
										
				}
				
			}
			
			// Only CONNECTED and DISCONNECTED are forwarded. CONNECTING and DISCONNECTING leave
			// this class's state as it is.
			if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
				AcsLog.d(LOG_TAG, " BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED");
				int CurState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,0);	
				AcsLog.i(LOG_TAG, "BluetoothA2dp.EXTRA_SINK_STATE = " + CurState);
				device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if(null != device) {
					switch (CurState) {
					case BluetoothProfile.STATE_DISCONNECTED:
	                    AcsLog.i(LOG_TAG, " BluetoothProfile.STATE_DISCONNECTED ");
	                    handleStateChange(ACS_ADAPTER_STATE_A2DP_DISCONNECTED, device);
	                    break;

	                case BluetoothProfile.STATE_CONNECTED:
	                	AcsLog.i(LOG_TAG, " BluetoothProfile.STATE_CONNECTED ");
	                	handleStateChange(ACS_ADAPTER_STATE_A2DP_CONNECTED, device);
	                    break;
	                }
				}
			}
			
			// Same forwarding as for A2DP, for HFP connection changes.
			if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
				AcsLog.d(LOG_TAG, " BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED");
				int CurState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,0);	
				AcsLog.i(LOG_TAG, "BluetoothHeadset.EXTRA_SINK_STATE = " + CurState);
				device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if(null != device) {
					switch (CurState) {
					case BluetoothProfile.STATE_DISCONNECTED:
	                    AcsLog.i(LOG_TAG, " BluetoothProfile.STATE_DISCONNECTED ");
	                    handleStateChange(ACS_ADAPTER_STATE_HFP_DISCONNECTED, device);
	                    break;

	                case BluetoothProfile.STATE_CONNECTED:
	                	AcsLog.i(LOG_TAG, " BluetoothProfile.STATE_CONNECTED ");
	                	handleStateChange(ACS_ADAPTER_STATE_HFP_CONNECTED, device);
	                    break;
	                }
				}
			}
		}
	}

	/**
	 * Null before registerBtListner and again after deInitAdapter.
	 */
	BluetoothIntentReceiver mReceiver;

	/**
	 * Built in init only when an adapter exists, and set to null in deinit.
	 */
	private TMSAppInfo mAppInfoA2dp;
	private TMSAppInfo mAppInfoHfp;

	private List<TMSAppInfo> getAllAppList() {
		return mlistAppInfo;
	}

	private List<String> getRunningApps() {
		List<String> ret = new ArrayList<String>();
		if (mAppIsRunningA2dp == true) {
			ret.add(mAppNameA2dp);
		}
		if (mAppIsRunningHfp == true) {
			ret.add(mAppNameHfp);
		}
		return ret;
	}

	private List<String> getNotRunningApps() {
		List<String> ret = new ArrayList<String>();
		if (mAppIsRunningA2dp == false) {
			ret.add(mAppNameA2dp);
		}
		if (mAppIsRunningHfp == false) {
			ret.add(mAppNameHfp);
		}
		return ret;
	}

	/**
	 * Holds the same two entries that getAppList hands out, in A2DP then HFP order.
	 */
	private LinkedList<TMSAppInfo> mlistAppInfo;
	private IAppStatusListener mAppStatusChangeCb;
	private String mAppNameHfp;
	private String mAppNameA2dp;
	/**
	 * Stored by init after the adapter is set up.
	 */
	private TMSAppManager mAppMngr;

	private String mDescriptionHfp;
	private String mDescriptionA2dp;
	/**
	 * Set by the launch methods and cleared by the stop methods. handleDeviceFound, the BONDED
	 * case and startAppWhenAdapterOn use them to choose which profiles to connect.
	 */
	private boolean mAppIsRunningA2dp;
	private boolean mAppIsRunningHfp;

	/**
	 * Caches this side's MAC in a file in the app's files directory, so it is known even when the
	 * adapter is off. The constructor loads the file, or creates it empty, and writeMacToStorage
	 * writes only to a file that already exists.
	 */
	private class SelfMacAddressStorage {
		private Context mCxt;
		private static final String FILENAME = "BluetoothMac.txt";
		private File mFile = null;
		private String mMacAddress = null;

		SelfMacAddressStorage(Context cntxt) {
			AcsLog.d(LOG_TAG,
					"SelfMacAddressStorage.SelfMacAddressStorage enter ");
			mCxt = cntxt;
			readMacFmStorage();
			AcsLog.d(LOG_TAG,
					"SelfMacAddressStorage.SelfMacAddressStorage exit ");
		}

		private void readMacFmStorage() {
			AcsLog.d(LOG_TAG, "SelfMacAddressStorage.init enter ");
			// If the files directory does not exist, createNewFile throws and the exception is
			// logged. The file then stays absent and writeMacToStorage skips every later write.
			mFile = new File("/data/data/" + mCxt.getPackageName() + "/files/"
					+ FILENAME);
			if (true == mFile.exists()) {
				AcsLog.d(LOG_TAG,
						"SelfMacAddressStorage.init file already exist ");
				readFmFile();
			} else {
				createStorage();
				AcsLog.d(LOG_TAG, "SelfMacAddressStorage.init No File ");
			}
			AcsLog.d(LOG_TAG, "SelfMacAddressStorage.init exit " + mMacAddress);
		}

		private void createStorage() {
			boolean ret = false;
			try {
				ret = mFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				AcsLog.d(LOG_TAG,
						"SelfMacAddressStorage.createStorage IOException " + e);
			}
			AcsLog.d(LOG_TAG, "SelfMacAddressStorage.createStorage ret " + ret);
		}

		/**
		 * The in-memory copy is updated even when the file is missing, so getMacAddress reflects
		 * the last value passed in either way.
		 */
		private void writeMacToStorage(String Mac) {
			AcsLog.d(LOG_TAG,
					"SelfMacAddressStorage.writeMacToStorage enter " + Mac);
			if (null == Mac) {
				AcsLog.e(LOG_TAG,
						"SelfMacAddressStorage.writeMacToStorage wrong mac");
			} else {
				mMacAddress = Mac;
				mFile = new File("/data/data/" + mCxt.getPackageName()
						+ "/files/" + FILENAME);
				if (true == mFile.exists()) {
					AcsLog.d(LOG_TAG,
							"SelfMacAddressStorage.writeMacToStorage file already exist ");
					writeToFile();
					AcsLog.d(LOG_TAG,
							"SelfMacAddressStorage.writeMacToStorage exit "
									+ mMacAddress);
				} else {
					AcsLog.e(LOG_TAG,
							"SelfMacAddressStorage.writeMacToStorage No File Error");
				}
			}
		}

		private String getMacAddress() {
			AcsLog.d(LOG_TAG, "SelfMacAddressStorage.getMacAddress "
					+ mMacAddress);
			return mMacAddress;
		}

		private void writeToFile() {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(mFile);
				AcsLog.d(LOG_TAG,
						"SelfMacAddressStorage.writeToFile Stream Obtained");
				// FileOutputStream without append replaces the earlier contents. The byte count is
				// the string length, which matches for an ASCII MAC.
				byte[] temp = mMacAddress.getBytes();
				fos.write(temp, 0, mMacAddress.length());
				AcsLog.d(LOG_TAG,
						"SelfMacAddressStorage.writeToFile Write Done");

			} catch (IOException e) {
				AcsLog.d(LOG_TAG, "SelfMacAddressStorage.writeToFile Exception");
				e.printStackTrace();
			} finally {
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
						AcsLog.d(LOG_TAG,
								"SelfMacAddressStorage.writeToFile Exception");
					}
				}
			}
		}

		private void readFmFile() {
			FileInputStream fis = null;
			byte[] buffer;
			try {
				fis = new FileInputStream(mFile);
				AcsLog.d(LOG_TAG,
						"SelfMacAddressStorage.readFmFile open Success");
				buffer = new byte[1024];
				// Reads up to 17 bytes, the length of the colon form. A freshly created empty file
				// leaves the zeroed buffer untouched, the address check fails, and the cache stays
				// null.
				fis.read(buffer, 0, 17);
				String temp = new String(buffer, 0, 17);
				if (BluetoothAdapter.checkBluetoothAddress(temp) == true) {
					mMacAddress = temp;
				}
				AcsLog.d(LOG_TAG, "SelfMacAddressStorage.readFmFile Done"
						+ temp);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != fis) {
					try {
						fis.close();
					} catch (IOException e) {
						AcsLog.d(LOG_TAG,
								"SelfMacAddressStorage.readFmFile Exception");
					}
				}
			}
		}
	}

	private SelfMacAddressStorage mSelfMacAddressStorage;

	/**
	 * Order matters. Preferences and names must exist before initAdapter, because adapter events
	 * can reach handleStateChange and use them; the app entries are built only if the adapter was
	 * found. Returns false on every path.
	 */
	@Override
	public boolean init(TMSAppManager appmngr, Context cntxt) {
		AcsLog.d(LOG_TAG, "BtAppHolder.init enter");
		readPrefences();
		readAppNames();
		mFlagMacReadBtoff = false;
		mFlagSelfMacFound = false;
		setFlagBluetoothOnbyTMApp(false);
		if (initAdapter() == false) {
			AcsLog.e(LOG_TAG, "init Failed");
		} else {
			mAppMngr = appmngr;
			mAppInfoA2dp = new TMSAppInfo();
			mAppInfoHfp = new TMSAppInfo();
			mAppInfoA2dp.mAppDisplayName = mAppNameA2dp;
			mAppInfoA2dp.mPackageName = mAppNameA2dp;
			mAppInfoA2dp.mDescription = mDescriptionA2dp;
			mAppInfoA2dp.mShow = "true";
			mAppInfoHfp.mAppDisplayName = mAppNameHfp;
			mAppInfoHfp.mPackageName = mAppNameHfp;
			mAppInfoHfp.mDescription = mDescriptionHfp;
			mAppInfoHfp.mShow = "true";

			// A2DP is registered as outgoing audio of type application and HFP as bidirectional
			// audio of type phone. Both leave the category, trust and display fields at -1.
			mAppInfoA2dp.setRemotingInfo(TM_BLUETOOTH_PROTOID_A2DP,
					TM_BLUETOOTH_FORMAT, TM_BLUETOOTH_DIRECTION_OUT);
			mAppInfoA2dp.mAudioType = "application";
			mAppInfoA2dp.mAppCategory = -1;
			mAppInfoA2dp.mTrustLevel = -1;
			mAppInfoA2dp.mDisplayInfoContentCategory = -1;
			mAppInfoA2dp.mDisplayInfoContentRules = -1;
			mAppInfoA2dp.mDisplayInfoTustLevel = -1;
			mAppInfoA2dp.mAudioInfoContentCategory = TM_APP_BT_A2DP_CONTENT_CATEGORY;
			mAppInfoA2dp.mAudioInfoTustLevel = TM_TRUST_LEVEL;

			mAppInfoHfp.setRemotingInfo(TM_BLUETOOTH_PROTOID_HFP,
					TM_BLUETOOTH_FORMAT, TM_BLUETOOTH_DIRECTION_BI);
			mAppInfoHfp.mAudioType = "phone";
			mAppInfoHfp.mAppCategory = -1;
			mAppInfoHfp.mTrustLevel = -1;
			mAppInfoHfp.mDisplayInfoContentCategory = -1;
			mAppInfoHfp.mDisplayInfoContentRules = -1;
			mAppInfoHfp.mDisplayInfoTustLevel = -1;
			mAppInfoHfp.mAudioInfoContentCategory = TM_APP_BT_HFP_CONTENT_CATEGORY;
			mAppInfoHfp.mAudioInfoTustLevel = TM_TRUST_LEVEL;

			// Status is computed before the entries are listed, so the first getAppList or
			// listener call sees current values.
			fillAppStatus();
			mlistAppInfo = new LinkedList<TMSAppInfo>();
			mlistAppInfo.add(mAppInfoA2dp);
			mlistAppInfo.add(mAppInfoHfp);
			appmngr.registerAppHolder(TM_BLUETOOTH_HOLDERNAME, this);
			AcsLog.d(LOG_TAG, "BtAppHolder.init exit");
		}
		return false;
	}

	/**
	 * Keeps a single listener; every call replaces the one before.
	 */
	@Override
	public boolean regAppStatusEventListener(IAppStatusListener appStatusListener) {
		AcsLog.d(LOG_TAG, "regAppStatusEventListener Enter");
		mAppStatusChangeCb = appStatusListener;
		return true;
	}
	
	/**
	 * Refreshes both entries and logs the status of whichever matches packageName. It returns null
	 * on every path.
	 */
	@Override
	public String getAppStatus(String packageName) {
		if (packageName == null) {
			AcsLog.i(LOG_TAG, "getAppStatus(packageName == null)");
		} else {
			fillAppStatus();
			if (mAppInfoA2dp != null) {
				if (mAppInfoA2dp.mPackageName != null) {
					if (mAppInfoA2dp.mPackageName.equals(packageName)) {
						AcsLog.i(LOG_TAG, "getAppStatus mAppInfoA2dp.mAppStatus "+mAppInfoA2dp.mAppStatus);
					}
					else
					{
						 AcsLog.i(LOG_TAG,"getAppStatus(mAppInfoA2dp.mPackageName.equals(packageName))FAILED");
					}
				} else {
					AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoA2dp.mPackageName == null)");
				}
			} else {
				AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoA2dp == null)");
			}
			if (mAppInfoHfp != null) {
				if (mAppInfoHfp.mPackageName != null) {
					if (mAppInfoHfp.mPackageName.equals(packageName)) {
						AcsLog.i(LOG_TAG, "getAppStatus mAppInfoHfp.mAppStatus "+mAppInfoHfp.mAppStatus);
					}
					else
					{
						 AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoHfp.mPackageName.equals(packageName))FAILED");
					}
				} else {
					AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoHfp.mPackageName == null)");
				}
			} else {
				AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoHfp == null)");
			}
		}
		return null;
	}


	/**
	 * Must be set before init for the first notification, since initAdapter can call
	 * SetTMServerMac during init itself.
	 */
	public void setListner(Handler listnere) {
		mExtListner = listnere;
	}

	/**
	 * Builds a new list on each call, holding the same two entry objects refreshed by
	 * fillAppStatus just before.
	 */
	@Override
	public LinkedList<TMSAppInfo> getAppList() {
		AcsLog.d(LOG_TAG, "BtAppHolder.getAppList enter");
		LinkedList<TMSAppInfo> appList = null;
		fillAppStatus();
		appList = new LinkedList<TMSAppInfo>();
		appList.add(mAppInfoA2dp);
		appList.add(mAppInfoHfp);
		AcsLog.d(LOG_TAG, "BtAppHolder.getAppList exit");
		return appList;
	}

	/**
	 * packageName must be non-null. It is matched against both app names, and an unknown name
	 * gives false.
	 */
	@Override
	public boolean startApp(String packageName) {
		boolean ret = false;
		if(packageName.equals(mAppNameA2dp))
		{			
			ret = launchAppBtA2dp();
		}
		if(packageName.equals(mAppNameHfp))
		{
			ret = launchAppBtHfp();			
		}		
		return ret;
	}

	/**
	 * Stops whichever app matches; the result is false on every path.
	 */
	@Override
	public boolean stopApp(String packageName) {
		if(packageName.equals(mAppNameA2dp))
		{
			stopAppBtA2dp();
		}
		if(packageName.equals(mAppNameHfp))
		{
			stopAppBtHfp();			
		}
		return false;
	}
	
	/**
	 * HFP devices that were connected when launchAppBtHfp took the profile over; handleStateChange
	 * reconnects them when the client drops HFP.
	 */
	private List<BluetoothDevice> mOverridenHfpDeviceList;
	
	private void saveOverrideHfpData(List<BluetoothDevice> tmpbuff) {
		mOverridenHfpDeviceList = tmpbuff;
		AcsLog.d(LOG_TAG, " saveOverrideHfpData " + tmpbuff);
	}

	private List<BluetoothDevice> retrieveOverrideHfpData() {
		List<BluetoothDevice> tmpbuff = null;

		if (mOverridenHfpDeviceList==null) {
			AcsLog.d(LOG_TAG, " (acs_strlen(mOverridenHfpDeviceList) == 0) ");
			tmpbuff = null;
		} else {
			AcsLog.d(LOG_TAG, " mOverridenHfpDeviceList "
					+ mOverridenHfpDeviceList);
			tmpbuff = mOverridenHfpDeviceList;
		}
		return tmpbuff;
	}

	/**
	 * A2DP devices that were connected when launchAppBtA2dp took the profile over.
	 */
	private List<BluetoothDevice> mOverridenA2dpDeviceList;
	
	private void saveOverrideA2dpData(
			List<BluetoothDevice> list) {
		mOverridenA2dpDeviceList = list;
		AcsLog.d(LOG_TAG, "saveOverrideA2dpData mac "
				+ list);
	}

	private boolean isOverridenHfp() {
		boolean ret = false;
		if (retrieveOverrideHfpData()!=null) {
			ret = true;
		}
		return ret;
	}

	private List<BluetoothDevice> retrieveOverrideA2dpData() {
		List<BluetoothDevice> tmpbuff = null;
		if (mOverridenA2dpDeviceList == null) {
			AcsLog.d(LOG_TAG, " mOverridenA2dpDeviceList == null ");
			tmpbuff = null;
		} else {
			AcsLog.d(LOG_TAG, " retrieveOverrideA2dpData "
					+ mOverridenA2dpDeviceList);
			tmpbuff = mOverridenA2dpDeviceList;
		}
		return tmpbuff;
	}
	private boolean isOverridenA2dp() {
		boolean ret = false;
		if (retrieveOverrideA2dpData()!=null) {
			ret = true;
		}
		return ret;
	}

	private boolean mOverridingEnable;
	
	/**
	 * Loaded from the bt_OverridingEnable preference, which defaults to true.
	 */
	private boolean isOverrideEnabled() {		
		AcsLog.d(LOG_TAG, "isOverrideEnabled: " + mOverridingEnable);
		return mOverridingEnable;
	}
	
	/**
	 * True when the client is connected on either profile, and false while both managers are
	 * missing.
	 */
	private boolean isHeadUnitConnected() {
        boolean isConnected = true;
    	if (mA2dpManager != null && mA2dpManager.isTmConnected()) {
    		AcsLog.i(LOG_TAG, "isHeadUnitConnected:(mA2dpManager.isTmConnected() == true)");
    	}
    	else if (mHfpManager != null && mHfpManager.isTmConnected()) {
    		AcsLog.i(LOG_TAG, "isHeadUnitConnected:(mHfpManager.isTmConnected() == true)");
    	}
    	else {
    		AcsLog.i(LOG_TAG, "isHeadUnitConnected:false");
    		isConnected = false;
    	}
	   return isConnected;
	}
	
	/**
	 * Created together in initAdapter and set to null in deinitDeviceProfileManagers.
	 */
	private HeadsetProfileManager mHfpManager;
	private A2dpProfileManager mA2dpManager;

	/**
	 * Wraps the A2DP proxy, which arrives asynchronously. Until it arrives, getConnectedDevices
	 * returns null and every call made through it ends in a logged exception. It has no adapter
	 * field of its own, so the constructor writes the outer mBluetoothAdapter.
	 */
	private class A2dpProfileManager
	{
		private Context mCntxt;
		private BluetoothA2dp mService;
        private BluetoothProfile.ServiceListener mListener;
		
        public void onStateChnaged() {
    		AcsLog.d(LOG_TAG, " A2dpProfileManager : onStateChnaged");
    	}
		
		A2dpProfileManager(Context cntxt, BluetoothAdapter adapter) {
			mCntxt = cntxt;
			mListener = new A2dpListener(this);
			mBluetoothAdapter = adapter;
		}

		public class A2dpListener implements
		BluetoothProfile.ServiceListener {
			A2dpProfileManager mA2dpProfileManager;

			A2dpListener(A2dpProfileManager a2dp) {
				mA2dpProfileManager = a2dp;
			}

			@Override
			public void onServiceConnected(int profile,
					BluetoothProfile proxy) {
				AcsLog.d(LOG_TAG,
						" A2dpProfileManager : A2dpListener :onServiceConnected "
								+ profile);
				// Only the first A2DP proxy is kept; later callbacks leave mService as it is.
				if ((mService == null)&& profile == BluetoothProfile.A2DP) {
					AcsLog.d(LOG_TAG,
							" A2dpProfileManager : A2dpListener :Service Connected");
					mService = (BluetoothA2dp) proxy;
				}
				mA2dpProfileManager.onStateChnaged();
			}

			@Override
			public void onServiceDisconnected(int profile) {
				AcsLog.d(LOG_TAG,
						" A2dpProfileManager : A2dpListener :onServiceDisconnected "
								+ profile);
				mA2dpProfileManager.onStateChnaged();
			}
		}

		/**
		 * The proxy is delivered later to A2dpListener.onServiceConnected.
		 */
		public void init() {
			if (mBluetoothAdapter!=null) {
				mBluetoothAdapter.getProfileProxy(mCntxt,
						mListener, BluetoothProfile.A2DP);
			}
		}

		public void deinit() {
			if(mBluetoothAdapter!=null)
			{
			mBluetoothAdapter.closeProfileProxy(
					BluetoothProfile.A2DP ,mService);
			}
		}

		private List<BluetoothDevice> getConnectedDevices() {
			List<BluetoothDevice> lst = null;
			if (mService == null) {
				AcsLog.d(LOG_TAG, "getConnectedDevices : (mService == null)");
			} else {
				lst = mService.getConnectedDevices();
			}
			return lst;
		}
		
		/**
		 * Scans the connected list for the client MAC. It is false when the proxy is not ready,
		 * when no client is set, or when the list is empty.
		 */
		private boolean isTmConnected() {
			boolean retVal = false;
			List<BluetoothDevice> listA2dpConnected = getConnectedDevices();
			if (listA2dpConnected != null) {
				for (BluetoothDevice device : listA2dpConnected) {
					if (device != null) {
						AcsLog.i(LOG_TAG, " A2dpProfileManager.isTmConnected : TM Addr "
								+ device.getAddress() + " Name " + device.getName());
						if (mTmClientMac != null && mTmClientMac.equalsIgnoreCase(device.getAddress())) {
							AcsLog.i(LOG_TAG, " A2dpProfileManager isTmConnected true");
							retVal = true;
							break;
						}
					}
				}
				if (retVal == false) {
					AcsLog.i(LOG_TAG, " A2dpProfileManager isTmConnected false");
				}
			} else {
				AcsLog.i(LOG_TAG, " A2dpProfileManager (listA2dpConnected == null)");
			}
			return retVal;
		}
		
		/**
		 * Disconnects every connected A2DP device, the client included, unlike the HFP manager,
		 * which disconnects only the client.
		 */
		private void disConnectDevices() {
			List<BluetoothDevice> lst = getConnectedDevices();
			if (lst == null) {
				AcsLog.d(LOG_TAG,
						"disConnectDevices : getConnectedDevices() Failed");
			} else {
				for (BluetoothDevice device : lst) {
					disconnect(device);
				}
			}
		}
		
		/**
		 * Every current sink is disconnected first, so the client becomes the only A2DP link.
		 * Priority 100 is set before the connect request.
		 */
		private void connect(BluetoothDevice device) {
			if (mService == null) {
				AcsLog.e(LOG_TAG, "A2dpProfileManager : connect :(mService == null) ");
			} else {
				List<BluetoothDevice> sinks = getConnectedDevices();
				if (sinks != null) {
					for (BluetoothDevice sink : sinks) {
						callBluetoothA2dpDisconnect(mService, sink);
					}
				}
				AcsLog.i(LOG_TAG, " A2dpProfileManager connectSink");
				callBluetoothA2dpSetPriority(mService, device, 100);
				callBluetoothA2dpConnect(mService, device);
			}
		}
		
		private void disconnect(BluetoothDevice device) {
			if (device == null) {
				AcsLog.e(LOG_TAG,
								" A2dpProfileManager disconnect device is null");
			} else {
				AcsLog.i(LOG_TAG, " A2dpProfileManager disconnect");
				callBluetoothA2dpDisconnect(mService, device);
			}
		}	
		
		/**
		 * The method is looked up by the exact runtime class of the device. Any failure, including
		 * a null proxy reached through getClass, is caught and only logged, so callers get no
		 * signal.
		 */
		private void callBluetoothA2dpConnect(BluetoothA2dp A2dp,BluetoothDevice device) {
	        try {
	            Method connect = A2dp.getClass().getMethod("connect", device.getClass());
	            connect.invoke(A2dp, device);
	        } catch (Exception e) {
	            AcsLog.d(LOG_TAG, "Could not connect to callBluetoothA2dpConnect."+e);
	        }
		}
		
		private void callBluetoothA2dpDisconnect(BluetoothA2dp A2dp,BluetoothDevice device) {
	        try {
	            Method method = A2dp.getClass().getMethod("disconnect", device.getClass());
	            method.invoke(A2dp, device);
	        } catch (Exception e) {
	            AcsLog.d(LOG_TAG, "Could not connect to callBluetoothA2dpDisconnect."+e);
	        }
		}
		
		private void callBluetoothA2dpSetPriority(BluetoothA2dp A2dp,BluetoothDevice device,int Priority) {
	        try {
	            Method method = A2dp.getClass().getMethod("setPriority", device.getClass(),int.class);
	            method.invoke(A2dp, device, Priority);
	        } catch (Exception e) {
	            AcsLog.d(LOG_TAG, "Could not connect to callBluetoothA2dpSetPriority."+e);
	        }
		}
	}
	
	/**
	 * Same pattern as A2dpProfileManager for the headset profile, but it keeps its own adapter
	 * reference.
	 */
	private class HeadsetProfileManager {
		private BluetoothHeadset mService;
		private BluetoothAdapter mBluetoothAdapter;
		private Context mCntxt;
		private BluetoothProfile.ServiceListener mListener;

		public void onStateChnaged() {
			AcsLog.d(LOG_TAG, " HeadsetProfileManager : onStateChnaged");
		}

		HeadsetProfileManager(Context cntxt, BluetoothAdapter adapter) {
			mCntxt = cntxt;
			mBluetoothAdapter = adapter;
			mListener = new HfpListener(this);
		}
		
		private List<BluetoothDevice> getConnectedDevices() {
			List<BluetoothDevice> list = null;
			if(mService==null)
			{
				AcsLog.d(LOG_TAG,"getConnectedDevices : (mService == null)");
			}
			else
			{
				list = mService.getConnectedDevices();				
			}
			return list;
		}
		
		private boolean isTmConnected() {
			boolean retVal = false;
			List<BluetoothDevice> setConnected = getConnectedDevices();
			if (setConnected != null) {
				for (BluetoothDevice device : setConnected) {
					if (device != null) {
						AcsLog.i(LOG_TAG,
								" HeadsetProfileManager.isTmConnected :  TM Addr "
										+ device.getAddress() + " Name "
										+ device.getName());
						if (mTmClientMac != null
								&& mTmClientMac
										.equalsIgnoreCase(device.getAddress())) {
							AcsLog.i(LOG_TAG,
									" HeadsetProfileManager isTmConnected true");
							retVal = true;
							break;
						}
					}
				}
				if (retVal == false) {
					AcsLog.i(LOG_TAG,
							" HeadsetProfileManager isTmConnected false");
				}
			} else {
				AcsLog.i(LOG_TAG,
						" HeadsetProfileManager (setConnected == null)");
			}
			return retVal;
		}
		
		private void disConnectDevices()
		{
			List<BluetoothDevice> lst = getConnectedDevices();
			if(lst==null)
			{
				AcsLog.d(LOG_TAG, "disConnectDevices : getConnectedDevices() Failed");
			}
			else
			{
				for (BluetoothDevice device : lst) {
					// Only connections whose address matches the client are dropped.
					if (isMacTMClient(device.getAddress()) == true) {
						disconnect(device);
					}
				}
			}
		}	

		public class HfpListener implements
		BluetoothProfile.ServiceListener {
			HeadsetProfileManager mHeadsetProfileManager;

			HfpListener(HeadsetProfileManager hfp) {
				mHeadsetProfileManager = hfp;
			}

			@Override
			public void onServiceConnected(int profile,
					BluetoothProfile proxy) {
				AcsLog.d(LOG_TAG,
						" HeadsetProfileManager: HfpListener : onServiceConnected "
								+ profile);
				// Only the first HEADSET proxy is kept.
				if ((mService == null)&& profile == BluetoothProfile.HEADSET) {
					mService = (BluetoothHeadset) proxy;
					AcsLog.d(LOG_TAG,
							" HeadsetProfileManager: HfpListener :Service Connected");
				}
				mHeadsetProfileManager.onStateChnaged();
			}

			@Override
			public void onServiceDisconnected(int profile) {
				mHeadsetProfileManager.onStateChnaged();
			}
		}

		public void init() {
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.getProfileProxy(mCntxt,
						mListener, BluetoothProfile.HEADSET);
			}
		}

		public void deinit() {
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.closeProfileProxy(
						BluetoothProfile.HEADSET, mService);
			}
		}
		
		/**
		 * Connects only when the device's known UUIDs include Handsfree. It returns false when
		 * they don't or when none are known, and callers ignore the result.
		 */
		private boolean connect(BluetoothDevice device) {
			boolean retVal = false;
			AcsLog.i(LOG_TAG, " HeadsetProfileManager connectHeadset");
			ParcelUuid uuids[] = device.getUuids();
			if (uuids != null) {
				if (BluetoothUuid.containsAnyUuid(uuids, new ParcelUuid[] {BluetoothUuid.HFP}) == true) {
					AcsLog.i(LOG_TAG," !! HeadsetProfileManager has BluetoothUuid.Handsfree !!");
					callBluetoothHfpSetPriority(mService, device, 100);
					callBluetoothHfpConnect(mService, device);
					retVal = true;
				} else {
					AcsLog.i(LOG_TAG,
							" HeadsetProfileManager NOT !!!BluetoothUuid.Handsfree");
				}
			} else {
				AcsLog.i(LOG_TAG, " HeadsetProfileManager (uuids == null)");
			}
			return retVal;
		}

		private void disconnect(BluetoothDevice device) {
			if (device == null) {
				AcsLog.e(LOG_TAG,
						" HeadsetProfileManager disconnect device is null");
			} else {
				AcsLog.i(LOG_TAG,
						" HeadsetProfileManager disconnect");
				callBluetoothHfpDisconnect(mService, device);
			}
		}
		
	    private void callBluetoothHfpConnect(BluetoothHeadset hfp,BluetoothDevice device) {
	        try {
	            Method connect = hfp.getClass().getMethod("connect", device.getClass());
	            connect.invoke(hfp, device);
	        } catch (Exception e) {
	            AcsLog.d(LOG_TAG, "Could not connect to callBluetoothHfpConnect."+e);
	        }
		}
		
	    private void callBluetoothHfpDisconnect(BluetoothHeadset hfp,BluetoothDevice device) {
	        try {
	            Method method = hfp.getClass().getMethod("disconnect", device.getClass());
	            method.invoke(hfp, device);
	        } catch (Exception e) {
	            AcsLog.d(LOG_TAG, "Could not connect to callBluetoothHfpDisconnect."+e);
	        }
		}
		
		private void callBluetoothHfpSetPriority(BluetoothHeadset hfp,BluetoothDevice device,int Priority) {
	        try {
	            Method method = hfp.getClass().getMethod("setPriority", device.getClass(),int.class);
	            method.invoke(hfp, device, Priority);
	        } catch (Exception e) {
	            AcsLog.d(LOG_TAG, "Could not connect to callBluetoothHfpSetPriority."+e);
	        }
		}
		
	}

    /**
     * Bonding finishes asynchronously and comes back as ACTION_BOND_STATE_CHANGED, handled in the
     * BONDED case of handleStateChange.
     */
    private void callBluetoothDeviceCreateBond(BluetoothDevice Device) {
        try {
            Method method = Device.getClass().getMethod("createBond");
            method.invoke(Device);
        } catch (Exception e) {
            AcsLog.d(LOG_TAG, "Could not connect to callBluetoothDeviceCreateBond."+e);
        }
	}
	
    private void callBluetoothAdapterSetScanMode(BluetoothAdapter Adapter, int Scanmode) {
        try {
            Method method = Adapter.getClass().getMethod("setScanMode", int.class);
            method.invoke(Adapter, Scanmode);
        } catch (Exception e) {
            AcsLog.d(LOG_TAG, "Could not connect to callBluetoothAdapterSetScanMode."+e);
        }
	}
	
    /**
     * The overload the ENABLE_DISCOVERABLE handler uses, passing the mode together with the
     * 120-second duration.
     */
    private void callBluetoothAdapterSetScanMode(BluetoothAdapter Adapter, int Scanmode, int time) {
		try {
			Method method = Adapter.getClass().getMethod("setScanMode",int.class, int.class);				
			method.invoke(Adapter, Scanmode, time);				
		} catch (Exception e) {
			AcsLog.d(LOG_TAG,"Could not connect to callBluetoothAdapterSetScanMode."+ e);
		}
 }


	/**
	 * Both managers ask for their proxies here, and the results arrive later through the
	 * listeners.
	 */
	private void initDeviceProfileManagers() {
		mHfpManager = new HeadsetProfileManager(mCntxt, mBluetoothAdapter);
		mHfpManager.init();
		mA2dpManager = new A2dpProfileManager(mCntxt, mBluetoothAdapter);
		mA2dpManager.init();
	}

	/**
	 * After this both managers are null, so isAnyAudioDeviceConnected and the profile connect
	 * paths no longer find them.
	 */
	private void deinitDeviceProfileManagers() {
		if(mHfpManager!=null)
		{
			mHfpManager.deinit();
			mHfpManager = null;
		}
		if(mA2dpManager!=null)
		{
			mA2dpManager.deinit();
			mA2dpManager = null;
		}
	}

	/**
	 * Counts any device on either profile, not just the client; the stop methods use this before
	 * switching the adapter off.
	 */
	private boolean isAnyAudioDeviceConnected() {		
		return (isAnyA2dpDeviceConnected()||isAnyHfpDeviceConnected());
	}
	
	private boolean isAnyA2dpDeviceConnected() {
		if (mA2dpManager != null){	
			List<BluetoothDevice> listA2dp = mA2dpManager.getConnectedDevices();
			if (null != listA2dp)
			{
				if(true == (listA2dp.size()>0))
				{
					return true;
				}					
			}    		
		}
		return false;
	}
	private boolean isAnyHfpDeviceConnected() {
		if (mHfpManager != null) {			
			List<BluetoothDevice> listHfp = mHfpManager.getConnectedDevices();
			if (null != listHfp)
			{	
					if(true == (listHfp.size()>0))
					{
						return true;
					}		
			}			
		}
		return false;
	}	
	/**
	 * Created with the field initialisers, so it uses the looper of the thread that constructs the
	 * object, and the delayed messages run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TM_EVENT_TMSERVER_MAC_SET:
				AcsLog.i(LOG_TAG, "handleMessage : TM_EVENT_TMSERVER_MAC_SET");
				break;				
			case TM_EVENT_STATE_CHANGE_DELAYED:
				AcsLog.i(LOG_TAG, "handleMessage : TM_EVENT_STATE_CHANGE_DELAYED");
				handleStateChange(msg.arg1, msg.obj);
				break;
			case TM_EVENT_ENABLE_DISCOVERABLE: {
	            // Re-reads the live scan mode and timeout instead of trusting the broadcast
	            // values. When renewal is needed, the timeout is set to 120 first and then the
	            // scan mode is changed to connectable and discoverable with the same duration.
	            int curMode = mBluetoothAdapter.getScanMode();
	            AcsLog.i(LOG_TAG, "handleMessage : TM_EVENT_ENABLE_DISCOVERABLE "+curMode);
	            Duration timeout = mBluetoothAdapter.getDiscoverableTimeout();
	            mCurDiscoverablePeriod = timeout == null ? 0 : (int) timeout.getSeconds();
	            boolean flag = checkMakeDiscoverable(curMode, mCurDiscoverablePeriod);
	            if (true == flag) {
	                timeout = mBluetoothAdapter.getDiscoverableTimeout();
	                mCurDiscoverablePeriod = timeout == null ? 0 : (int) timeout.getSeconds();
	                AcsLog.i(LOG_TAG, " TM_EVENT_ENABLE_DISCOVERABLE : old timeout " + mCurDiscoverablePeriod + " new timeout : " + DEFAULT_DISCOVERABLE_PERIOD);
	                mBluetoothAdapter.setDiscoverableTimeout(Duration.ofSeconds(DEFAULT_DISCOVERABLE_PERIOD));                                        
	                callBluetoothAdapterSetScanMode(mBluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE ,DEFAULT_DISCOVERABLE_PERIOD);
	            }
	            break;
	            }
			// Pairs with the no-MAC case in handleStateChange, which turned the adapter off 1000
			// ms earlier; it is switched on only if it is still off.
			case TM_EVENT_RESTART_ADAPTER:
			{
				if(!isOn())
				{
				turnOn();
				}
			}
			break;
			default:
				AcsLog.i(LOG_TAG, "handleMessage : default");
				break;
			}
		}
	};
}
