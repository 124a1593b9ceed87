/*
 * Hands out app ids one above the last, starting from the base of 99, so ids stay clear of
 * INVALID_APPID.
 */
package com.sec.android.tmserver.appmanager;

import com.sec.android.tmserver.portinginterface.AcsLog;

public class AppIdGen {
    private static final int BASE_APPID = 99;
    public static final int INVALID_APPID = 0;
    private int usedAppIdCount = BASE_APPID;
    private static final String LOG_TAG = "TMSAppMngr";
    public AppIdGen(){
        AcsLog.d(LOG_TAG, "AppIdGen.AppIdGen enter");

        usedAppIdCount = BASE_APPID;
    }

    // not thread safe
    public int getNewAppId(){
        AcsLog.d(LOG_TAG, "AppIdGen.getNewAppId enter");
        // Increments before returning, so the first call on a new instance yields 100, the next
        // 101.
        usedAppIdCount=usedAppIdCount+1;
        AcsLog.d(LOG_TAG, "AppIdGen.getNewAppId exit.new appid  = " + usedAppIdCount);

        return usedAppIdCount;
    }
}
