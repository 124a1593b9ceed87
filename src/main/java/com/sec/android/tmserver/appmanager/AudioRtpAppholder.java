/*
 * Publishes ten RTP audio remoting entries to a TMSAppManager and starts or stops the matching
 * native RTP stream when an entry is launched by name. There are five servers (direction out) and
 * five clients (direction in), one of each per format 0, 10, 11, 98 and 99. The constructor fixes
 * the entry names, and setNativeInterface must supply the TmsEngine before init. init then pushes
 * preference-based RTP parameters to the engine, builds the TMSAppInfo list and registers this
 * holder. startApp and stopApp route by the substrings "Server" and "Client", read address, ports
 * and payload from the default SharedPreferences, broadcast audio-routing intents and call the
 * engine; setIplAndMpl rewrites every entry's remoting info, and deinit stops running streams and
 * drops all entries.
 */
package com.sec.android.tmserver.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sec.android.tmserver.engine.TmsEngine;
import com.sec.android.tmserver.portinginterface.AcsLog;
import com.sec.android.tmserver.util.TmParams;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Most state is per instance, but the Context and the started flag are static, so every instance
 * reads and overwrites the same two values.
 */
public class AudioRtpAppholder implements IAppsHolderInterface, IRtpParams {

  private static String LOG_TAG = "TMSERVER/AudioRtpAppholder";
  private TmsEngine mNativeIface;

  private final String TM_AUDIO_RTP_HOLDERNAME = "AudioRtpAppholder";

  private final String TM_PROTOCOL_ID = "RTP";

  /**
   * Format strings handed to setRemotingInfo for the entry with the same suffix;
   * getServerSupportedRtpPayloads parses them back into ints.
   */
  private final String TM_FORMAT_99 = "99";
  private final String TM_FORMAT_98 = "98";
  private final String TM_FORMAT_0 = "0";
  private final String TM_FORMAT_10 = "10";
  private final String TM_FORMAT_11 = "11";

  private final String TM_DIRECTION_BI = "bi";  // Bidirectional
  /**
   * init and setIplAndMpl give every server entry the out direction and every client entry the in
   * direction.
   */
  private final String TM_DIRECTION_OUT = "out";
  private final String TM_DIRECTION_IN = "in";
  private final String TM_RESOURCE_STATUS_FREE = "free";
  private final String TM_RESOURCE_STATUS_BUSY = "busy";

  /**
   * Server entries get the server pair of category values and client entries the client pair; the
   * content category ends up in mAudioInfoContentCategory.
   */
  private final int TM_APP_RTP_SERVER_CATEGORY = 0xf0000001;
  private final int TM_APP_RTP_CLIENT_CATEGORY = 0xf0000002;

  private final int TM_APP_RTP_SERVER_CONTENT_CATEGORY = 0x00000002;
  private final int TM_APP_RTP_CLIENT_CONTENT_CATEGORY = 0x00000010;
  /**
   * Used both as each entry's mTrustLevel and as its mAudioInfoTustLevel, while the display trust
   * level is set to -1.
   */
  private final int TM_TRUST_LEVEL = 128;
  /**
   * Defaults copied into mAudioIpl and mAudioMpl and into every entry's remoting info at init;
   * setIplAndMpl can replace them later.
   */
  private final int TM_RTP_IPL = 4800;
  private final int TM_RTP_MPL = 9600;
  /**
   * Servers are tagged "all" and clients "phone" in mAudioType.
   */
  private final String TM_APP_AUDIOTYPE_ALL = "all";
  private final String TM_APP_AUDIOTYPE_PHONE = "phone";
  /**
   * Current values sent as RtpIpl and RtpMpl in every parameter block built by setConfig and the
   * two launch methods. They start at 4800 and 9600 and change only in setIplAndMpl, so a change
   * affects the next launch but is not pushed to the engine on its own.
   */
  private int mAudioIpl = TM_RTP_IPL;
  private int mAudioMpl = TM_RTP_MPL;
  /**
   * Entry records, null until init runs and null again after deinit; informAppStatusChange and
   * getAppStatus check each one for null before use.
   */
  private TMSAppInfo mAppInfoRTPClient_0;
  private TMSAppInfo mAppInfoRTPClient_98;
  private TMSAppInfo mAppInfoRTPClient_99;
  private TMSAppInfo mAppInfoRTPClient_10;
  private TMSAppInfo mAppInfoRTPClient_11;

  private TMSAppInfo mAppInfoRTPServer_0;
  private TMSAppInfo mAppInfoRTPServer_98;
  private TMSAppInfo mAppInfoRTPServer_99;
  private TMSAppInfo mAppInfoRTPServer_10;
  private TMSAppInfo mAppInfoRTPServer_11;

  /**
   * Filled by readAppNames and reused by init as both display and package name, so these strings
   * are the names startApp and stopApp receive and pattern-match.
   */
  private String mAppNameRTPClient_0;
  private String mAppNameRTPClient_98;
  private String mAppNameRTPClient_99;
  private String mAppNameRTPClient_10;
  private String mAppNameRTPClient_11;

  private String mAppNameRTPServer_0;
  private String mAppNameRTPServer_98;
  private String mAppNameRTPServer_99;
  private String mAppNameRTPServer_10;
  private String mAppNameRTPServer_11;

  private String mDescriptionRTPClient;
  private String mDescriptionRTPServer;

  /**
   * Guard flags that make each stop call a logged no-op when nothing is running; the client flag
   * also blocks a second client launch.
   */
  private boolean mAppIsRunningRTPClient = false;
  private boolean mAppIsRunningRTPServer = false;

  private TMSAppManager mAppMngr;
  /**
   * Single listener slot; each registration replaces the previous one.
   */
  private IAppStatusListener mAppStatusChangeCb;
  /* Set when an app is started via startApp and cleared once stopApp leaves neither stream running. */
  private static boolean rtpRunning=false;

  /**
   * Static, so the Context from the most recently constructed instance is the one every instance
   * uses for preferences and broadcasts.
   */
  private static Context cntxt = null;
  /**
   * Returned as is by getAllAppList and getAppList, so callers hold the live list and see later
   * changes made by setIplAndMpl or deinit.
   */
  private LinkedList<TMSAppInfo> mlistAppInfo;

  /**
   * Action and extras of the audio-routing broadcast; the state extra carries ACTION_TYPE_START
   * (1) or ACTION_TYPE_STOP (2).
   */
  private static final String AUDIO_TMS_ACTION = "com.sec.tms.audio.server";
  private static final String AUDIO_TMS_EXTRA_APP = "app";
  private static final String AUDIO_TMS_EXTRA_STATE = "state";
  private static final String AUDIO_TMS_APP_RTP_CLIENT = "client";
  private static final String AUDIO_TMS_APP_RTP_SERVER = "server";
  private static final int ACTION_TYPE_START = 1;
  private static final int ACTION_TYPE_STOP = 2;
  /**
   * Action and extra of the broadcast sent only around server sessions; it reuses the same start
   * and stop codes.
   */
  private static final String RTP_REQUEST_ACTION
      = "com.sec.musicplayer.rtpaction";
  private static final String EXTRA_ACTION_TYPE
      = "com.samsung.sec.android.media.EXTRA_ACTION_TYPE";

  /**
   * Static, so it can be queried without an instance; the value reflects the last startApp or
   * stopApp call on any instance.
   */
  public static boolean isRtpRunning() {
      AcsLog.i(LOG_TAG, " isRtpRunning : " + rtpRunning);
      return rtpRunning;
  }

  /**
   * A null Context is stored as is and the method returns before readAppNames, leaving every name
   * field null.
   */
  public AudioRtpAppholder(Context Cntxt) {

      AcsLog.i(LOG_TAG, "Enter : AudioRtpAppholder");
      cntxt = Cntxt;

      if (cntxt == null) {
          AcsLog.e(LOG_TAG, "ERROR !!! No Context");
          return;
      }

      readAppNames();

      AcsLog.i(LOG_TAG, "Exit : AudioRtpAppholder");

  }

  /**
   * Must be called before init, because init's first step (setConfig) calls into this engine.
   */
  public void setNativeInterface(TmsEngine nativeIface) {

    AcsLog.i(LOG_TAG, " setnativeinterface ");

    mNativeIface = nativeIface;

  }

  /**
   * The digits in these names matter. When the payload preference is "*", the launch methods
   * derive the payload from them by substring search.
   */
  private void readAppNames() {

    mAppNameRTPClient_0 = "RTP Client 0";
    mAppNameRTPClient_98 = "RTP Client 98";
    mAppNameRTPClient_99 = "RTP Client 99";
    mAppNameRTPClient_10 = "RTP Client 10";
    mAppNameRTPClient_11 = "RTP Client 11";

    mAppNameRTPServer_0 = "RTP Server 0";
    mAppNameRTPServer_98 = "RTP Server 98";
    mAppNameRTPServer_99 = "RTP Server 99";
    mAppNameRTPServer_10 = "RTP Server 10";
    mAppNameRTPServer_11 = "RTP Server 11";

    mDescriptionRTPClient = "RTP Audio Client";
    mDescriptionRTPServer = "RTP Audio Server";

  }

  /**
   * Reads address, ports and preferred payload from the default SharedPreferences and passes them,
   * together with the current IPL and MPL, to the engine as one flattened TmParams. Each port and
   * payload string must be a decimal integer; otherwise Integer.parseInt throws
   * NumberFormatException, which propagates out of init before anything is built or registered.
   */
  private void setConfig() {

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntxt);
    // Defaults apply when a key was never stored: loopback address, remote port 9000, server port
    // 10500, client port 10600 and payload "*".
    String remoteIp = prefs.getString("rtp_remote_ip_key", "127.0.0.1");
    String remotePort = prefs.getString("rtp_remote_port_key", "9000");
    String serverSelfPort = prefs.getString("rtp_server_self_port_key", "10500");
    String clientSelfPort = prefs.getString("rtp_client_self_port_key", "10600");
    String payload = prefs.getString("rtp_server_payload_key", "*");

    // Here the wildcard always maps to 99, whereas the launch methods map it from the entry name.
    if (payload.equals("*")) {
      payload = "99";
    }

    AcsLog.i(LOG_TAG, "remoteIp " + remoteIp);
    AcsLog.i(LOG_TAG, "remotePort " + remotePort);
    AcsLog.i(LOG_TAG, "serverSelfPort " + serverSelfPort);
    AcsLog.i(LOG_TAG, "clientSelfPort " + clientSelfPort);
    AcsLog.i(LOG_TAG, "payload " + payload);

    int iRemoteport;
    int iServerSelfPort;
    int iClientSelfPort;
    int iPayload;
    iRemoteport = Integer.parseInt(remotePort);

    iServerSelfPort = Integer.parseInt(serverSelfPort);
    iClientSelfPort = Integer.parseInt(clientSelfPort);
    iPayload = Integer.parseInt(payload);


    AcsLog.i(LOG_TAG, "iRemoteport " + iRemoteport);
    AcsLog.i(LOG_TAG, "iServerSelfPort " + iServerSelfPort);
    AcsLog.i(LOG_TAG, "iClientSelfPort " + iClientSelfPort);
    AcsLog.i(LOG_TAG, "iPayload " + iPayload);

    // Both self ports go into one block, so the engine receives the server and client
    // configuration in a single call.
    if (remoteIp != null ) {
      TmParams rtpParams = new TmParams();
      rtpParams.set("RtpServerSelfPort", iServerSelfPort);
      rtpParams.set("RtpClientSelfPort", iClientSelfPort);
      rtpParams.set("RtpRemoteIpAddr", remoteIp);
      rtpParams.set("RtpRemotePort", iRemoteport);
      rtpParams.set("RtpPreferredPayLoad", iPayload);

      rtpParams.set("RtpMpl", mAudioMpl);
      rtpParams.set("RtpIpl", mAudioIpl);
      // Throws NullPointerException if setNativeInterface has not been called.
      mNativeIface.setRtpParams(rtpParams.flatten());
    } else {
      AcsLog.i(LOG_TAG, "setConfig:Params Are NULL");
    }
  }

  /**
   * Starts a server stream. The payload comes from rtp_server_payload_key, or from the digits in
   * AppName when that key holds "*". Address and ports come from the same preferences setConfig
   * reads.
   */
  private void launchAppRTPServer(String AppName) {

    int iPayload = 99;
    // As on the client path, a server stream already running is left as it is.
    if (mAppIsRunningRTPServer == true) {
      AcsLog.i(LOG_TAG, "launchAppRTPServer (mAppIsRunningRTPServer == true)");
      return;
    }
    // Set before any preference is parsed.
    mAppIsRunningRTPServer = true;

    AcsLog.i(LOG_TAG, "AppName " + AppName);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntxt);
    String payload = prefs.getString("rtp_server_payload_key", "*");
    AcsLog.i(LOG_TAG, "payload " + payload);

    // Order of the tests decides the result. "RTP Server 10" also contains "0", so "10" must be
    // tested before "0" or the name would map to 0. For example, "RTP Server 98" matches the
    // second test and gives 98, and "RTP Server 0" only matches the last test and gives 0. A name
    // with none of these digits keeps 99.
    if (payload.equals("*")) {
      if (AppName.contains("99")) {
          iPayload = 99;
      } else if (AppName.contains("98")) {
        iPayload = 98;
      } else if (AppName.contains("10")) {
        iPayload = 10;
      } else if (AppName.contains("11")) {
        iPayload = 11;
      } else if (AppName.contains("0")) {
        iPayload = 0;
      } else {
        AcsLog.i(LOG_TAG, "iPayload " + iPayload);
      }
    } else {
      // An explicit value overrides the name. With the preference set to "98", starting "RTP
      // Server 0" still sends 98.
      iPayload = Integer.parseInt(payload);
      AcsLog.i(LOG_TAG, "iPayload " + iPayload);
    }

    AcsLog.i(LOG_TAG, "iPayload " + iPayload);

    TmParams rtpParams = new TmParams();

    rtpParams.set("RtpServerPayLoad", iPayload);

    String remoteIp = prefs.getString("rtp_remote_ip_key", "127.0.0.1");
    String remotePort = prefs.getString("rtp_remote_port_key", "9000");
    String serverSelfPort = prefs.getString("rtp_server_self_port_key", "10500");

         AcsLog.i(LOG_TAG, "remoteIp " + remoteIp);
         AcsLog.i(LOG_TAG, "remotePort " + remotePort);
         AcsLog.i(LOG_TAG, "selfPort " + serverSelfPort);

         // Only the server self port is sent, under the generic key RtpSelfPort rather than the
         // RtpServerSelfPort key used by setConfig.
         rtpParams.set("RtpSelfPort", Integer.parseInt(serverSelfPort));

         rtpParams.set("RtpRemoteIpAddr", remoteIp);
         rtpParams.set("RtpRemotePort", Integer.parseInt(remotePort));

         rtpParams.set("RtpMpl", mAudioMpl);
         rtpParams.set("RtpIpl", mAudioIpl);

    // Both broadcasts go out before the engine starts the stream; stopAppRTPServer sends the
    // matching stop broadcasts before rtpServerStop.
    setMusicPlayerPath(true);
    setAudioFlingerDevice(AUDIO_TMS_APP_RTP_SERVER, true);
    mNativeIface.rtpServerStart(rtpParams.flatten());
  }

  /**
   * Logs and does nothing when no server was launched. Otherwise it clears the flag, sends the
   * music-player and audio-routing stop broadcasts, then stops the native server.
   */
  private void stopAppRTPServer() {
    if (mAppIsRunningRTPServer == false) {
      AcsLog.e(LOG_TAG, "stopAppRTPServer (mAppIsRunningRTPServer == false)");
    } else {
      mAppIsRunningRTPServer = false;
      setMusicPlayerPath(false);
      setAudioFlingerDevice(AUDIO_TMS_APP_RTP_SERVER, false);
      mNativeIface.rtpServerStop();
    }
  }

  /**
   * Starts a client stream unless one is already flagged running, in which case it only logs. The
   * payload is chosen like the server's but from rtp_client_payload_key.
   */
  private void launchAppRTPClient(String AppName) {

  if (mAppIsRunningRTPClient == true) {
    AcsLog.i(LOG_TAG, "launchAppRTPClient (mAppIsRunningRTPClient == true)");
  } else {
    mAppIsRunningRTPClient = true;
    int iPayload = 99;

    AcsLog.i(LOG_TAG, "AppName " + AppName);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntxt);
    String payload = prefs.getString("rtp_client_payload_key", "*");
    AcsLog.i(LOG_TAG, "payload " + payload);

    // Same name matching as the server path, with "10" tested before "0" for the same reason.
    if (payload.equals("*")) {
        if (AppName.contains("99")) {
            iPayload = 99;
        } else if (AppName.contains("98")) {
          iPayload = 98;
        } else if (AppName.contains("10")) {
          iPayload = 10;
        } else if (AppName.contains("11")) {
          iPayload = 11;
        } else if (AppName.contains("0")) {
          iPayload = 0;
        } else {
          AcsLog.i(LOG_TAG, "iPayload " + iPayload);
        }
    } else {
      iPayload = Integer.parseInt(payload);
      AcsLog.i(LOG_TAG, "iPayload " + iPayload);
    }

   AcsLog.i(LOG_TAG, "iPayload " + iPayload);

    TmParams rtpParams = new TmParams();

    rtpParams.set("RtpClientPayLoad", iPayload);

   String remoteIp = prefs.getString("rtp_remote_ip_key", "127.0.0.1");
   String remotePort = prefs.getString("rtp_remote_port_key", "9000");
   String clientSelfPort = prefs.getString("rtp_client_self_port_key", "10600");

   AcsLog.i(LOG_TAG, "remoteIp " + remoteIp);
   AcsLog.i(LOG_TAG, "remotePort " + remotePort);
   AcsLog.i(LOG_TAG, "selfPort " + clientSelfPort);

   // The client self port also travels under the generic RtpSelfPort key.
   rtpParams.set("RtpSelfPort", Integer.parseInt(clientSelfPort));

   rtpParams.set("RtpRemoteIpAddr", remoteIp);
   rtpParams.set("RtpRemotePort", Integer.parseInt(remotePort));

   rtpParams.set("RtpMpl", mAudioMpl);
   rtpParams.set("RtpIpl", mAudioIpl);

   // Unlike the server path, no music-player broadcast is sent; only the audio-routing device is
   // switched on, with the "client" app extra.
   setAudioFlingerDevice(AUDIO_TMS_APP_RTP_CLIENT, true);
   mNativeIface.rtpClientStart(rtpParams.flatten());
  }
}

  private void fillAppStatus() {
  }

  /**
   * Mirrors stopAppRTPServer for the client, without the music-player broadcast.
   */
  private void stopAppRTPClient() {

  if (mAppIsRunningRTPClient == false) {
    AcsLog.e(LOG_TAG, "stopAppRTPClient (mAppIsRunningRTPClient == false)");
  } else {
    mAppIsRunningRTPClient = false;
    setAudioFlingerDevice(AUDIO_TMS_APP_RTP_CLIENT, false);
    mNativeIface.rtpClientStop();
  }
  }


  /**
   * Forwards the stored mAppStatus of the entry whose name equals AppName to the registered
   * listener, and does nothing when no listener is registered. ResId is not used. AppName must be
   * non-null, since equals is called on it.
   */
  public void informAppStatusChange(String AppName, int ResId) {

    if (mAppStatusChangeCb != null) {
        fillAppStatus();

        // The five client names are tested with separate if statements, while the client-11 test
        // heads an else-if chain that covers the five server names. For any one name at most one
        // branch matches, because the ten names are distinct.
        if (AppName.equals(mAppNameRTPClient_0)) {
            if (mAppInfoRTPClient_0 != null)
          mAppStatusChangeCb.onAppStatusChange(AppName, mAppInfoRTPClient_0.mAppStatus);
      }

        if (AppName.equals(mAppNameRTPClient_98)) {
            if (mAppInfoRTPClient_98 != null)
          mAppStatusChangeCb.onAppStatusChange(AppName, mAppInfoRTPClient_98.mAppStatus);
      }

        if (AppName.equals(mAppNameRTPClient_99)) {
            if (mAppInfoRTPClient_99 != null)
          mAppStatusChangeCb.onAppStatusChange(AppName, mAppInfoRTPClient_99.mAppStatus);
      }

        if (AppName.equals(mAppNameRTPClient_10)) {
            if (mAppInfoRTPClient_10 != null)
          mAppStatusChangeCb.onAppStatusChange(AppName, mAppInfoRTPClient_10.mAppStatus);
      }

        if (AppName.equals(mAppNameRTPClient_11)) {
            if (mAppInfoRTPClient_11 != null)
          mAppStatusChangeCb.onAppStatusChange(AppName, mAppInfoRTPClient_11.mAppStatus);
      } else if (AppName.equals(mAppNameRTPServer_0)) {
            if (mAppInfoRTPServer_0 != null)
          mAppStatusChangeCb.onAppStatusChange(AppName, mAppInfoRTPServer_0.mAppStatus);
      } else if (AppName.equals(mAppNameRTPServer_98)) {


            if (mAppInfoRTPServer_98 != null)
          mAppStatusChangeCb.onAppStatusChange(AppName, mAppInfoRTPServer_98.mAppStatus);
      } else if (AppName.equals(mAppNameRTPServer_99)) {
            if (mAppInfoRTPServer_99 != null)
          mAppStatusChangeCb.onAppStatusChange(AppName, mAppInfoRTPServer_99.mAppStatus);
      } else if (AppName.equals(mAppNameRTPServer_10)) {
            if (mAppInfoRTPServer_10 != null)
          mAppStatusChangeCb.onAppStatusChange(AppName, mAppInfoRTPServer_10.mAppStatus);
      } else if (AppName.equals(mAppNameRTPServer_11)) {
            if (mAppInfoRTPServer_11 != null)
          mAppStatusChangeCb.onAppStatusChange(AppName, mAppInfoRTPServer_11.mAppStatus);
      }

    }
  }

  /**
   * Stops whichever streams are flagged running, then drops every entry and the list. After this,
   * getAllAppList returns null and setIplAndMpl would throw until init runs again.
   */
  @Override
  public boolean deinit() {

      if (mAppIsRunningRTPServer) {
          stopAppRTPServer();
      }
      if (mAppIsRunningRTPClient) {
          stopAppRTPClient();
      }

    // The flags are cleared again even though the stop methods already clear them when they ran.
    mAppIsRunningRTPServer = false;
    mAppIsRunningRTPClient = false;
    mAppInfoRTPServer_0 = null;
    mAppInfoRTPServer_98 = null;
    mAppInfoRTPServer_99 = null;
    mAppInfoRTPServer_10 = null;
    mAppInfoRTPServer_11 = null;
    mAppInfoRTPClient_0 = null;
    mAppInfoRTPClient_98 = null;
    mAppInfoRTPClient_99 = null;
    mAppInfoRTPClient_10 = null;
    mAppInfoRTPClient_11 = null;
    mlistAppInfo = null;
    return false;
  }

  public boolean destroy() {
    return false;
  }

  public LinkedList<TMSAppInfo> getAllAppList() {

    return mlistAppInfo;

  }

  public List<String> getRunningApps() {
      return new ArrayList<String>();
  }

  public List<String> getNotRunningApps() {
      return new ArrayList<String>();
  }

  /**
   * The cntxt parameter shadows the static field: setConfig reads its preferences through the
   * constructor's Context, and only the CTSTool preference is read through this one.
   */
  @Override
  public boolean init(TMSAppManager appmngr, Context cntxt) {

      AcsLog.d(LOG_TAG, "AudioRtpAppholder.init enter");
      // Runs first, so a missing engine or an unparsable preference aborts init before any entry
      // exists or the holder is registered.
      setConfig();
      mAppMngr = appmngr;

      // Fresh records on every call, so calling init again after deinit rebuilds a complete list.
      mAppInfoRTPServer_0 = new TMSAppInfo();
      mAppInfoRTPServer_98 = new TMSAppInfo();
      mAppInfoRTPServer_99 = new TMSAppInfo();
      mAppInfoRTPServer_10 = new TMSAppInfo();
      mAppInfoRTPServer_11 = new TMSAppInfo();
      mAppInfoRTPClient_0 = new TMSAppInfo();
      mAppInfoRTPClient_98 = new TMSAppInfo();
      mAppInfoRTPClient_99 = new TMSAppInfo();
      mAppInfoRTPClient_10 = new TMSAppInfo();
      mAppInfoRTPClient_11 = new TMSAppInfo();
      mlistAppInfo = new LinkedList<TMSAppInfo>();

      // The name is used as both display and package name; getAppStatus matches on mPackageName,
      // and startApp receives the same string.
      mAppInfoRTPServer_0.mAppDisplayName = mAppNameRTPServer_0;
      mAppInfoRTPServer_0.mPackageName = mAppNameRTPServer_0;
      mAppInfoRTPServer_0.mDescription = mDescriptionRTPServer;
        mAppInfoRTPServer_0.mShow = "true";
        mAppInfoRTPServer_0.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_0, TM_DIRECTION_OUT,
                TM_RTP_IPL, TM_RTP_MPL);
      mAppInfoRTPServer_0.mAudioType = TM_APP_AUDIOTYPE_ALL;
      mAppInfoRTPServer_0.mAppCategory = TM_APP_RTP_SERVER_CATEGORY;
      mAppInfoRTPServer_0.mTrustLevel = TM_TRUST_LEVEL;
      // Display info fields are set to -1 for every entry, server and client alike.
      mAppInfoRTPServer_0.mDisplayInfoContentCategory = -1;
      mAppInfoRTPServer_0.mDisplayInfoContentRules = -1;
      mAppInfoRTPServer_0.mDisplayInfoTustLevel = -1;
      mAppInfoRTPServer_0.mAudioInfoContentCategory = TM_APP_RTP_SERVER_CONTENT_CATEGORY;
      mAppInfoRTPServer_0.mAudioInfoTustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPServer_0.mResourceStatus = TM_RESOURCE_STATUS_FREE;
      // List order so far: Server 0, 98, 99; entries 10 and 11 are appended only after the CTSTool
      // check below.
      mlistAppInfo.add(mAppInfoRTPServer_0);

      mAppInfoRTPServer_98.mAppDisplayName = mAppNameRTPServer_98;
      mAppInfoRTPServer_98.mPackageName = mAppNameRTPServer_98;
      mAppInfoRTPServer_98.mDescription = mDescriptionRTPServer;
        mAppInfoRTPServer_98.mShow = "true";
        mAppInfoRTPServer_98.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_98, TM_DIRECTION_OUT,
                TM_RTP_IPL, TM_RTP_MPL);
      mAppInfoRTPServer_98.mAudioType = TM_APP_AUDIOTYPE_ALL;
      mAppInfoRTPServer_98.mAppCategory = TM_APP_RTP_SERVER_CATEGORY;
      mAppInfoRTPServer_98.mTrustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPServer_98.mDisplayInfoContentCategory = -1;
      mAppInfoRTPServer_98.mDisplayInfoContentRules = -1;
      mAppInfoRTPServer_98.mDisplayInfoTustLevel = -1;
      mAppInfoRTPServer_98.mAudioInfoContentCategory = TM_APP_RTP_SERVER_CONTENT_CATEGORY;
      mAppInfoRTPServer_98.mAudioInfoTustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPServer_98.mResourceStatus =  TM_RESOURCE_STATUS_FREE;
      mlistAppInfo.add(mAppInfoRTPServer_98);

      mAppInfoRTPServer_99.mAppDisplayName = mAppNameRTPServer_99;
      mAppInfoRTPServer_99.mPackageName = mAppNameRTPServer_99;
      mAppInfoRTPServer_99.mDescription = mDescriptionRTPServer;
        mAppInfoRTPServer_99.mShow = "true";
        mAppInfoRTPServer_99.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_99, TM_DIRECTION_OUT,
                TM_RTP_IPL, TM_RTP_MPL);
      mAppInfoRTPServer_99.mAudioType = TM_APP_AUDIOTYPE_ALL;
      mAppInfoRTPServer_99.mAppCategory = TM_APP_RTP_SERVER_CATEGORY;
      mAppInfoRTPServer_99.mTrustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPServer_99.mDisplayInfoContentCategory = -1;
      mAppInfoRTPServer_99.mDisplayInfoContentRules = -1;
      mAppInfoRTPServer_99.mDisplayInfoTustLevel = -1;
      mAppInfoRTPServer_99.mAudioInfoContentCategory = TM_APP_RTP_SERVER_CONTENT_CATEGORY;
      mAppInfoRTPServer_99.mAudioInfoTustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPServer_99.mResourceStatus =  TM_RESOURCE_STATUS_FREE;
      mlistAppInfo.add(mAppInfoRTPServer_99);

      // Entries 10 and 11 are always filled in, even when they are left out of the list, so
      // setIplAndMpl can update them regardless.
      mAppInfoRTPServer_10.mAppDisplayName = mAppNameRTPServer_10;
      mAppInfoRTPServer_10.mPackageName = mAppNameRTPServer_10;
      mAppInfoRTPServer_10.mDescription = mDescriptionRTPServer;
        mAppInfoRTPServer_10.mShow = "true";
        mAppInfoRTPServer_10.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_10, TM_DIRECTION_OUT,
                TM_RTP_IPL, TM_RTP_MPL);
      mAppInfoRTPServer_10.mAudioType = TM_APP_AUDIOTYPE_ALL;
      mAppInfoRTPServer_10.mAppCategory = TM_APP_RTP_SERVER_CATEGORY;
      mAppInfoRTPServer_10.mTrustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPServer_10.mDisplayInfoContentCategory = -1;
      mAppInfoRTPServer_10.mDisplayInfoContentRules = -1;
      mAppInfoRTPServer_10.mDisplayInfoTustLevel = -1;
      mAppInfoRTPServer_10.mAudioInfoContentCategory = TM_APP_RTP_SERVER_CONTENT_CATEGORY;
      mAppInfoRTPServer_10.mAudioInfoTustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPServer_10.mResourceStatus =  TM_RESOURCE_STATUS_FREE;

    mAppInfoRTPServer_11.mAppDisplayName = mAppNameRTPServer_11;
    mAppInfoRTPServer_11.mPackageName = mAppNameRTPServer_11;
    mAppInfoRTPServer_11.mDescription = mDescriptionRTPServer;
        mAppInfoRTPServer_11.mShow = "true";
        mAppInfoRTPServer_11.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_11, TM_DIRECTION_OUT,
                TM_RTP_IPL, TM_RTP_MPL);
    mAppInfoRTPServer_11.mAudioType = TM_APP_AUDIOTYPE_ALL;
    mAppInfoRTPServer_11.mAppCategory = TM_APP_RTP_SERVER_CATEGORY;
    mAppInfoRTPServer_11.mTrustLevel = TM_TRUST_LEVEL;
    mAppInfoRTPServer_11.mDisplayInfoContentCategory = -1;
    mAppInfoRTPServer_11.mDisplayInfoContentRules = -1;
    mAppInfoRTPServer_11.mDisplayInfoTustLevel = -1;
    mAppInfoRTPServer_11.mAudioInfoContentCategory = TM_APP_RTP_SERVER_CONTENT_CATEGORY;
    mAppInfoRTPServer_11.mAudioInfoTustLevel = TM_TRUST_LEVEL;
    mAppInfoRTPServer_11.mResourceStatus =  TM_RESOURCE_STATUS_FREE;
	
	// When the CTSTool preference is true, the server 10 and 11 entries stay out of the list; the
	// same flag gates the client 10 and 11 entries further down.
	SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(cntxt);
                boolean testCts = sh_Pref.getBoolean("CTSTool", false);
				if(testCts == false)
				{
					mlistAppInfo.add(mAppInfoRTPServer_10);
					mlistAppInfo.add(mAppInfoRTPServer_11);
				} else {
					AcsLog.i(LOG_TAG," Rtp Server 10 is not added "+testCts);
				}


      mAppInfoRTPClient_0.mAppDisplayName = mAppNameRTPClient_0;
      mAppInfoRTPClient_0.mPackageName = mAppNameRTPClient_0;
      mAppInfoRTPClient_0.mDescription = mDescriptionRTPClient;
        mAppInfoRTPClient_0.mShow = "true";
        mAppInfoRTPClient_0.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_0, TM_DIRECTION_IN,
                TM_RTP_IPL, TM_RTP_MPL);
      mAppInfoRTPClient_0.mAudioType = TM_APP_AUDIOTYPE_PHONE;
      mAppInfoRTPClient_0.mAppCategory = TM_APP_RTP_CLIENT_CATEGORY;
      mAppInfoRTPClient_0.mTrustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPClient_0.mDisplayInfoContentCategory = -1;
      mAppInfoRTPClient_0.mDisplayInfoContentRules = -1;
      mAppInfoRTPClient_0.mDisplayInfoTustLevel = -1;
      mAppInfoRTPClient_0.mAudioInfoContentCategory = TM_APP_RTP_CLIENT_CONTENT_CATEGORY;
      mAppInfoRTPClient_0.mAudioInfoTustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPClient_0.mResourceStatus = TM_RESOURCE_STATUS_FREE;
      mlistAppInfo.add(mAppInfoRTPClient_0);

      // Clients are appended as 0, 99, 98, which differs from the server order and from the order
      // setIplAndMpl uses when it rebuilds the list.
      mAppInfoRTPClient_99.mAppDisplayName = mAppNameRTPClient_99;
      mAppInfoRTPClient_99.mPackageName = mAppNameRTPClient_99;
      mAppInfoRTPClient_99.mDescription = mDescriptionRTPClient;
        mAppInfoRTPClient_99.mShow = "true";
        mAppInfoRTPClient_99.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_99, TM_DIRECTION_IN,
                TM_RTP_IPL, TM_RTP_MPL);
      mAppInfoRTPClient_99.mAudioType = TM_APP_AUDIOTYPE_PHONE;
      mAppInfoRTPClient_99.mAppCategory = TM_APP_RTP_CLIENT_CATEGORY;
      mAppInfoRTPClient_99.mTrustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPClient_99.mDisplayInfoContentCategory = -1;
      mAppInfoRTPClient_99.mDisplayInfoContentRules = -1;
      mAppInfoRTPClient_99.mDisplayInfoTustLevel = -1;
      mAppInfoRTPClient_99.mAudioInfoContentCategory = TM_APP_RTP_CLIENT_CONTENT_CATEGORY;
      mAppInfoRTPClient_99.mAudioInfoTustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPClient_99.mResourceStatus =  TM_RESOURCE_STATUS_FREE;
      mlistAppInfo.add(mAppInfoRTPClient_99);

      mAppInfoRTPClient_98.mAppDisplayName = mAppNameRTPClient_98;
      mAppInfoRTPClient_98.mPackageName = mAppNameRTPClient_98;
      mAppInfoRTPClient_98.mDescription = mDescriptionRTPClient;
        mAppInfoRTPClient_98.mShow = "true";
        mAppInfoRTPClient_98.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_98, TM_DIRECTION_IN,
                TM_RTP_IPL, TM_RTP_MPL);
      mAppInfoRTPClient_98.mAudioType = TM_APP_AUDIOTYPE_PHONE;
      mAppInfoRTPClient_98.mAppCategory = TM_APP_RTP_CLIENT_CATEGORY;
      mAppInfoRTPClient_98.mTrustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPClient_98.mDisplayInfoContentCategory = -1;
      mAppInfoRTPClient_98.mDisplayInfoContentRules = -1;
      mAppInfoRTPClient_98.mDisplayInfoTustLevel = -1;
      mAppInfoRTPClient_98.mAudioInfoContentCategory = TM_APP_RTP_CLIENT_CONTENT_CATEGORY;
      mAppInfoRTPClient_98.mAudioInfoTustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPClient_98.mResourceStatus =  TM_RESOURCE_STATUS_FREE;
      mlistAppInfo.add(mAppInfoRTPClient_98);

      mAppInfoRTPClient_10.mAppDisplayName = mAppNameRTPClient_10;
      mAppInfoRTPClient_10.mPackageName = mAppNameRTPClient_10;
      mAppInfoRTPClient_10.mDescription = mDescriptionRTPClient;
        mAppInfoRTPClient_10.mShow = "true";
        mAppInfoRTPClient_10.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_10, TM_DIRECTION_IN,
                TM_RTP_IPL, TM_RTP_MPL);
      mAppInfoRTPClient_10.mAudioType = TM_APP_AUDIOTYPE_PHONE;
      mAppInfoRTPClient_10.mAppCategory = TM_APP_RTP_CLIENT_CATEGORY;
      mAppInfoRTPClient_10.mTrustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPClient_10.mDisplayInfoContentCategory = -1;
      mAppInfoRTPClient_10.mDisplayInfoContentRules = -1;
      mAppInfoRTPClient_10.mDisplayInfoTustLevel = -1;
      mAppInfoRTPClient_10.mAudioInfoContentCategory = TM_APP_RTP_CLIENT_CONTENT_CATEGORY;
      mAppInfoRTPClient_10.mAudioInfoTustLevel = TM_TRUST_LEVEL;
      mAppInfoRTPClient_10.mResourceStatus =  TM_RESOURCE_STATUS_FREE;

    mAppInfoRTPClient_11.mAppDisplayName = mAppNameRTPClient_11;
    mAppInfoRTPClient_11.mPackageName = mAppNameRTPClient_11;
    mAppInfoRTPClient_11.mDescription = mDescriptionRTPClient;
        mAppInfoRTPClient_11.mShow = "true";
        mAppInfoRTPClient_11.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_11, TM_DIRECTION_IN,
                TM_RTP_IPL, TM_RTP_MPL);
    mAppInfoRTPClient_11.mAudioType = TM_APP_AUDIOTYPE_PHONE;
    mAppInfoRTPClient_11.mAppCategory = TM_APP_RTP_CLIENT_CATEGORY;
    mAppInfoRTPClient_11.mTrustLevel = TM_TRUST_LEVEL;
    mAppInfoRTPClient_11.mDisplayInfoContentCategory = -1;
    mAppInfoRTPClient_11.mDisplayInfoContentRules = -1;
    mAppInfoRTPClient_11.mDisplayInfoTustLevel = -1;
    mAppInfoRTPClient_11.mAudioInfoContentCategory = TM_APP_RTP_CLIENT_CONTENT_CATEGORY;
    mAppInfoRTPClient_11.mAudioInfoTustLevel = TM_TRUST_LEVEL;
    mAppInfoRTPClient_11.mResourceStatus =  TM_RESOURCE_STATUS_FREE;


    fillAppStatus();
    // With CTSTool false the list ends with ten entries, and with it true it holds six: three
    // servers and three clients.
    if(testCts == false)
    {
        mlistAppInfo.add(mAppInfoRTPClient_10);
        mlistAppInfo.add(mAppInfoRTPClient_11);
    } else {
        AcsLog.i(LOG_TAG," Rtp Client 10 and 11 is not added "+testCts);
    }
      // Registration comes last, so the manager only sees this holder once its list is complete.
      appmngr.registerAppHolder(TM_AUDIO_RTP_HOLDERNAME, this);
      appmngr.registerIRtpParamsHolder(this);

      AcsLog.d(LOG_TAG, "AudioRtpAppholder.init exit");
    return false;

  }

  /**
   * Stores the listener that informAppStatusChange calls, replacing any earlier one, and always
   * reports success.
   */
  @Override
  public boolean regAppStatusEventListener(IAppStatusListener l) {
    mAppStatusChangeCb = l;
    return true;
  }

  /**
   * Compares AppName against each of the ten package names independently and logs, for each,
   * either the match with its status or why it did not match. A single call therefore writes ten
   * log lines.
   */
  @Override
  public String getAppStatus(String AppName) {

    if (AppName == null) {
      AcsLog.i(LOG_TAG, "getAppStatus(packageName == null)");
    } else {
      fillAppStatus();

      if (mAppInfoRTPServer_0 != null) {
        if (mAppInfoRTPServer_0.mPackageName != null) {
          if (mAppInfoRTPServer_0.mPackageName.equals(AppName)) {
            AcsLog.i(LOG_TAG, "getAppStatus mAppInfoRTPServer_0.mAppStatus "
                + mAppInfoRTPServer_0.mAppStatus);
          } else {
            AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_0.mPackageName.equals(packageName))FAILED");
          }
        } else {
          AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_0.mPackageName == null)");
        }
      } else {
        AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_0 == null)");
      }

      if (mAppInfoRTPServer_98 != null) {
        if (mAppInfoRTPServer_98.mPackageName != null) {
          if (mAppInfoRTPServer_98.mPackageName.equals(AppName)) {
            AcsLog.i(LOG_TAG, "getAppStatus mAppInfoRTPServer_98.mAppStatus "
                + mAppInfoRTPServer_98.mAppStatus);
          } else {
            AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_98.mPackageName.equals(packageName))FAILED");
          }
        } else {
          AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_98.mPackageName == null)");
        }
      } else {
        AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_98 == null)");
      }

      if (mAppInfoRTPServer_99 != null) {
        if (mAppInfoRTPServer_99.mPackageName != null) {
          if (mAppInfoRTPServer_99.mPackageName.equals(AppName)) {
            AcsLog.i(LOG_TAG, "getAppStatus mAppInfoRTPServer_99.mAppStatus "
                + mAppInfoRTPServer_99.mAppStatus);
          } else {
            AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_99.mPackageName.equals(packageName))FAILED");
          }
        } else {
          AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_99.mPackageName == null)");
        }
      } else {
        AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_99 == null)");
      }

      if (mAppInfoRTPServer_10 != null) {
        if (mAppInfoRTPServer_10.mPackageName != null) {
          if (mAppInfoRTPServer_10.mPackageName.equals(AppName)) {
            AcsLog.i(LOG_TAG, "getAppStatus mAppInfoRTPServer_10.mAppStatus "
                + mAppInfoRTPServer_10.mAppStatus);
          } else {
            AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_10.mPackageName.equals(packageName))FAILED");
          }
        } else {
          AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_10.mPackageName == null)");
        }
      } else {
        AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_10 == null)");
      }

      if (mAppInfoRTPServer_11 != null) {
        if (mAppInfoRTPServer_11.mPackageName != null) {
          if (mAppInfoRTPServer_11.mPackageName.equals(AppName)) {
            AcsLog.i(LOG_TAG, "getAppStatus mAppInfoRTPServer_11.mAppStatus "
                + mAppInfoRTPServer_11.mAppStatus);
          } else {
            AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_11.mPackageName.equals(packageName))FAILED");
          }
        } else {
          AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_11.mPackageName == null)");
        }
      } else {
        AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPServer_11 == null)");
      }

      if (mAppInfoRTPClient_0 != null) {
        if (mAppInfoRTPClient_0.mPackageName != null) {
          if (mAppInfoRTPClient_0.mPackageName.equals(AppName)) {
            AcsLog.i(LOG_TAG, "getAppStatus mAppInfoRTPClient_0.mAppStatus "
                + mAppInfoRTPClient_0.mAppStatus);
          } else {
            AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_0.mPackageName.equals(packageName))FAILED");
          }
        } else {
          AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_0.mPackageName == null)");
        }
      } else {
        AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_0 == null)");
      }
      if (mAppInfoRTPClient_99 != null) {
        if (mAppInfoRTPClient_99.mPackageName != null) {
          if (mAppInfoRTPClient_99.mPackageName.equals(AppName)) {
            AcsLog.i(LOG_TAG, "getAppStatus mAppInfoRTPClient_99.mAppStatus "
                + mAppInfoRTPClient_99.mAppStatus);
          } else {
            AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_99.mPackageName.equals(packageName))FAILED");
          }
        } else {
          AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_99.mPackageName == null)");
        }
      } else {
        AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_99 == null)");
      }
      if (mAppInfoRTPClient_98 != null) {
        if (mAppInfoRTPClient_98.mPackageName != null) {
          if (mAppInfoRTPClient_98.mPackageName.equals(AppName)) {
            AcsLog.i(LOG_TAG, "getAppStatus mAppInfoRTPClient_98.mAppStatus "
                + mAppInfoRTPClient_98.mAppStatus);
          } else {
            AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_98.mPackageName.equals(packageName))FAILED");
          }
        } else {
          AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_98.mPackageName == null)");
        }
      } else {
        AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_98 == null)");
      }

      if (mAppInfoRTPClient_10 != null) {
        if (mAppInfoRTPClient_10.mPackageName != null) {
          if (mAppInfoRTPClient_10.mPackageName.equals(AppName)) {
            AcsLog.i(LOG_TAG, "getAppStatus mAppInfoRTPClient_10.mAppStatus "
                + mAppInfoRTPClient_10.mAppStatus);
          } else {
            AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_10.mPackageName.equals(packageName))FAILED");
          }
        } else {
          AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_10.mPackageName == null)");
        }
      } else {
        AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_10 == null)");
      }

      if (mAppInfoRTPClient_11 != null) {
        if (mAppInfoRTPClient_11.mPackageName != null) {
          if (mAppInfoRTPClient_11.mPackageName.equals(AppName)) {
            AcsLog.i(LOG_TAG, "getAppStatus mAppInfoRTPClient_11.mAppStatus "
                + mAppInfoRTPClient_11.mAppStatus);
          } else {
            AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_11.mPackageName.equals(packageName))FAILED");
          }
        } else {
          AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_11.mPackageName == null)");
        }
      } else {
        AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoRTPClient_11 == null)");
      }

    }

    return null;
  }

  /**
   * Returns the same live list as getAllAppList, which is null before init and after deinit.
   */
  @Override
  public LinkedList<TMSAppInfo> getAppList() {

      AcsLog.d(LOG_TAG, "AudioRtpAppholder.getAppList enter");
      fillAppStatus();
      AcsLog.d(LOG_TAG, "AudioRtpAppholder.getAppList exit");
    return getAllAppList();
  }

  /**
   * Sets the shared started flag before looking at the name, so it becomes true even if the name
   * contains neither keyword.
   */
  @Override
  public boolean startApp(String AppName) {
    rtpRunning=true;
    // The two tests are independent, so a name containing both "Server" and "Client" would start
    // both streams. AppName must be non-null.
    if (AppName.contains("Server")) {
      launchAppRTPServer(AppName);
    }
    if (AppName.contains("Client")) {
      launchAppRTPClient(AppName);
    }
    return true;
  }

  /**
   * Leaves the shared started flag set while the other stream type is still running.
   */
  @Override
  public boolean stopApp(String AppName) {
    if (AppName.contains("Server")) {
      stopAppRTPServer();
    }

    if (AppName.contains("Client")) {
      stopAppRTPClient();
    }
    rtpRunning = mAppIsRunningRTPServer || mAppIsRunningRTPClient;

    return false;
    }

    /**
     * Tells the audio-routing receiver to switch the given side ("client" or "server") on or off
     * through the action, app and state extras.
     */
    private void setAudioFlingerDevice(String appType, boolean enable) {
        Intent intent = new Intent(AUDIO_TMS_ACTION);
        // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, so
        // manifest-declared receivers do not get this intent.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra(AUDIO_TMS_EXTRA_APP, appType);
        if (enable) {
            intent.putExtra(AUDIO_TMS_EXTRA_STATE, ACTION_TYPE_START);
        } else {
            intent.putExtra(AUDIO_TMS_EXTRA_STATE, ACTION_TYPE_STOP);
        }
        cntxt.sendBroadcast(intent);
    }

    /**
     * Sends the start or stop code on the music-player action; it is called only around server
     * sessions.
     */
    private void setMusicPlayerPath(boolean enable) {
        Intent intent = new Intent(RTP_REQUEST_ACTION);
        if (enable) {
            intent.putExtra(EXTRA_ACTION_TYPE, ACTION_TYPE_START);
        } else {
            intent.putExtra(EXTRA_ACTION_TYPE, ACTION_TYPE_STOP);
        }
        cntxt.sendBroadcast(intent);
    }

    /**
     * Applies new IPL and MPL values to every entry and to later parameter blocks. It requires
     * init to have run, because it dereferences the entry records and the list.
     */
    @Override
    public void setIplAndMpl(int ipl, int mpl){
        AcsLog.d(LOG_TAG, "AudioRtpAppholder.setIPLandMPL enter");
        // Server 99's remoting info serves as the reference for all entries. Right after init, a
        // call with (4800, 9600) returns here, while (4800, 19200) continues and rebuilds
        // everything.
        if (ipl == mAppInfoRTPServer_99.getRemotingInfo().mAudioIpl && mpl == mAppInfoRTPServer_99.getRemotingInfo().mAudioMpl ) {
           AcsLog.d(LOG_TAG, "AudioRtpAppholder.setIPLandMPL ipl mpl equal to old values.Return");
	   return;
        }
        mAudioIpl = ipl;
        mAudioMpl = mpl;
        // Every entry is removed first. LinkedList.remove(Object) is a no-op for entries that were
        // never added, as with the 10 and 11 entries under CTSTool.
        mlistAppInfo.remove(mAppInfoRTPServer_0);
        mlistAppInfo.remove(mAppInfoRTPServer_10);
        mlistAppInfo.remove(mAppInfoRTPServer_98);
        mlistAppInfo.remove(mAppInfoRTPServer_99);
        mlistAppInfo.remove(mAppInfoRTPServer_11);
        mlistAppInfo.remove(mAppInfoRTPClient_0);
        mlistAppInfo.remove(mAppInfoRTPClient_10);
        mlistAppInfo.remove(mAppInfoRTPClient_11);
        mlistAppInfo.remove(mAppInfoRTPClient_98);
        mlistAppInfo.remove(mAppInfoRTPClient_99);

        // Records are updated in place, so any caller holding one of these TMSAppInfo objects sees
        // the new values.
        mAppInfoRTPServer_0.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_0, TM_DIRECTION_OUT,
                ipl, mpl);
        mAppInfoRTPServer_10.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_10, TM_DIRECTION_OUT,
                ipl, mpl);
        mAppInfoRTPServer_11.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_11, TM_DIRECTION_OUT,
                ipl, mpl);
        mAppInfoRTPServer_98.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_98, TM_DIRECTION_OUT,
                ipl, mpl);
        mAppInfoRTPServer_99.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_99, TM_DIRECTION_OUT,
                ipl, mpl);

        mAppInfoRTPClient_0.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_0, TM_DIRECTION_IN,
                ipl, mpl);
        mAppInfoRTPClient_10.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_10, TM_DIRECTION_IN,
                ipl, mpl);
        mAppInfoRTPClient_11.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_11, TM_DIRECTION_IN,
                ipl, mpl);
        mAppInfoRTPClient_98.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_98, TM_DIRECTION_IN,
                ipl, mpl);
        mAppInfoRTPClient_99.setRemotingInfo(TM_PROTOCOL_ID, TM_FORMAT_99, TM_DIRECTION_IN,
                ipl, mpl);




        // Re-added as Server 0, 98, 99, then Client 0, 98, 99, then the 10 and 11 entries if
        // CTSTool is false, so the list order after this call differs from init's.
        mlistAppInfo.add(mAppInfoRTPServer_0);
        mlistAppInfo.add(mAppInfoRTPServer_98);
        mlistAppInfo.add(mAppInfoRTPServer_99);


        mlistAppInfo.add(mAppInfoRTPClient_0);

        mlistAppInfo.add(mAppInfoRTPClient_98);
        mlistAppInfo.add(mAppInfoRTPClient_99);

        // CTSTool is read again here, so a preference change since init decides whether the 10 and
        // 11 entries reappear.
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(cntxt);
                boolean testCts = sh_Pref.getBoolean("CTSTool", false);
				if(testCts == false)
				{
					mlistAppInfo.add(mAppInfoRTPServer_10);
					mlistAppInfo.add(mAppInfoRTPServer_11);
					mlistAppInfo.add(mAppInfoRTPClient_10);
					mlistAppInfo.add(mAppInfoRTPClient_11);
				} else {
					AcsLog.i(LOG_TAG," Rtp Server 10 is not added "+testCts);
				}

        AcsLog.d(LOG_TAG, "AudioRtpAppholder.setIPLandMPL exit");
    }


    /**
     * Always returns the five formats in the order 0, 10, 98, 99, 11, whether or not the CTSTool
     * preference keeps entries 10 and 11 out of the app list.
     */
    @Override
    public ArrayList<Integer> getServerSupportedRtpPayloads() {
    ArrayList<Integer> payloads=new ArrayList<Integer>();
    int  payLoad=99;

    payloads.add(Integer.parseInt( TM_FORMAT_0 ));
    payLoad=Integer.parseInt( TM_FORMAT_10 );
    payloads.add(payLoad);
    payLoad=Integer.parseInt( TM_FORMAT_98 );
    payloads.add(payLoad);
    payLoad=Integer.parseInt( TM_FORMAT_99 );
    payloads.add(payLoad);
    payLoad=Integer.parseInt( TM_FORMAT_11 );
    payloads.add(payLoad);
    return payloads;
  }
}
