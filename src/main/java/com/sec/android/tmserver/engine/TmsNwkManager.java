/*
 * Tracks whether the device has a Wi-Fi or USB-tethered network link and reports its IPv4 address
 * to one registered Handler. A caller passes a Handler, a network type and a message code to
 * registerForNwkEvents. That call installs a broadcast receiver for Wi-Fi state changes, or for
 * USB state and tether state changes. For USB it also caches the ConnectivityManager and its
 * runtime class, which the reflective tether lookups need. The receivers turn broadcasts into
 * Messages whose arg1 is the network type, arg2 is connected or disconnected, and obj is the
 * address string. isConnected and getConnectedIpAddress answer for whatever type is currently
 * recorded in regNwkType.
 */
package com.sec.android.tmserver.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sec.android.tmserver.portinginterface.AcsLog;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

public class TmsNwkManager {

    private static final String TAG = "TMSSvc";

    /**
     * The network types are distinct bits (1, 2, 4), so regNwkType can hold more than one of them
     * at once; the 3G value is only a case in getLocalIpAddress and has no registration path.
     */
    public static final int 	TMS_NWK_TYPE_NONE = 0;
    public static final int 	TMS_NWK_TYPE_WIFI = 1;
    public static final int 	TMS_NWK_TYPE_3G = 2;
    public static final int 	TMS_NWK_TYPE_USB = 4;

    /**
     * The event codes travel as arg2 of the Message built in notifyEvent.
     */
    public static final int 	TMS_NWK_EVT_CONNECTED = 1;
    public static final int 	TMS_NWK_EVT_DISCONNECTED = 2;
    private WifiManager         mWiFiMngr = null;
    private Context             mCxt;
    private Looper              mLooper;
    private BroadcastReceiver   mWifiEventReceiver;
    private BroadcastReceiver   mUsbEventReceiver;
    /**
     * Bits are accumulated with |= and tested one by one, so Wi-Fi plus USB (5) answers for both;
     * unregistering Wi-Fi clears its bit.
     */
    private int                 regNwkType;
    private int                 regWhat;
    /**
     * Only one Handler and one message code are kept; each registration overwrites the previous
     * ones.
     */
    private Handler             regH;
    /**
     * Set when a tether broadcast lists an interface matching a USB pattern, so a later broadcast
     * without one can be recognised as the transition to untethered.
     */
    private boolean             mTetheractive = false;
    private int TETHER_ERROR_NO_ERROR = 0;                                                  //$NON-NLS-1$
    private String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";	 //$NON-NLS-1$   
    private String EXTRA_ACTIVE_TETHER = "activeArray";                                     //$NON-NLS-1$
    private String EXTRA_DEVICE_NAME = "device_name";
    public static final String  ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE"; //$NON-NLS-1$
    public static final String  USB_CONNECTED = "connected"; //$NON-NLS-1$
    /**
     * True once a USB CONNECTED event has been sent; it keeps repeated tether broadcasts from
     * sending CONNECTED again, and a USB_STATE broadcast with connected false or an untether
     * clears it.
     */
    private boolean             mUsbConnected;
    private ConnectivityManager mCm;
    /**
     * Runtime class of mCm, used to look up tethering methods by name; it stays null until
     * registerUsbNwk runs.
     */
    private Class mCmClass;
    /**
     * The constructor only stores the context and looper; no receiver is registered until
     * registerForNwkEvents is called.
     */
    public TmsNwkManager(Context cxt, Looper looper) {
        AcsLog.d(TAG, "TmsNwkManager.TmsNwkManager() - Enter"); //$NON-NLS-1$
        mCxt = cxt;
        mLooper = looper;
        AcsLog.d(TAG, "TmsNwkManager.TmsNwkManager() - Enter"); //$NON-NLS-1$
    }

    /**
     * Only the exact values TMS_NWK_TYPE_WIFI and TMS_NWK_TYPE_USB are handled; any other value is
     * silently ignored and records nothing.
     */
    public void registerForNwkEvents(Handler h, int nwkType, int what) {

        AcsLog.w(TAG, "TmsNwkManager:registerForNwkEvents: Enter -nwkType "+nwkType); //$NON-NLS-1$
        if (nwkType == TMS_NWK_TYPE_WIFI) {
            regH = h;
            regNwkType |= nwkType;
            regWhat = what;

            // The Wi-Fi receiver is registered only while mWiFiMngr is null, so a repeated Wi-Fi
            // registration just updates the handler and code; unregisterWiFiNwk nulls it again.
            if (mWiFiMngr == null) {
                registerWiFiNwk();
            }
        } else if (nwkType == TMS_NWK_TYPE_USB) {
            regH = h;
            regNwkType |= nwkType;
            regWhat = what;

            // As for Wi-Fi, a repeated USB registration keeps the receiver already registered.
            if (mUsbEventReceiver == null) {
                registerUsbNwk();
            }
        }
    }


    /**
     * For Wi-Fi, a link counts as connected only when Wi-Fi is enabled, connection info exists,
     * and the supplicant state is COMPLETED. For USB, it counts as connected when an IPv4 address
     * is found on the tethered interface. With both recorded either link counts; with neither it
     * returns false.
     */
    public boolean isConnected() {

        WifiInfo   wifiInfo;
        SupplicantState sstate;
        boolean     bRet = true;

        if ((regNwkType & TMS_NWK_TYPE_WIFI) != 0) {

            if (!mWiFiMngr.isWifiEnabled()) {
                AcsLog.i(TAG, "TmsNwkManager.isConnected  Wifi Not Enabled"); //$NON-NLS-1$
                bRet = false;
            } else {
                if ((wifiInfo = mWiFiMngr.getConnectionInfo()) == null) {
                    AcsLog.i(TAG, "TmsNwkManager.isConnected  Wifi getConnectionInfo Failed"); //$NON-NLS-1$
                    bRet = false;
                }
                else {
                    sstate = wifiInfo.getSupplicantState();
                    if (sstate != SupplicantState.COMPLETED) {
                        AcsLog.i(TAG, "TmsNwkManager.isConnected  Not COMPLETED"); //$NON-NLS-1$
                        bRet = false;
                    }
                }
            }
        } else {
            bRet = false;
        }
        // With both registered, an address on the USB link also counts.
        if (!bRet && (regNwkType & TMS_NWK_TYPE_USB) != 0) {

            bRet = (getLocalIpAddress(TMS_NWK_TYPE_USB) == null) ? false : true;
        }
        return bRet;
    }

    /**
     * With both bits set (value 5), the Wi-Fi address is taken first and the USB one when Wi-Fi
     * has none.
     */
    public String getConnectedIpAddress() {
        String nwk = null;
        if ((regNwkType & TMS_NWK_TYPE_WIFI) != 0)
            nwk = getLocalIpAddress(TMS_NWK_TYPE_WIFI);
        if (nwk == null && (regNwkType & TMS_NWK_TYPE_USB) != 0)
            nwk = getLocalIpAddress(TMS_NWK_TYPE_USB);
        AcsLog.i(TAG, "TmsNwkManager.getConnectedIpAddress "+nwk); //$NON-NLS-1$
        return (nwk);
    }

    /**
     * Maps the type to an interface-name pattern, then returns the first non-loopback IPv4 address
     * on an interface whose display name fully matches that pattern, or null if there is none.
     */
    private String getLocalIpAddress(int nwkType) {

        String ifName = null;

        AcsLog.w(TAG, "TmsNwkManager.getLocalIpAddress(): Enter: "+nwkType); //$NON-NLS-1$
        switch (nwkType) {
            case TMS_NWK_TYPE_WIFI: 
                // The name is later used with String.matches, so it works as a regular expression
                // that here matches only that literal name.
                ifName = "wlan0"; //$NON-NLS-1$
                break;
            case TMS_NWK_TYPE_3G: 
                ifName = "ppp0"; //$NON-NLS-1$
                break;
            case TMS_NWK_TYPE_USB: 
                /* The USB interface name is looked up through reflection */
                String []usbRegexs;
                try {
                	
                // Uses mCmClass and mCm, so it needs registerUsbNwk to have run; if they are null,
                // the call throws, the exception is caught, and the method returns null.
                Method m1 = mCmClass.getMethod("getTetherableUsbRegexs"); //$NON-NLS-1$
                usbRegexs = (String[])m1.invoke(mCm);
            	
            	AcsLog.d(TAG, "usbRegexs: " + Arrays.toString(usbRegexs)); //$NON-NLS-1$
				// An empty array makes usbRegexs[0] throw; the catch below then returns null
				// rather than falling through.
				if (usbRegexs != null && usbRegexs[0] != null) {
					ifName = usbRegexs[0];
				}
            	AcsLog.d(TAG, "usbRegexs: nwkIntfName: " + ifName); //$NON-NLS-1$
                } catch (Exception e) {
                    AcsLog.d(TAG, "Could not connect to getTetherableUsbRegexs." + e); //$NON-NLS-1$
                    return null;
                }

                String[] theIfaces;
                try {
                Method m2 = mCmClass.getMethod("getTetheredIfaces"); //$NON-NLS-1$
                theIfaces = (String[])m2.invoke(mCm);
                
        		AcsLog.d(TAG, "ifaces: " + Arrays.toString(theIfaces)); //$NON-NLS-1$
                } catch (Exception e) {
                    // On failure, break leaves the switch with ifName still set to the first USB
                    // pattern.
                    AcsLog.d(TAG, "Could not connect to getTetheredIfaces." + e); //$NON-NLS-1$
                    /* Go on with the first USB regex as interface name */
                    break;
                }

                try {
				if (theIfaces == null || usbRegexs == null) {
					AcsLog.d(TAG, "invalid interface as input"); //$NON-NLS-1$
					return null;
				}

				// Every tethered interface is tried against every pattern. The break leaves only
				// the inner loop, so when several interfaces match, the pattern matched by the
				// last one wins. For example, ifaces ["rndis0"] with regexs ["usb\\d", "rndis\\d"]
				// gives ifName "rndis\\d".
				for (String iface : theIfaces) {
					for (String regex : usbRegexs) {
						if (iface.matches(regex)) {
							// ifName receives the pattern, not the interface name, so the scan
							// below matches display names against that pattern. If nothing
							// matches, the first pattern set above is kept.
							ifName = regex;
							AcsLog.d(TAG, "USB nwkIntfName selected is: " + ifName); //$NON-NLS-1$
							break;
						}
					}
				}
			} catch (Exception e) {
				AcsLog.d(TAG, "Could not connect to channel." + e); //$NON-NLS-1$
				return null;
			}
				break;
             default: 
                /* Invalid Nwk Type requested */
                AcsLog.e(TAG, "TmsNwkManager.getLocalIpAddress(): invalid nwk type"); //$NON-NLS-1$
                return null;
        }
        try {
            // NetworkInterface.getNetworkInterfaces returns null when the device has no
            // interfaces, hence the check.
            Enumeration<?> en = NetworkInterface.getNetworkInterfaces();
            if(en == null) {
                AcsLog.e(TAG, "TmsNwkManager.getLocalIpAddress():getNetworkInterfaces == null "); //$NON-NLS-1$
                return null;
            }
            for (; en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                AcsLog.w(TAG, "TmsNwkManager.getLocalIpAddress() NetworkInterface :" + intf); //$NON-NLS-1$
                if(intf.getDisplayName().matches(ifName)) {
                    for (Enumeration<?> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                        AcsLog.w(TAG, " TmsNwkManager.getLocalIpAddress(): inetAddress :" + inetAddress); //$NON-NLS-1$
                        // Loopback and IPv6 addresses are skipped, so an interface with only IPv6
                        // addresses yields null.
                        if (!inetAddress.isLoopbackAddress()) {
                            AcsLog.w(TAG, " TmsNwkManager.getLocalIpAddress(): inetAddress IP:" + inetAddress.getHostAddress()); //$NON-NLS-1$
                            if (inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            } else {
                                AcsLog.w(TAG, "TmsNwkManager.getLocalIpAddress is not of ipv4 type"); //$NON-NLS-1$
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            AcsLog.e(TAG, ex.toString());
        }
        return null;
    }


    /**
     * The handler is cleared only if it is the one registered. The receiver of each type recorded
     * in regNwkType is removed; only the Wi-Fi bit is reset, so a later registration ORs new bits
     * onto the USB one.
     */
    public void unregisterForNwkEvents(Handler h, int nwkType) {
        AcsLog.w(TAG, "TmsNwkManager:unregisterForNwkEvents: Enter "); //$NON-NLS-1$

        if (regH == h) {
            AcsLog.w(TAG, "TmsNwkManager:unregisterForNwkEvents: unregistered "); //$NON-NLS-1$
            regH = null;
        }
        if ((regNwkType & TMS_NWK_TYPE_WIFI) != 0) {
            unregisterWiFiNwk();
        }
        if ((regNwkType & TMS_NWK_TYPE_USB) != 0) {
            unregisterUsbNwk();
        }
        AcsLog.w(TAG, "TmsNwkManager:unregisterForNwkEvents: Exit "); //$NON-NLS-1$

    }

    /**
     * Returns null when no WifiManager is held, when connection info is missing, or when the
     * reported address is 0.
     */
    public String getWiFiIpAddress() {

        WifiInfo  info = null;

        String    addr = null;
        int       ip   = 0;

        AcsLog.w(TAG, "TmsNwkManager:getWiFiIpAddress: Enter "); //$NON-NLS-1$

        if (mWiFiMngr != null) {
            info = mWiFiMngr.getConnectionInfo();
            if (info == null)
            {
                AcsLog.e(TAG, "TmsNwkManager:getWiFiIpAddress: info is null "); //$NON-NLS-1$
                return (addr);
            }
            ip = info.getIpAddress();
        }

        if (ip == 0) {
            AcsLog.e(TAG, "TmsNwkManager:getWiFiIpAddress: Exit: No Valid Ip Address"); //$NON-NLS-1$
        }
        else {
                addr = (ip & 0xFF) + "." +              //$NON-NLS-1$
                ((ip >> 8) & 0xFF) + "." +              //$NON-NLS-1$
                ((ip >> 16) & 0xFF) + "." +             //$NON-NLS-1$
                (ip >> 24 & 0xFF);                      //$NON-NLS-1$
            AcsLog.w(TAG, "TmsNwkManager:getWiFiIpAddress: Exit: "+addr); //$NON-NLS-1$
        }
        return (addr);
    }

    private void registerWiFiNwk() {

        AcsLog.d(TAG, "TmsNwkManager:registerWiFiNwk() - Enter"); //$NON-NLS-1$

        // The manager is stored here, and isConnected and WifiEventReceiver read it later, so
        // Wi-Fi must be registered before either is used.
        mWiFiMngr = (WifiManager)mCxt.getSystemService(Context.WIFI_SERVICE);
        /* Register an event receiver for Wi-Fi events */
        IntentFilter iF = new IntentFilter();
        iF.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        iF.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        mWifiEventReceiver = new WifiEventReceiver();
        mCxt.registerReceiver(mWifiEventReceiver, iF);
        AcsLog.d(TAG, "TmsNwkManager:registerWiFiNwk() - Exit"); //$NON-NLS-1$
    }

    private void unregisterWiFiNwk() {

        AcsLog.d(TAG, "TmsNwkManager:unregisterWiFiNwk() - Enter"); //$NON-NLS-1$
        if (mWifiEventReceiver != null) {
            mCxt.unregisterReceiver(mWifiEventReceiver);
        }
        mWifiEventReceiver = null;
        // Nulling the manager lets the next Wi-Fi registration install a fresh receiver; the bit
        // goes with it, so isConnected no longer reads the manager.
        mWiFiMngr = null;
        regNwkType &= ~TMS_NWK_TYPE_WIFI;
        AcsLog.d(TAG, "TmsNwkManager:unregisterWiFiNwk() - Exit"); //$NON-NLS-1$
    }

    /**
     * mCm and mCmClass are assigned only here, so every reflective tether lookup depends on a
     * prior USB registration.
     */
    private void registerUsbNwk()
    {

        AcsLog.d(TAG, "TmsNwkManager:registerUsbNwk() - Enter"); //$NON-NLS-1$
        /* Register a receiver for the USB state and tether state broadcasts */
        IntentFilter mIn = new IntentFilter();
        mIn.addAction(ACTION_USB_STATE);
        mIn.addAction(ACTION_TETHER_STATE_CHANGED);

        mUsbEventReceiver = new UsbEventReceiver();
        mCxt.registerReceiver(mUsbEventReceiver, mIn);
        mCm = (ConnectivityManager) mCxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        mCmClass = mCm.getClass();
        AcsLog.d(TAG, "TmsNwkManager:registerUsbNwk() - Exit"); //$NON-NLS-1$
    }

    /**
     * mCm and mCmClass are kept after unregistering, so later USB address lookups still work.
     */
    private void unregisterUsbNwk() {
        AcsLog.d(TAG, "TmsNwkManager:unregisterUsbNwk() - Enter"); //$NON-NLS-1$
        if (mUsbEventReceiver != null) {
            mCxt.unregisterReceiver(mUsbEventReceiver);
        }
        mUsbEventReceiver = null;
        AcsLog.d(TAG, "TmsNwkManager:unregisterUsbNwk() - Exit"); //$NON-NLS-1$
    }

    /**
     * Does nothing when no Handler is registered. Otherwise it sends what = regWhat, arg1 =
     * network type, arg2 = event code, and obj = the address or null.
     */
    private void notifyEvent(int nwkType,
                             int evtType,
                             String data) {
        Message msg;
        AcsLog.d(TAG, "TmsNwkManager:notifyEvent() - Enter"); //$NON-NLS-1$
        if (regH != null) {
            AcsLog.d(TAG, "TmsNwkManager:" + "notifyEvent() - sending " + //$NON-NLS-1$
                    "w:" + regWhat + " nwk:" + nwkType +  //$NON-NLS-1$ //$NON-NLS-2$
                    " evt:"+evtType+" d:"+data); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            msg = regH.obtainMessage(regWhat, nwkType, evtType, data);
            regH.sendMessage(msg);
        }
        AcsLog.d(TAG, "TmsNwkManager:notifyEvent() - Exit"); //$NON-NLS-1$
    }


    /**
     * Any Wi-Fi state or network change re-reads the address. Enabled with an address sends
     * CONNECTED, and may send it again on each later broadcast. Enabled without an address sends
     * nothing. Disabled sends DISCONNECTED.
     */
    private class WifiEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {

            String  strIPAddr;
            if (mWiFiMngr.isWifiEnabled()) {
                strIPAddr = getWiFiIpAddress();
                AcsLog.d(TAG, "wifiEventReceiver:onReceive():Wifi Enabled "+strIPAddr); //$NON-NLS-1$
                if (strIPAddr != null) {
                    notifyEvent(TMS_NWK_TYPE_WIFI, TMS_NWK_EVT_CONNECTED, strIPAddr);
                }
            } else {
                AcsLog.d(TAG, "wifiEventReceiver:onReceive():Wifi Disabled "); //$NON-NLS-1$
                notifyEvent(TMS_NWK_TYPE_WIFI, TMS_NWK_EVT_DISCONNECTED, null);
            }
        }
    }

    private class UsbEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {

            String  strIPAddr;
            ArrayList<String> activeIfaces;
            String  usbRegexs[];

            @SuppressWarnings("unused") String device = intent.getStringExtra(EXTRA_DEVICE_NAME);
            String action = intent.getAction();
            
            AcsLog.d(TAG, "usbEventReceiver:onReceive(): Enter"); //$NON-NLS-1$
            // A USB connect sends CONNECTED only once an IPv4 address is already present. A USB
            // disconnect clears mUsbConnected but sends no event; disconnection is reported
            // through the tether branch instead.
            if (action.equals(ACTION_USB_STATE)) {
                // Bundle.getBoolean returns false when the extra is absent, so a missing value is
                // treated as disconnected.
                boolean connected = intent.getExtras().getBoolean(USB_CONNECTED);
                AcsLog.d(TAG, "usbEventReceiver:onReceive(): "+connected); //$NON-NLS-1$
                if (connected) {
                    
                    strIPAddr = getLocalIpAddress(TMS_NWK_TYPE_USB);
                    AcsLog.d(TAG, "usbEventReceiver:onReceive(): connected "+strIPAddr); //$NON-NLS-1$
                    if (strIPAddr != null) {
                        mUsbConnected = true;
                        notifyEvent(TMS_NWK_TYPE_USB, TMS_NWK_EVT_CONNECTED, strIPAddr);
                    }
                } else {
                    AcsLog.d(TAG, "usbEventReceiver:onReceive(): disconnected"); //$NON-NLS-1$
                    mUsbConnected = false;
                }
            } else if (action.equals(ACTION_TETHER_STATE_CHANGED)) {
				AcsLog.d(TAG,"usbEventReceiver.onReceive tether - ACTION_TETHER_STATE_CHANGED"); //$NON-NLS-1$
				// The extra lists the names of the interfaces that are currently tethered.
				activeIfaces = intent.getStringArrayListExtra(EXTRA_ACTIVE_TETHER);
                if (mCm != null) {
    			try {
    				Method m = mCmClass.getMethod("getTetherableUsbRegexs"); //$NON-NLS-1$

    				usbRegexs = (String[])m.invoke(mCm);
    			} catch (Exception e) {
    				AcsLog.d(TAG, "Could not connect to channel." + e); //$NON-NLS-1$
    				return;
    			}
				// Any active interface that matches any USB pattern counts as USB tethering being
				// active; CONNECTED is sent only if it was not already reported.
				for (Object o: activeIfaces.toArray()) {
					String s = (String)o;
					for (String regex:usbRegexs) {
						if (s.matches(regex)) {
							AcsLog.d(TAG,"usbEventReceiver.onReceive usb tether active"); //$NON-NLS-1$
							if( !mUsbConnected) {
								strIPAddr = getLocalIpAddress(TMS_NWK_TYPE_USB);
								AcsLog.d(TAG, "usbEventReceiver:onReceive(): connected "+strIPAddr); //$NON-NLS-1$
								if (strIPAddr != null) {
									mUsbConnected = true;
									notifyEvent(TMS_NWK_TYPE_USB, TMS_NWK_EVT_CONNECTED, strIPAddr);
								}
							}
							// Returning here skips the untether handling below.
							mTetheractive = true;
							return;
						}
					}
				 }
				// Reached only when no active interface matched. DISCONNECTED is sent once on the
				// change from active to inactive, and only if CONNECTED had been reported.
				if (mTetheractive) {
					AcsLog.d(TAG,"usbEventRceiver.onReceive usb untethered"); //$NON-NLS-1$
					mTetheractive = false;
					if (mUsbConnected) {
					    notifyEvent(TMS_NWK_TYPE_USB, TMS_NWK_EVT_DISCONNECTED, null);
					    mUsbConnected = false;
					}
				}
                }
            }
			AcsLog.d(TAG, "usbEventReceiver:onReceive(): Exit"); //$NON-NLS-1$
        }
    }
    /**
     * Only logs the text; nothing is shown on screen.
     */
    private void showToast(String str) {
        AcsLog.d(TAG, "TmsNwkManager.showToast() : " +str); //$NON-NLS-1$
    }
}
