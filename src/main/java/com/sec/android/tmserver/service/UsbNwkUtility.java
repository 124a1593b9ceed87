/*
 * Brings up USB tethering for the terminal-mode server and follows its state afterwards. doTether
 * reads the sticky USB state broadcast and asks ConnectivityManager, through reflection, for the
 * tethered interfaces and the USB interface patterns. It also reads a sysfs terminal-version file
 * to tell whether NCM is ready. If both hold, it broadcasts TMInitService at once; otherwise it
 * writes that file and turns USB tethering on. The inner receiver, registered in the constructor,
 * sends TMInitService when a USB interface becomes active with NCM ready and TMDeinitService when
 * it goes away, sharing mTetherActive with doTether.
 */
package com.sec.android.tmserver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sec.android.tmserver.portinginterface.AcsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class UsbNwkUtility {
    private final static String TAG = "TMSSvc";
    /**
     * The same sysfs file is parsed by isNcmReady and overwritten with a single 1 or 0 by
     * setNcmReady, so a write changes what the next read reports.
     */
    private final static String USB_FILE_PATH = "/sys/class/android_usb/android0/terminal_version";
    private  String usbIface;
    /**
     * Runtime class of mCm; every tethering call is looked up on it by name with getMethod and
     * invoked reflectively, so a missing method shows up only as a caught exception.
     */
    private Class mCmClass;
    private ConnectivityManager mCm;
    /**
     * Set when the server is started for an active USB tether, by tetherUsb or the receiver. Only
     * the receiver clears it, when no USB interface is tethered any more, and that clearing is
     * what triggers the stop path.
     */
    private boolean mTetherActive = false;
    /**
     * Value the reflective setUsbTethering(true) call must return for tetherUsb to count the
     * request as accepted.
     */
    private int TETHER_ERROR_NO_ERROR = 0;
    private BroadcastReceiver mTetherEventRecvr;
    private Context mCntxt;

    private String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";
    private String EXTRA_ACTIVE_TETHER = "activeArray";
    private String EXTRA_DEVICE_NAME = "device_name";

    /**
     * The receiver is registered here and unregistered only in stopTMServerService, so an instance
     * follows tether changes from construction until its first stop.
     */
    public UsbNwkUtility(Context cntxt) {
        AcsLog.d(TAG,"UsbNwkUtility.UsbNwkUtility enter ");
        mCntxt = cntxt;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TETHER_STATE_CHANGED);
        mCm = (ConnectivityManager)mCntxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        mCmClass = mCm.getClass();
        mTetherEventRecvr = new TetherEventRecvr();
        cntxt.registerReceiver(mTetherEventRecvr, filter);
    }

    /**
     * Returns true when the server was started at once or the tethering request was accepted, and
     * false when USB is not connected. On the request path true means only that tethering was
     * asked for; the actual start comes later from the tether-state broadcast.
     */
    public boolean doTether()
    {
        AcsLog.d(TAG,"UsbNwkUtility.doTether enter ");
        boolean ret = false;
        if (isUsbConnected())
        {
            boolean bUsbTethered = isUsbTethered();
            boolean bNcmReady = isNcmReady();
            ret = tetherUsb(bUsbTethered,bNcmReady);
        }
        else
        {
            AcsLog.e(TAG,"UsbNwkUtility.doTether - USB is not connected ");
        }

        return ret;
    }

    public boolean doUnTether()
    {
        AcsLog.d(TAG,"UsbNwkUtility.doUnTether enter ");
        boolean ret = true;
        try
        {
            if (isUsbConnected())
            {
                // Turns tethering off, then forces the file to 0 whatever it held. mTetherActive
                // is left for the receiver to clear when the next tether-state broadcast carries
                // no USB interface.
                Method method = mCmClass.getMethod("setUsbTethering", boolean.class);
                method.invoke(mCm, false);
                setNcmReady(false,true);
            }
            else
            {
                AcsLog.d(TAG, "UsbNwkUtility.tetherUsb() setUsbTethering is not called - USB is not connected");
                ret = false;
            }
        }
        catch (Exception e) {
            AcsLog.d(TAG, "UsbNwkUtility.doUnTether error." + e);
            ret = false;
        }
        return ret;

    }


    private boolean isNcmReady() {
        AcsLog.d(TAG,"UsbNwkUtility.isNcmReady - Enter");
        boolean bNcmReady = false;
        FileInputStream fin = null;
        try
        {
            File file;
            file = new File(USB_FILE_PATH);
            int ch;
            StringBuffer strContent = new StringBuffer("");

            // The whole file is read byte by byte, each byte taken as one char.
            fin = new FileInputStream(USB_FILE_PATH);
            while( (ch = fin.read()) != -1) {
                strContent.append((char)ch);
            }
            AcsLog.d(TAG,"UsbNwkUtility.isNcmReady() usb file content is  " +strContent);
            String content = strContent.toString();
            StringTokenizer tokenizer = new StringTokenizer(content, " ");
            // NCM is ready when the terminal version reads "major 1 minor ..."
            while (tokenizer.hasMoreElements()) {
                // Because of short-circuit evaluation, a token that is not "major" consumes only
                // itself, so the search slides along; after "major" the next two tokens are
                // consumed. Example: "major 1 minor 0" gives true. If the content ends in the
                // middle of a triple, nextToken throws, the catch logs it, and whatever was found
                // before stays the result.
                if ("major".equals(tokenizer.nextToken()) &&
                    "1".equals(tokenizer.nextToken())     &&
                    "minor".equals(tokenizer.nextToken()))
                {
                    bNcmReady = true;
                }
            }
        }catch(Exception e) {
            AcsLog.d(TAG,"UsbNwkUtility.isNcmReady() Exception for not opening usb file" + e);

        }
        // Closing happens outside the try, so the stream is closed whether or not the read or
        // parse failed.
        if(fin != null)
            try {
                fin.close();
            } catch (IOException e) {
                AcsLog.d(TAG,"UsbNwkUtility.isNcmReady() file close exception: " +e);
            }

        AcsLog.d(TAG,"UsbNwkUtility.isNcmReady() Exit ,bNcmReady-  " +bNcmReady);
        return bNcmReady;
    }


    private void setNcmReady(boolean bEnableNCM, boolean bOverwrite) {
        AcsLog.d(TAG,"UsbNwkUtility.setNcmReady - Enter");
        PrintWriter outStream = null;
        try {
            String file_path = USB_FILE_PATH;
            AcsLog.d(TAG,"UsbNwkUtility.setNcmReady() bOverwrite -  " +bOverwrite);
            // With bOverwrite false, the file is written only when isNcmReady reports not ready,
            // so a ready value is kept; with true it is always written.
            if(bOverwrite || !isNcmReady())
            {
                // To create file if not present
                File file = new File(file_path);

                if(!file.exists())
                {
                    if(file.getParentFile().mkdirs()) {
                        file = new File(file_path);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                    }
                }

                FileOutputStream fos = new FileOutputStream(file_path);
                outStream = new PrintWriter(new OutputStreamWriter(fos));
                // PrintWriter here does not flush on println, so the value reaches the file when
                // the stream is closed below.
                if (true == bEnableNCM)
                    outStream.println("1");
                else
                    outStream.println("0");
                AcsLog.d(TAG, "UsbNwkUtility.setNcmReady: bEnableNCM- " + bEnableNCM + " updated successfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AcsLog.d(TAG,"UsbNwkUtility.setNcmReady Could not update file content: " + e);
        }


        if(outStream != null)
            outStream.close();

        AcsLog.d(TAG,"UsbNwkUtility.setNcmReady - exit");
    }

    private  boolean isUsbTethered() {
        AcsLog.d(TAG,"UsbNwkUtility.isUsbTethered - Enter");
        boolean bTethered = false;
        String[] mUsbRegexs = null;
        String[] mUsbInterfaces = null;

        try {
            // Each lookup fails on its own; a failed one leaves its array null, find_usbIface then
            // returns null, and the method reports not tethered.
            Method method = mCmClass.getMethod("getTetherableUsbRegexs");
            mUsbRegexs = (String[])method.invoke(mCm);
        } catch (Exception e) {
            AcsLog.d(TAG, "UsbNwkUtility.isUsbTethered Could not connect to getTetherableUsbRegexs." + e);
        }

        try {
            Method method = mCmClass.getMethod("getTetheredIfaces");
            mUsbInterfaces = (String[])method.invoke(mCm);
        } catch (Exception e) {
            AcsLog.d(TAG, "UsbNwkUtility.isUsbTethered Could not connect to getTetheredIfaces." + e);
        }

        if(find_usbIface(mUsbInterfaces,mUsbRegexs) != null)
            bTethered = true;

        AcsLog.d(TAG,"UsbNwkUtility.isUsbTethered() Exit, bTethered-  " +bTethered);
        return bTethered;
    }

    private boolean tetherUsb(boolean bTethered,boolean bNcmReady) {
        boolean result = false;
        Object ret = null;
        AcsLog.d(TAG,"UsbNwkUtility.tetherUsb() Enter , bTethered-  " +bTethered+ "  bNcmReady-  " +bNcmReady);
        boolean bStartService = false;
        // Starting at once needs both a USB interface already tethered and NCM ready; every other
        // combination goes through a new tethering request.
        if(bNcmReady && bTethered)
        {
            bStartService = true;
        }
        AcsLog.d(TAG,"UsbNwkUtility.tetherUsb() bStartService-  " +bStartService);
        if(bStartService)
        {
            mTetherActive = true;
            startTMServerService();
            result = true;

        }
        else
        {
            if (isUsbConnected())
            {
                // bNcmReady is passed as bOverwrite. When NCM is already ready, the file is
                // rewritten with 1; when it is not, setNcmReady reads it again and writes 1 if it
                // is still not ready.
                setNcmReady(true,bNcmReady);
                try {
                    Method method = mCmClass.getMethod("setUsbTethering", boolean.class);
                    ret = method.invoke(mCm,true);
                }catch (Exception e) {
                    e.printStackTrace();
                    AcsLog.d(TAG,"UsbNwkUtility.tetherUsb Could not connect to channel." + e);
                }

                // Success only when the invoked method returned a value whose string form parses
                // to 0. A null return, left by a failed lookup or call, counts as failure.
                if (ret == null || Integer.parseInt(ret.toString()) != TETHER_ERROR_NO_ERROR) {
                    AcsLog.d(TAG, "tehtering mode  FAIL");
                    result = false;
                } else {
                    AcsLog.d(TAG, "UsbNwkUtility.tetherUsb  tehtering mode called successfully.Check the tethering state changed intent...");
                    result = true;
                }
            }
            else
            {
                AcsLog.d(TAG, "UsbNwkUtility.tetherUsb() setUsbTethering is not called, because usb disconnected");
            }

        }



        AcsLog.d(TAG,"UsbNwkUtility.tetherUsb() exit result = "  +result);
        return result;
    }

    public boolean isUsbConnected() {
        boolean isUsbConnected = false;
        String USB_ACTION = "android.hardware.usb.action.USB_STATE";
        IntentFilter filter = new IntentFilter();
        filter.addAction(USB_ACTION);
        // Reads the sticky USB state broadcast without registering a receiver
        Intent intent = mCntxt.registerReceiver(null, filter);
        if(intent != null) {
            isUsbConnected = intent.getExtras().getBoolean("connected");
            AcsLog.d(TAG,USB_ACTION+": "+isUsbConnected);
        }else
            AcsLog.d(TAG,USB_ACTION + " is not present");



        return isUsbConnected;
    }
    /**
     * Returns the first interface, in ifaces order, that fully matches any regex, since
     * String.matches needs a whole-string match. For example, ifaces {"wlan0","rndis0"} with regex
     * "rndis\\d" gives "rndis0". Returns null on no match or when either array is null.
     */
    private String find_usbIface(String[] ifaces, String[] regexes)
    {
        if(ifaces != null && regexes != null)
        {
            for (String iface: ifaces) {
                for (String regex: regexes) {
                    if (iface.matches(regex)) {
                        return iface;
                    }
                }

            }
        }
        else
        {
            AcsLog.d(TAG,"UsbNwkUtility.find_usbIface() invalid input");
        }
        return null;
    }
    private void startTMServerService() {
        AcsLog.d(TAG,"UsbNwkUtility.startTMServerService - Enter");
        // Only broadcasts the action; the start itself is done by whatever handles TMInitService.
        Intent startIntent = new Intent("TMInitService");
        mCntxt.sendBroadcast(startIntent);
        AcsLog.d(TAG,"UsbNwkUtility.startTMServerService - Exit");
    }
    private void stopTMServerService() {
        AcsLog.d(TAG,"UsbNwkUtility.stopTMServerService - Enter");
        Intent stopIntent = new Intent("TMDeinitService");
        mCntxt.sendBroadcast(stopIntent);
        // Also detaches the tether receiver, so after a stop this instance hears no more tether
        // changes; the null check keeps a second stop from unregistering twice.
        if ( mTetherEventRecvr != null )
        {
            mCntxt.unregisterReceiver(mTetherEventRecvr);
            mTetherEventRecvr = null;
        }
        AcsLog.d(TAG,"UsbNwkUtility.stopTMServerService - Exit");
    }
    /**
     * Handles tether-state broadcasts by matching their active interface list against the USB
     * patterns, so that tethering started by the request in tetherUsb ends in a server start or
     * stop.
     */
    private class TetherEventRecvr extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] mUsbRegexs = null;
            boolean bNcmReady = false;
            AcsLog.d(TAG,"UsbNwkUtility.onReceive tether - enter");
            intent.getStringExtra(EXTRA_DEVICE_NAME);
            String action = intent.getAction();

            if (action.equals(ACTION_TETHER_STATE_CHANGED)) {
                AcsLog.d(TAG,"UsbNwkUtility.onReceive tether - " + "ACTION_TETHER_STATE_CHANGED");
                ArrayList<String> mActiveIfaces;
                mActiveIfaces = intent.getStringArrayListExtra(EXTRA_ACTIVE_TETHER);
                if ( mCm != null)
                {
                    try {
                        Method method = mCmClass.getMethod("getTetherableUsbRegexs");
                        mUsbRegexs = (String[])method.invoke(mCm);
                    } catch (Exception e) {
                        AcsLog.d(TAG,"UsbNwkUtility Could not connect to channel." + e);
                        return;
                    }


                    boolean bFound = false;

                    // Stops at the first active interface that matches a USB pattern, and reads
                    // NCM readiness only for that match.
                    for ( Object item : mActiveIfaces.toArray() )
                    {
                        String str =  (String) item;
                        for (String regex: mUsbRegexs) {
                            if (str.matches(regex)) {
                                bFound = true;
                                bNcmReady = isNcmReady();
                                break;
                            }
                        }
                        if (bFound)
                            break;
                    }

                    if(bFound)
                    {
                        if (bNcmReady) {
                            if ( mTetherActive )
                            {
                                AcsLog.d(TAG,"UsbNwkUtility.onReceive Already Tethered. Received notification again!!!");
                            }
                            else
                            {
                                AcsLog.d(TAG,"UsbNwkUtility.onReceive start server tether - ");
                            }

                            // Runs even when already active, so each repeated broadcast with USB
                            // tethered and NCM ready sends TMInitService again. When NCM is not
                            // ready, neither the flag nor the server is touched.
                            startTMServerService();
                            mTetherActive = true;
                        }
                        else
                        {
                            AcsLog.d(TAG,"UsbNwkUtility.onReceive bNcmReady is false ");
                        }
                        return;
                    }

                    // Reached only when no active interface is USB. The flag is cleared first, so
                    // the stop runs once per tether; the file is reset to 0 before the deinit
                    // broadcast.
                    if ( mTetherActive )
                    {
                        AcsLog.d(TAG,"UsbNwkUtility.onReceive stop server tether - ");
                        mTetherActive = false;
                        setNcmReady(false, true);
                        stopTMServerService();
                    }
                    else
                    {
                        AcsLog.d(TAG,"UsbNwkUtility.onReceive mTetherActive is false ");
                    }

                }
                else
                {
                    AcsLog.d(TAG,"UsbNwkUtility.onReceive mCM is NULL ");
                }
            }
        }
    }
}
