/*
 * Turns application status and list events into UPnP state variable updates on the device passed
 * at construction. OnAppStatusUpdate joins the IDs into a comma-separated list of 0x-prefixed hex
 * values and publishes it as AppStatusUpdate. OnAppListUpdate converts one decimal ID string to
 * hex and publishes it as AppListUpdate. Both publish through TMServerDevice.setStateVariable.
 */
package com.sec.android.tmserver.upnpdevice;

import android.content.Context;

import com.samsung.upnp.Device;
import com.sec.android.tmserver.portinginterface.AcsLog;

import java.util.Iterator;
import java.util.List;

final class AppStatusCb implements IAppStatusEventsListener {

    /**
     * Static, so one value is shared by all instances and each construction overwrites it.
     */
    private static Context mCntxt = null;

    private String LOG_TAG = "TMSUPnP";

    private Device mDevice = null;

    AppStatusCb(final Context cntxt, final Device device) {
        AcsLog.d(LOG_TAG, "TMServerDevice. AppStatusCb exit");
        mDevice = device;
        mCntxt = cntxt;
        AcsLog.d(LOG_TAG, "TMServerDevice. AppStatusCb enter");
    }

    @Override
    public void OnAppStatusUpdate(final List<Integer> appIds) {
        AcsLog.d(LOG_TAG, "TMServerDevice. onAppStatusChange enter");

        if (appIds == null) {
            AcsLog.d(LOG_TAG, "TMServerDevice. onAppStatusChange  appId list is null");
            return;
        }
        final StringBuilder stateVarValue = new StringBuilder();
        final Iterator<Integer> it = appIds.iterator();
        while (it.hasNext()) {
            // For example, the list [10, 255] builds "0xa,0xff"; a negative ID prints in two's
            // complement, so -1 gives "0xffffffff".
            stateVarValue.append("0x" + Integer.toHexString(it.next()));
            if (it.hasNext()) {
                stateVarValue.append(",");
            }
        }
        AcsLog.d(LOG_TAG, "TMServerDevice. onAppStatusChange stateVarValue =  " + stateVarValue);
        // An empty list yields an empty string, so no update is sent.
        if (stateVarValue.length() != 0) {
            TMServerDevice.setStateVariable(mDevice, "AppStatusUpdate",
                    stateVarValue.toString());
            AcsLog.d(LOG_TAG, "TMServerDevice." +
                    "onAppStatusChange set state varibale AppStatusUpdate with value "
                    + stateVarValue.toString());
        } else {
            AcsLog.e(LOG_TAG, "TMServerDevice.onAppStatusChange skip set state varibale AppStatusUpdate");
        }
        AcsLog.d(LOG_TAG, "TMServerDevice. onAppStatusChange exit");
    }

    @Override
    public void OnAppListUpdate(String appID) {
        AcsLog.d(LOG_TAG, "TMServerDevice.OnAppListUpdate enter");
        // Integer.parseInt throws NumberFormatException on a null or non-decimal string; "12"
        // becomes "0xc".
        TMServerDevice.setStateVariable(mDevice, "AppListUpdate", "0x" + Integer.toHexString(Integer.parseInt(appID)));
        AcsLog.d(LOG_TAG, "TMServerDevice.onAppStatusChange set state varibale OnAppListUpdate with value "
                + appID);
    }

}
