/*
 * Callback contract reporting unused client profile IDs as one string.
 */
package com.sec.android.tmserver.upnpdevice;

public interface IClientProfileEventsListener {

    void OnUnUsedProfileEvent(String unUsedProfiles);
}
