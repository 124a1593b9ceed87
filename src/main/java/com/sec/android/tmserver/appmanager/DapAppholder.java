/*
 * Presents one "Device Attestation" entry to the app manager and drives the native DAP service
 * through TmsEngine. init copies four key files from assets into the app's files directory, builds
 * the single TMSAppInfo and registers this holder under "DapAppholder". startApp pushes the port,
 * pass key and key directory from default shared preferences to the native side, then starts DAP
 * when the name matches; stopApp and deinit stop it. setNativeInterface must be called before
 * startApp, stopApp or deinit, since all three call mNativeIface.
 */
package com.sec.android.tmserver.appmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.sec.android.tmserver.engine.TmsEngine;
import com.sec.android.tmserver.portinginterface.AcsLog;
import com.sec.android.tmserver.util.TmParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DapAppholder implements IAppsHolderInterface {

	private static String LOG_TAG = "TMSERVER/DapAppholder";
	private IAppStatusListener mAppStatusChangeCb;
	private LinkedList<TMSAppInfo> mlistAppInfo;
	private TMSAppInfo mAppInfoDapApp;
	private TMSAppManager mAppMngr;
	private TmsEngine mNativeIface;
	/**
	 * Static and set only by the constructor, so readAssets and setConfig use the context of the
	 * most recently constructed instance; the context passed to init is not stored.
	 */
	private static Context cntxt;
	private boolean mAppIsRunningDapApp;
	/**
	 * Serves as both display name and package name, so startApp and stopApp match the package name
	 * against this text.
	 */
	private String APP_NAME_DAP = "Device Attestation";
	private final String TM_DAP_HOLDERNAME = "DapAppholder";
	private final String TM_PROTOCOL_ID = "DAP";
	private final String TM_RESOURCE_STATUS_FREE = "free";
	private final String TM_RESOURCE_STATUS_BUSY = "busy";
	private final String TM_APP_AUDIOTYPE_ALL = "all";

	public DapAppholder(Context context) {
		AcsLog.i(LOG_TAG,"Enter : DapAppholder");
		cntxt = context;
		if(cntxt == null)
			AcsLog.e(LOG_TAG,"ERROR !!! No Context");
		else
			AcsLog.i(LOG_TAG,"Exit : DapAppholder");

	}

	// Copies a key file from the DapKeys assets into the app's files dir, unless it is already there
	private void readAssets(String assetName) {

		// setConfig hands this same directory to the native side as the key store path.
		String assetFileName = "/data/data/" + cntxt.getPackageName() + "/files/" +  assetName;

		AcsLog.i(LOG_TAG,"Enter : DapAppholder.readAssets() " + assetFileName);

		InputStream assetStream = null;
		FileOutputStream out = null;

		try {

			// An existing copy is never overwritten, so a changed asset is not picked up while the
			// old file exists.
			if(true != new File(assetFileName).exists()) {

				int len=0;
				byte[] b = new byte[8192];

				AssetManager assetMngr = cntxt.getResources().getAssets();
				assetStream = assetMngr.open("DapKeys/" + assetName);
				out = cntxt.openFileOutput(assetName, Context.MODE_PRIVATE);
				// Copies in chunks of up to 8192 bytes until read returns -1 at end of stream.
				while((len = assetStream.read(b)) > 0) {
					out.write(b, 0 , len);
				}

				AcsLog.d(LOG_TAG,"DapAppholder.readAssets() New File Created ");
			}else {
				AcsLog.d(LOG_TAG,"DapAppholder.readAssets() file already exist ");
			}

		}catch (IOException e1) {
			e1.printStackTrace();
			AcsLog.i(LOG_TAG,"DapAppholder.readAssets() : Exception");
		}

		// Runs whether the copy finished, failed part way or was skipped, so any stream that was
		// opened gets closed.
		try {

			if (out!=null)
				out.close();

			if (assetStream!=null)
				assetStream.close();
		} catch (IOException e) {
			AcsLog.i(LOG_TAG,"DapAppholder.readAssets() : Exception");
		}

		AcsLog.i(LOG_TAG,"Enter : DapAppholder.readAssets()");
	}

	public void setNativeInterface(TmsEngine nativeIface) {
		AcsLog.i(LOG_TAG," setnativeinterface ");
		mNativeIface = nativeIface;
	}

        private void setConfig(){
                AcsLog.i(LOG_TAG," setConfig ");
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cntxt);
                // Falls back to "9920" and "1111" when nothing is stored; a stored port that is
                // not a decimal number makes parseInt throw, and the exception leaves startApp.
                String selfPort = sharedPreferences.getString("dap_self_port_key", "9920");
                String manfPassKey = sharedPreferences.getString("dap_passw_key", "1111");
                int iSelfPort = Integer.parseInt(selfPort);

                AcsLog.i(LOG_TAG,"selfPort " + selfPort +
                        " iSelfPort " + iSelfPort);


                // Trailing slash included; this is the directory where readAssets placed the key
                // files.
                String keyStorePath = "/data/data/" + cntxt.getPackageName() + "/files/";

                TmParams params = new TmParams();
                params.set("DapSelfPort", iSelfPort);
                params.set("DapManfPassKey", manfPassKey);
                params.set("DapKeyStorePath", keyStorePath);
                mNativeIface.setDapParams(params.flatten());

                AcsLog.i(LOG_TAG," setConfig ");
        }

	private void launchDapApp(){
		// The flag is set first so deinit knows a native stop is needed.
		mAppIsRunningDapApp  = true;
		mNativeIface.dapStart();
	}
	private void stopDapApp(){
		mAppIsRunningDapApp  = false;
		mNativeIface.dapStop();
	}
	public void getAppStatusDapApp() {

	}
	private void fillAppStatus() {

	}


	/**
	 * Notifies only when a listener is registered and init has built the app info; it reports
	 * mAppStatus, which fillAppStatus leaves unchanged.
	 */
	public void informAppStatusChange(String app, int status)	 {
		if(mAppStatusChangeCb != null)
		{
			fillAppStatus();
			if(mAppInfoDapApp != null) {
				mAppStatusChangeCb.onAppStatusChange(app, mAppInfoDapApp.mAppStatus);
			}
		}
	}

	public boolean deinit() {
		// Calls the native stop only if launchDapApp ran after the last stop; afterwards
		// getAllAppList returns null and getAppList returns a list holding null.
		if(mAppIsRunningDapApp) {
			mNativeIface.dapStop();
		}
		mAppIsRunningDapApp = false;
		mAppInfoDapApp = null;
		mlistAppInfo = null;

		return false;
	}

	public boolean destroy() {
		return false;
	}

	/**
	 * Returns the list built by init, or null before init and after deinit.
	 */
	public List<TMSAppInfo> getAllAppList() {
		return mlistAppInfo;
	}

	public List<String> getRunningApps() {
		List<String> ret = new ArrayList<String>();


		return ret;
	}

	public List<String> getNotRunningApps() {
		List<String> ret = new ArrayList<String>();


		return ret;
	}

	public boolean init(TMSAppManager appmngr, Context cntxt) {
		AcsLog.d(LOG_TAG, "DapAppholder.init enter");

                // Runs on every init; files already copied are skipped by readAssets.
                readAssets("cert.hyundai");
                readAssets("pvk.hyundai");
		readAssets("cert.jambit");
		readAssets("pvk.jambit");

		mAppMngr = appmngr;
		mAppInfoDapApp = new TMSAppInfo();
		mAppInfoDapApp.mAppDisplayName = APP_NAME_DAP;
		mAppInfoDapApp.mPackageName = APP_NAME_DAP;
		mAppInfoDapApp.mShow = "false";
		mAppInfoDapApp.mAppCategory = 0xf0000001;
		mAppInfoDapApp.mResourceStatus = TM_RESOURCE_STATUS_FREE;
		// Marks the entry as using the "DAP" protocol, with the other two remoting values left
		// null.
		mAppInfoDapApp.setRemotingInfo(TM_PROTOCOL_ID , null,null);

		fillAppStatus();
		mlistAppInfo = new LinkedList<TMSAppInfo>();
		mlistAppInfo.add(mAppInfoDapApp);
                // Hands this holder to the manager under its name, after the app list is ready.
                appmngr.registerAppHolder(TM_DAP_HOLDERNAME, this);
		AcsLog.d(LOG_TAG, "DapAppholder.init exit");

		return false;
	}

	public boolean regAppStatusEventListener(IAppStatusListener appStatusListener) {
		mAppStatusChangeCb = appStatusListener;
		return true;
	}

	/**
	 * Checks the name against the single entry for logging only; it always returns null.
	 */
	public String getAppStatus(String packageName) {
		if(packageName == null)
			AcsLog.i(LOG_TAG,"getAppStatus(packageName == null)");
		else
		{
			fillAppStatus();
			if(mAppInfoDapApp!= null)
			{
				if(mAppInfoDapApp.mPackageName != null)
				{
					if(mAppInfoDapApp.mPackageName.equals(packageName))
					{
						AcsLog.i(LOG_TAG,"getAppStatus mAppInfoDapApp.mAppStatus " + mAppInfoDapApp.mAppStatus);
					}else
					{
						AcsLog.i(LOG_TAG,"getAppStatus(mAppInfoDapApp.mPackageName.equals(packageName))FAILED");
					}
				}else
				{
					AcsLog.i(LOG_TAG,"getAppStatus(mAppInfoDapApp.mPackageName == null)");
				}
			}else
			{
				AcsLog.i(LOG_TAG,"getAppStatus(mAppInfoDapApp == null)");
			}
		}
		return null;
	}

	/**
	 * Builds a new list on each call holding the shared mAppInfoDapApp object.
	 */
	public LinkedList<TMSAppInfo> getAppList() {
		AcsLog.d(LOG_TAG, "DapAppholder.getAppList enter");

		fillAppStatus();
		LinkedList<TMSAppInfo> appList = new LinkedList<TMSAppInfo>();
		appList.add(mAppInfoDapApp);
		AcsLog.d(LOG_TAG, "DapAppholder.getAppList exit");

		return appList;
	}

	/**
	 * setConfig runs before the name check, so parameters are pushed even for a non-matching name;
	 * a null packageName throws at equals.
	 */
	public boolean startApp(String packageName) {
                setConfig();
		if(packageName.equals(APP_NAME_DAP))
			launchDapApp();
		return true;
	}

	/**
	 * Returns false whether or not the name matched and DAP was stopped.
	 */
	public boolean stopApp(String packageName) {
		if(packageName.equals(APP_NAME_DAP))
			stopDapApp();
		return false;
	}
}
