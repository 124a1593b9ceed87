/*
 * Runs a native VNC, RTP and DAP session and the UPnP server device around it as a chain of
 * asynchronous steps. init() creates the native engine, app manager, Bluetooth and RTP app holders
 * and TMServerDevice, and the native layer reports progress back through postEventFromNative onto
 * a handler on the given looper. start() is reached both from the native init event and from the
 * Bluetooth listener. It pushes VNC, RTP, Bluetooth and DAP parameters only once both have
 * happened, the network is up and the native state is ON. Teardown moves through stop, deinit and
 * release as each native success event arrives, with isNativeReleaseDone guarding the native
 * calls.
 */
package com.sec.android.tmserver.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import com.sec.android.tmserver.appmanager.AudioRtpAppholder;
import com.sec.android.tmserver.appmanager.BtAppholder;
import com.sec.android.tmserver.appmanager.DapAppholder;
import com.sec.android.tmserver.appmanager.TMSAppManager;
import com.sec.android.tmserver.portinginterface.AcsLog;
import com.sec.android.tmserver.upnpdevice.TMServerDevice;
import com.sec.android.tmserver.util.TmParams;
import com.sec.android.tmserver.util.TmReadSettings;

import java.lang.ref.WeakReference;

public class TmsEngine
{
    private static final String TAG = "TMSSvc";

    /**
     * State defines describing the underlying native session state.
     */
    public static final int NATIVE_STATE_INVALID = 0;
    /**
     * Values returned by native_tms_getState; start() only acts in ON and deinit() only acts in
     * RUN.
     */
    public static final int NATIVE_STATE_OFF     = 1;
    public static final int NATIVE_STATE_ON      = 2;
    public static final int NATIVE_STATE_RUN     = 3;

    /**
     * Event defines describing the underlying native session events.
     */
    public static final int NATIVE_EVT_INIT_SUCCESS = 6;
    /**
     * msg.what codes posted from the native layer and dispatched by TmsEngNativeEvtHandler; for
     * FRAMEBUFFER_BLOCK, arg1 carries the app id.
     */
    public static final int NATIVE_EVT_START_SUCCESS = 7;
    public static final int NATIVE_EVT_DEINIT_SUCCESS = 8;
    public static final int NATIVE_EVT_STOP_SUCCESS = 9;
    public static final int NATIVE_EVT_FRAMEBUFFER_BLOCK = 1001;
    public static final int NATIVE_EVT_TERMINATE_TOP_APP = 1002;

    /**
     * Event defines describing the underlying parameters/values (exchanged between app and native session).
     */
    private static final String NATIVE_VNC_PARAM_ENCODING_STRICT = "Strict";
    /**
     * Encoding mode strings chosen by readConfig and sent to native as EncodingMode.
     */
    private static final String NATIVE_VNC_PARAM_ENCODING_PARTIAL = "Partial";
    private static final String NATIVE_VNC_PARAM_ENCODING_NONE = "None";
    /**
     * Only Portrait and Landscape are ever assigned to mVncOrientation in this class; Both is
     * exposed but not used here.
     */
    public static final String NATIVE_VNC_PARAM_PORTRAIT = "Portrait";
    public static final String  NATIVE_VNC_PARAM_BOTH_ORIENTATION = "Both";
    public static final String NATIVE_VNC_PARAM_LANDSCAPE = "Landscape";
    /**
     * List of message types
     */
    private static final int TMS_ENG_NWK_EVT =1;
    /**
     * TMS_ENG_NWK_EVT is the what-code handed to registerForNwkEvents, so network messages reach
     * mEvtHandler under it.
     */
    private static final int TMS_ENG_SCM_EVT =2;

    /**
     * Instance variables
     */
    private TmsEngNativeEvtHandler mNativeHandler;
    private TmsEngEvtHandler mEvtHandler;
    private TmsNwkManager mNwkMngr;
    private Context mCxt;
    private int mNativeContext;
    /**
     * Network type code set by registerNetwork: 4 for Usb, 1 otherwise. handleNwkEvt ignores
     * events of other types, and deinit unregisters with the same value.
     */
    private int mNwkType;
    private String mIpAddr;
    private String mVncOrientation;
    private String mVncEncodingMode;
    /**
     * Set to the most recently constructed instance.
     */
    private static TmsEngine mTmsEngineObj;
    private Looper mLooper;
    AudioRtpAppholder mRtpAppHolder;
    DapAppholder mDapAppHolder;
    BtAppholder mBtAppHolder;
    /**
     * True while no native session exists: from construction until init() runs native_tms_setup,
     * and again after NATIVE_EVT_DEINIT_SUCCESS releases it. init, start, stop, deinit, setParams
     * and the app info senders check it before native calls.
     */
    private boolean isNativeReleaseDone;
    private TMSAppManager mAppMngr;
    private TMServerDevice mTMSServrDevc;

    /**
     * Constant false, so showToast never starts its toast thread and only logs the text.
     */
    private final boolean mEnableToast = false;

    private final String TOAST_STR_INIT_SUCCCESS = "TMS INIT SUCCCESS";
    private final String TOAST_STR_START_SUCCCESS = "TMS START SUCCCESS";
    private final String TOAST_STR_STOP_SUCCCESS = "TMS STOP SUCCCESS";
    private final String TOAST_STR_DEINIT_SUCCCESS = "TMS DEINIT SUCCCESS";
    private final String TOAST_STR_NETOWORK_DISCONNECTED = "NETWORK DISCONNECTED";
    private final String TOAST_STR_FRAMEBUFFER_BLOCKED = "VNC FRAMEBUFFER BLOCKED";
    private TmReadSettings mTmReadSettings;
    private Toast mEngToast;
    /**
     * Set when the Bluetooth holder sends message 0 and cleared in deinitMediaApps; start()
     * returns early until it is true.
     */
    private boolean mIsBtInited;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * engine, so Bluetooth reports run there.
     */
    private Handler mBtAppListner = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BtAppholder.TM_BLUETOOH_INITED:{ // Bluetooth app holder initialised
                    AcsLog.i(TAG,"mBtAppListner.handleMessage : TM_BLUETOOH_INITED");
                    mIsBtInited = true;
                    // start() re-checks mIsBtInited and the native state itself, so the earlier of
                    // this call and the NATIVE_EVT_INIT_SUCCESS call returns without effect.
                    start();
                    break;
                }
                default : break;
             }
        }
     };

    /* Callback to send the VNC server build version */
    private BroadcastReceiver mBuildInfoReqReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AcsLog.d(TAG,"TmsEngine.onReceive enter");
            // Because the receiver is registered in the constructor, a request can arrive before
            // init(); sendBuildVersion handles that case.
            if(intent.getAction().equals("com.sec.android.tmserver.service.BUILD_INFO_REQ"))
            {
                sendBuildVersion();
            }
            AcsLog.d(TAG,"TmsEngine.onReceive exit");
        }
    };

    /**
     * Lets callers learn whether a native session exists before issuing calls that need one.
     */
    public boolean isNativeReleased()
    {
        return isNativeReleaseDone;
    }

    /**
     * Builds only the Java side (receiver, network manager, event handler on looper); no native
     * session exists until init() is called.
     */
    public TmsEngine(Context cxt, Looper looper)
    {
        AcsLog.d(TAG, "TmsEngine.TmsEngine() - Enter");
        mCxt = cxt;
        mLooper = looper;
        // Must follow the mCxt assignment, because the receiver is registered through mCxt.
        registerBuildInfoReqReceiver();
        mNwkMngr = new TmsNwkManager(cxt, looper);

        mEvtHandler = new TmsEngEvtHandler(this, looper);
        mVncOrientation = NATIVE_VNC_PARAM_PORTRAIT; //Default is Portrait
        mVncEncodingMode = NATIVE_VNC_PARAM_ENCODING_NONE;
        // No native session yet, which is the precondition init() checks.
        isNativeReleaseDone = true;
        mTmsEngineObj= this;
        mNwkType = TmsNwkManager.TMS_NWK_TYPE_NONE;
        AcsLog.d(TAG, "TmsEngine.TmsEngine() - Exit");
    }

    /**
     * Unregisters the build-info receiver; after this, start() returns early on the null network
     * manager.
     */
    public void clean()
    {
        AcsLog.d(TAG, "TmsEngine.clean() - Enter");
        mCxt.unregisterReceiver(mBuildInfoReqReceiver);
        mEvtHandler = null;
        mNwkMngr = null;
        mCxt = null;
        AcsLog.d(TAG, "TmsEngine.clean() - Exit");
    }

    /**
     * Initialize the Bluetooth and RTP audio app holders
     */
    private void initMediaApps() {
        // The listener is attached before init() so a readiness message sent during init can reach
        // mBtAppListner, which then calls start(). Both holders are registered with mAppMngr, so
        // init() must create it first.
        mBtAppHolder = new BtAppholder(mCxt);
        mBtAppHolder.setListner(mBtAppListner);
        mBtAppHolder.init(mAppMngr, mCxt);

        mRtpAppHolder = new AudioRtpAppholder(mCxt);
        mRtpAppHolder.setNativeInterface(this);
        mRtpAppHolder.init(mAppMngr, mCxt);

    }

    /**
     * Deinitialises whichever holders exist and drops both references. Clearing mIsBtInited makes
     * a later start() wait for a fresh Bluetooth report.
     */
    private void deinitMediaApps() {
        if(mRtpAppHolder != null)
            mRtpAppHolder.deinit();

        if(mBtAppHolder != null){
            mBtAppHolder.deinit();
            mIsBtInited = false;
        }

        mRtpAppHolder = null;
        mBtAppHolder = null;
    }

    /**
     * Initialize Engine and do corresponding state transition and
     * for initialization
     */
    public int init(){
        int status = 0;
        AcsLog.d(TAG, "TmsEngine.init() - Enter");

        // A native session already exists, so a repeated init() does nothing and still returns 0,
        // the only value it ever returns.
        if (isNativeReleaseDone == false) {
           AcsLog.d(TAG, "TmsEngine.init() - isNativeReleaseDone ==false");
           return status;
        }

        mTmReadSettings = new TmReadSettings(mCxt);

        // The native handler exists before native_tms_setup so events posted back through
        // postEventFromNative are not dropped. The engine is passed wrapped in a WeakReference, so
        // that reference alone does not keep it reachable.
        mNativeHandler = new TmsEngNativeEvtHandler(this, mLooper);
        native_tms_setup(new WeakReference<TmsEngine>(this), mCxt, mLooper);
        // Cleared right after setup so the guards on native_tms_init below and on later native
        // calls pass.
        isNativeReleaseDone = false;

        mAppMngr = new TMSAppManager(mCxt);
        mAppMngr.setNativeInterface(this);

       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCxt);
       prefs.getString("upnp_mcastip_key", "239.255.255.250");

        // deinit() dropped the network manager; a new session needs a new one.
        if (mNwkMngr == null)
            mNwkMngr = new TmsNwkManager(mCxt, mLooper);
        // Sets mNwkType before any start() can run.
        registerNetwork();
        if (isNativeReleaseDone == false) {
        native_tms_init();
        }
        initMediaApps();

       // Created last, after the app manager it takes. start() and the START_SUCCESS event both
       // dereference it, so they rely on init() having reached this line.
       mTMSServrDevc = new TMServerDevice(mCxt, mAppMngr);
       AcsLog.d(TAG, "TmsEngine.init() - Exit");
       return status;
    }

    /**
     * Register with Network manager
     */
    private void registerNetwork() {
        // Register network manager to get notifications
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCxt);
        // Example: a stored "Usb" or no stored value gives type 4; any other string gives 1.
        String nwkType = prefs.getString("nwk_type", "Usb");
        if (nwkType.equals("Usb")) {
         	mNwkType = TmsNwkManager.TMS_NWK_TYPE_USB;
        } else {
            mNwkType = TmsNwkManager.TMS_NWK_TYPE_WIFI;
        }
        // Network events arrive on mEvtHandler with what equal to TMS_ENG_NWK_EVT.
        mNwkMngr.registerForNwkEvents(mEvtHandler, mNwkType, TMS_ENG_NWK_EVT);
    }

    private void showToast(String str) {
        AcsLog.d(TAG, "TmsEngine.showToast() : " + str);

        if(mCxt != null && str != null) {
            if (mEnableToast) {
                // A Toast needs a thread with a prepared Looper, so each message gets its own
                // thread that prepares one and then loops. Looper.loop() is never quit here, so
                // that thread stays alive.
                class ToastThread extends Thread {
                    String text;
                    public ToastThread(String text) {
                        this.text = text;
                    }
                    public void run() {
                        Looper.prepare();
                        Toast t = Toast.makeText(mCxt, text, Toast.LENGTH_LONG);
                        t.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
                        t.show();
                        Looper.loop();
                    }
                }

                Thread thread = new ToastThread(str);
                thread.start();
            }
        }
    }

    /**
     * Place the Engine references to IDLE.
     */
    public int deinit(){
        int status = 0;
        AcsLog.d(TAG, "TmsEngine.deinit() - Enter");
        // Returns 1 when no native session exists or when the native state is not RUN, and 0 once
        // teardown has begun.
        if (isNativeReleaseDone == true) {
            AcsLog.e(TAG, "TmsEngine.deinit() - (isNativeReleaseDone == true) ");
            status=1;
            return status;
        }

        // Engine can deinit the native layer only from RUN state
        if ((NATIVE_STATE_RUN == native_tms_getState())) {
            // The network manager is unregistered and nulled first, so any start() reached during
            // teardown returns at its first check.
            if(mNwkMngr != null) {
                mNwkMngr.unregisterForNwkEvents(mEvtHandler, mNwkType);
                mNwkMngr = null;
            }
            deinitMediaApps();
            if(mTMSServrDevc != null){
                AcsLog.d(TAG,"TmsEngine.deinit() - mTMSServrDevc stop called");
                mTMSServrDevc.stop();
                mTMSServrDevc = null;
            }
            // This only begins shutdown: NATIVE_EVT_STOP_SUCCESS then calls native_tms_deinit, and
            // NATIVE_EVT_DEINIT_SUCCESS releases the session and sets isNativeReleaseDone.
            native_tms_stop();
            if(mAppMngr != null) {
                mAppMngr.deinit();
                mAppMngr = null;
            }
            mTmReadSettings = null;
            AcsLog.d(TAG, "TmsEngine.deinit() - Exit");
        } else {
            AcsLog.e(TAG, "TmsEngine.deinit() - Enter");
            status = 1;
        }

        return status;
    }

    /**
     * Handler for network events
     */
    private void handleNwkEvt(Message msg) {

        AcsLog.d(TAG, "TmsEngine.handleNwkEvt() - Enter "+"-type: " + msg.arg1 +"evt: " + msg.arg2+"data: " + (String)(msg.obj));

        // arg1 carries the network type and arg2 the event code: 1 for connected, 2 for
        // disconnected.
        int type = msg.arg1;
        // Only events for the registered network type are handled
        if (type == mNwkType) {
            switch (msg.arg2) {
                case TmsNwkManager.TMS_NWK_EVT_CONNECTED: { // network connected
                    if (mIpAddr != null) {
                        AcsLog.d(TAG,"TmsEngine.handleNwkEvt() mIpAddr %s"+mIpAddr);
                    }
                break;
                }

                case TmsNwkManager.TMS_NWK_EVT_DISCONNECTED: { // network disconnected
                    AcsLog.d(TAG,"TmsEngine.handleNwkEvt():TMS_NWK_EVT_DISCONNECTED");
                    if (mIpAddr != null) {
                    }
                    // Only a disconnect clears the stored address; start() reads a new one from
                    // the network manager on every call.
                    mIpAddr = null;
                    break;
                }
                default: {
                    AcsLog.d(TAG,"TmsEngine.handleNwkEvt() - Unknown message type");
                }
            }
            AcsLog.d(TAG, "TmsEngine.handleNwkEvt() - Exit");
        }//end of if..
    }

    /**
     * Set the VNC params
     */
    private void setParams() {

        // The VNC port is fixed at 5900, the same value start() gives TMServerDevice.
        int port = 5900;

        AcsLog.d(TAG, "TmsEngine.setParams(): Enter");

        /**
         * Update shared preferences with configurable parameters
         */
        readConfig();

        /**
         * Update VNC config parameters
         */
        TmParams prms = new TmParams();
        // Orientation and encoding were just refreshed by readConfig; mIpAddr is the address
        // start() read before calling here.
        prms.set("IpAddr", mIpAddr);
        prms.set("Port", port);
        prms.set("Orientation", mVncOrientation);
        prms.set("EncodingMode", mVncEncodingMode);

        // The flattened string is what native_tms_setVncParams receives.
        AcsLog.d(TAG, "TmsEngine.setParams(): " + prms.flatten());
        if (isNativeReleaseDone == false) {
            native_tms_setVncParams(prms.flatten());
        }
        AcsLog.d(TAG, "TmsEngine.setParams(): Exit");
    }
    /**
     * This and the rtp and dap methods below pass their arguments straight to native and always
     * return 0, whatever the native call returns.
     */
    public int setRtpParams(String params) {
        native_tms_setRtpParams(params);
        return 0;
    }

    public int rtpServerStart(String params) {
    	native_tms_rtpServer_start(params);
        return 0;
    }

    public int rtpServerStop() {
    	native_tms_rtpServer_stop();
        return 0;
    }

    public int rtpClientStart(String params) {
    	native_tms_rtpClient_start(params);
        return 0;
    }

    public int rtpClientStop() {
    	native_tms_rtpClient_stop();
        return 0;
    }

    public int dapStart() {
    	native_tms_dap_start();
        return 0;
    }

    public int dapStop() {
    	native_tms_dap_stop();
        return 0;
    }

    public int setDapParams(String params){
        native_tms_setDapParams(params);
        return 0;
    }


    /**
     *Method to start Engine and do corresponding state transition and
     * for initialization.
     *
     */
    public int start(){
        // Returns 0 on every path. It acts only when the network manager still exists, Bluetooth
        // has reported readiness, the network is connected, a native session exists, an address
        // was read and the native state is ON; any other state falls through with nothing done.
        int status = 0;
        int state = NATIVE_STATE_ON;
        int port = 5900;
        AcsLog.d(TAG, "TmsEngine.start() - Enter");

        if(mNwkMngr == null){
            AcsLog.d(TAG, "TmsEngine.start() - (mNwkMngr == false)");
            return status;
        }

        // Read before the Bluetooth check, so mIpAddr is refreshed even by a call that then
        // returns early.
        mIpAddr = mNwkMngr.getConnectedIpAddress();

        if(mIsBtInited == false){
            AcsLog.d(TAG, "TmsEngine.start() - (mIsBtInited == false)");
            return status;
        }

        if(mNwkMngr.isConnected() == false){
            // When disconnected, the engine only (possibly) shows a toast and waits for a later
            // start() call.
            showToast(TOAST_STR_NETOWORK_DISCONNECTED);
        } else if ((isNativeReleaseDone == false) && (mIpAddr != null)) {
            state = native_tms_getState();
            AcsLog.d(TAG,"TmsEngine.handleNwkEvt():TMS_NWK_EVT_CONNECTED");

            switch (state) {
            case NATIVE_STATE_ON:
                // VNC parameters are pushed before native_tms_start so the session starts with the
                // current orientation, encoding, address and port.
                setParams();
                if(isNativeReleaseDone == false)
                   native_tms_start();
                // The UPnP device gets the address and port here, but it is only started when
                // NATIVE_EVT_START_SUCCESS arrives.
                mTMSServrDevc.setParams(mIpAddr,port);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCxt);
                String rtpServerSelfPort = prefs.getString("rtp_server_self_port_key", "10500");
                String rtpClientSelfPort = prefs.getString("rtp_client_self_port_key", "10600");
                // Ports come from preference strings, defaulting to 10500 for the RTP server and
                // 10600 for the client. A non-numeric stored value makes Integer.parseInt throw
                // NumberFormatException out of start().
                mTMSServrDevc.setRtpParams(mIpAddr, Integer.parseInt(rtpServerSelfPort),
    				Integer.parseInt(rtpClientSelfPort));

                // Bluetooth parameters are only sent when the holder has a server MAC.
                if(mBtAppHolder != null && mBtAppHolder.getServerMac() != null) {
                	mTMSServrDevc.setBtParams(mBtAppHolder.getServerMac(), mBtAppHolder.getFlagStartConnection());
                }

    			String dapSelfPort = prefs.getString("dap_self_port_key", "9920");

    			// The DAP port defaults to 9920 and is parsed the same way as the RTP ports.
    			mTMSServrDevc.setDapParams(mIpAddr, Integer.parseInt(dapSelfPort));


                AcsLog.d(TAG,"TmsEngine.handleNwkEvt():starting UPNP");
                break;
            }
        }

        AcsLog.d(TAG, "TmsEngine.start() - Exit");

        return status;
    }

    /**
     *Stops the native engine and the UPnP server device
     *
     */
    public int stop(){
        // Unlike deinit(), this stops native only if it is RUN and leaves the network registration
        // and media holders in place. The resulting STOP_SUCCESS still leads on to native deinit
        // and release. The server device is stopped but kept, while the app manager is
        // deinitialised and dropped.
        int status = 0;
        AcsLog.d(TAG, "TmsEngine.stop() - Enter");

        if ((isNativeReleaseDone == false) && (NATIVE_STATE_RUN == native_tms_getState())) {
            showToast(TOAST_STR_NETOWORK_DISCONNECTED);
            native_tms_stop();
        }

        if(mTMSServrDevc != null) {
            mTMSServrDevc.stop();
        }

        if(mAppMngr != null) {
            mAppMngr.deinit();
            mAppMngr = null;
        }

        AcsLog.d(TAG, "TmsEngine.stop() - Exit");
        return status;
    }

    private static void postEventFromNative(Object tmsEng_ref, int what, int arg1, int arg2, Object obj) {
        AcsLog.d(TAG, "TmsEngNativeEvtHandler.postEventFromNative() - Enter - what:" + what);

        // Unwraps the WeakReference given to native_tms_setup. If the engine has been collected,
        // or mNativeHandler was nulled by DEINIT_SUCCESS, the event is dropped with only a log.
        TmsEngine tmsEng = (TmsEngine)((WeakReference)tmsEng_ref).get();
        if (tmsEng == null) {
            AcsLog.d(TAG, "TmsEngNativeEvtHandler.postEventFromNative() - tmsEng is NULL");
        } else {
            if (tmsEng.mNativeHandler != null) {
                // Re-posts the native event so it is handled on mLooper, with what, arg1, arg2 and
                // obj passed through unchanged.
                Message m = tmsEng.mNativeHandler.obtainMessage(what, arg1, arg2, obj);
                tmsEng.mNativeHandler.sendMessage(m);
            } else {
                AcsLog.e(TAG, "TmsEngNativeEvtHandler.postEventFromNative() - mNativeHandler is null");
            }

            AcsLog.d(TAG, "TmsEngNativeEvtHandler.postEventFromNative() - Exit");
        }
    }

    /**
     * Called once per instance, from the constructor; clean() unregisters it.
     */
    private void registerBuildInfoReqReceiver()
    {
         IntentFilter lIntentFilter = new IntentFilter();
         lIntentFilter.addAction("com.sec.android.tmserver.service.BUILD_INFO_REQ");
         mCxt.registerReceiver(mBuildInfoReqReceiver, lIntentFilter);
    }
    private void  sendBuildVersion()
    {
        // Reported when no native session exists, so a reply is sent even before init() or after
        // release.
        String buildversion = "TMS NOT LOADED";
        if (isNativeReleaseDone == false) {
            buildversion = (String)native_tms_getBuildVersion();
        }
        AcsLog.i(TAG," TmsEngine.sendBuildVersion() " + buildversion);
        // The version goes back as a broadcast extra rather than a return value.
        Intent lBuildVersionInfo = new Intent("com.sec.android.tmserver.service.BUILD_INFO");
        lBuildVersionInfo.putExtra("com.sec.android.tmserver.service.BUILD_VERSION", buildversion);
        mCxt.sendBroadcast(lBuildVersionInfo);
    }


    /**
     * Sets up the native engine, needs to be called during the setup
     */
    private final native int native_tms_setup(Object tmsEng_ref, Context cntxt, Looper looper);

    /**
     * Initialise the native Engine.
     */
    private final native int native_tms_init();

    /**
     * Main start method, which start all SCM/SCR threads from Native
     */
    private final native int native_tms_start();

    /**
     * Main stop method, which stops all SCM/SCR threads from Native
     */
    private final native int native_tms_stop();

    /**
     * Deinitialise the native Engine.
     */
    private final native int native_tms_deinit();

    /**
     * Release all data under native engine
     */
    private final native int native_tms_release();

    /**
     * Retrieve current state of the native engine
     * @return int : the state of the native engine
     */
    private final native int native_tms_getState();

    /**
     * Retrieve the build version of the native engine
     */
    private final native Object native_tms_getBuildVersion();

    /**
     *Retrieve the VNC params
     *
     */
    private final native int native_tms_getVncParams();

    /**
     * Set VNC param
     */
    private final native int native_tms_setVncParams(String params);

    /**
     * Retreive RTP params
     */
    private final native int native_tms_getRtpParams();

    /**
     * Set RTP param
     */
    private final native int native_tms_setRtpParams(String params);

    /**
     * Start receiving RTP server
     */
    private final native int native_tms_rtpServer_start(String params);

    /**
     * Stop receiving RTP server
     */
    private final native int native_tms_rtpServer_stop();

    /**
     * Start receiving RTP cleint
     */
    private final native int native_tms_rtpClient_start(String params);

    /**
     * Stop RTP client
     */
    private final native int native_tms_rtpClient_stop();

    /**
     * DAP: Start
     */
    private final native int native_tms_dap_start();

    /**
     * DAP: Stop
     */
    private final native int native_tms_dap_stop();

    /**
     * DAP: set params
     */
    private final native int native_tms_setDapParams(String params);
    /**
     * Forward app context and rotation info to the native session; sendAppCntxtInfo and
     * sendAppRotationInfo below call them only while a session exists.
     */
    private final native int native_tms_appCntxtInfo(String params);
    private final native int native_tms_appRotationInfo(int rotationInfo);


    public void sendAppCntxtInfo(String params) {
        AcsLog.i(TAG, " TmsEngine.sendAppCntxtInfo() ");
        // Without a native session the info is logged and dropped.
        if (isNativeReleaseDone == false) {
        native_tms_appCntxtInfo(params);
        } else {
           AcsLog.i(TAG, " TmsEngine.sendAppCntxtInfo() : isNativeReleaseDone == true");
        }
    }

    public void sendAppRotationInfo(int rotationInfo) {
        AcsLog.i(TAG, " TmsEngine.sendAppRotationInfo() ");
        if (isNativeReleaseDone == false) {
        native_tms_appRotationInfo(rotationInfo);
        } else {
           AcsLog.i(TAG, " TmsEngine.sendAppRotationInfo() : isNativeReleaseDone == true");
        }
    }

    private void readConfig() {
        AcsLog.d(TAG, "TmsEngine.readConfig - Enter");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCxt);

        /**
         * Update VNC config from the shared preferences
         */

        /* VNC orientation */
        String sOrientation = prefs.getString("screen_mode_key", "1");
        // Example: "1" or a missing key selects Landscape; any other value, such as "2", selects
        // Portrait.
        if(sOrientation.equals("1")) {
            AcsLog.d(TAG, "TmsEngine.readConfig - NATIVE_VNC_PARAM_LANDSCAPE");
            mVncOrientation = NATIVE_VNC_PARAM_LANDSCAPE;
        } else{
            AcsLog.d(TAG, "TmsEngine.readConfig - NATIVE_VNC_PARAM_PORTRAIT");
            mVncOrientation = NATIVE_VNC_PARAM_PORTRAIT;
        }

        /* VNC Encoding mode */
        String sEncodingMode = prefs.getString("encoding_mode_key", "1");
        // Example: "2" gives Partial. An unrecognised value such as "4" keeps the previous mode,
        // which starts as None from the constructor.
        if(sEncodingMode.equals("1")) {
            AcsLog.d(TAG, "TmsEngine.readConfig - NATIVE_VNC_PARAM_ENCODING_STRICT");
            mVncEncodingMode = NATIVE_VNC_PARAM_ENCODING_STRICT;
        } else if(sEncodingMode.equals("2")) {
            AcsLog.d(TAG, "TmsEngine.readConfig - NATIVE_VNC_PARAM_ENCODING_PARTIAL");
            mVncEncodingMode = NATIVE_VNC_PARAM_ENCODING_PARTIAL;
        } else if(sEncodingMode.equals("3")) {
            AcsLog.d(TAG, "TmsEngine.readConfig - NATIVE_VNC_PARAM_ENCODING_NONE");
            mVncEncodingMode = NATIVE_VNC_PARAM_ENCODING_NONE;
        } else {
            AcsLog.d(TAG, "TmsEngine.readConfig - Uknown");
        }

        AcsLog.d(TAG, "TmsEngine.readConfig - Exit");
    }

    /**
     * Handles events from postEventFromNative on mLooper. mTmsEng is the engine passed in, and the
     * shown code always passes the enclosing instance.
     */
    private class TmsEngNativeEvtHandler extends Handler {
        private TmsEngine mTmsEng;
        public TmsEngNativeEvtHandler(TmsEngine tmsEng, Looper looper) {

	        super(looper);
            AcsLog.d(TAG, "TmsEngNativeEvtHandler.TmsEngNativeEvtHandler() - Enter");

	        mTmsEng = tmsEng;

            AcsLog.d(TAG, "TmsEngNativeEvtHandler.TmsEngNativeEvtHandler() - Exit");
        }

        @Override
        public void handleMessage(Message msg) {
            AcsLog.d(TAG, "TmsEngNativeEvtHandler.handleMessage() - Enter - msg.what:" + msg.what);

            switch (msg.what) {
                case NATIVE_EVT_INIT_SUCCESS:
                    showToast(TOAST_STR_INIT_SUCCCESS);
                    Thread.yield();
                    if (mTmsEng == null) {
                        AcsLog.d(TAG, "TmsEngNativeEvtHandler.handleMessage() - mTmsEng is NULL");
                        AcsLog.d(TAG, "TmsEngNativeEvtHandler.handleMessage() - send destroy intent, ");
                        Intent service_intent = new Intent("TMDestroyService");
                        mCxt.sendBroadcast(service_intent);
                        return;
                    } else {
                        // One of the two triggers for start(); see mBtAppListner for the other.
                        mTmsEng.start();
                    }
                    break;

                case NATIVE_EVT_START_SUCCESS:
                    showToast(TOAST_STR_START_SUCCCESS);

                    // Announces the running session, then starts the UPnP device that start()
                    // configured.
                    Intent intent1 = new Intent("samsung.intent.action.MIRRORLINK_BOOTED");
                    mCxt.sendBroadcast(intent1);

                    mTMSServrDevc.start();
                    mTMSServrDevc.initStateVars();

                    break;

                case NATIVE_EVT_DEINIT_SUCCESS:
                    showToast(TOAST_STR_DEINIT_SUCCCESS);
                    AcsLog.d(TAG, "TmsEngNativeEvtHandler.handleMessage() -NATIVE_EVT_DEINIT_SUCCESS ");
                    // The last teardown step: broadcasts TMDestroyService, releases native data
                    // and marks the session gone so init() may run again. It also nulls
                    // mNativeHandler so postEventFromNative discards later events.
                    Intent service_intent = new Intent("TMDestroyService");
                    mCxt.sendBroadcast(service_intent);
                    native_tms_release();
                    isNativeReleaseDone = true;

                    mNativeHandler = null;
                    break;

                case NATIVE_EVT_STOP_SUCCESS:
                    showToast(TOAST_STR_STOP_SUCCCESS);
                    // Continues teardown; native_tms_deinit leads to NATIVE_EVT_DEINIT_SUCCESS.
                    if (isNativeReleaseDone == false) {
                       native_tms_deinit();
                    }
                    break;

                case NATIVE_EVT_FRAMEBUFFER_BLOCK:
                    // arg1 carries the blocked app's id, which goes into the toast text and to the
                    // app manager.
                    int appid = msg.arg1;
                    showToast(TOAST_STR_FRAMEBUFFER_BLOCKED+appid);

                    if(mTmsEng.mAppMngr != null){
                        mTmsEng.mAppMngr.vncFrameBufferBlocked(appid);
                    }
                    break;

                case NATIVE_EVT_TERMINATE_TOP_APP:
                    AcsLog.d(TAG, "TmsEngNativeEvtHandler.handleMessage() -NATIVE_EVT_TERMINATE_TOP_APP ");

                    // The app manager may already be gone after stop() or deinit(), in which case
                    // the event is ignored.
                    if(mTmsEng.mAppMngr != null){
                        mTmsEng.mAppMngr.vncTerminateTopApp();
                    }
                    break;

                default:
                    AcsLog.d(TAG, "TmsEngNativeEvtHandler.handleMessage() - Unknown message type");
            }

            AcsLog.d(TAG, "TmsEngNativeEvtHandler.handleMessage() - Exit");
        }
    }

    /**
     * Receives network manager messages registered in registerNetwork; TMS_ENG_NWK_EVT is only
     * logged, and other codes are logged as unknown.
     */
    private class TmsEngEvtHandler extends Handler {

        private TmsEngine mTmsEng;

        public TmsEngEvtHandler(TmsEngine tmsEng, Looper looper) {

	        super(looper);
            AcsLog.d(TAG, "TmsEngEvtHandler.TmsEngEvtHandler() - Enter");

	        mTmsEng = tmsEng;
            AcsLog.d(TAG, "TmsEngEvtHandler.TmsEngEvtHandler() - Exit");
        }

        @Override
        public void handleMessage(Message msg) {
            AcsLog.d(TAG, "TmsEngEvtHandler.handleMessage() - Enter - msg.what:" + msg.what);

            switch (msg.what) {
                case TMS_ENG_NWK_EVT:
                    AcsLog.d(TAG, "TmsEngEvtHandler.handleMessage() - Do nothing");
                    break;
                default:
                    AcsLog.d(TAG, "TmsEngEvtHandler.handleMessage() - Unknown message type");
            }

            AcsLog.d(TAG, "TmsEngEvtHandler.handleMessage() - Exit");
        }
    }
}
