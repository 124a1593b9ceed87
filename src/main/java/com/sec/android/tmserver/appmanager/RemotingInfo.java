/*
 * Plain holder of one app's remoting settings, whose public fields TMSAppInfo.setRemotingInfo
 * creates once and then updates in place.
 */
package com.sec.android.tmserver.appmanager;

import com.sec.android.tmserver.portinginterface.AcsLog;

public class RemotingInfo {

    private final static String LOG_TAG = "TMSAppMngr";
    public String mprotocolId = null;
    public String mformat = null;
    public String mdirection = null;
    /**
     * Stays 0 unless the five-argument constructor or the five-argument TMSAppInfo.setRemotingInfo
     * supplies a value.
     */
    public int mAudioIpl = 0;
    public int mAudioMpl = 0;

    /**
     * Sets both audio values to 0, the same values the field initializers already give.
     */
    public RemotingInfo(String protocolId, String format, String direction) {
        AcsLog.d(LOG_TAG, " RemotingInfo.RemotingInfo enter " + "protocolId = " + protocolId + "format = " + format
                + "direction = " + direction);
        mprotocolId = protocolId;
        mformat = format;
        mdirection = direction;
        mAudioIpl = 0;
        mAudioMpl = 0;
        AcsLog.d(LOG_TAG, " RemotingInfo.RemotingInfo exit");
    }

    public RemotingInfo(String protocolId, String format, String direction, int audioIpl, int audioMpl) {
        AcsLog.d(LOG_TAG, " RemotingInfo.RemotingInfo enter " + "protocolId = " + protocolId + "format = " + format
                + "direction = " + direction);
        mprotocolId = protocolId;
        mformat = format;
        mdirection = direction;
        mAudioIpl = audioIpl;
        mAudioMpl = audioMpl;
        AcsLog.d(LOG_TAG, " RemotingInfo.RemotingInfo exit");
    }
}
