/*
 * Contract for a holder of apps that the app manager initializes with itself and a context, then
 * uses to list, launch and stop apps and to query or be notified of their status.
 */
package com.sec.android.tmserver.appmanager;

import android.content.Context;

import java.util.LinkedList;

public interface IAppsHolderInterface {
    public boolean init(TMSAppManager tmSrvr,Context cxt);
    public LinkedList<TMSAppInfo> getAppList();
    public boolean deinit();
    public boolean startApp(String appId);
    public boolean stopApp(String appId);
    public boolean regAppStatusEventListener(IAppStatusListener listener);
    public String getAppStatus(String appId);

    //event id's
    static final int EVENT_APPSTATUS_CHANGED = 10;
    static final int EVENT_PKGSTATUS_CHANGED = 11;

    //app status'
    static final int APPSTATUS_FOREGRND = 20;
    /**
     * These values equal the private status constants in TMSAppInfo, which starts every app at
     * APPSTATUS_NOTRUNNING.
     */
    static final int APPSTATUS_BACKGRND = 21;
    static final int APPSTATUS_NOTRUNNING = 22;
}
