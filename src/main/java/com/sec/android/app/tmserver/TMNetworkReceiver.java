/*
 * Watches USB state broadcasts and, when a cable connects, reads the kernel's terminal_version
 * sysfs file to decide whether the host asked for a usable terminal version. It then hands off to
 * a handler that launches or notifies the SCM app if it is installed and the device is not locked.
 * onReceive records the result in shared flags (mIsValidUsbCmndRecvd and the static
 * isUsbCableConnected) before posting a TMS_HANDLE_START message, so the handler reads state that
 * is already set. Launching arms a separate power-disconnect receiver that clears the connected
 * flag when the cable is pulled. An undock action is answered with an undocked dock event.
 */
package com.sec.android.app.tmserver;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;

import com.sec.android.tmserver.portinginterface.AcsLog;
import com.sec.android.tmserver.upnpdevice.TM_Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The Class TMNetworkReceiver. This Class implements a broadcast receiver to monitor USB
 * state and car mode undock broadcasts.
 */

public class TMNetworkReceiver extends BroadcastReceiver {

    private final String TAG = "TMSERVER/TMNetworkReceiver";

    private final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    private final String TMSERVER_APP_PACKAGE = "com.sec.android.app.tmserver";
    private final String TMSERVER_APP_ACTIVITY = "com.sec.android.app.tmserver.TMSActivity";

    private final String SEARCH_SCM_INTENT = "samsung.intent.category.MIRRORLINK_MAIN_HOME";
    private final String USB_CONNECTED = "connected";
    private final String USB_CONFIGURED = "configured";

    // unique id for notification
    private final int NOTIFICATION_ID = 87656;

    private Handler mStartTMHandler = null;
    private Context mCntxt;
    private final int TMS_HANDLE_START = 0;
    /**
     * Recomputed by the handler from a package query; onReceive and a disconnect reset it to false
     * first.
     */
    private boolean mIsSCMInstalled;
    /**
     * Set only when the sysfs file carries an acceptable version; StartTMHandler requires it
     * before starting the SCM app, and a not-connected broadcast clears it.
     */
    private boolean mIsValidUsbCmndRecvd;

    /**
     * Static so the registration outlives any one receiver instance; null means no
     * power-disconnect receiver is registered, which lets startUsbStateMonitor register only once
     * until PowerConnectionReceiver unregisters it.
     */
    private static BroadcastReceiver usbMonitor = null;
    /**
     * Static latch shared by all instances: while true, further connected broadcasts are ignored,
     * so the version check and launch happen once per plug-in. A successful parse or
     * startUsbStateMonitor sets it; a not-connected broadcast or a power disconnect clears it.
     */
    private static boolean isUsbCableConnected = false;

    public TMNetworkReceiver() {
        AcsLog.d(
                TAG,
                "TMNetworkReceiver.TMNetworkReceiver() Enter " + Thread.currentThread().getId()
                        + " " + Thread.currentThread().getName());
        mIsSCMInstalled = false;
        mIsValidUsbCmndRecvd = false;
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // handleMessage runs on that thread after onReceive has queued the message.
        mStartTMHandler = new StartTMHandler();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AcsLog.d(TAG, "TMNetworkReceiver.onReceive() Enter");
        // Kept in a field because the handler and isDeviceLocked use it after this call returns.
        mCntxt = context;
        mIsSCMInstalled = false;
        String actionString = intent.getAction();
        AcsLog.d(TAG, "TMNetworkReceiver.onReceive() Action " + actionString);

        if (actionString.equals(ACTION_USB_STATE)) {
            // A missing extra reads as false, so such a broadcast takes the not-connected branch
            // below.
            boolean connected = intent.getExtras().getBoolean(USB_CONNECTED);
            boolean configured = intent.getExtras().getBoolean(USB_CONFIGURED);
            Message msg = mStartTMHandler.obtainMessage();
            AcsLog.d(TAG, "TMNetworkReceiver.onReceive() on USB - connected:" + connected
                    + ", configured :" + configured + ", isUsbCableConnected = "
                    + isUsbCableConnected);

            // A connected broadcast while the latch is set does nothing; the configured value is
            // only logged and never changes the outcome.
            if (connected && !isUsbCableConnected) {

                AcsLog.d(TAG, "usbEventReceiver:onReceive(): isUsbCableConnected made to<<<= "
                        + isUsbCableConnected);
                boolean bFileUpdated = false;
                int counter = 0;
                AcsLog.d(TAG, "TMNetworkReceiver.onReceive() USB CONNECTED");

                // sysfs may be updated after the connected signal, so retry a few times
                while (!bFileUpdated && counter < 3) {
                    File usbfile = new File("/sys/class/android_usb/android0/terminal_version");
                    StringBuffer strContent = new StringBuffer("");
                    FileInputStream fin = null;

                    try {
                        fin = new FileInputStream(usbfile);
                        int ch;

                        while ((ch = fin.read()) != -1) {
                            strContent.append((char)ch);
                        }
                        AcsLog.d(TAG, "TMNetworkReceiver.onReceive() usb file content is  "
                                + strContent);

                        // Only the first token is tested for "major". For "major 1 minor 2" the
                        // nonzero-major branch accepts whatever the minor is; for "major 0 minor
                        // 1" the zero-major branch needs a nonzero minor; "major 0 minor 0" is
                        // rejected and the file is read again.
                        StringTokenizer tokenizer = new StringTokenizer(strContent.toString(), " ");
                        while (tokenizer.hasMoreElements()) {
                            if (tokenizer.nextToken().equals("major")) {
                                String majorVal = tokenizer.nextToken();
                                if (majorVal.equals("0")) {
                                    AcsLog.d(TAG, "TMNetworkReceiver.onReceive() "
                                            + "Major Version is: " + majorVal);
                                    if (tokenizer.nextToken().equals("minor")) {
                                        String minorVal = tokenizer.nextToken();
                                        if (!minorVal.equals("0")) {
                                            AcsLog.d(TAG,
                                                    "TMNetworkReceiver.onReceive() sending to mStartTMHandler"
                                                            + Thread.currentThread().getId()
                                                            + " "
                                                            + Thread.currentThread().getName());
                                            bFileUpdated = true;
                                            mIsValidUsbCmndRecvd = true;
                                            isUsbCableConnected = true;
                                        } else {
                                            AcsLog.d(
                                                    TAG,
                                                    "TMNetworkReceiver.onReceive() Minor Version equal to 0");
                                        }
                                    }
                                } else {
                                    // With a nonzero major, a following "minor" token accepts the
                                    // version and skips its value; any other token continues the
                                    // loop, where the next token must itself be "major" or the
                                    // loop stops.
                                    if (tokenizer.nextToken().equals("minor")) {
                                        bFileUpdated = true;
                                        isUsbCableConnected = true;
                                        tokenizer.nextToken();
                                        AcsLog.d(TAG,
                                                "TMNetworkReceiver.onReceive() sending to mStartTMHandler"
                                                        + Thread.currentThread().getId()
                                                        + " "
                                                        + Thread.currentThread().getName());
                                        mIsValidUsbCmndRecvd = true;
                                        break;
                                    }
                                    continue;
                                }
                                // Reached after the zero-major branch whether or not the minor was
                                // accepted; bFileUpdated alone tells the outer loop whether to
                                // stop.
                                break;
                            }
                            AcsLog.d(TAG, "TMNetworkReceiver.onReceive() "
                                    + "Major Version is not present");
                            break;

                        }

                    } catch (IOException e) {
                        AcsLog.d(TAG,
                                "TMNetworkReceiver.onReceive() Exception for not opening usb file");
                    }
                    // Closed on every attempt, including after a read error, so each retry opens a
                    // fresh stream.
                    if (fin != null) {
                        try {
                            fin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!bFileUpdated) {
                        try {
                            AcsLog.d(
                                    TAG,
                                    "TMNetworkReceiver.onReceive() Retry reading the file..Sysfs might be updated after the Connected signal. counter -"
                                            + counter);
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    counter++;
                }
                // Sent even when no valid version was found; the handler then only refreshes
                // mIsSCMInstalled, because mIsValidUsbCmndRecvd stays false.
                msg.arg1 = TMS_HANDLE_START;
                mStartTMHandler.sendMessage(msg);
            }

            else if (!connected) {
                AcsLog.d(TAG, "TMNetworkReceiver.onReceive() USB NOT CONNECTED");
                // Unplugging resets all three flags so the next connected broadcast parses the
                // file again.
                mIsSCMInstalled = false;
                mIsValidUsbCmndRecvd = false;
                isUsbCableConnected = false;
            }
        }

        else if (actionString.equals("samsung.intent.action.ML_UNDOCK_CARMODE")) {
            AcsLog.d(TAG, "TMNetworkReceiver.onReceive() samsung.intent.action.ML_UNDOCK_CARMODE ");
            // Sends the undocked dock event, as TmsService.setPhoneInCarMode(false) does.
            Intent dockIntent = new Intent(Intent.ACTION_DOCK_EVENT);
            dockIntent.putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
            mCntxt.sendBroadcast(dockIntent);
        }

        else {

            AcsLog.d(TAG, "TMNetworkReceiver.onReceive() UnHandled ");
        }
        AcsLog.d(TAG, "TMNetworkReceiver.onReceive() Exit ");
    }

    /**
     * True while the keyguard is showing or input is restricted, in which case the handler skips
     * the launch. It uses mCntxt, so it only works after onReceive has stored a context.
     */
    private boolean isDeviceLocked() {
        KeyguardManager keyGMngr = (KeyguardManager)mCntxt
                .getSystemService(Context.KEYGUARD_SERVICE);
        return keyGMngr.inKeyguardRestrictedInputMode();
    }

    /**
     * Registers the power-disconnect receiver on the application context so it outlives this
     * broadcast, but only when none is registered yet. It always sets the latch, so later
     * connected broadcasts are ignored until a disconnect clears it.
     */
    public synchronized void startUsbStateMonitor() {
        if (usbMonitor == null) {
            // usb power connectivity
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            usbMonitor = new PowerConnectionReceiver();
            AcsLog.d(TAG, "TMNetworkReceiver.startUsbStateMonitor()  usbMonitor "
                    + "broadcast receiver added!");
            mCntxt.getApplicationContext().registerReceiver(usbMonitor,
                    ifilter);
        }
        isUsbCableConnected = true;
        AcsLog.d(TAG, "TMNetworkReceiver:startUsbStateMonitor(): isUsbCableConnected made to<<<= "
                + isUsbCableConnected);
    }

    /**
     * On power disconnect, clears the latch and unregisters the shared receiver, nulling
     * usbMonitor so the next startUsbStateMonitor call registers a new instance.
     */
    public class PowerConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AcsLog.d(TAG, "TMNetworkReceiver.PowerConnectionReceiver() "
                    + "usb disconnect intent received!");
            if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                isUsbCableConnected = false;

                context.getApplicationContext().unregisterReceiver(usbMonitor);
                usbMonitor = null;
            }

        }

    }

    private class StartTMHandler extends Handler {

        public StartTMHandler() {

            AcsLog.d(TAG, "TMNetworkReceiver.StartTMHandler - enter");

            AcsLog.d(TAG, "TMNetworkReceiver.StartTMHandler - exit");
        }

        @Override
        public void handleMessage(Message msg) {
            AcsLog.d(TAG, "TMNetworkReceiver.handleMessage - enter"
                    + Thread.currentThread().getId() + " " + Thread.currentThread().getName());
            int action = msg.arg1;
            AcsLog.d(TAG, "TMNetworkReceiver.handleMessage - enter action = " + action);

            Intent checkpkg = new Intent(Intent.ACTION_MAIN);
            checkpkg.addCategory(SEARCH_SCM_INTENT);
            List<ResolveInfo> scmApps = mCntxt.getPackageManager().queryIntentActivities(checkpkg,
                    0);

            switch (action) {
                case TMS_HANDLE_START:
                    if (scmApps.size() > 0) {
                        mIsSCMInstalled = true;
                        if (mIsValidUsbCmndRecvd && !isDeviceLocked()) {

                            startSCMApp();

                        }
                    } else {
                        mIsSCMInstalled = false;
                    }
                    AcsLog.d(TAG, "TMNetworkReceiver.handleMessage - finsihed case 0 "
                            + "mIsSCMInstalled = " + mIsSCMInstalled);
                    break;
                default:
                    // do nothing
                    break;
            }
            AcsLog.d(TAG, "TMNetworkReceiver.handleMessage - exit");
        }

        /**
         * Arms the disconnect monitor first, so both branches below run with it registered. A task
         * among the first 100 running ones whose base activity belongs to package app.scm and has
         * running activities gets the init broadcast instead of a second launch; otherwise the
         * launch intent for TM_Constants.CARMODE_APP_NAME is started.
         */
        private void startSCMApp() {

            AcsLog.d(TAG, "TMNetworkReceiver.startSCMApp enter ");

            ActivityManager mActivtyMngr = (ActivityManager)mCntxt
                    .getSystemService(Context.ACTIVITY_SERVICE);

            mActivtyMngr.getDeviceConfigurationInfo();

            mActivtyMngr.getRunningAppProcesses();

            List<ActivityManager.RunningTaskInfo> tasks = mActivtyMngr.getRunningTasks(100);
            TMNetworkReceiver.this.startUsbStateMonitor();
            Iterator<ActivityManager.RunningTaskInfo> taskIterator = tasks.iterator();
            ActivityManager.RunningTaskInfo taskInfo = null;

            // if SCM is already running, notify it instead of launching it again
            while (taskIterator.hasNext()) {
                taskInfo = taskIterator.next();
                if ((taskInfo.baseActivity.getPackageName().equals("app.scm"))
                        && (taskInfo.numRunning > 0)) {
                    AcsLog.d(TAG, "sending intent to SCM");
                    Intent intent = new Intent(
                            "samsung.intent.action.LAUNCH_MIRRORLINK_INIT_SERVICE");
                    mCntxt.sendBroadcast(intent);

                    return;
                }
            }

            Intent intent = mCntxt.getPackageManager().getLaunchIntentForPackage(TM_Constants.CARMODE_APP_NAME);
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("LAUNCHTYPE", "MLSERVER");
            AcsLog.d(TAG, "TMNetworkReceiver.startSCMApp - inform scm that launcher is ml");

            mCntxt.startActivity(intent);
        }
    }
}
