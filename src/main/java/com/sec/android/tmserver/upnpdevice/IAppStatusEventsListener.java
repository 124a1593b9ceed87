/*
 * Callback contract for application events, which AppStatusCb implements by publishing UPnP state
 * variables.
 */
package com.sec.android.tmserver.upnpdevice;

import java.util.List;

public interface IAppStatusEventsListener {

    /**
     * Called when the status of the given applications changes.
     * @param appIds IDs of the applications whose status changed
     */
    public void OnAppStatusUpdate(final List<Integer> appIds);

    /**
     * Called when the application list changes.
     * @param appId decimal ID of the application concerned
     */
    public void OnAppListUpdate(String appId);
}
