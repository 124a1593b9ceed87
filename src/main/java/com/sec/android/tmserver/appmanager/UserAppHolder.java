/*
 * Exposes the device's installed Android apps to a TMSAppManager through a holder registered under
 * DEFAULT_HOLDER. It builds a list of TMSAppInfo records from package-manager queries, overlays
 * per-package values read through GetAppsFromScm, and marks which apps are running or on top. init
 * must run first: it wires up the package manager, the static ActivityManager, two handlers, an
 * ActvityMonitor and a receiver for package add, change, replace and remove broadcasts. Launch and
 * stop requests arrive through startApp and stopApp. Status changes flow as Handler messages (what
 * 10, 11 and 100) into the registered IAppStatusListener as the integer codes 20, 21 and 22.
 */
package com.sec.android.tmserver.appmanager;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sec.android.tmserver.portinginterface.AcsLog;
import com.sec.android.tmserver.upnpdevice.TM_Constants;
import com.sec.android.tmserver.util.TmReadSettings;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Instances must be created on a thread that has a Looper. The mHandler field initializer uses the
 * no-argument Handler constructor, which binds to the current thread's Looper and throws if there
 * is none.
 */
public class UserAppHolder implements IAppsHolderInterface {

    private static final String LOG_TAG = "TMSAppMngr";

    private static final String DEFAULT_HOLDER = "defaultholder";
    private Context mCntxt;
    /**
     * Rebuilt from scratch by every getAppList call and returned by reference. The what-11 branch
     * of mHandler later removes entries from this same list when a package is removed, so callers
     * holding the returned list see those removals.
     */
    private LinkedList<TMSAppInfo> mAppList;
    /**
     * Static, so all instances share it. After deinit sets it to null, mHandler ignores every
     * message, which is how late messages such as the 5000 ms delayed package events are dropped.
     */
    private static ActivityManager mActivtyMngr;
    /**
     * Per-package overrides keyed by package name and loaded once in init. fillinfofromXml treats
     * -1 numbers and null objects in an entry as not given.
     */
    private HashMap<String, TMSAppInfo> mAppInfoFromXml;
    private TMSAppManager mAppMngr = null;
    private PackageManager mPkgMngr;
    private PackageStatusReceiver mPackageStatusReceiver = null;
    private IAppStatusListener mAppStatusListener;
    private static final String ACTIVITY_HISTORY_CHANGE_STATUS = "com.sec.tms.activitychangestate";
    /**
     * Handed to the ActvityMonitor in init; stopApp also posts its what-100 "notrunning" messages
     * here.
     */
    Handler mActivityStateHandler = null;
    private static final String APP_STATUS_INTENT_KEY_PACKAGE_NAME = "Package_Name";
    private static final String APP_STATUS_INTENT_KEY_OLD_STATE = "Old_State";
    private static final String APP_STATUS_INTENT_KEY_NEW_STATE = "New_State";
    private static final String PACKAGE_NAME = "PackageName";
    private static final String RESUMED = "RESUMED";
    private static final String STOPPED = "STOPPED";
    private static final String STOPPING = "STOPPING";
    private static final String INITIALIZING = "INITIALIZING";
    private static final String FINISHING = "FINISHING";
    private static final String DESTROYED = "DESTROYED";
    private static final String PAUSING = "PAUSING";
    private static final String PAUSED = "PAUSED";
    private static final String DESTROYING = "DESTROYING";
    private ActvityMonitor mActvityMonitor;
    /**
     * The current and previous top package, as last reported through ActivityStateHandler. stopApp
     * compares against mCurrentTopApp to decide whether to post a not-running message.
     */
    private String mPrevTopApp = null;
    private String mCurrentTopApp;
    /**
     * Holds the packages already taken by findApplications during one getAppList pass. A package
     * matched by several queries is therefore listed once, under the first query that found it.
     */
    private ArrayList<String> mAppNames = new ArrayList<String>();
    private static final String OLD_APP_STATUS = "oldappStatus";
    private static final String NEW_APP_STATUS = "newappStatus";
    public static final int APPSTATUS_INITIALIZING = 1;
    public static final int APPSTATUS_PAUSED = 2;
    public static final int APPSTATUS_STOPPED = 3;
    public static final int APPSTATUS_DESTROYED = 4;
    /**
     * Stays true until a startApp request reaches the component-launch branch. While it is set,
     * each startApp call reaches mActvityMonitor.start(), and an app.scm request sends initial
     * values to VNC.
     */
    private boolean mFirstStartAppReq;

    UserAppHolder() {
        AcsLog.d(LOG_TAG, "UserAppHolder.UserAppHolder() Enter");
        mFirstStartAppReq = true;
        AcsLog.d(LOG_TAG, "UserAppHolder.UserAppHolder() Enter");

    }

    /**
     * The order matters. The XML overrides and the package manager are in place before the
     * receiver is registered, so any broadcast-driven call to fillinfofromXml or getNewTMSPkg
     * finds them, and the holder registers with the manager only as the last step. Always returns
     * true. ActivityStateHandler, like mHandler, binds to the calling thread's Looper.
     */
    public boolean init(TMSAppManager appmngr, Context cntxt) {
        AcsLog.d(LOG_TAG, "UserAppHolder.init() Enter");
        this.mCntxt = cntxt;
        // Reads the overrides synchronously. A null or empty result only disables the overlay step
        // in getAppList.
        GetAppsFromScm appsFromScm = new GetAppsFromScm(this.mCntxt);
        appsFromScm.queryApps();
        mAppInfoFromXml = appsFromScm.getApps();

        this.mAppMngr = appmngr;

        this.mPkgMngr = this.mCntxt.getPackageManager();
        UserAppHolder.mActivtyMngr = (ActivityManager) this.mCntxt.getSystemService(Context.ACTIVITY_SERVICE);

        mPackageStatusReceiver = new PackageStatusReceiver();
        mActivityStateHandler = new ActivityStateHandler();
        mActvityMonitor = new ActvityMonitor(mCntxt, mActivityStateHandler);

        IntentFilter pkgStatusIntenttFilter = new IntentFilter();
        pkgStatusIntenttFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        pkgStatusIntenttFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgStatusIntenttFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        pkgStatusIntenttFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry the package name as a package: URI, so without this data scheme
        // the filter would match none of them.
        pkgStatusIntenttFilter.addDataScheme("package");

        this.mCntxt.registerReceiver(this.mPackageStatusReceiver, pkgStatusIntenttFilter);

        this.mAppMngr.registerAppHolder(DEFAULT_HOLDER, this);
        AcsLog.d(LOG_TAG, "UserAppHolder.init() exit");
        return true;
    }

    /**
     * Tears down in roughly the reverse order of init: stops the monitor thread, unregisters the
     * package receiver, then clears the static ActivityManager so that queued mHandler messages
     * are ignored. unregisterReceiver throws IllegalArgumentException if init never registered the
     * receiver. Always returns false. Both handlers remain, so messages already posted still
     * arrive.
     */
    public boolean deinit() {
        AcsLog.d(LOG_TAG, "UserAppHolder.deinit() enter");
        mActvityMonitor.stopThread();
        mActvityMonitor = null;
        this.mCntxt.unregisterReceiver(this.mPackageStatusReceiver);
        deRegsiterForPkgStatus();
        UserAppHolder.mActivtyMngr = null;
        this.mPackageStatusReceiver = null;
        this.actStateChangeReceiver = null;
        AcsLog.d(LOG_TAG, "UserAppHolder.deinit() exit");
        return false;
    }

    /**
     * Builds the list in a fixed order. The three special packages come first, then activities
     * resolved for call, home, maps, contacts and launcher, followed by the XML overlay and
     * running-status marking. Example: a launcher app that also resolves for CATEGORY_APP_MAPS is
     * added once, with the maps branch settings, because mAppNames already holds it when the
     * launcher query runs.
     */
    public LinkedList<TMSAppInfo> getAppList() {
        AcsLog.d(LOG_TAG, "UserAppHolder.getAppList enter");
        // Reset here so de-duplication covers only this pass. findSpecialApps does not add to it,
        // so a special package that also resolves for one of the five queries appears a second
        // time.
        this.mAppNames = new ArrayList<String>();

        this.mAppList = new LinkedList<TMSAppInfo>();
        // deviceAppInfo is used only for its size in the log below.
        List<ApplicationInfo> deviceAppInfo = this.mPkgMngr
                .getInstalledApplications(PackageManager.GET_META_DATA);
        TMSAppInfo scmCallApp = findSpecialApps("app.scm.call");
        if (scmCallApp != null) {
            this.mAppList.add(scmCallApp);
        }
        TMSAppInfo mySelf = findSpecialApps("com.sec.android.app.tmserver");
        if (mySelf != null) {
            this.mAppList.add(mySelf);
        }
        TMSAppInfo phoneApp = findSpecialApps("com.android.phone");
        if (phoneApp != null) {
            this.mAppList.add(phoneApp);
        }
        // Each of these strings is added to an ACTION_MAIN intent as a category by
        // findApplications, and that includes the ACTION_CALL string.
        LinkedList<TMSAppInfo> callApps = this.findApplications(Intent.ACTION_CALL);
        LinkedList<TMSAppInfo> homeApps = this.findApplications(Intent.CATEGORY_HOME);

        LinkedList<TMSAppInfo> mapApps = this.findApplications(Intent.CATEGORY_APP_MAPS);

        LinkedList<TMSAppInfo> contactApps = this
                .findApplications(Intent.CATEGORY_APP_CONTACTS);

        LinkedList<TMSAppInfo> launchableApps = this
                .findApplications(Intent.CATEGORY_LAUNCHER);

        this.mAppList.addAll(callApps);
        this.mAppList.addAll(homeApps);
        this.mAppList.addAll(mapApps);
        this.mAppList.addAll(contactApps);
        this.mAppList.addAll(launchableApps);

        AcsLog.d(LOG_TAG, "UserAppHolder.getAppList  size is " + mAppList.size());
        // The overlay also runs over the special apps and replaces only the fields that the XML
        // entry sets.
        if ((mAppInfoFromXml != null) && (0 != mAppInfoFromXml.size())) {
            for (int i = 0; i < mAppList.size(); i++) {
                if (mAppInfoFromXml.containsKey(this.mAppList.get(i).mPackageName)) {
                    fillinfofromXml(this.mAppList.get(i));
                }
            }
        }

        // Must follow list construction, since fillAppStatus only updates entries already in
        // mAppList and never adds any.
        this.fillAppStatus();

        AcsLog.d(LOG_TAG, " UserAppHolder.getAppList size installed = "
                + deviceAppInfo.size() + " size Acs =" + mAppList.size());

        AcsLog.d(LOG_TAG, "UserAppHolder.getAppList exit");
        return this.mAppList;
    }

    /**
     * Returns null when the package is not installed; the lookup exception is only printed.
     * Otherwise it returns a record with VNC remoting, zero categories, trust level 0, audio type
     * "application" and orientation "mixed", with no description.
     */
    private TMSAppInfo findSpecialApps(String pkgName) {
        AcsLog.d(LOG_TAG, "UserAppHolder.findSpecialApps enter");

        PackageInfo pkgInfo = null;
        TMSAppInfo appInfo = null;
        try {
            pkgInfo = this.mPkgMngr.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pkgInfo != null) {
            appInfo = new TMSAppInfo();
            appInfo.mPackageName = pkgName;
            // Example of the replace: a label such as "Tools & Utilities" becomes "Tools _
            // Utilities".
            appInfo.mAppDisplayName = pkgInfo.applicationInfo.loadLabel(this.mPkgMngr)
                    .toString().replace('&', '_');
            this.setIconDetails(pkgInfo.applicationInfo, appInfo);
            appInfo.setRemotingInfo("VNC", null, null);

            // Parsing "00000000" in base 16 yields 0, so all three categories start at zero.
            appInfo.mAppCategory = Integer.parseInt("00000000", 16);
            appInfo.mDisplayInfoContentCategory = Integer.parseInt("00000000", 16);
            appInfo.mAudioInfoContentCategory = Integer.parseInt("00000000", 16);

            appInfo.mAudioType = "application";
            appInfo.mTrustLevel = 0;
            appInfo.mOrientation = "mixed";
        }
        AcsLog.d(LOG_TAG, "UserAppHolder.findSpecialApps exit ");
        return appInfo;
    }

    /**
     * Resolves ACTION_MAIN activities that carry the given category and builds one record per
     * package not yet in mAppNames, recording each new package there. When a package has several
     * matching activities, the first one returned sets its orientation and the rest are skipped.
     */
    private LinkedList<TMSAppInfo> findApplications(String intentType) {
        AcsLog.d(LOG_TAG, "UserAppHolder.findApplications enter intentType = "
                + intentType);
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addCategory(intentType);
        LinkedList<TMSAppInfo> appInfoList = new LinkedList<TMSAppInfo>();
        List<ResolveInfo> apps = this.mPkgMngr.queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < apps.size(); i++) {
            TMSAppInfo appInfo = new TMSAppInfo();
            ResolveInfo info = apps.get(i);
            ActivityInfo activity = info.activityInfo;
            AcsLog.d(LOG_TAG, "UserAppHolder.findApplications dealing with pckages ");

            // Skips packages added by an earlier query in the same getAppList pass, so the first
            // query's category branch decides their settings.
            if (this.mAppNames.contains(activity.packageName)) {
                AcsLog.d(LOG_TAG, "UserAppHolder.findApplications  already added");
            } else {
                appInfo.mPackageName = activity.packageName;
                AcsLog.d(LOG_TAG, "UserAppHolder.findApplications adding package ");
                appInfo.mAppDisplayName = info.activityInfo.applicationInfo.loadLabel(
                        this.mPkgMngr).toString().replace('&', '_');

                this.setIconDetails(info.activityInfo.applicationInfo, appInfo);

                // loadDescription can return null for an app with no description. In that case
                // mDescription keeps TMSAppInfo's default.
                CharSequence desc = activity.applicationInfo
                        .loadDescription(this.mPkgMngr);
                if (desc != null) {
                    appInfo.mDescription = desc.toString();
                }
                appInfo.setRemotingInfo("VNC", null, null);
                // All three branches set the category fields and the trust level to 0. Only the
                // call branch also sets the audio content category to 0 and the audio type to
                // "application".
                if (intentType.equals(Intent.CATEGORY_HOME)) {
                    appInfo.mAppCategory = Integer.parseInt("00000000", 16);
                    appInfo.mDisplayInfoContentCategory = Integer.parseInt(
                            "00000000", 16);
                    appInfo.mTrustLevel = 0;
                } else if (intentType.equals(Intent.ACTION_CALL)) {
                    appInfo.mAppCategory = Integer.parseInt("00000000", 16);
                    appInfo.mDisplayInfoContentCategory = Integer.parseInt(
                            "00000000", 16);
                    appInfo.mAudioInfoContentCategory = Integer
                            .parseInt("00000000", 16);
                    appInfo.mAudioType = "application";
                    appInfo.mTrustLevel = 0;
                } else {
                    appInfo.mAppCategory = Integer.parseInt("00000000", 16);
                    appInfo.mDisplayInfoContentCategory = Integer.parseInt(
                            "00000000", 16);
                    appInfo.mTrustLevel = 0;
                }
                this.setIconDetails(activity.applicationInfo, appInfo);

                // Example: SCREEN_ORIENTATION_SENSOR_LANDSCAPE maps to "landscape" and
                // REVERSE_PORTRAIT to "portrait". UNSPECIFIED, or any other value, maps to
                // "mixed".
                final int orientation = info.activityInfo.screenOrientation;
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    appInfo.mOrientation = "landscape";
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    appInfo.mOrientation = "portrait";
                } else {
                    appInfo.mOrientation = "mixed";
                }

                appInfoList.add(appInfo);
                this.mAppNames.add(appInfo.mPackageName);
                AcsLog.d(LOG_TAG, "UserAppHolder.findApplications finished adding package");
                AcsLog.d(LOG_TAG, "UserAppHolder.findApplications orientation is "
                        + appInfo.mOrientation);
            }
        }

        AcsLog.d(LOG_TAG, "UserAppHolder.findApplications exit size is "
                + appInfoList.size());
        return appInfoList;
    }

    /**
     * Copies each field of the matching XML entry onto appInfo unless it is -1 (numbers) or null
     * (objects). XML values therefore win, while unset ones keep what the query code filled in.
     * Example: an entry with mAppCategory 5 and mAudioType null changes the category from 0 to 5
     * and keeps the audio type "application". mExtraEleList is assigned by reference, so both
     * records share one list.
     */
    private void fillinfofromXml(TMSAppInfo appInfo) {
        AcsLog.d(LOG_TAG, "UserAppHolder.fillinfofromXml enter");
        if (null == this.mAppInfoFromXml) {
            AcsLog.d(LOG_TAG,
                    "UserAppHolder.fillinfofromXml mAppInfoFromXml is null.Check querying of apps or xml reading");
        } else {
            TMSAppInfo appInfoFromXml = this.mAppInfoFromXml.get(appInfo.mPackageName);
            if (null == appInfoFromXml) {
                AcsLog.d(LOG_TAG,
                        "UserAppHolder.fillinfofromXml appInfoFromXml = null");
            } else {
                AcsLog.d(LOG_TAG,
                        "UserAppHolder.fillinfofromXml found a matching app in mAppInfoFromXml");
                if (-1 != appInfoFromXml.mAppCategory) {
                    appInfo.mAppCategory = appInfoFromXml.mAppCategory;
                }
                if (null != appInfoFromXml.mAppCertifcateUrl) {
                    appInfo.mAppCertifcateUrl = appInfoFromXml.mAppCertifcateUrl;
                }
                if (-1 != appInfoFromXml.mAudioInfoContentCategory) {
                    appInfo.mAudioInfoContentCategory = appInfoFromXml.mAudioInfoContentCategory;
                }
                if (-1 != appInfoFromXml.mAudioInfoContentRules) {
                    appInfo.mAudioInfoContentRules = appInfoFromXml.mAudioInfoContentRules;
                }
                if (-1 != appInfoFromXml.mAudioInfoTustLevel) {
                    appInfo.mAudioInfoTustLevel = appInfoFromXml.mAudioInfoTustLevel;
                }
                if (null != appInfoFromXml.mAudioType) {
                    appInfo.mAudioType = appInfoFromXml.mAudioType;
                }
                if (null != appInfoFromXml.mDescription) {
                    appInfo.mDescription = appInfoFromXml.mDescription;
                }
                if (-1 != appInfoFromXml.mDisplayInfoContentCategory) {
                    appInfo.mDisplayInfoContentCategory = appInfoFromXml.mDisplayInfoContentCategory;
                }
                if (-1 != appInfoFromXml.mDisplayInfoContentRules) {
                    appInfo.mDisplayInfoContentRules = appInfoFromXml.mDisplayInfoContentRules;
                }
                if (-1 != appInfoFromXml.mDisplayInfoTustLevel) {
                    appInfo.mDisplayInfoTustLevel = appInfoFromXml.mDisplayInfoTustLevel;
                }
                if (null != appInfoFromXml.mProviderName) {
                    appInfo.mProviderName = appInfoFromXml.mProviderName;
                }
                if (null != appInfoFromXml.mProviderURL) {
                    appInfo.mProviderURL = appInfoFromXml.mProviderURL;
                }
                if (null != appInfoFromXml.mResourceStatus) {
                    appInfo.mResourceStatus = appInfoFromXml.mResourceStatus;
                }
                if (-1 != appInfoFromXml.mTrustLevel) {
                    appInfo.mTrustLevel = appInfoFromXml.mTrustLevel;
                }
                if (null != appInfoFromXml.mVariant) {
                    appInfo.mVariant = appInfoFromXml.mVariant;
                }
                if (null != appInfoFromXml.mExtraEleList) {
                    appInfo.mExtraEleList = appInfoFromXml.mExtraEleList;
                }
                if (null != appInfoFromXml.mShow) {
                    appInfo.mShow = appInfoFromXml.mShow;
                }
                if (null != appInfoFromXml.mOrientation) {
                    appInfo.mOrientation = appInfoFromXml.mOrientation;
                }
                AcsLog.d(LOG_TAG, "UserAppHolder.fillinfofromXml exit");
            }
        }
    }

    /**
     * Returns true when a home launch, broadcast or activity start was issued. Returns false for
     * null input, for a package with no launcher activity, or when the start fails. The
     * home-launcher package is handled before the match check, so it returns true even if the
     * query found nothing.
     */
    @Override
    public boolean startApp(String packageName) {
        if (packageName == null) {
            AcsLog.e(LOG_TAG, "UserAppHolder.startApp invalid input params");
            return false;
        }
        // The first-request flag is cleared only further down. A request that returns early, such
        // as a home launch or a package with no match, leaves it set, so the next request reaches
        // start() again.
        if (this.mFirstStartAppReq) {
            mActvityMonitor.start();
        }
        AcsLog.d(LOG_TAG, "UserAppHolder.startApp enter ");
        Intent filterIntent = new Intent(Intent.ACTION_MAIN);
        filterIntent.setPackage(packageName);
        filterIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        filterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limits the query to launcher activities of this one package. Its first result picks the
        // component unless a fixed class is chosen below.
        List<ResolveInfo> allMatches = this.mPkgMngr.queryIntentActivities(filterIntent,
                PackageManager.GET_META_DATA);

        if (packageName.equals("com.sec.android.app.twlauncher")) {
            AcsLog.e(LOG_TAG, "UserAppHolder.startApp launching home app");
            this.goHome();
            return true;
        } else if (0 == allMatches.size()) {
            AcsLog.d(LOG_TAG, "UserAppHolder.startApp allMatches.size() "
                    + allMatches.size());
            return false;
        } else {
            ComponentName com;
            String contactActivity;
            // At API level 14 or higher, the contacts package is launched through a different
            // activity class than on older builds.
            if (TmReadSettings.getBuildVersion() >= 14) {// Ice cream sand
                contactActivity = "com.android.contacts.activities.PeopleActivity";
            } else {
                contactActivity = "com.sec.android.app.contacts.ContactsEntryActivity";
            }
            if (packageName.equals("com.android.contacts")) {
                com = new ComponentName("com.android.contacts", contactActivity);
                AcsLog.d(LOG_TAG, "UserAppHolder.startApp Activity: Contacts");
            } else if (packageName.equals("com.cooliris.media")) {
                com = new ComponentName("com.cooliris.media", "com.cooliris.media.Gallery");
                AcsLog.d(LOG_TAG, "UserAppHolder.startApp Activity: cool iris");
            } else {
                com = new ComponentName(allMatches.get(0).activityInfo.packageName,
                        allMatches.get(0).activityInfo.name);
            }
            filterIntent.setComponent(com);
            // Taking care of initial values of variables to be set for TM
            // server
            TMSAppInfo appInfo = this.mAppMngr
                    .getAppInfoFromAppName("app.scm");
            // Only an app.scm request that arrives while the first-request flag is set sends the
            // initial values, with false as the second argument.
            if ((packageName.equals("app.scm")) && mFirstStartAppReq) {
                AcsLog.e(LOG_TAG, "UserAppHolder.startApp sending initial app values to vnc");
                this.mAppMngr.sendAppValuesToVNC(appInfo, false);
            }
            this.mFirstStartAppReq = false;
            // When app.scm already has status 20, the code this class uses for the top app, a
            // broadcast is sent instead of starting the activity again.
            if ((packageName.equals("app.scm"))
                    && (appInfo.mAppStatus == APPSTATUS_FOREGRND)) {
                AcsLog.e(LOG_TAG,
                        "UserAppHolder.startApp sending intent LAUNCH_MIRRORLINK_MAIN_HOME");
                Intent intent = new Intent(
                        "samsung.intent.action.LAUNCH_MIRRORLINK_MAIN_HOME");
                this.mCntxt.sendBroadcast(intent);
            } else {

                // Each failure to start is logged and returned as false. The first-request flag
                // has already been cleared by this point.
                try {
                    this.mCntxt.startActivity(filterIntent);
                } catch (ActivityNotFoundException e) {
                    AcsLog.e(LOG_TAG,
                            "UserAppHolder.startApp Unable to launch. ActivityNotFoundException");
                    return false;
                } catch (SecurityException e) {
                    AcsLog.e(LOG_TAG,
                            "UserAppHolder.startApp Launcher does not have the permission to launch . Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity. ");
                    return false;
                } catch (Exception e) {
                    AcsLog.e(LOG_TAG,
                            "UserAppHolder.startApp Unknown error in launching app" + e);
                    return false;
                }

            }
        }
        AcsLog.d(LOG_TAG, "UserAppHolder.startApp exit");
        return true;
    }

    /**
     * Force-stops the package through a reflective call to ActivityManager.forceStopPackage. Any
     * exception from the method lookup or the call yields false. If the package was not the
     * current top app, a what-100 "notrunning" message makes ActivityStateHandler report status 22
     * for it; stopping the top app posts nothing here.
     */
    @Override
    public boolean stopApp(String packageName) {
        AcsLog.d(LOG_TAG, "UserAppHolder.stopApp enter");
        boolean ret = false;
        if (packageName == null) {
            AcsLog.e(LOG_TAG, "UserAppHolder.stopApp invalid input params");
        } else {
            try {
                Method forceStopPackage = UserAppHolder.mActivtyMngr.getClass().getMethod(
                        "forceStopPackage", String.class);
                forceStopPackage.invoke(UserAppHolder.mActivtyMngr, packageName);
                ret = true;
                // mCurrentTopApp is null until the first top change is handled, so before that
                // every stopped package gets a not-running message.
                if (!packageName.equals(mCurrentTopApp)) {
                    Message msg = mActivityStateHandler.obtainMessage();
                    Bundle bndl = new Bundle();
                    bndl.putString("AppName", packageName);
                    bndl.putString("state", "notrunning");
                    msg.what = TM_Constants.ACTIVITY_STATE_CHANGED_EVENT;
                    msg.setData(bndl);
                    mActivityStateHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                AcsLog.d(LOG_TAG, "Could not connect to channel." + e);
                ret = false;
            }
            AcsLog.d(LOG_TAG, "UserAppHolder.stopApp exit");
        }
        return ret;
    }

    /**
     * Always returns null; statuses reach callers only through the listener callbacks.
     */
    @Override
    public String getAppStatus(String packageName) {
        // For android app status are got from change of activities
        return null;
    }

    /**
     * Ignores androidAppInfo and derives the icon name from the package alone, e.g.
     * "com.android.phone" gives "com.android.phone.png". mPackageName must be set before the call,
     * or string concatenation produces "null.png".
     */
    private void setIconDetails(ApplicationInfo androidAppInfo, TMSAppInfo appInfo) {
        AcsLog.d(LOG_TAG, "UserAppHolder.setIconDetails enter ");
        appInfo.mIconFileName = appInfo.mPackageName + ".png";
        appInfo.mIconMimeType = "image/png";
        AcsLog.d(LOG_TAG, "UserAppHolder.setIconDetails exit ");
    }

    /**
     * Keeps only the latest listener. ActivityStateHandler and the what-11 branch of mHandler call
     * it without a null check, so it must be registered before those messages arrive.
     */
    @Override
    public boolean regAppStatusEventListener(IAppStatusListener appStatusListener) {
        AcsLog.d(LOG_TAG, "UserAppHolder.regAppStatusEventListener enter ");
        this.mAppStatusListener = appStatusListener;
        AcsLog.d(LOG_TAG, "UserAppHolder.regAppStatusEventListener exit ");
        return true;
    }

    /**
     * Bound through the no-argument Handler constructor to the Looper of the thread that runs
     * init.
     */
    private class ActivityStateHandler extends Handler {

        public ActivityStateHandler() {
            super();
        }

        public void handleMessage(Message msg) {
            AcsLog.d(LOG_TAG, "ActivityStateHandler.handleMessage test");
            switch (msg.what) {
                case TM_Constants.ACTIVITY_STATE_CHANGED_EVENT:
                    Bundle bndl = msg.getData();
                    // Any state other than "notrunning" is treated as a new top app named by
                    // AppName.
                    if (bndl.getString("state").equals("notrunning")) {
                        String appName = bndl.getString("AppName");
                        mAppStatusListener.onAppStatusChange(appName, APPSTATUS_NOTRUNNING);
                    } else {
                        // Shifts the top-app pair, then reports 20 for the new top and 21 for the
                        // previous one. On the first change mPrevTopApp is still null and is
                        // passed to the listener as is.
                        mPrevTopApp = mCurrentTopApp;
                        mCurrentTopApp = bndl.getString("AppName");
                        mAppStatusListener.onAppStatusChange(mCurrentTopApp, APPSTATUS_FOREGRND);
                        mAppStatusListener.onAppStatusChange(mPrevTopApp, APPSTATUS_BACKGRND);
                    }
                    break;
            }
        }

    }

    /**
     * Forwards every package broadcast to mHandler as a what-11 message, carrying the package name
     * and the action string as its state.
     */
    private class PackageStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AcsLog.d(LOG_TAG, " PackageStatusReceiver.onreceive enter " + intent.getScheme());
            String action = intent.getAction();
            if (null == action) {
                AcsLog.e(LOG_TAG,
                        " PackageStatusReceiver.onreceive: invalid actions ");
            } else {
                AcsLog.d(LOG_TAG, " PackageStatusReceiver.onreceive action "
                        + action);

                if (action.equals(Intent.ACTION_PACKAGE_CHANGED)
                        || action.equals(Intent.ACTION_PACKAGE_ADDED)
                        || action.equals(Intent.ACTION_PACKAGE_REPLACED)
                        || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    // getSchemeSpecificPart strips the package: scheme, so a data URI of
                    // package:com.example.app yields com.example.app.
                    String pkgName = intent.getData().getSchemeSpecificPart();

                    Bundle msgbundle = new Bundle();
                    Message msg = UserAppHolder.this.mHandler.obtainMessage(EVENT_PKGSTATUS_CHANGED);
                    msgbundle.putString(PACKAGE_NAME, pkgName);
                    msgbundle.putString("State", action);
                    msg.setData(msgbundle);
                    // The event is handled 5000 ms later. If deinit runs in between, mHandler
                    // drops it because the static ActivityManager has been cleared.
                    UserAppHolder.this.mHandler.sendMessageDelayed(msg, 5000);
                }
                AcsLog.d(LOG_TAG, " PackageStatusReceiver.onreceive exit ");
            }
        }

    }

    private void deRegsiterForPkgStatus() {
        AcsLog.d(LOG_TAG, " UserAppHolder.deRegsiterForPkgStatus enter ");

        List<TMSAppInfo> appList = this.mAppMngr.getApplicationList();
        for (int i = 0; i < appList.size(); i++) {
        }

        AcsLog.d(LOG_TAG, " UserAppHolder.deRegsiterForPkgStatus exit ");
    }

    private void deRegsiterAppForPkgStatus(String pkgName) {
        AcsLog.d(LOG_TAG, " UserAppHolder.deRegsiterAppForPkgStatus enter ");
        if (null == pkgName) {
            AcsLog.e(LOG_TAG,
                    "UserAppHolder.deRegsiterAppForPkgStatus Invalid packname");
            return;
        }
        try {
            Method unregisterMethod = UserAppHolder.mActivtyMngr.getClass().getMethod(
                    "unregsiterAppStatusEvent", String.class);// call function
            unregisterMethod.invoke(UserAppHolder.mActivtyMngr, pkgName);

        } catch (Exception e) {
            AcsLog.d(LOG_TAG, "Could not connect to channel." + e);

        }
        AcsLog.d(LOG_TAG, "UserAppHolder.deRegsiterAppForPkgStatus exit");

    }

    private void regsiterForPkgStatus() {
        AcsLog.d(LOG_TAG, " UserAppHolder.regsiterForPkgStatus enter ");

        List<TMSAppInfo> appList = this.mAppMngr.getApplicationList();
        for (int i = 0; i < appList.size(); i++) {
            regsiterAppForPkgStatus(appList.get(i).mPackageName);
        }

        AcsLog.d(LOG_TAG, " UserAppHolder.regsiterForPkgStatus exit ");
    }

    /**
     * Reflectively calls regsiterAppStatusEvent on the ActivityManager object for one package. A
     * null name is refused, and any lookup or invocation failure is only logged, so callers never
     * learn whether the call took effect.
     */
    private void regsiterAppForPkgStatus(String pkgName) {
        AcsLog.d(LOG_TAG, " UserAppHolder.regsiterAppForPkgStatus enter");
        if (null == pkgName) {
            AcsLog.e(LOG_TAG,
                    "UserAppHolder.regsiterAppForPkgStatus Invalid packname");
            return;
        }
        try {
            Method registerMethod = UserAppHolder.mActivtyMngr.getClass().getMethod(
                    "regsiterAppStatusEvent", String.class);// call function
            registerMethod.invoke(UserAppHolder.mActivtyMngr, pkgName);

        } catch (Exception e) {
            AcsLog.d(LOG_TAG, "Could not connect to channel." + e);

        }
        AcsLog.d(LOG_TAG, "UserAppHolder.regsiterAppForPkgStatus exit");

    }

    /**
     * Marks each mAppList entry whose package runs in some process with status 21, or with 20 when
     * that package owns the top activity of the most recent task. Entries that are not running are
     * left untouched. Example: if two processes both list com.example.app, runningPackages lets
     * only the first mark it, and only the first list entry with that package is updated.
     */
    public void fillAppStatus() {
        AcsLog.d(LOG_TAG, " UserAppHolder.getRunningApps enter ");

        List<ActivityManager.RunningAppProcessInfo> runnigAppProcessinfo = mActivtyMngr
                .getRunningAppProcesses();
        ArrayList<String> runningPackages = new ArrayList<String>();

        for (int i = 0; i < runnigAppProcessinfo.size(); i++) {
            ActivityManager.RunningAppProcessInfo runAppProInfo = runnigAppProcessinfo.get(i);

            for (int j = 0; j < runAppProInfo.pkgList.length; j++) {
                String packName = runAppProInfo.pkgList[j];
                for (int k = 0; k < this.mAppList.size(); k++) {
                    if (this.mAppList.get(k).mPackageName.equals(packName)) {
                        if (!(runningPackages.contains(packName))) {
                            AcsLog.w(LOG_TAG,
                                    "UserAppHolder.getRunningApps : added ");
                            this.mAppList.get(k).mAppStatus = APPSTATUS_BACKGRND;
                            // setting appStatus as Foreground for the app
                            // owning the top task.
                            if (((UserAppHolder.mActivtyMngr
                                    .getRunningTasks(1).get(0)).topActivity
                                    .getPackageName())
                                    .equals(packName)) {
                                this.mAppList.get(k).mAppStatus = APPSTATUS_FOREGRND;
                                AcsLog.d(LOG_TAG,
                                        "UserAppHolder.getRunningApps is the foreground app");

                            }
                            runningPackages.add(packName);

                        }
                    }
                }
            }
        }
        AcsLog.d(LOG_TAG, "UserAppHolder.getRunningApps :SIZE "
                + runningPackages.size());

        AcsLog.d(LOG_TAG, " UserAppHolder.getRunningApps exit ");
    }

    /**
     * Builds a record for an added or changed package from its ApplicationInfo, then applies the
     * XML overrides. Unlike findApplications, it sets mAppHolder, leaves '&' in the label and
     * applies no category, orientation or audio defaults beyond what the XML provides. It never
     * returns null.
     */
    private TMSAppInfo getNewTMSPkg(ApplicationInfo newAppInfo) {
        AcsLog.d(LOG_TAG, "UserAppHolder.getNewTMSPkg enter");
        TMSAppInfo crntAppInfo = new TMSAppInfo();
        crntAppInfo.mPackageName = newAppInfo.packageName;
        crntAppInfo.mAppDisplayName = newAppInfo.loadLabel(this.mPkgMngr).toString();
        this.setIconDetails(newAppInfo, crntAppInfo);
        crntAppInfo.mDescription = Objects.toString(newAppInfo.loadDescription(this.mPkgMngr), null);
        crntAppInfo.mAppHolder = this;
        // get other details from Xml
        this.fillinfofromXml(crntAppInfo);
        AcsLog.d(LOG_TAG, "UserAppHolder.getNewTMSPkg crntAppInfo.mShow = "
                + crntAppInfo.mShow);
        crntAppInfo.setRemotingInfo("VNC", null, null);
        AcsLog.d(LOG_TAG, "UserAppHolder.getNewTMSPkg exit");
        return crntAppInfo;
    }

    /**
     * Turns ACTIVITY_HISTORY_CHANGE_STATUS broadcasts into what-10 messages on mHandler. It copies
     * the package name and the old and new activity states from extras whose keys match the
     * APP_STATUS_INTENT_KEY constants.
     */
    private BroadcastReceiver actStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AcsLog.d(LOG_TAG, "actStateChangeReceiver.onreceive():Enter ");
            String action = intent.getAction();
            if (null == action) {
                AcsLog.e(LOG_TAG,
                        "actStateChangeReceiver.onreceive(): invalid actions ");
            } else {
                AcsLog.d(LOG_TAG, "actStateChangeReceiver.onreceive():action "
                        + action);

                if (action.equals(ACTIVITY_HISTORY_CHANGE_STATUS)) {
                    String packageName = intent.getStringExtra("Package_Name");
                    String oldstate = intent.getStringExtra("Old_State");
                    String newstate = intent.getStringExtra("New_State");
                    AcsLog.d(LOG_TAG,
                            "actStateChangeReceiver.onreceive():  packageName="
                                    + " oldstate=" + oldstate
                                    + " newstate=" + newstate);
                    Message msg = UserAppHolder.this.mHandler
                            .obtainMessage(EVENT_APPSTATUS_CHANGED);
                    Bundle msgbundle = new Bundle();
                    msgbundle.putString(PACKAGE_NAME, packageName);
                    msgbundle.putString(NEW_APP_STATUS, newstate);
                    msgbundle.putString(OLD_APP_STATUS, oldstate);
                    msg.setData(msgbundle);
                    UserAppHolder.this.mHandler.sendMessage(msg);

                }
                AcsLog.d(LOG_TAG, "actStateChangeReceiver.onreceive():exit ");
            }
        }
    };
    /**
     * Handles what 10 (activity state change) and what 11 (delayed package event) on the Looper of
     * the thread that created this holder. Every message is ignored with an error log once
     * mActivtyMngr is null.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            AcsLog.d(LOG_TAG, "UserAppHolder.handleMessage enter " + msg.what);
            if (UserAppHolder.mActivtyMngr == null) {
                AcsLog.e(LOG_TAG, "UserAppHolder.handleMessage mActivtyMngr is null");
            } else {

                switch (msg.what) {
                    case EVENT_APPSTATUS_CHANGED:
                        String packName = msg.getData().getString(PACKAGE_NAME);
                        String newAppStatus = msg.getData().getString(NEW_APP_STATUS);
                        String oldAppStatus = msg.getData().getString(OLD_APP_STATUS);
                        AcsLog.d(LOG_TAG, "UserAppHolder.handleMessage Status "
                                + " has changed. oldAppStatus = " + oldAppStatus
                                + " newAppStatus = " + newAppStatus);
                        // status stays 0, and nothing is reported, for any transition other than
                        // the three below. Example: old PAUSED with new STOPPING gives 21; new
                        // DESTROYED gives 22 whatever the old state; new RESUMED gives 20; old
                        // RESUMED with new PAUSING gives 0.
                        if (null != UserAppHolder.this.mAppStatusListener) {
                            int status = 0;
                            if ((newAppStatus.equals(STOPPING))
                                    && (oldAppStatus.equals(PAUSED))) {
                                status = APPSTATUS_BACKGRND;
                            } else if (newAppStatus.equals(DESTROYED)) {
                                status = APPSTATUS_NOTRUNNING;
                            } else if (newAppStatus.equals(RESUMED)) {
                                status = APPSTATUS_FOREGRND;
                                AcsLog.d(LOG_TAG,
                                        "UserAppHolder.getRunningApps  is the foreground app");
                            }
                            if (0 != status) {
                                AcsLog.d(LOG_TAG,
                                        "UserAppHolder.handleMessage Status of "
                                                + "   is set to>>>>  " + status);
                                UserAppHolder.this.mAppStatusListener.onAppStatusChange(
                                        packName, status);
                            }
                        }
                        break;

                    case EVENT_PKGSTATUS_CHANGED:
                        packName = msg.getData().getString(PACKAGE_NAME);
                        String state = msg.getData().getString("State");
                        ApplicationInfo newPkg = null;
                        TMSAppInfo newAppInfo = null;
                        // ADDED and CHANGED build a fresh record and register the package for
                        // status events. A lookup failure returns without notifying the listener.
                        if ((state.equals(Intent.ACTION_PACKAGE_ADDED))
                                || (state.equals(Intent.ACTION_PACKAGE_CHANGED))) {
                            AcsLog.d(LOG_TAG,
                                    "UserAppHolder.handleMessage trying to add new package ");
                            try {
                                newPkg = UserAppHolder.this.mPkgMngr.getApplicationInfo(
                                        packName, PackageManager.GET_META_DATA);

                                if (null != newPkg) {
                                    AcsLog.d(LOG_TAG,
                                            "UserAppHolder.handleMessage added new package");
                                } else {
                                    return;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                AcsLog.d(LOG_TAG,
                                        "UserAppHolder.handleMessage failed to add new package  "
                                                + e);
                                e.printStackTrace();
                                return;
                            }
                            newAppInfo = getNewTMSPkg(newPkg);
                            if (null == newAppInfo) {
                                return;
                            }
                            regsiterAppForPkgStatus(packName);

                        } else if (state.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                            int location = 0;
                            // Removes only the first entry with this package and deletes the icon
                            // file named by mIconFileName, a bare file name resolved against the
                            // process working directory. Breaking right after remove keeps the
                            // for-each iterator from advancing over the modified list. This branch
                            // relies on getAppList having built mAppList.
                            for (TMSAppInfo appInfo : UserAppHolder.this.mAppList) {
                                if (appInfo.mPackageName.equals(packName)) {
                                    UserAppHolder.this.mAppList.remove(location);
                                    File f1 = new File(appInfo.mIconFileName);
                                    f1.delete();
                                    break;
                                }
                                location++;
                            }

                        }
                        // The listener receives a record only for ADDED and CHANGED; for REMOVED
                        // and REPLACED newAppInfo is null.
                        UserAppHolder.this.mAppStatusListener.onPackageStatusChange(packName,
                                state, newAppInfo);
                        break;

                }

                AcsLog.d(LOG_TAG, "UserAppHolder.handleMessage exit ");
            }
        };

    };

    /**
     * Starts whatever activity resolves for the home category. Exceptions from startActivity are
     * not caught here, so they reach startApp's caller.
     */
    private void goHome() {
        AcsLog.d(LOG_TAG, "UserAppHolder.goHome enter");
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.mCntxt.startActivity(startMain);
        AcsLog.d(LOG_TAG, "UserAppHolder.goHome exit");
    }

}
