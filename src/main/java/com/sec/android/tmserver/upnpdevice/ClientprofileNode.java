/*
 * Holds one client profile's settings in public fields, where -1 marks an unset integer and null
 * an unset string. It also holds an app ID list that callers must create explicitly. The list
 * starts null, so createAppIDList must run before setAppID, which otherwise throws
 * NullPointerException. clearAppIDList tolerates a missing list, and getAppIDS returns the live
 * list or null.
 */
package com.sec.android.tmserver.upnpdevice;

import com.sec.android.tmserver.portinginterface.AcsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ClientprofileNode {

    private static final String LOG_TAG = "TMSUPnP";

    public String mClientID;

    public int mProfileID;

    public String mFriendlyName;

    public String mManufacturer;

    public String mModelName;

    public String mModelNumber;

    public ArrayList<Integer> mRtpPayloads;

    public HashMap<Integer, String> mRules;

    public int mIcon_width;

    public int mIcon_height;

    public int mIcon_depth;

    public String mBdAddr;

    public String mIcon_mimetype;

    public int mAudioIpl;

    public int mAudioMpl;

    public boolean mBtStartConnection;

    private LinkedList<Integer> mClientprofileAppIDList;

    ClientprofileNode() {
        AcsLog.d(LOG_TAG, "ClientprofileNode. ClientprofileNode enter");
        mClientID = null;
        mFriendlyName = null;
        mManufacturer = null;
        mModelName = null;
        mModelNumber = null;
        mIcon_mimetype = null;
        mIcon_width = -1;
        mIcon_height = -1;
        mIcon_depth = -1;
        mBdAddr = null;
        // The only flag, and it defaults to true rather than to an unset marker.
        mBtStartConnection = true;
        mAudioIpl = -1;
        mAudioMpl = -1;
        mRtpPayloads = new ArrayList<Integer>();
        mRules = new HashMap<Integer, String>();
        mClientprofileAppIDList = null;
        AcsLog.d(LOG_TAG, "ClientprofileNode. ClientprofileNode exit");
    }

    /**
     * Always returns 0, and duplicates are kept.
     */
    public int setAppID(final int appID) {
        AcsLog.d(LOG_TAG, "ClientprofileNode. setAppID " + appID);
        mClientprofileAppIDList.add(appID);
        return 0;
    }

    public int clearAppIDList() {
        AcsLog.d(LOG_TAG, "ClientprofileNode. clearAppIDList ");
        if (mClientprofileAppIDList != null) {
            mClientprofileAppIDList.clear();
        }
        return 0;
    }

    /**
     * Returns the internal list itself, so caller changes affect this node.
     */
    public LinkedList<Integer> getAppIDS() {
        AcsLog.d(LOG_TAG, "ClientprofileNode. getAppIDS ");
        return mClientprofileAppIDList;
    }

    /**
     * Replaces any existing list, which drops the IDs already stored.
     */
    public int createAppIDList() {
        AcsLog.d(LOG_TAG, "ClientprofileNode. createAppIDList");
        mClientprofileAppIDList = new LinkedList<Integer>();
        return 0;
    }
}
