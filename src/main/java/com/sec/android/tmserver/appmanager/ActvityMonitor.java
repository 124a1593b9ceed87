/*
 * Polls the activity manager on its own thread for the package of the top task, sleeping 100 ms
 * between checks. Each time that package differs from the last one reported, it posts a message to
 * the handler given at construction: what is 100, and the bundle holds "AppName" set to the
 * package and "state" set to "dummy". start() sets the run flag before launching the thread, and
 * stopThread() clears it so the loop ends after its current sleep.
 */
package com.sec.android.tmserver.appmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sec.android.tmserver.portinginterface.AcsLog;
import com.sec.android.tmserver.upnpdevice.TM_Constants;

public class ActvityMonitor extends Thread {
    private static final String LOG_TAG = "TMSAppMngr";
    volatile boolean mRun = false;
    Handler mActivityStateHandler;
    private String mCurrTopApp;
    private ActivityManager mActivtyMngr;
    public ActvityMonitor(Context cntxt, Handler handler) {
        super();
        AcsLog.d(LOG_TAG, "ActvityMonitor.handleMessage enter");

        mActivtyMngr = (ActivityManager)cntxt.getSystemService(Context.ACTIVITY_SERVICE);
        mActivityStateHandler = handler;
        // Starting from an empty string means the first non-null package seen is always reported.
        mCurrTopApp = "";
        setName("TMS_ACTIVITY_MONITOR");
    }

    @Override
    public void run() {
        super.run();
        // Polls the top task and reports every change of the foreground package
        while(mRun) {

            // Asks for at most one task, so only the topmost task's activity is checked.
            ActivityManager.RunningTaskInfo runningTask = mActivtyMngr.getRunningTasks(1).get(0);
            String pkgName = runningTask.topActivity.getPackageName();

            if ((null != pkgName) && (false == pkgName.equals(mCurrTopApp)))
            {

                AcsLog.d(LOG_TAG, "ActvityMonitor.run new top app ");
                Message msg = mActivityStateHandler.obtainMessage();
                Bundle bndl = new Bundle();
                bndl.putString("state", "dummy");
                bndl.putString("AppName", pkgName);
                msg.what = TM_Constants.ACTIVITY_STATE_CHANGED_EVENT;
                msg.setData(bndl);

                // Recorded before sending, so the same package is not reported again on the next
                // poll.
                mCurrTopApp = pkgName;
                mActivityStateHandler.sendMessage(msg);

            }
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Synchronized so two concurrent callers cannot both see the flag clear and both launch the
     * thread.
     */
    synchronized  public void start()
    {
        if (false == mRun) {

            mRun = true;
            super.start();
        }

    }
    public void stopThread() {
        mRun = false;
    }

}
