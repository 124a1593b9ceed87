/*
 * Keeps one linked list of application records gathered from registered app holders, gives each
 * record a fresh id, and sends start and stop requests back to the holder that owns the record.
 * Holders report app status and package changes through the listener callbacks. Status changes are
 * batched on the handler for one second before a single update goes to the events listener, and
 * package changes update the list and post a per-app notice. startApp waits up to two seconds on a
 * static latch that onAppStatusChange counts down when the launching app's status arrives. For
 * VNC-remoted apps, foreground events push a parameter set to the engine and track the app that
 * vncFrameBufferBlocked brings back to the front.
 */
package com.sec.android.tmserver.appmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sec.android.tmserver.engine.TmsEngine;
import com.sec.android.tmserver.portinginterface.AcsLog;
import com.sec.android.tmserver.upnpdevice.ClientprofileNode;
import com.sec.android.tmserver.upnpdevice.IAppStatusEventsListener;
import com.sec.android.tmserver.upnpdevice.TMClientProfileService;
import com.sec.android.tmserver.upnpdevice.TM_Constants;
import com.sec.android.tmserver.util.TmParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TMSAppManager implements IAppStatusListener
{

	private static final String LOG_TAG ="TMSAppMngr";

	//LinkedList of all the applications
	private LinkedList<TMSAppInfo> mAppInfoList;

	// Map of all application providers
	private Map<String,Object> appHolders;

	// Reference to the id generator
	private AppIdGen appIdGenerator;

	/**
	 * Ids of apps whose status changed since the last SEND_APPSTATUS message; null means no batch
	 * is pending. changeAppStatus creates it and schedules the message, and the handler sends it
	 * and sets it back to null.
	 */
	private List<Integer> mStatusChangedAppIds = null;

	/**
	 * Id of the app startApp is currently waiting on, 0 meaning none; onAppStatusChange resets it
	 * to 0 once that app's status arrives.
	 */
	public static int mCurrentLaunchingApp = 0;
	/**
	 * Created with a count of 1 in the constructor and anew by each startApp; startApp awaits it
	 * and onAppStatusChange counts it down.
	 */
	public static CountDownLatch recvdAppStatusSig;

	private Context cntxt;
	private UserAppHolder usrAppHldr;
	/**
	 * Static, so every new manager overwrites it; used to read the package of the top running
	 * task.
	 */
	private static ActivityManager mActivtyMngr;
	/**
	 * Id last sent to the engine by sendAppValuesToVNC, starting at 0; a repeat of the same id is
	 * not sent again.
	 */
	private int mPreviousTopAppId = 0;

	private static final int APPSTATUS_EVENTS_INITIALIZING = 1;
	private static final int APPSTATUS_EVENTS_PAUSED = 2;
	private static final int APPSTATUS_EVENTS_STOPPED = 3;
	private static final int APPSTATUS_EVENTS_DESTROYED = 4;

	private IAppStatusEventsListener  mAppStatusEventsListener;
	private static final String APP_ID = "AppID";
	private static final String PACKAGE_NAME = "PackageName";
	/**
	 * Written to a record's mProfileId when stopApp stops it.
	 */
	private static final int INVALID_PROFILEID = 0;

	private static final int EVENT_APPSTATUS_CHANGED = 10;
	private static final int EVENT_PKGSTATUS_CHANGED = 11;
	private static final int SEND_APPSTATUS = 50;
	private static final int SEND_APPLISTSTATUS = 51;
	/**
	 * Values stored in TMSAppInfo.mAppStatus; getAppStatus returns -1 instead for an unknown id.
	 */
	private static final int APPSTATUS_FOREGRND = 20;
	private static final int APPSTATUS_BACKGRND = 21;
	private static final int APPSTATUS_NOTRUNNING = 22;


	/**
	 * Codes sent as the "Orientation" parameter; any orientation string other than landscape or
	 * portrait, and null, map to ORIENTATION_BOTH.
	 */
	private static final int ORIENTATION_LANDSCAPE = 0;
	private static final int ORIENTATION_PORTRAIT = 1;
	private static final int ORIENTATION_BOTH = 2;


	private IRtpParams mRtpParamsHolder;


	private TmsEngine mTmsEngine;

	/**
	 * Package that vncFrameBufferBlocked relaunches; it starts at the car-mode app and falls back
	 * to it whenever the tracked app is cleared.
	 */
	private String mPreviousAllowedApp = TM_Constants.CARMODE_APP_NAME;

	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs this
	 * manager, so both listener callbacks below run on that thread.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			AcsLog.d(LOG_TAG,"TMSAppmanager.handleMessage enter "+msg.what);
			switch (msg.what)
			{

				// Sends the whole batched id list in one call, then clears it so the next status
				// change starts a new batch and schedules a new message.
				case SEND_APPSTATUS:
					if(mAppStatusEventsListener != null)
						mAppStatusEventsListener.OnAppStatusUpdate(mStatusChangedAppIds);
					mStatusChangedAppIds = null;
					break;

				case SEND_APPLISTSTATUS:
					AcsLog.d(LOG_TAG,"TMSAppmanager.handleMessage inside SEND_APPLISTSTATUS");
					Bundle dataBundle = msg.getData();
					// The id arrives as the decimal string that onPackageStatusChange put in the
					// bundle.
					String appId = dataBundle.getString(APP_ID);
					if(mAppStatusEventsListener != null)
						mAppStatusEventsListener.OnAppListUpdate(appId);
					break;

			}
			AcsLog.d(LOG_TAG,"UserAppHolder.handleMessage exit ");
		}
	};

	public TMSAppManager(Context context)
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.TMSAppmanager Constructor enter");
		// cntxt must be set first because prepareTempFileFromAssets reads it.
		cntxt = context;

		// Copies the asset Common/appinfoxml.xml into private storage only if the file is not
		// already there; the returned path is not used here.
		prepareTempFileFromAssets("appinfoxml.xml", "appinfoxml.xml", false);
		appIdGenerator = new AppIdGen();
		appHolders = new HashMap<String, Object>();
		mAppInfoList = new LinkedList<TMSAppInfo>();
		usrAppHldr = new UserAppHolder();
		usrAppHldr.init(this,cntxt);
		mActivtyMngr = (ActivityManager) cntxt.getSystemService(Context.ACTIVITY_SERVICE);
		// appHolders was created empty just above, so this loop finds no holders; holders added
		// later get the listener through registerAppHolder.
		regForAppStatusEvents();
		recvdAppStatusSig = new CountDownLatch(1);
		mPreviousAllowedApp = TM_Constants.CARMODE_APP_NAME;
	}

	/**
	 * Stores the holder by name, subscribes this manager to its status events, and appends its
	 * apps with new ids. A null name or holder is logged and nothing changes.
	 */
	public void registerAppHolder(String holderName, IAppsHolderInterface holderIntfc )
	{
        if (holderName != null && holderIntfc != null)
		{
            AcsLog.d(LOG_TAG,"TMSAppmanager.registerAppHolder .holderName = "+holderName);
            appHolders.put(holderName, holderIntfc);
            holderIntfc.regAppStatusEventListener(this);
            getHolderAppList(holderIntfc);
            AcsLog.d(LOG_TAG,"TMSAppmanager.registerAppHolder exit");
        }
        else
        {
            AcsLog.e(LOG_TAG,"TMSAppmanager.registerAppHolder exit.Inavlid params");
        }
    }

    /**
     * setAudioIplAndMpl casts this object to IAppsHolderInterface, so the registered object has to
     * implement both interfaces.
     */
    public void registerIRtpParamsHolder(IRtpParams holderIntfc )
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.registerIRtpParamsHolder enter");
		mRtpParamsHolder = holderIntfc;
        AcsLog.d(LOG_TAG,"TMSAppmanager.registerIRtpParamsHolder exit");
    }

    /**
     * Removes the records owned by the named holder, compared by reference, and then the map
     * entry. For an unknown name the map returns null and removeHolderAppList only logs.
     */
    public void deregisterAppHolder(String holderName)
	{
        if(holderName == null)
        {
            AcsLog.e(LOG_TAG,"TMSAppmanager.deregisterAppHolder exit.Inavlid params");
        }
        else
        {
            AcsLog.d(LOG_TAG,"TMSAppmanager.deregisterAppHolder .holderName = "+holderName);
            removeHolderAppList((IAppsHolderInterface)appHolders.get(holderName));
            appHolders.remove(holderName);
            AcsLog.d(LOG_TAG,"TMSAppmanager.deregisterAppHolder exit");
        }
    }

	/**
	 * Pulls every holder's current list and appends each entry with a new id. Existing records are
	 * not removed, so each call adds all holder apps again under new ids. Returns the live list.
	 */
	public LinkedList<TMSAppInfo> updateApplicationList()
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.updateApplicationList enter");
		IAppsHolderInterface holderInt;
		java.util.Set<Entry<String, Object>> set = appHolders.entrySet();
		java.util.Iterator<Entry<String, Object>> i = set.iterator();
		while(i.hasNext())
		{
			Entry<String, Object> holder = i.next();
			holderInt = (IAppsHolderInterface) holder.getValue();
			ListIterator<TMSAppInfo> it = holderInt.getAppList().listIterator();
			while(it.hasNext())
			{
				TMSAppInfo crntAppInfo = it.next();
				//we got current app infor, fill all the common params here
				crntAppInfo.mAppId = appIdGenerator.getNewAppId();
				crntAppInfo.mAppHolder = holderInt;
				mAppInfoList.add(crntAppInfo);
				AcsLog.d(LOG_TAG,"TMSAppmanager.updateApplicationList added new app id="+crntAppInfo.mAppId+" from holder "+holder.getKey().toString());
			}
		}
		AcsLog.d(LOG_TAG,"TMSAppmanager.updateApplicationList exit");
		return mAppInfoList;
	}

	/**
	 * Refreshes records from one holder while keeping their ids. Each holder app with a matching
	 * package name replaces the old record, which moves to the end of the list; holder apps with
	 * no match are not added. For example, list [A id1, B id2] and holder list [B'] give [A id1,
	 * B' id2].
	 */
	public LinkedList<TMSAppInfo> updateHolderApplicationList(IAppsHolderInterface holderInt)
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.updateHolderApplicationList enter");
		LinkedList<TMSAppInfo> holderApps = holderInt.getAppList();
		int holderAppIndex=0;
		while(holderAppIndex<holderApps.size())
		{
			TMSAppInfo crntHolderAppInfo = holderApps.get(holderAppIndex);
			int index = getAppIndexFromAppName(crntHolderAppInfo.mPackageName);
			if(index!=-1)
			{
				TMSAppInfo appInfo = mAppInfoList.get(index);
				if(appInfo!=null)
				{
					crntHolderAppInfo.mAppHolder = holderInt;
					crntHolderAppInfo.mAppId = appInfo.mAppId;
					mAppInfoList.remove(index);
					mAppInfoList.add(crntHolderAppInfo);
					AcsLog.d(LOG_TAG,"TMSAppmanager.updateHolderApplicationList app with app id  "+appInfo.mAppId);
				}
				else
				{
					AcsLog.e(LOG_TAG,"TMSAppmanager.updateHolderApplicationList no corresponding app found for app ");
				}
			}
			holderAppIndex++;
		}
		AcsLog.d(LOG_TAG,"TMSAppmanager.updateHolderApplicationList exit");
		return mAppInfoList;
	}

    public void setNativeInterface(TmsEngine engine) {
        AcsLog.d(LOG_TAG,"TMSAppmanager.setNativeInterface");
        mTmsEngine = engine;
    }

	/**
	 * Writes the id and owner into the holder's own record objects and adds those same objects, so
	 * the holder and this manager share the records.
	 */
	private void getHolderAppList(IAppsHolderInterface holderIntfc)
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.getHolderAppList enter");
		if(holderIntfc == null)
		{
			AcsLog.e(LOG_TAG,"TMSAppmanager.getHolderAppList exit.Invalid input params");
		}
		else
		{
			LinkedList<TMSAppInfo> tempAppList = holderIntfc.getAppList();
			ListIterator<TMSAppInfo> it = tempAppList.listIterator();
			while(it.hasNext())
			{
				TMSAppInfo appInfo = it.next();
				appInfo.mAppId = appIdGenerator.getNewAppId();
				appInfo.mAppHolder = holderIntfc;
			}
			mAppInfoList.addAll(tempAppList);
			AcsLog.d(LOG_TAG,"TMSAppmanager.getHolderAppList exit.Added "+tempAppList.size()+" apps");
		}
	}

	/**
	 * tempAppList is the same list object, not a copy, so it.remove() deletes from mAppInfoList
	 * during iteration without a concurrent-modification error.
	 */
	private void removeHolderAppList(IAppsHolderInterface holderIntfc)
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.removeHolderAppList enter");

		List<TMSAppInfo> tempAppList = mAppInfoList;
		if(holderIntfc == null)
		{
			AcsLog.e(LOG_TAG,"TMSAppManager.removeholderAppList holderIntfc==null");
		}
		else if(mAppInfoList.size() ==0)
		{
			AcsLog.e(LOG_TAG,"TMSAppManager.removeholderAppList mAppInfoList is empty");
		}
		else
		{
			ListIterator<TMSAppInfo> it = tempAppList.listIterator();
			while(it.hasNext())
			{
				TMSAppInfo crntAppInfo = it.next();
				if(crntAppInfo.mAppHolder == holderIntfc)
				{
					AcsLog.d(LOG_TAG,"TMSAppmanager.removeHolderAppList removinga app");
					it.remove();
				}
			}
			AcsLog.d(LOG_TAG,"TMSAppmanager.removeHolderAppList exit");
		}
	}

	/**
	 * Returns the live list rather than a copy, so callers see later additions and removals.
	 */
	public LinkedList<TMSAppInfo> getApplicationList()
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.getApplicationList enter");
		if(mAppInfoList.size() == 0)
		{
			AcsLog.w(LOG_TAG,"TMSAppmanager.getApplicationList mAppInfoList size is 0");
		}
		AcsLog.d(LOG_TAG,"TMSAppmanager.getApplicationList exit.Return list of size "+mAppInfoList.size());
		return mAppInfoList;
	}

	/**
	 * Returns true when the owning holder reports a start, even if no status event arrives within
	 * the wait; the record is then marked foreground either way. Returns false for an unknown id
	 * or a failed start.
	 */
	public boolean startApp(int appId,int profileId)
	{
		boolean result = false;
		boolean ret = false;
		AcsLog.d(LOG_TAG,"TMSAppmanager.startApp enter");
		TMSAppInfo appInfo = getAppInfoFromAppId(appId);
		if(appInfo == null)
		{
			AcsLog.e(LOG_TAG,"TMSAppmanager.startApp : no app with id "+appId);
		}
		else
		{
			// Set before the holder starts the app, so a status event delivered during the start
			// already matches and counts the latch down.
			mCurrentLaunchingApp = appId;
			recvdAppStatusSig = new CountDownLatch(1);
			if(appInfo.mAppHolder.startApp(appInfo.mPackageName))
			{
				appInfo.mProfileId = profileId;
				result = true;
				AcsLog.d(LOG_TAG,"TMSAppmanager.startApp exit.App, "+" ,started succesfully");
				try {
                    // For these names no status event is awaited; the status is set to foreground
                    // straight away.
                    if((appInfo.mPackageName.equals("RTP Client 0")) || (appInfo.mPackageName.equals("RTP Client 10")) ||
                            (appInfo.mPackageName.equals("RTP Client 11")) || (appInfo.mPackageName.equals("RTP Client 98")) ||
                            (appInfo.mPackageName.equals("RTP Client 99")) || (appInfo.mPackageName.equals("RTP Server 0")) ||
                            (appInfo.mPackageName.equals("RTP Server 10")) || (appInfo.mPackageName.equals("RTP Server 11")) ||
                            (appInfo.mPackageName.equals("RTP Server 98")) || (appInfo.mPackageName.equals("RTP Server 99")) ||
                            (appInfo.mPackageName.equals("Bluetooth HFP")) ||
                            (appInfo.mPackageName.equals("Bluetooth A2DP")) ||
                            (appInfo.mPackageName.equals("com.sec.android.app.twlauncher")))
                    {
                        //don't wait for the status of these applications
                    }
                    else
                    {
                        AcsLog.d(LOG_TAG,"TMSAppmanager.startApp waiting for starting of app id "+appId);
                        // Returns false if two seconds pass without a count-down; the result is
                        // only logged.
                        ret = recvdAppStatusSig.await(2, TimeUnit.SECONDS);
                        AcsLog.d(LOG_TAG,"TMSAppmanager.startApp Finished Waiting"+ret);
                    }
				} catch (InterruptedException e) {
                    // An interrupt ends the wait early and the method goes on to mark the app
                    // foreground.
                    AcsLog.d(LOG_TAG,"TMSAppmanager.startApp appid is hex appId = "+appId);
                    e.printStackTrace();
				}
				AcsLog.d(LOG_TAG,"TMSAppmanager.startApp finished waiting, continue");

                appInfo.mAppStatus = APPSTATUS_FOREGRND;

			}
			else
			{
				AcsLog.e(LOG_TAG,"TMSAppmanager.startApp exit.App, "+" ,staring failed");
			}
		}
		return result;
	}

    /**
     * True only when the record exists and its remoting protocol id is "RTP"; profileId is only
     * logged.
     */
    public boolean isRemotingInfoRtpServer(int appId, int profileId)
	{
		boolean result = false;
        AcsLog.d(LOG_TAG,"TMSAppmanager.isRemotingInfoRtpServer "+appId+" "+profileId);
		TMSAppInfo appInfo = getAppInfoFromAppId(appId);
		if(appInfo == null)
		{
			AcsLog.e(LOG_TAG,"TMSAppmanager.isRemotingInfoRtpServer : no app with id "+appId);
		}
		else
		{
			if(appInfo.getRemotingInfo().mprotocolId.equals("RTP"))
			{
				AcsLog.e(LOG_TAG,"TMSAppmanager.isRemotingInfoRtpServer : It is RTP");
				result = true;
			}
        }
		return result;
	}

	/**
	 * The car-mode app is never stopped and returns false. Other apps lose their profile id, are
	 * stopped through their holder and are marked not running.
	 */
	public boolean stopApp(int appId)
	{
		boolean result = false;
		AcsLog.d(LOG_TAG,"TMSAppmanager.stopApp enter");
		TMSAppInfo appInfo = getAppInfoFromAppId(appId);
		Boolean sendFakeNotify = false;
		if(appInfo == null)
		{
			AcsLog.e(LOG_TAG,"TMSAppmanager.stopApp : no app id "+appId);
		}
		else
		{
			// Only an app that was in the background gets the notice below. It goes through
			// onAppStatusChange, which batches the not-running status for the events listener and
			// releases startApp if this app is the one being launched.
			if(appInfo.mAppStatus == APPSTATUS_BACKGRND)
			{
				sendFakeNotify = true;
			}
			if(!(appInfo.mPackageName.equals(TM_Constants.CARMODE_APP_NAME)))
			{
				AcsLog.d(LOG_TAG," TMSAppmanager.stopApp Call forceStopPackage");
				appInfo.mProfileId = INVALID_PROFILEID;
				appInfo.mAppHolder.stopApp(appInfo.mPackageName);
                appInfo.mAppStatus = APPSTATUS_NOTRUNNING;
				if(sendFakeNotify)
				{
					AcsLog.d(LOG_TAG," TMSAppmanager.stopApp sending fake notify");
					onAppStatusChange(appInfo.mPackageName, appInfo.mAppStatus);
				}
				AcsLog.d(LOG_TAG," TMSAppmanager.stopApp Exit ");

				result = true;
			}
		}
		return result;
	}


	/**
	 * Linear scan returning the first record with this id, or null when none matches or after
	 * deinit.
	 */
	public TMSAppInfo getAppInfoFromAppId(int id)
	{
		TMSAppInfo tempAppInfo;
		AcsLog.d(LOG_TAG," TMSAppmanager.getAppInfoFromAppId Enter ");
		LinkedList<TMSAppInfo> tempAppList = mAppInfoList;
		if(tempAppList == null)
		{
			return null;
		}
		ListIterator<TMSAppInfo> it = tempAppList.listIterator();
		while(it.hasNext())
		{
			tempAppInfo = null;
			tempAppInfo = it.next();
			if(tempAppInfo.mAppId == id)
			{
				AcsLog.d(LOG_TAG," TMSAppmanager.getAppInfoFromAppId Exit ");
				return tempAppInfo;
			}
		}
		AcsLog.d(LOG_TAG," TMSAppmanager.getAppInfoFromAppId Exit return null");
		return null;
	}

	/**
	 * Linear scan by exact package name; a null name or list gives null.
	 */
	public TMSAppInfo getAppInfoFromAppName(String packName)
	{
		TMSAppInfo tempAppInfo;
		AcsLog.d(LOG_TAG," TMSAppmanager.getAppInfoFromAppName Enter ");
		if(packName == null || mAppInfoList == null)
		{
			AcsLog.d(LOG_TAG," TMSAppmanager.getAppInfoFromAppName exit.Inavlid input params ");
			return null;
		}
		LinkedList<TMSAppInfo> tempAppList = mAppInfoList;
		ListIterator<TMSAppInfo> it = tempAppList.listIterator();
		while(it.hasNext())
		{
			tempAppInfo = null;
			tempAppInfo = it.next();
			if(tempAppInfo.mPackageName.equals(packName))
			{
				AcsLog.d(LOG_TAG," TMSAppmanager.getAppInfoFromAppName Exit. found");
				return tempAppInfo;
			}
		}
		AcsLog.d(LOG_TAG," TMSAppmanager.getAppInfoFromAppName Exit. Not found.Returning null");
		return null;
	}

	/**
	 * Index of the first record with this package name, or -1; callers use it directly with get
	 * and remove on mAppInfoList.
	 */
	private int getAppIndexFromAppName(String packName)
	{
		AcsLog.d(LOG_TAG," TMSAppmanager.getAppIndexFromAppName Enter ");
		if(packName == null)
		{
			AcsLog.d(LOG_TAG," TMSAppmanager.getAppInfoFromAppName exit.Inavlid input params ");
			return -1;
		}
		for(int i = 0; i < mAppInfoList.size(); i++)
		{
			if(mAppInfoList.get(i).mPackageName.equals(packName))
			{
				AcsLog.d(LOG_TAG," TMSAppmanager.getAppInfoFromAppName Exit.  found at index "+i);
				return i;
			}
		}
		AcsLog.d(LOG_TAG," TMSAppmanager.getAppInfoFromAppName Exit. Not found.Returning -1");
		return -1;
	}	
    
	public int getAppStatus(int appId)
	{
        AcsLog.d(LOG_TAG," TMSAppmanager.getAppStatus exit.appId= "+appId);
		TMSAppInfo appInfo = getAppInfoFromAppId(appId);
		int status = -1;
		if(appInfo == null)
		{
			AcsLog.e(LOG_TAG,"TMSAppmanager.getAppStatus AppInfo not found");
		}
		else
		{
			AcsLog.d(LOG_TAG," TMSAppmanager.getAppStatus exit .Status is "+appInfo.mAppStatus);
			status = appInfo.mAppStatus;
		}
		return status;
	}
	
	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public void regAppStatusEventListener(IAppStatusEventsListener appStatusEventsListener)
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.RegAppStatusUpdateListener Enter");
		 mAppStatusEventsListener = appStatusEventsListener;
		 AcsLog.d(LOG_TAG,"TMSAppmanager.RegAppStatusUpdateListener Exit");
	}

	private void regForAppStatusEvents()
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.regForAppStatusEvents Enter");
		IAppsHolderInterface holderInt;
		java.util.Set<Entry<String, Object>> set = appHolders.entrySet();
		java.util.Iterator<Entry<String, Object>> i = set.iterator();
		while(i.hasNext())
		{
			Entry<String, Object> holder = i.next();
			holderInt = (IAppsHolderInterface) holder.getValue();
			holderInt.regAppStatusEventListener(this);
		}
		AcsLog.d(LOG_TAG,"TMSAppmanager.regForAppStatusEvents exit");
	}

	@Override
	public void onAppStatusChange(String pkgName, int status) 
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.onAppStatusChange enter ");

		TMSAppInfo eventedAppinfo = getAppInfoFromAppName(pkgName);
		if(eventedAppinfo!=null)
		{
			changeAppStatus(pkgName, status, true);
			if((true == checkIfAppIsAdvrtsdForClient(eventedAppinfo.mAppId)) &&
					(eventedAppinfo.getRemotingInfo().mprotocolId.equals("VNC")))
			{
                //sending info to vnc server
				if(APPSTATUS_FOREGRND == status)
				{
                    if((!pkgName.equals(mPreviousAllowedApp)))
                    {
                        mPreviousAllowedApp = pkgName;

                    }
                    else
                    {
                        mPreviousAllowedApp = TM_Constants.CARMODE_APP_NAME;
                    }
					sendAppValuesToVNC(eventedAppinfo, false);
				}

			}
			else if((eventedAppinfo.getRemotingInfo().mprotocolId.equals("VNC")) && (APPSTATUS_FOREGRND == status))
			{
				// The content category is compared with hex 00010000, which is 65536; only then
				// does a non-advertised app become the allowed one.
				if(eventedAppinfo.mDisplayInfoContentCategory == Integer.parseInt("00010000",16))
				{
					mPreviousAllowedApp = pkgName;
				}

				sendAppValuesToVNC(eventedAppinfo, true);
			}
			// Only the app startApp is waiting for releases the latch; any other app's event
			// leaves mCurrentLaunchingApp unchanged.
			if(mCurrentLaunchingApp == eventedAppinfo.mAppId)
			{
				AcsLog.d(LOG_TAG,"TMSAppmanager.onAppStatusChange launched apps status recvd ,status is "+status);
				recvdAppStatusSig.countDown();
				AcsLog.d(LOG_TAG,"TMSAppmanager.onAppStatusChange count down done");
				mCurrentLaunchingApp = 0;
			}
			else
			{
				AcsLog.d(LOG_TAG,"TMSAppmanager.onAppStatusChange mCurrentLaunchingApp = which doesnot match ");
			}
		}
		else
		{
			AcsLog.d(LOG_TAG,"TMSAppmanager.onAppStatusChange pkgName not found in db");
		}
		AcsLog.d(LOG_TAG,"TMSAppmanager.onAppStatusChange exit");
	}


	@Override
	public void onPackageStatusChange(String packName, String state, TMSAppInfo newAppInfo) 
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.onPackageStatusChange enter");
		Message msg = handler.obtainMessage(SEND_APPLISTSTATUS);
		int appId = 0;
		TMSAppInfo appInfo = null;
		if(state.equals(Intent.ACTION_PACKAGE_CHANGED))
		{
			AcsLog.d(LOG_TAG,"TMSAppmanager.onPackageStatusChange ACTION_PACKAGE_CHANGED");
			removePkgFormList(packName);
			addPkgToList(newAppInfo);
			appInfo = getAppInfoFromAppName(packName);

		}
		else if(state.equals(Intent.ACTION_PACKAGE_REMOVED))
		{
			AcsLog.d(LOG_TAG,"TMSAppmanager.onPackageStatusChange ACTION_PACKAGE_REMOVED");
			appInfo = getAppInfoFromAppName(packName);
			removePkgFormList(packName);

		}
		else if(state.equals(Intent.ACTION_PACKAGE_ADDED))
		{
			AcsLog.d(LOG_TAG,"TMSAppmanager.onPackageStatusChange ACTION_PACKAGE_ADDED");
			addPkgToList(newAppInfo);
			appInfo = getAppInfoFromAppName(packName);
		}	
		if(appInfo != null)
		{
			appId = appInfo.mAppId ;
		}
		if(appId != 0 )
		{
			Bundle msgbundle = new  Bundle();
			msgbundle.putString(APP_ID, Integer.toString(appId));
			msg.setData(msgbundle);
			handler.sendMessage(msg);
		}
		AcsLog.d(LOG_TAG,"TMSAppmanager.onPackageStatusChange exit");
	}

	/**
	 * Gives the record a new id and appends it; mAppHolder is left as the caller set it.
	 */
	private void addPkgToList(TMSAppInfo newAppInfo)
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.addPkgToList enter");
		newAppInfo.mAppId = appIdGenerator.getNewAppId();
		mAppInfoList.add(newAppInfo);
		AcsLog.d(LOG_TAG,"Added new package ");
		AcsLog.d(LOG_TAG,"TMSAppmanager.addPkgToList exit");

	}	

	/**
	 * Removes only the first record with this name; the break also stops the index loop from
	 * running on after the list has shifted.
	 */
	private void removePkgFormList(String pkgName)
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.removePkgFormList enter");
		LinkedList<TMSAppInfo> tempList = mAppInfoList ;
		for(int i=0;i<tempList.size();i++)
		{
			TMSAppInfo removedAppInfo = tempList.get(i);
			if(removedAppInfo.mPackageName.equals(pkgName))
			{
				mAppInfoList.remove(i);
				break;
			}
		}
		AcsLog.d(LOG_TAG,"TMSAppmanager.removePkgFormList exit");
	}	

	/**
	 * Both lookups use the same first-match rule, so index and appinfo point at the same record.
	 * The first change opens a batch and schedules SEND_APPSTATUS after 1000 ms; later changes add
	 * their id unless it is already present. For example, X at 0 s, Y at 0.3 s and X again at 0.6
	 * s give one message at 1 s with [X, Y].
	 */
	private void changeAppStatus(String pkgName,int status, boolean bNotify)
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.changeAppStatus ente");
		int index = getAppIndexFromAppName(pkgName);
		TMSAppInfo appinfo = getAppInfoFromAppName(pkgName);
		if(appinfo == null){
			AcsLog.d(LOG_TAG,"TMSAppmanager.changeAppStatus appinfo is null");
			return;
		}
		int appid = appinfo.mAppId ;
		if(index != -1)
		{
			TMSAppInfo appinfoInDb = mAppInfoList.get(index);
			appinfoInDb.mAppStatus = status;
		}
		if(bNotify)
		{
			if(mStatusChangedAppIds != null)
			{
				boolean bFound = false;
				ListIterator<Integer> it = mStatusChangedAppIds.listIterator();
				while(it.hasNext())
				{
					// The Integer is unboxed, so ids are compared by value.
					if(it.next()==appid)
					{
						bFound = true;
						break;
					}

				}
				if(!bFound)
				{
					AcsLog.d(LOG_TAG,"TMSAppmanager.changeAppStatus adding for eventing ,");
					mStatusChangedAppIds.add(appid);
				}
				else
				{
					AcsLog.d(LOG_TAG,"TMSAppmanager.changeAppStatus exit.package name already added for eventing");
					return ;				}
			}
			else
			{
				AcsLog.d(LOG_TAG,"TMSAppmanager.changeAppStatus new list creating for eventing");
				mStatusChangedAppIds = new LinkedList<Integer>();
				mStatusChangedAppIds.add(appid);
				handler.sendEmptyMessageDelayed(SEND_APPSTATUS, 1000);
			}
			AcsLog.d(LOG_TAG,"TMSAppmanager.changeAppStatus exit");
		}

	}

	/**
	 * Sends the record's trust levels, categories and orientation to the engine unless this id was
	 * the last one sent. A -1 field is sent as 0. With sendfalseAppID the "appId" parameter is 0,
	 * but the real id is still stored as the last sent, so a repeat for the same app is skipped
	 * either way. setNativeInterface must have been called before the first send.
	 */
	public void sendAppValuesToVNC(TMSAppInfo appInfo,boolean sendfalseAppID)
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.sendAppValuesToVNC topApp enter sendfalseAppID = "+sendfalseAppID);

		if(appInfo == null){
			AcsLog.d(LOG_TAG,"TMSAppmanager.sendAppValuesToVNC appInfo is null");
			return;
		}
        int appId =  appInfo.mAppId ;

		AcsLog.d(LOG_TAG,"TMSAppmanager.sendAppValuesToVNC proceede to sent params to VNC mPreviousTopAppId = "+mPreviousTopAppId);
		AcsLog.d(LOG_TAG,"TMSAppmanager.sendAppValuesToVNC evented app id is "+appId);

		if(appId != mPreviousTopAppId)
		{
			AcsLog.d(LOG_TAG,"TMSAppmanager.sendAppValuesToVNC evented appid/topapp is not same as previous top app id");
			TmParams params = new TmParams();
        	if(sendfalseAppID)
        	{
        		params.set("appId", 0);
        	}
        	else
        	{
        		params.set("appId", appId);
        	}

			if(-1 != appInfo.mTrustLevel)
			{
				params.set("AppCatgryTrstLvl", appInfo.mTrustLevel);
			}
			else
			{
				params.set("AppCatgryTrstLvl", 0);
			}

			if(-1 != appInfo.mDisplayInfoTustLevel)
			{
				params.set("CntntCatgryTrstLvl", appInfo.mDisplayInfoTustLevel);
			}
			else
			{
				params.set("CntntCatgryTrstLvl", 0);
			}

			if(-1 != appInfo.mAppCategory)
			{
				params.set("AppCategory", appInfo.mAppCategory);
			}
			else
			{
				params.set("AppCategory", 0);
			}

			if(-1 != appInfo.mDisplayInfoContentCategory)
			{
				params.set("CntCategory", appInfo.mDisplayInfoContentCategory);
			}
			else 
			{
				params.set("CntCategory", 0);
        	}
			// Always 0 here.
			params.set("rulesInfo",0 );
			if(appInfo.mOrientation != null)
			{
				if(appInfo.mOrientation.equals("landscape"))
				{
					params.set("Orientation", ORIENTATION_LANDSCAPE);
				}
				else if(appInfo.mOrientation.equals("portrait"))
				{
					params.set("Orientation", ORIENTATION_PORTRAIT);
				}
				else
				{
					params.set("Orientation", ORIENTATION_BOTH);
				}
			}
			else
			{
				params.set("Orientation", ORIENTATION_BOTH);
			}

			// Stored before the send, so an exception from the engine still leaves this id
			// recorded as sent.
			mPreviousTopAppId = appId;
			mTmsEngine.sendAppCntxtInfo(params.flatten());
		}
		else
		{
			AcsLog.d(LOG_TAG,"TMSAppmanager.sendAppValuesToVNC evented appid/topapp is same as previous top app id!!!!!!!.Eventing might have been already done");
		}
	}

	/**
	 * Only client profile 0 is consulted; a missing profile or id list gives false. contains boxes
	 * appId, so ids match by value.
	 */
	private boolean checkIfAppIsAdvrtsdForClient(int appId)
	{
		AcsLog.d(LOG_TAG,"TMSAppmanager.checkIfAppIsAdvrtsdForClient enter ");
		boolean ret = false;
		ClientprofileNode client = TMClientProfileService
				.getClientProfileFromId(0);
		if(client == null)
		{
			return ret;
		}
		LinkedList<Integer> clientApps = client.getAppIDS();
		if(clientApps!=null&& true == clientApps.contains(appId))
		{
			AcsLog.d(LOG_TAG,"TMSAppmanager.checkIfAppIsAdvrtsdForClient "+appId+" is adverstised for client 0");
			ret = true;
		}
		AcsLog.d(LOG_TAG,"TMSAppmanager.checkIfAppIsAdvrtsdForClient exit ret =  "+ret);
		return ret;

	}

	//de initialize all the data and holders to get ready for deregister of tm server
	public void deinit()
	{
		// Deinitialises each holder and removes its entry through the iterator, which is the only
		// way to remove during this loop, then drops the app list.
		AcsLog.d(LOG_TAG,"TMSAppManager.deinit enter ");
		IAppsHolderInterface holderInt;
		java.util.Set<Entry<String, Object>> set = appHolders.entrySet();
		java.util.Iterator<Entry<String, Object>> i = set.iterator();
		while(i.hasNext()) {
			Entry<String, Object> holder = i.next();
			holderInt = (IAppsHolderInterface) holder.getValue();
			AcsLog.d(LOG_TAG,"TMSAppManager.deinit calling deinit of  xx app holder "+holder.getKey().toString());
			holderInt.deinit();

			i.remove();
		}
		mAppInfoList=null;
		AcsLog.d(LOG_TAG,"TMSAppManager.deinit exit ");
	}

	/**
	 * Reads the top task's package; if that is the allowed app, the allowed app falls back to car
	 * mode. The allowed app is then launched with reorder-to-front. NEW_TASK is needed because
	 * cntxt is not an Activity. The appId argument is not read.
	 */
	public void vncFrameBufferBlocked(int appId)
	{

		AcsLog.d(LOG_TAG,"TMSAppManager.vncFrameBufferBlocked enter mPreviousAllowedApp = "+mPreviousAllowedApp);
		String topPkgName = null;
		ActivityManager.RunningTaskInfo runTask = mActivtyMngr.getRunningTasks(1).get(0);
		if(runTask != null)
		{
			topPkgName = runTask.topActivity.getPackageName();
		}
		if(topPkgName != null)
		{
			AcsLog.d(LOG_TAG,"TMSAppManager.vncFrameBufferBlocked");
			if(topPkgName.equals(mPreviousAllowedApp))
			{
				mPreviousAllowedApp = TM_Constants.CARMODE_APP_NAME;
			}
		}
		Intent intent = cntxt.getPackageManager().getLaunchIntentForPackage(mPreviousAllowedApp);
		if(intent != null)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
			cntxt.startActivity(intent);
		}
		else
		{
			AcsLog.d(LOG_TAG,"TMSAppManager.vncFrameBufferBlocked cannot find launch intent for package");
		}
		AcsLog.d(LOG_TAG,"TMSAppManager.vncFrameBufferBlocked exit");
	}

	public void vncTerminateTopApp()
	{
		AcsLog.d(LOG_TAG,"TMSAppManager.vncTerminateTopApp enter ");
		// Throws if no task is running, since get(0) on an empty list fails.
		String topPckgName = mActivtyMngr.getRunningTasks(1).get(0).topActivity.getPackageName();

		try {
			// forceStopPackage is looked up by reflection on the ActivityManager instance; any
			// failure, such as a missing method or a denied call, is caught and only logged.
			Class<?> activityManagerClass = mActivtyMngr.getClass();
			Method forceStopPackage = activityManagerClass.getMethod("forceStopPackage", String.class);
			forceStopPackage.invoke(mActivtyMngr, topPckgName);
		}
		catch(Exception e){
			AcsLog.d(LOG_TAG,"Could not connect to channel."+e);
		}
	}

	/**
	 * Copies an asset from Common/ into the app's private files directory in 1024-byte chunks and
	 * returns the file path. An existing file is kept unless overwrite is true, in which case it
	 * is deleted and copied again. Returns null after closing both streams if any read or write
	 * fails.
	 */
	public String prepareTempFileFromAssets(String assetName,
			String tempAssetName, boolean overwrite) {
		AcsLog.d(LOG_TAG,"TMSAppManager.prepareTempFileFromAssets enter ");
		File f = new File("/data/data/" + cntxt.getPackageName() + "/files/"
				+ tempAssetName);
		if (true == f.exists()) {
			AcsLog.d(LOG_TAG,
					"TMServerDevice.prepareTempFileFromAssets appinfo"
							+ tempAssetName + " file already exist ");
			if (overwrite) {
				AcsLog.d(LOG_TAG,
						"TMServerDevice.prepareTempFileFromAssets deleting file since it exists and overwrite is true ");
				f.delete();
			} else {
				AcsLog.d(LOG_TAG,
						"TMServerDevice.prepareTempFileFromAssets exit.File exist and overwrite is false ");
				return cntxt.getFilesDir().toString() + "/" + tempAssetName;
			}
		}

		InputStream assetStream = null;
		FileOutputStream out = null;
		AssetManager asm = null;

		try {
			asm = cntxt.getResources().getAssets();

			assetStream = asm.open("Common/" + assetName);

			byte[] buffer = new byte[1024];
			int len;
			out = cntxt.openFileOutput(tempAssetName,
					Context.MODE_PRIVATE);

			while ((len = assetStream.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			// out is nulled after closing so that, if assetStream.close throws, the catch block
			// does not close it a second time.
			out.close();
			out = null;
			assetStream.close();
		} catch (IOException e) {
			if (out != null) {
				try {
					out.close();
				} catch (IOException eout) {
					eout.printStackTrace();
					AcsLog.d(LOG_TAG,
							"TMSAppManager.prepareTempFileFromAssets out.close() exception hpnd "
									+ eout);
				}
			}
			if (assetStream != null) {
				try {
					assetStream.close();
				} catch (IOException edev) {
					edev.printStackTrace();
					AcsLog.d(LOG_TAG,
							"TMSAppManager.prepareTempFileFromAssets deviceIcon.close() exception hpnd "
									+ edev);
				}
			}
			
			e.printStackTrace();
			AcsLog.d(LOG_TAG,"TMSAppManager.prepareTempFileFromAssets exception hpnd "+e);
			return null;
		}
		AcsLog.d(LOG_TAG,"TMSAppManager.prepareTempFileFromAssets exit ");

		return cntxt.getFilesDir().toString() + "/" + tempAssetName;
	}

	/**
	 * Passes the values to the RTP holder, then refreshes that holder's records while keeping
	 * their ids; the cast needs the holder to also be an app holder.
	 */
	public void setAudioIplAndMpl(int audioIpl, int audioMpl)
	{
		AcsLog.d(LOG_TAG,"TMSAppManager.setAudioIplandMpl enter ");
        if(mRtpParamsHolder != null)
		{
			mRtpParamsHolder.setIplAndMpl(audioIpl, audioMpl);
			updateHolderApplicationList((IAppsHolderInterface) mRtpParamsHolder);
		}
		else
		{
            AcsLog.d(LOG_TAG,"TMSAppManager.setAudioIplandMpl registerIRtpParamsHolder is null exit ");
		}
        AcsLog.d(LOG_TAG,"TMSAppManager.setAudioIplandMpl exit ");
	}

    /**
     * Only logs; the payloads and profile id are not stored.
     */
    public void setClientSupportedPayloads (ArrayList<Integer> rtpPayloads, int profileId)
    {
        AcsLog.d(LOG_TAG,"TMSAppManager.setClientSupportedPayloads enter ");
        AcsLog.d(LOG_TAG,"TMSAppManager.setClientSupportedPayloads exit ");
    }

    /**
     * Returns the client payloads that the server also supports, in client order; an entry listed
     * twice on either side appears once for each match. For example, client [0, 8, 96] and server
     * [8, 96, 97] give [8, 96]. An empty client list or no RTP holder gives an empty list, not
     * null.
     */
    public ArrayList<Integer> getNegotiatedServerRtpPayloads(ArrayList<Integer> clientPyldList)
    {
        AcsLog.d(LOG_TAG,"TMSAppManager.getNegotiatedServerRtpPayloads enter ");
        ArrayList<Integer> serverPyldList;
        ArrayList<Integer> supportedPylds = new ArrayList<Integer>();
        if(clientPyldList.size() != 0)
		{
			if(mRtpParamsHolder != null)
			{
				serverPyldList = mRtpParamsHolder.getServerSupportedRtpPayloads();
				Iterator<Integer> clinetPyldListItrtr = clientPyldList.iterator();
				while(clinetPyldListItrtr.hasNext())
				{
					int pyld = clinetPyldListItrtr.next().intValue();
					Iterator<Integer> ServerPyldListItrtr = serverPyldList.iterator();
					while(ServerPyldListItrtr.hasNext())
					{
						if(ServerPyldListItrtr.next().intValue() == pyld)
						{
							supportedPylds.add(pyld);
						}
					}
				}
			}
			else
			{
				AcsLog.d(LOG_TAG,"TMSAppManager.getNegotiatedServerRtpPayloads registerIRtpParamsHolder is null ");
			}
		}
		else
		{
			AcsLog.d(LOG_TAG,"TMSAppManager.getNegotiatedServerRtpPayloads rtpPayloads size is 0");
		}
		AcsLog.d(LOG_TAG,"TMSAppManager.getNegotiatedServerRtpPayloads exit ");
		return supportedPylds;
	}

    /**
     * Returns null when no RTP holder is registered, unlike getNegotiatedServerRtpPayloads, which
     * returns an empty list.
     */
    public ArrayList<Integer> getServerSupportedRtpPayloads()
    {
        AcsLog.d(LOG_TAG,"TMSAppManager.getServerSupportedRtpPayloads() enter ");
        ArrayList<Integer> serverSupportedRtpPayloads = null;
        if(mRtpParamsHolder != null)
		{
            serverSupportedRtpPayloads = mRtpParamsHolder.getServerSupportedRtpPayloads();
        }
		else
		{
			AcsLog.d(LOG_TAG,"TMSAppManager.getServerSupportedRtpPayloads() registerIRtpParamsHolder is null exit ");
			AcsLog.d(LOG_TAG,"TMSAppManager.getServerSupportedRtpPayloads() exit ");
		}
		return serverSupportedRtpPayloads;
	}
}
