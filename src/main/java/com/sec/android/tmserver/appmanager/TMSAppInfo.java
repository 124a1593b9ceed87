/*
 * Mutable record of one app's properties, filled field by field by callers such as
 * GetAppsFromScm.queryApps and read back through its public fields. The constructor puts the app
 * in the not-running state and marks numeric properties as unset with -1, so a field still holding
 * -1 was never assigned. Remoting settings live in a private RemotingInfo that the first
 * setRemotingInfo call creates and later calls reuse.
 */
package com.sec.android.tmserver.appmanager;

import com.sec.android.tmserver.portinginterface.AcsLog;

import java.util.LinkedList;

public class TMSAppInfo
{

    private final static String LOG_TAG="TMSAppMngr";
    /**
     * Same values as the status constants in IAppsHolderInterface; only APPSTATUS_NOTRUNNING is
     * used here, as the initial status.
     */
    private static final int APPSTATUS_FOREGRND = 20;
    private static final int APPSTATUS_BACKGRND = 21;
    private static final int APPSTATUS_NOTRUNNING = 22;
    public int    mProfileId;
    public int    mAppId;
    public int    mAppStatus;
    /**
     * Held as a signed int, so a category above Integer.MAX_VALUE reads as negative; hex 80000001,
     * for example, reads as -2147483647.
     */
    public int    mAppCategory;//uint32
    public int    mTrustLevel;
    public int    mDisplayInfoContentCategory;

    public int    mDisplayInfoContentRules;
    public int    mDisplayInfoTustLevel;
    public int    mAudioInfoContentCategory;
    public int    mAudioInfoContentRules;
    public int    mAudioInfoTustLevel;
    public String mVariant;
    public int    mIconHeight;
    public int    mIconWidth;
    public int    mIconDepth;
    public int    mIconSize;
    public String mIconFileName;
    public String mIconMimeType;
    public String mPackageName;
    public String mAppDisplayName;
    public String mProviderName;
    public String mShow;
    public String mResourceStatus;
    public String mDescription;
    public String mAppCertifcateUrl;
    public LinkedList<ExtraAppInfoElements> mExtraEleList;
    public String mAudioType;
    /**
     * Null until the first setRemotingInfo call, so getRemotingInfo returns null before that.
     */
    private RemotingInfo mRemotingInfo = null;
    public String mOrientation;
    public String mProviderURL;
    public IAppsHolderInterface mAppHolder;

    /**
     * Updates an existing RemotingInfo rather than replacing it, so a reference obtained earlier
     * from getRemotingInfo sees the new values.
     */
    public void setRemotingInfo(String protocolId, String format, String direction, int audioIpl, int audioMpl) {
        AcsLog.d(LOG_TAG, " AppInfo.setRemotingInfo enter " + "protocolId = " + protocolId + "format = " + format
                + "direction = " + direction + "audioIpl = " + audioIpl + "audioMpl = " + audioMpl);
        if (mRemotingInfo == null) {
            mRemotingInfo = new RemotingInfo(protocolId, format, direction, audioIpl, audioMpl);
        } else {
            mRemotingInfo.mprotocolId = protocolId;
            mRemotingInfo.mformat = format;
            mRemotingInfo.mdirection = direction;
            mRemotingInfo.mAudioIpl = audioIpl;
            mRemotingInfo.mAudioMpl = audioMpl;
        }
        AcsLog.d(LOG_TAG, " AppInfo.setRemotingInfo exit");
    }

    /**
     * Unlike the five-argument form, this resets audio Ipl and Mpl to 0 on an existing object, so
     * earlier audio values do not carry over.
     */
    public void setRemotingInfo(String protocolId, String format, String direction) {
        AcsLog.d(LOG_TAG, " AppInfo.setRemotingInfo enter " + "protocolId = " + protocolId + "format = " + format
                + "direction = " + direction);
        if (mRemotingInfo == null) {
            mRemotingInfo = new RemotingInfo(protocolId, format, direction);
        } else {
            mRemotingInfo.mprotocolId = protocolId;
            mRemotingInfo.mformat = format;
            mRemotingInfo.mdirection = direction;
            mRemotingInfo.mAudioIpl = 0;
            mRemotingInfo.mAudioMpl = 0;
        }
        AcsLog.d(LOG_TAG, " AppInfo.setRemotingInfo exit");
    }

    /**
     * Returns the stored object itself, so changes made through it alter this app's settings.
     */
    public RemotingInfo getRemotingInfo() {
        AcsLog.d(LOG_TAG, " AppInfo.getRemotingInfo");
        return mRemotingInfo;
    }

    public TMSAppInfo()
    {
        mAppStatus = APPSTATUS_NOTRUNNING;
        mAppCategory = -1;
        mTrustLevel = -1;
        mDisplayInfoContentCategory = -1;
        mDisplayInfoContentRules = -1;
        mDisplayInfoTustLevel = -1;
        mAudioInfoContentCategory = -1;
        mAudioInfoContentRules = -1;
        mAudioInfoTustLevel = -1;
        mIconFileName = null;
        // mShow is a string flag, so it starts as "false"; queryApps overwrites it with the
        // provider's advertise column.
        mShow = "false";
        mResourceStatus = "free";
    }
}
