/*
 * Forwards unused-profile notifications to the UPnP device as the UnusedProfileIDs state variable,
 * passing the string through unchanged.
 */
package com.sec.android.tmserver.upnpdevice;

import android.content.Context;

import com.samsung.upnp.Device;
import com.sec.android.tmserver.portinginterface.AcsLog;

final class ClientProfileEventing implements IClientProfileEventsListener {

    /**
     * Static, so it is shared across instances and replaced by each construction.
     */
    private static Context mCntxt = null;

    private String LOG_TAG = "TMSUPnP";

    private Device mDevice = null;

    ClientProfileEventing(final Context cntxt, final Device device) {
        AcsLog.d(LOG_TAG, "TMServerDevice. ClientProfileEventing exit");
        mDevice = device;
        mCntxt = cntxt;
        AcsLog.d(LOG_TAG, "TMServerDevice. ClientProfileEventing enter");
    }

    @Override
    public void OnUnUsedProfileEvent(String unUsedProfiles) {
        // Null becomes an empty string, so the variable is still written. Unlike AppStatusCb, an
        // empty value is not skipped.
        if (unUsedProfiles == null) {
            unUsedProfiles = "";
        }

        final StringBuilder stateVarValue = new StringBuilder();
        stateVarValue.append(unUsedProfiles);
        AcsLog.d(LOG_TAG, "TMServerDevice. OnUnUsedPrfoileEvent stateVarValue =  " + stateVarValue);
        TMServerDevice.setStateVariable(mDevice, "UnusedProfileIDs", stateVarValue.toString());

        AcsLog.d(LOG_TAG, "TMServerDevice." +
                "OnUnUsedPrfoileEvent set state varibale UnusedProfileIDs with value "
                + stateVarValue.toString());
        AcsLog.d(LOG_TAG, "TMServerDevice.OnUnUsedPrfoileEvent exit");
    }

}
