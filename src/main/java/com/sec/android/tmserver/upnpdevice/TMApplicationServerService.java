/*
 * Answers the four application-server actions a remote client sends (list, launch, terminate and
 * status of apps) and writes the results back into the same Action object as argument values or as
 * an error status. actionControlReceived dispatches on the action name. Each handler finds the
 * client profile by ID in the static TMClientProfileService.mClientProfilesList and reads app data
 * from the TMSAppManager passed to the constructor. Listing builds an XML tree with Node and may
 * add app IDs to the profile, which later launch and terminate calls check. The remoting endpoints
 * used in launch URIs come from the set*Params setters, and the static StartApp needs an instance
 * built first.
 */
package com.sec.android.tmserver.upnpdevice;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.samsung.upnp.Action;
import com.samsung.upnp.Argument;
import com.samsung.upnp.control.ActionListener;
import com.samsung.xml.Node;
import com.sec.android.tmserver.appmanager.RemotingInfo;
import com.sec.android.tmserver.appmanager.TMSAppInfo;
import com.sec.android.tmserver.appmanager.TMSAppManager;
import com.sec.android.tmserver.portinginterface.AcsLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * TMApplicationServerService class manages TM Application Server Service. Incoming
 * TM Application Server Service are handled directly using this service For
 * the application related activities it uses the services of TM application
 * manager
 */
public class TMApplicationServerService implements ActionListener {
	private static final String LOG_TAG = "TMSUPnP";

	/**
	 * Codes compared with TMSAppInfo.mAppStatus when sorting apps into foreground, background and
	 * not-running lists for the status reply.
	 */
	private static final int APPSTATUS_FOREGRND = 20;
	private static final int APPSTATUS_BACKGRND = 21;
	private static final int APPSTATUS_NOTRUNNING = 22;
	/**
	 * Message.what value handled by StartAppReceiver and sent by StartApp.
	 */
	private static final int START_APP_MESSAGE = 1;
	/**
	 * Static, so StartApp can reach it without an instance. Each constructor call replaces it with
	 * a new handler.
	 */
	private static StartAppReceiver mStartAppReceiver;

	private TMSAppManager mDeviceAppManager;
	private Context mContext;
	private int mRtpServerPort;
	private int mRtpClientPort;
	private String mRtpIp;
	/**
	 * VNC and DAP endpoints written into launch URIs. They stay null or 0 until setVncParams or
	 * setDapParams is called.
	 */
	private String mVncIp;
	private String mDapIp;
	private String mBtMac;
	/**
	 * Set and read only through setBtParams and getBtStartConnection. mBtMac alone is used in
	 * BTA2DP and BTHFP URIs.
	 */
	private boolean mBtStartConnection;
	private int mDapPort;
	private int mVncPort;
	/**
	 * Regex that replaces each '*' wildcard when hex-valued filter fields are matched, in place of
	 * the "(.*)" used for text fields.
	 */
	private static final String HEXA_EXPRSN = "([a-fA-F-0-9]*)";
	private SharedPreferences mSharedPreferences;
	/**
	 * Static, so the first-list broadcast happens at most once until the next constructor call
	 * resets it.
	 */
	private static boolean mIsFirstGetAppAction;
	/**
	 * Checked on every action so that nothing is served while the keyguard restricts input.
	 */
	private KeyguardManager mKeyMngr = null;

	public TMApplicationServerService(Context myContext,
			TMSAppManager deviceAppManager) {
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. TMApplicationServerService enter ");
		// The app manager and context are kept for the object's life. The Handler below is bound
		// to the looper of the thread running this constructor.
		this.mDeviceAppManager = deviceAppManager;
		this.mContext = myContext;
		this.mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(myContext);
		this.mStartAppReceiver = new StartAppReceiver();
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. TMApplicationServerService exit ");
		mKeyMngr = (KeyguardManager) mContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		// Arms the one-time broadcast sent on the first successful GetApplicationList after
		// construction.
		mIsFirstGetAppAction = true;
	}

	/**
	 * Getting the action contents and identifying action function
	 */
	public synchronized boolean actionControlReceived(Action action) {
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. actionControlReceived enter ");
		
		// The return value tells the caller whether a reply was formed. Error detail is never
		// returned directly; the helpers put it into the action with setStatus before a false
		// return.
		boolean matchedActionFound = false;
		String xmlResult = null;

		// A null action gets no status at all, because there is nothing to write it to.
		if (action == null) {
			return false;
		}

		// While the phone is locked, every action, including list and status, is refused with
		// DEVICE_LOCKED (815) before the name is read.
		if (mKeyMngr.inKeyguardRestrictedInputMode()) {
			AcsLog.e(LOG_TAG,
					"TMClientProfileService.actionControlReceived phone locked");
			action.setStatus(eAPPACTION_RESULT.DEVICE_LOCKED.getErrorCode(),
					eAPPACTION_RESULT.DEVICE_LOCKED.getErrorDesc());
			return false;
		}

		String actionName = action.getName();
		
		// The names are compared exactly and case-sensitively. Any other name falls to the last
		// branch and returns false with no status set.
		if (actionName.equals("GetApplicationList")) {
			AcsLog.d(
					LOG_TAG,
					"TMApplicationServerService. actionControlReceivedrecvd exit get applist action");
			// Returns null after setting an error status, or when filtering fails, so a null
			// result needs no further status here.
			xmlResult = formAppListXml(action);
			if (xmlResult != null) {
				action.setArgumentValue("AppListing", xmlResult);
				AcsLog.d(
						LOG_TAG,
						"TMApplicationServerService. actionControlReceivedrecvd exit get applist action done");
				matchedActionFound = true;
				// The broadcast follows the first reply that succeeds, not the first request, so
				// failed list requests leave the flag armed.
				if (mIsFirstGetAppAction) {
					Intent broadCastedIntent = new Intent(
							"samsung.intent.action.MIRRORLINK_BOOT_COMPLETED");
					mContext.sendBroadcast(broadCastedIntent);
					mIsFirstGetAppAction = false;
				}
			} else {
				AcsLog.e(
						LOG_TAG,
						"TMApplicationServerService. actionControlReceivedrecvd exit getapplist action failed");
				matchedActionFound = false;
			}
		} else if (actionName.equals("LaunchApplication")) {
			AcsLog.d(LOG_TAG,
					"TMApplicationServerService. actionControlReceivedrecvd recvd launch app action");
			AcsLog.d(
					LOG_TAG,
					"TMApplicationServerService. actionControlReceivedrecvd VncIp "
							+ mVncIp + "VncPort " + mVncPort);
			// launchApp does all argument and profile checks and starts the app. The code below
			// runs only on success and only adds the AppURI argument.
			matchedActionFound = launchApp(action);
			if (matchedActionFound) {
				int appIdGot = 0;
				String appid = action.getArgument("AppID").getValue();
				// AppID is parsed again here the same way launchApp parses it. For example, "0x1A"
				// drops two characters to "1A" and parses base 16 to 26, while "26" parses base 10
				// to 26.
				if (appid.contains("0x")) {
					AcsLog.d(LOG_TAG,
							"TMApplicationServerService.launchApp appid is hex appId = "
									+ appid);

					// Getting rid of 0x in number
					String hexAppId = appid.substring(2);
					AcsLog.d(LOG_TAG,
							"TMApplicationServerService.launchApp appid is hex hexAppId = "
									+ hexAppId);
					appIdGot = Integer.parseInt(hexAppId, 16);
				} else {
					appIdGot = Integer.parseInt(appid);
				}

				TMSAppInfo appInfo = mDeviceAppManager
						.getAppInfoFromAppId(appIdGot);

				// The app has already been started at this point. A missing app record, remoting
				// info or protocol still makes the action return false.
				if (appInfo != null) {
					if (appInfo.getRemotingInfo() != null) {
						if (appInfo.getRemotingInfo().mprotocolId != null) {
							// Checked in this order: VNC protocol first, then the fixed RTP server
							// and client package names, then DAP, BTA2DP and BTHFP. An app whose
							// package name matches an RTP name but whose protocol is VNC therefore
							// gets a VNC URI.
							if (appInfo.getRemotingInfo().mprotocolId
									.equals("VNC")) {
								action.setArgumentValue("AppURI", "VNC://"
										+ mVncIp + ":" + mVncPort);
								AcsLog.d(LOG_TAG,
										"TMApplicationServerService. actionControlReceivedrecvd set VNC remoting info for appid "
												+ appIdGot);
							} else if (appInfo.mPackageName
									.equals("RTP Server 0")
									|| appInfo.mPackageName
											.equals("RTP Server 10")
									|| appInfo.mPackageName
											.equals("RTP Server 11")
									|| appInfo.mPackageName
											.equals("RTP Server 98")
									|| appInfo.mPackageName
											.equals("RTP Server 99")) {
								// The URI scheme and IP are the same for server and client; only
								// the port differs, mRtpServerPort here against mRtpClientPort
								// below.
								String appUri = "RTP://" + mRtpIp + ":"
										+ mRtpServerPort;
								action.setArgumentValue("AppURI", appUri);
								AcsLog.d(LOG_TAG,
										"TMApplicationServerService. actionControlReceivedrecvd set RTP Server remoting info for appid "
												+ appIdGot + " " + appUri);
							} else if (appInfo.mPackageName
									.equals("RTP Client 0")
									|| appInfo.mPackageName
											.equals("RTP Client 10")
									|| appInfo.mPackageName
											.equals("RTP Client 11")
									|| appInfo.mPackageName
											.equals("RTP Client 98")
									|| appInfo.mPackageName
											.equals("RTP Client 99")) {
								String appUri = "RTP://" + mRtpIp + ":"
										+ mRtpClientPort;
								action.setArgumentValue("AppURI", appUri);
								AcsLog.d(LOG_TAG,
										"TMApplicationServerService. actionControlReceivedrecvd set RTP Client remoting info for appid "
												+ appIdGot + " " + appUri);
							} else if (appInfo.getRemotingInfo().mprotocolId
									.equals("DAP")) {
								action.setArgumentValue("AppURI", "DAP://"
										+ mDapIp + ":" + mDapPort);
								AcsLog.d(LOG_TAG,
										"TMApplicationServerService. actionControlReceivedrecvd set DAP remoting info for appid "
												+ appIdGot);
							} else if (appInfo.getRemotingInfo().mprotocolId
									.equals("BTA2DP")) {
								// BTA2DP and BTHFP URIs carry only the MAC address set by
								// setBtParams, with no port.
								action.setArgumentValue("AppURI", "BTA2DP://"
										+ mBtMac);
								AcsLog.d(LOG_TAG,
										"TMApplicationServerService. actionControlReceivedrecvd set BTA2DP remoting info for appid "
												+ appIdGot);
							} else if (appInfo.getRemotingInfo().mprotocolId
									.equals("BTHFP")) {
								action.setArgumentValue("AppURI", "BTHFP://"
										+ mBtMac);
								AcsLog.d(LOG_TAG,
										"TMApplicationServerService. actionControlReceivedrecvd set BTHFP remoting info for appid "
												+ appIdGot);
							} else {
								// An unrecognised protocol is only logged. No AppURI is set, yet
								// the action still reports success.
								AcsLog.e(LOG_TAG,
										"TMApplicationServerService. actionControlReceivedrecvd error in setting remoting info in xml for appid "
												+ appIdGot);
							}
						} else {
							AcsLog.e(
									LOG_TAG,
									"TMApplicationServerService. actionControlReceivedrecvd exit ");
							return false;
						}
					} else {
						AcsLog.e(
								LOG_TAG,
								"TMApplicationServerService. actionControlReceivedrecvd exit ");
						return false;
					}
				} else {
					AcsLog.e(LOG_TAG,
							"TMApplicationServerService. actionControlReceivedrecvd exit ");
					return false;
				}
			}
			AcsLog.d(
					LOG_TAG,
					"TMApplicationServerService. actionControlReceivedrecvd exit launch app action done");
		} else if (actionName.equals("TerminateApplication")) {
			AcsLog.d(
					LOG_TAG,
					"TMApplicationServerService. actionControlReceivedrecvd exit recvd terminate app action");
			// terminateApp returns one of three outcomes. SOAP_ERROR has already put an error
			// status on the action.
			eAPPTERMINATION_RESULT ret = terminateApp(action);
			if (ret.equals(eAPPTERMINATION_RESULT.SOAP_ERROR)) {
				AcsLog.d(
						LOG_TAG,
						"TMApplicationServerService. actionControlReceivedrecvd exit terminate app action failed");
				return false;
			} else if (ret.equals(eAPPTERMINATION_RESULT.TERMINATE_SUCCESS)) {
				action.getArgument("TerminationResult").setValue("true");
				matchedActionFound = true;
				AcsLog.d(
						LOG_TAG,
						"TMApplicationServerService. actionControlReceivedrecvd exit  terminate app action success");

			} else if (ret.equals(eAPPTERMINATION_RESULT.TERMINATE_FAILED)) {
				action.getArgument("TerminationResult").setValue("false");
				matchedActionFound = true;
				AcsLog.d(
						LOG_TAG,
						"TMApplicationServerService. actionControlReceivedrecvd exit terminate app action not complete");
			}
		} else if (actionName.equals("GetApplicationStatus")) {
			AcsLog.d(
					LOG_TAG,
					"TMApplicationServerService. actionControlReceivedrecvdrecvd get appstatus action");
			// A null result means an AppID argument was missing or an unknown app ID was given. In
			// the second case BAD_APPID is already set.
			xmlResult = formAppStatusListXml(action);
			if (xmlResult != null) {

				// The reply needs an AppStatus output argument. Without it the action fails with
				// no status set.
				Argument arg = action.getArgument("AppStatus");
				if (arg == null) {
					AcsLog.e(LOG_TAG,
							"TMApplicationServerService.terminateApp failed No ProfileID");
					return false;
				}
				action.getArgument("AppStatus").setValue(xmlResult);
				AcsLog.d(
						LOG_TAG,
						"TMApplicationServerService. actionControlReceivedrecvd Exit appstatus action done");
				matchedActionFound = true;

			} else {
				AcsLog.d(
						LOG_TAG,
						"TMApplicationServerService. actionControlReceivedrecvd Exitfinding appstatus failed done");
				matchedActionFound = false;
			}

		} else {
			AcsLog.d(
					LOG_TAG,
					"TMApplicationServerService. actionControlReceivedrecvd Exitrecvd action not recognised or error occured");
			matchedActionFound = false;
		}
		// Reached by list, status and unrecognised actions, and by launch when launchApp returned
		// false.
		return matchedActionFound;
	}

	/**
	 * Terminating the application based on the application ID received in the action
	 */
	private eAPPTERMINATION_RESULT terminateApp(Action action) {
		// Checks run in this order: ProfileID present, AppID present, profile known, app listed
		// for that profile. The manager's stopApp is called only after all of them pass.
		AcsLog.d(LOG_TAG, "TMApplicationServerService. terminateApp enter");
		boolean profileIDFound = false;

		Argument arg = action.getArgument("ProfileID");
		if (arg == null) {
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService.terminateApp failed No ProfileID");
			action.setStatus(eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorCode(),
					eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorDesc());
			return eAPPTERMINATION_RESULT.SOAP_ERROR;
		}
		if (action.getArgument("AppID") == null) {
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService.terminateApp failed No AppID");
			action.setStatus(eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorCode(),
					eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorDesc());
			return eAPPTERMINATION_RESULT.SOAP_ERROR;
		}

		// The value from getIntegerValue is used directly. Only the presence of the argument is
		// checked above.
		int profileID = action.getArgument("ProfileID").getIntegerValue();
		String appID = action.getArgument("AppID").getValue();

		int appToTerminate = 0;
		// A "0x" anywhere in the ID switches to hex parsing of everything after the first two
		// characters. For example, "0x1f" gives 31.
		if (appID.contains("0x")) {
			AcsLog.d(
					LOG_TAG,
					"TMApplicationServerService.terminateApp appid is hex appId = "
							+ appID);

			// Getting rid of 0x in number
			String hexAppId = appID.substring(2);
			AcsLog.d(
					LOG_TAG,
					"TMApplicationServerService.terminateApp appid is hex hexAppId = "
							+ hexAppId);
			appToTerminate = Integer.parseInt(hexAppId, 16);
		} else {
			appToTerminate = Integer.parseInt(appID);
		}

		ClientprofileNode ClientprofileNode_temp = null;
		// Linear search of the shared profile list. The first profile with an equal mProfileID
		// wins.
		for (int i = 0; i < TMClientProfileService.mClientProfilesList.size(); i++) {

			if (TMClientProfileService.mClientProfilesList.get(i).mProfileID == profileID) {
				ClientprofileNode_temp = TMClientProfileService.mClientProfilesList
						.get(i);
				profileIDFound = true;
				break;
			}
		}
		if (profileIDFound != true) {
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService.terminateAppError in terminating app.no such client profile ID");

			action.setStatus(eAPPACTION_RESULT.INVALID_PROFILEID.getErrorCode(),
					eAPPACTION_RESULT.INVALID_PROFILEID.getErrorDesc());
			return eAPPTERMINATION_RESULT.SOAP_ERROR;
		}

		LinkedList<Integer> currentAppIDList = ClientprofileNode_temp
				.getAppIDS();
		// The profile's app ID list is the allow-list. IDs get into it through setAppID, for
		// example while forming the app list for that profile.
		if (currentAppIDList != null
				&& currentAppIDList.contains(appToTerminate) == true) {
			// The stop result maps to TERMINATE_SUCCESS or TERMINATE_FAILED. Neither sets an error
			// status.
			boolean terminateStatus = mDeviceAppManager.stopApp(appToTerminate);
			if (true == terminateStatus) {
				AcsLog.d(LOG_TAG,
						"TMApplicationServerService. terminateApp enexitter");
				return eAPPTERMINATION_RESULT.TERMINATE_SUCCESS;
			} else {
				AcsLog.d(LOG_TAG,
						"TMApplicationServerService. terminateApp exit: termiante failed");
				return eAPPTERMINATION_RESULT.TERMINATE_FAILED;
			}
		} else {
			// A known profile that does not hold this app ID gets BAD_APPID (810).
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService.terminateApp Error in starting app.Client profile"
							+ profileID
							+ " doesnot have app with the sent app id ");
			action.setStatus(eAPPACTION_RESULT.BAD_APPID.getErrorCode(),
					eAPPACTION_RESULT.BAD_APPID.getErrorDesc());
			return eAPPTERMINATION_RESULT.SOAP_ERROR;
		}
	}

	/**
	 * Launching the application based on the application id and profile id received in the action
	 * @param action
	 */
	private synchronized boolean launchApp(Action action) {
		AcsLog.d(LOG_TAG, "TMApplicationServerService.launchApp enter");
		// Declared synchronized like actionControlReceived, so launch, list and dispatch on one
		// instance never run at the same time.
		boolean launchStatus = false;
		boolean profileIDFound = false;

		Argument arg = action.getArgument("ProfileID");
		if (arg == null) {
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService.launchApp failed No ProfileID");
			action.setStatus(eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorCode(),
					eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorDesc());
			return launchStatus;
		}
		if (action.getArgument("AppID") == null) {
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService.launchApp failed No AppID");
			action.setStatus(eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorCode(),
					eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorDesc());
			return launchStatus;
		}
		int profileID = action.getArgument("ProfileID").getIntegerValue();
		String appid = action.getArgument("AppID").getValue();

		// An empty AppID string is rejected as BAD_APPID before parsing is tried.
		if (appid == null || appid.length() == 0) {
			AcsLog.d(LOG_TAG,
					"TMApplicationServerService.launchApp invalid app id from client.Exit");
			action.setStatus(eAPPACTION_RESULT.BAD_APPID.getErrorCode(),
					eAPPACTION_RESULT.BAD_APPID.getErrorDesc());
			return launchStatus;
		}

		int appToLaunch = 0;
		if (appid.contains("0x")) {
			AcsLog.d(LOG_TAG,
					"TMApplicationServerService.launchApp appid is hex appId = "
							+ appid);
			String hexAppId = appid.substring(2);
			AcsLog.d(LOG_TAG,
					"TMApplicationServerService.launchApp appid is hex hexAppId = "
							+ hexAppId);
			appToLaunch = Integer.parseInt(hexAppId, 16);
		} else {
			appToLaunch = Integer.parseInt(appid);
		}
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService.launchApp appToLaunch = "
						+ appToLaunch);

		// -1 in either ID is treated as a malformed request. For example, ProfileID -1 gives
		// INAVLID_ARGUMENT (820).
		if (-1 == profileID || -1 == appToLaunch) {
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService.launchAppError in SOAP request xml");
			action.setStatus(eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorCode(),
					eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorDesc());
			return launchStatus;
		}

		ClientprofileNode ClientprofileNode_temp = null;
		for (int i = 0; i < TMClientProfileService.mClientProfilesList.size(); i++) {

			if (TMClientProfileService.mClientProfilesList.get(i).mProfileID == profileID) {
				ClientprofileNode_temp = TMClientProfileService.mClientProfilesList
						.get(i);
				profileIDFound = true;
				break;
			}
		}
		if (profileIDFound != true) {
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService.launchAppError in starting app.no such client profile ID");
			action.setStatus(eAPPACTION_RESULT.INVALID_PROFILEID.getErrorCode(),
					eAPPACTION_RESULT.INVALID_PROFILEID.getErrorDesc());
			return launchStatus;
		}

		LinkedList<Integer> currentAppIDList = ClientprofileNode_temp
				.getAppIDS();
		// Same allow-list rule as terminateApp: the app ID must be in the app list of the profile
		// found.
		if (currentAppIDList != null
				&& currentAppIDList.contains(appToLaunch) == true) {

			TMSAppInfo appInfo = mDeviceAppManager
					.getAppInfoFromAppId(appToLaunch);

			if (appInfo != null) {
				AcsLog.e(LOG_TAG, "TMApplicationServerService.launchApp ");
				// A resource status of exactly "NA" blocks the launch with RESOURCE_BUSY (814).
				// When the manager has no record for the ID, the launch is still attempted.
				if (appInfo.mResourceStatus != null
						&& true == appInfo.mResourceStatus.equals("NA")) {
					action.setStatus(
							eAPPACTION_RESULT.RESOURCE_BUSY.getErrorCode(),
							eAPPACTION_RESULT.RESOURCE_BUSY.getErrorDesc());
					AcsLog.d(LOG_TAG,
							"TMApplicationServerService.launchApp BUSY exit");
					return launchStatus;
				}
			}

			// The profile ID goes to startApp with the app ID. Only a false result sets
			// LAUNCH_FAILED (813).
			launchStatus = mDeviceAppManager.startApp(appToLaunch, profileID);
			if (false == launchStatus) {
				action.setStatus(
						eAPPACTION_RESULT.LAUNCH_FAILED.getErrorCode(),
						eAPPACTION_RESULT.LAUNCH_FAILED.getErrorDesc());
			}
			AcsLog.i(LOG_TAG,
					"TMApplicationServerService.launchApplaunchApp exit. launchStatus =  "
							+ launchStatus);
			AcsLog.d(LOG_TAG, "TMApplicationServerService.launchApp exit");
			return launchStatus;
		} else {
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService.launchApp Error in starting app.Client profile"
							+ profileID
							+ " doesnot have app with the sent app id ");
			action.setStatus(eAPPACTION_RESULT.BAD_APPID.getErrorCode(),
					eAPPACTION_RESULT.BAD_APPID.getErrorDesc());
			AcsLog.d(LOG_TAG,
					"TMApplicationServerService.launchApp exit");
			return launchStatus;
		}
	}

	/**
	 * Gets the list of application and adds to the application database
	 */
	public void initializeAppDB() {
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService.initializeAppDB enter");
		// The manager rebuilds its own app list. getAppList and the status reply read it
		// afterwards.
		mDeviceAppManager.updateApplicationList();
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService.initializeAppDB exit");
	}

	/**
	 * Get the list of application based on the profile ID
	 * @param profileID
	 * @return
	 */
	public List<TMSAppInfo> getAppList(int profileID) {
		AcsLog.d(LOG_TAG, "TMApplicationServerService. initializeAppDB enter");
		// The manager's apps are copied into a new list so that the iterator removals in
		// removeUnsupportedAppByClient act on the copy, not on the manager's list.
		List<TMSAppInfo> appList = new LinkedList<TMSAppInfo>();
		List<TMSAppInfo> allTMSAppInfo = mDeviceAppManager.getApplicationList();

		// Addding all
		appList.addAll(allTMSAppInfo);

		// Removing apps not supported by client
		appList = removeUnsupportedAppByClient(appList, profileID);

		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. initializeAppDB exit");
		return appList;
	}

	/**
	 * Forming the Application list in xml format
	 */
	private synchronized String formAppListXml(Action action) {
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. formAppListXml enter");
		boolean profileIDFound = false;

		String appListFilter = null;

		ClientprofileNode crntTMCProfile = null;
		// The ProfileID argument is read before the AppListingFilter check. The profile must exist
		// in the shared list, otherwise the reply is INVALID_PROFILEID (830).
		int profileID = action.getArgument("ProfileID").getIntegerValue();

		for (int prfl = 0; prfl < TMClientProfileService.mClientProfilesList
				.size(); prfl++) {

			if (TMClientProfileService.mClientProfilesList.get(prfl).mProfileID == profileID) {
				crntTMCProfile = TMClientProfileService.mClientProfilesList
						.get(prfl);
				profileIDFound = true;
				break;
			}
		}
		if (profileIDFound != true) {
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService. formAppListXml Error in starting app.no such client profile ID");

			action.setStatus(eAPPACTION_RESULT.INVALID_PROFILEID.getErrorCode(),
					eAPPACTION_RESULT.INVALID_PROFILEID.getErrorDesc());
			return null;
		}

		// A missing filter argument and a null filter value both give INAVLID_ARGUMENT. A filter
		// of "*" lists every app supported by the client.
		Argument arg = action.getArgument("AppListingFilter");
		if (arg == null) {
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService.formAppListXml failed No AppListingFilter");
			action.setStatus(eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorCode(),
					eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorDesc());
			return null;
		}
		appListFilter = action.getArgument("AppListingFilter").getValue();
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. formAppListXml appListfilter is "
						+ appListFilter);

		if (appListFilter == null) {
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService. formAppListXml Error in SOAP request xml");
			action.setStatus(eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorCode(),
					eAPPACTION_RESULT.INAVLID_ARGUMENT.getErrorDesc());
			return null;
		}

		// Apps are first reduced by the client's RTP payloads, then by the filter expression. Only
		// the XML for what survives both steps is built.
		List<TMSAppInfo> appList = getAppList(profileID);
		List<TMSAppInfo> filteredAppList = filterApps(appList, appListFilter);
		if (filteredAppList == null) {
			AcsLog.i(LOG_TAG,
					"TMApplicationServerService.formAppListXml filteredAppList = null");
			return null;
		}
		int noOfApps = filteredAppList.size();
		AcsLog.i(LOG_TAG,
				"TMApplicationServerService. formAppListXml noOfApps = "
						+ noOfApps);

		Node appListNode = new Node("appList");
		AcsLog.i(LOG_TAG,
				"TMApplicationServerService. formAppListXml getting the app info and forming the xml");
		TMSAppInfo appInfo;

		// Live list of the profile. setAppID below may extend it while this loop runs.
		LinkedList<Integer> clientApps = crntTMCProfile.getAppIDS();

		for (int i = 0; i < noOfApps; i++) {

			// Only apps with a show flag other than "false" are listed
			if (filteredAppList.get(i).mShow == null
					|| filteredAppList.get(i).mShow.equals("false")) {
				continue;
			}

			Node appNode = new Node("app");
			if (filteredAppList.get(i) == null) {
				continue;
			}

			appInfo = filteredAppList.get(i);

			// Register the app with the current client profile if missing
			if (clientApps.contains(appInfo.mAppId) == false) {
				// Listing thus grants the profile each listed app, so LaunchApplication and
				// TerminateApplication for this profile accept these IDs afterwards.
				crntTMCProfile.setAppID(appInfo.mAppId);
			}

			// Adding appId Node
			Node appIDNode = new Node("appID");
			// App IDs go out as lowercase hex with a "0x" prefix. For example, 26 becomes "0x1a",
			// which the launch path parses back to 26.
			appIDNode.setValue("0x" + Integer.toHexString(appInfo.mAppId));
			appNode.addNode(appIDNode);

			// Adding name node
			Node appNameNode = new Node("name");
			appNameNode.setValue(appInfo.mAppDisplayName);
			appNode.addNode(appNameNode);

			// Adding description node
			if (appInfo.mDescription != null) {
				Node descriptionNode = new Node("description");
				descriptionNode.setValue(appInfo.mDescription);
				appNode.addNode(descriptionNode);
			}

			// Adding providerName node
			if (appInfo.mProviderName != null) {
				Node providerNameNode = new Node("providerName");
				providerNameNode.setValue(appInfo.mProviderName);
				appNode.addNode(providerNameNode);
			}

			// The icon block is written only when both the file name and the MIME type are known.
			if (appInfo.mIconFileName != null
					&& appInfo.mIconMimeType != null) {

				Node iconListNode = new Node("iconList");
				Node iconNode = new Node("icon");

				Node mimetypeNode = new Node("mimetype");
				if (appInfo.mIconMimeType != null) {
					mimetypeNode.setValue(appInfo.mIconMimeType);
				} else {
					mimetypeNode.setValue("image/png");
				}

				Node widthNode = new Node("width");
				// -1 in the profile means "not given". Width, height and depth then fall back to
				// 120, 120 and 32.
				if (-1 != crntTMCProfile.mIcon_width) {
					widthNode.setValue(crntTMCProfile.mIcon_width);
				} else {
					widthNode.setValue(120);
				}

				Node heightNode = new Node("height");
				if (-1 != crntTMCProfile.mIcon_height) {
					heightNode.setValue(crntTMCProfile.mIcon_height);
				} else {
					heightNode.setValue(120);
				}

				Node depthNode = new Node("depth");
				if (-1 != crntTMCProfile.mIcon_depth) {
					depthNode.setValue(crntTMCProfile.mIcon_depth);
					
				} else {
					depthNode.setValue(32);
				}

				Node iconurlNode = new Node("url");
				// The icon URL is the file name made into a root-relative path. For example,
				// "nav.png" becomes "/nav.png".
				String filePath = "/" + appInfo.mIconFileName;
				AcsLog.d(LOG_TAG,
						"TMApplicationServerService. formAppListXml filepath = "
								+ filePath);
				iconurlNode.setValue(filePath);

				iconNode.addNode(mimetypeNode);
				iconNode.addNode(widthNode);
				iconNode.addNode(heightNode);
				iconNode.addNode(depthNode);
				iconNode.addNode(iconurlNode);

				iconListNode.addNode(iconNode);

				appNode.addNode(iconListNode);
			} else {
				AcsLog.d(LOG_TAG,
						"TMApplicationServerService. icon file name or mIconMimeType is null");
			}

			// Adding allower client profile IDs node

			Node allowedProfileIDsNode = new Node("allowedProfileIDs");
			String allwdProfileIDs = null;

			// Collects every profile whose app list holds this app, in list order. For example,
			// profiles 0 and 3 give "0,3". The current profile is always included, since the app
			// was added to it above.
			for (int j = 0; j < TMClientProfileService.mClientProfilesList
					.size(); j++) {

				LinkedList<Integer> currentAppIDList = TMClientProfileService.mClientProfilesList
						.get(j).getAppIDS();
				if (true == currentAppIDList.contains(appInfo.mAppId)) {
					if (allwdProfileIDs == null) {
						allwdProfileIDs = Integer
								.toString(TMClientProfileService.mClientProfilesList
										.get(j).mProfileID);
					} else {
						allwdProfileIDs = allwdProfileIDs.concat(",");
						allwdProfileIDs = allwdProfileIDs.concat(Integer
								.toString(TMClientProfileService.mClientProfilesList
										.get(j).mProfileID));
					}
				}
			}
			// When no profile holds the app the element is left out instead of being written
			// empty.
			if (allwdProfileIDs != null) {
				allowedProfileIDsNode.setValue(allwdProfileIDs);
				appNode.addNode(allowedProfileIDsNode);
			}

			// Adding remoting info node
			RemotingInfo rmtngInfo = appInfo.getRemotingInfo();
			// remotingInfo is written only when the app has a protocol ID. Format and direction
			// are skipped when null, and the audio IPL and MPL values are skipped when 0.
			if (rmtngInfo.mprotocolId != null) {
				Node remotingInfoNode = new Node("remotingInfo");

				Node protocolIDNode = new Node("protocolID");
				protocolIDNode.setValue(rmtngInfo.mprotocolId);
				remotingInfoNode.addNode(protocolIDNode);

				if (rmtngInfo.mformat != null) {
					Node formatNode = new Node("format");
					formatNode.setValue(rmtngInfo.mformat);
					remotingInfoNode.addNode(formatNode);
				}

				if (rmtngInfo.mdirection != null) {
					Node directionNode = new Node("direction");
					directionNode.setValue(rmtngInfo.mdirection);
					remotingInfoNode.addNode(directionNode);
				}

				if (rmtngInfo.mAudioIpl != 0) {
					Node audioIplNode = new Node("audioIPL");
					audioIplNode.setValue(rmtngInfo.mAudioIpl);
					remotingInfoNode.addNode(audioIplNode);
				}

				if (rmtngInfo.mAudioMpl != 0) {
					Node audioMplNode = new Node("audioMPL");
					audioMplNode.setValue(rmtngInfo.mAudioMpl);
					remotingInfoNode.addNode(audioMplNode);
				}
				appNode.addNode(remotingInfoNode);

			}

			// Adding appInfo node
			Node TMSAppInfoNode = null;

			// -1 marks an absent field throughout the optional groups. The appInfo, displayInfo
			// and audioInfo wrappers are created on the first present field and added only if at
			// least one field was written.
			if (-1 != appInfo.mAppCategory) {

				TMSAppInfoNode = new Node("appInfo");

				Node appCategoryNode = new Node("appCategory");
				appCategoryNode.setValue("0x"
						+ Integer.toHexString(appInfo.mAppCategory));
				TMSAppInfoNode.addNode(appCategoryNode);
			}

			if (-1 != appInfo.mTrustLevel) {

				if (TMSAppInfoNode == null) {
					TMSAppInfoNode = new Node("appInfo");
				}

				Node apptrustLevelNode = new Node("trustLevel");
				apptrustLevelNode.setValue("0x"
						+ Integer.toHexString(appInfo.mTrustLevel));
				TMSAppInfoNode.addNode(apptrustLevelNode);
			}

			if (null != TMSAppInfoNode) {
				appNode.addNode(TMSAppInfoNode);
			}

			Node displayInfoNode = null;
			if (-1 != appInfo.mDisplayInfoContentCategory) {

				displayInfoNode = new Node("displayInfo");

				Node contentCategoryNode = new Node("contentCategory");
				// Category, rules and trust values are written as "0x" plus lowercase hex. For
				// example, 0x10000 stays "0x10000".
				contentCategoryNode.setValue("0x"
						+ Integer.toHexString(appInfo.mDisplayInfoContentCategory));
				displayInfoNode.addNode(contentCategoryNode);
			}

			if (-1 != appInfo.mDisplayInfoContentRules) {

				if (displayInfoNode == null) {
					displayInfoNode = new Node("displayInfo");
				}

				Node contentRulesNode = new Node("contentRules");
				contentRulesNode.setValue("0x"
						+ Integer.toHexString(appInfo.mDisplayInfoContentRules));
				displayInfoNode.addNode(contentRulesNode);
			}

			if (appInfo.mOrientation != null) {
				if (displayInfoNode == null) {
					displayInfoNode = new Node("displayInfo");
				}
				Node orientationNode = new Node("orientation");
				orientationNode.setValue(appInfo.mOrientation);
				displayInfoNode.addNode(orientationNode);
			}

			if (-1 != appInfo.mDisplayInfoTustLevel) {

				if (displayInfoNode == null) {
					displayInfoNode = new Node("displayInfo");
				}

				Node trustLevelNode = new Node("trustLevel");
				trustLevelNode.setValue("0x"
						+ Integer.toHexString(appInfo.mDisplayInfoTustLevel));
				displayInfoNode.addNode(trustLevelNode);
			}

			if (null != displayInfoNode) {
				appNode.addNode(displayInfoNode);
			}

			Node audioInfoNode = null;
			if (-1 != appInfo.mAudioInfoContentCategory) {

				audioInfoNode = new Node("audioInfo");

				Node contentCategoryNode = new Node("contentCategory");
				contentCategoryNode.setValue("0x"
						+ Integer.toHexString(appInfo.mAudioInfoContentCategory));
				audioInfoNode.addNode(contentCategoryNode);
			}

			if (-1 != appInfo.mAudioInfoContentRules) {

				if (audioInfoNode == null) {
					audioInfoNode = new Node("audioInfo");
				}

				Node contentRulesNode = new Node("contentRules");
				contentRulesNode.setValue("0x"
						+ Integer.toHexString(appInfo.mAudioInfoContentRules));
				audioInfoNode.addNode(contentRulesNode);
			}

			if (-1 != appInfo.mAudioInfoTustLevel) {

				if (audioInfoNode == null) {
					audioInfoNode = new Node("audioInfo");
				}

				Node trustLevelNode = new Node("trustLevel");
				trustLevelNode.setValue("0x"
						+ Integer.toHexString(appInfo.mAudioInfoTustLevel));
				audioInfoNode.addNode(trustLevelNode);
			}

			if (appInfo.mAudioType != null) {
				if (audioInfoNode == null) {
					audioInfoNode = new Node("audioInfo");
				}
				Node audioTypeNode = new Node("audioType");
				audioTypeNode.setValue(appInfo.mAudioType);
				audioInfoNode.addNode(audioTypeNode);
			}

			if (null != audioInfoNode) {
				appNode.addNode(audioInfoNode);
			}

			// Adding resource status node
			if (appInfo.mResourceStatus != null) {
				Node resourceStatusNode = new Node("resourceStatus");
				resourceStatusNode.setValue(appInfo.mResourceStatus);
				appNode.addNode(resourceStatusNode);
			}

			// Adding other nodes
			if (appInfo.mExtraEleList != null) {
				// Extra elements are appended in list order, each named by its mName with mVal as
				// its text.
				for (int j = 0; j < appInfo.mExtraEleList.size(); j++) {
					Node extraNode = new Node(appInfo.mExtraEleList.get(j).mName);
					extraNode.setValue(appInfo.mExtraEleList.get(j).mVal);
					appNode.addNode(extraNode);
				}
			}
			appListNode.addNode(appNode);

		}

		// The whole tree is serialised once, after all apps are added. An empty filtered list
		// still returns an empty appList element.
		return appListNode.toString();
	}

	/**
	 * checks the applications based on its properties
	 * @param appInfo
	 * @param appListFilter
	 * @return
	 */
	boolean isAppInfoMatching(TMSAppInfo appInfo,
			Map<String, String> appListFilter) {
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService.isAppInfoMatching enter");
		// Every filter entry must match, so an empty filter map accepts every app. A key not in
		// the chain below rejects the app at once.
		boolean isMatching = true;
		Set<Map.Entry<String, String>> s = appListFilter.entrySet();
		Map.Entry<String, String> m;
		String key;
		String value = null;
		// Text fields let '*' match any run of characters.
		String statusExp = "(.*)";

		Iterator<Map.Entry<String, String>> it = s.iterator();

		while (it.hasNext()) {
			m = it.next();
			key = m.getKey();
			value = m.getValue();
			// expression will always be a string and can go for
			// string comparison
			// data of app info should be matched with this
			if (key.equals("name")) {
				if (true == isAppMatching(value, appInfo.mAppDisplayName,
						statusExp)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("description")) {
				if (true == isAppMatching(value, appInfo.mDescription,
						statusExp)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("icon@mimetype")) {
				if (true == isAppMatching(value, appInfo.mIconMimeType,
						statusExp)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("icon@width")) {
				// Width and height are compared as whole integers, so wildcards do not apply to
				// them.
				if (appInfo.mIconWidth == Integer.parseInt(value)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("icon@height")) {
				if (appInfo.mIconHeight == Integer.parseInt(value)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("remotingInfo@protocolID")) {
				if (true == isAppMatching(value, appInfo.getRemotingInfo().mprotocolId,
						statusExp)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("appInfo@appCategory")) {
				// The filter value is normalised to the form Integer.toHexString produces before
				// matching. For example, "0x00A" becomes "A", which matches "a" because matching
				// ignores case.
				String catgry = hexFilterValue(value);

				if (true == isAppMatching(catgry, Integer
						.toHexString(appInfo.mAppCategory), HEXA_EXPRSN)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("appInfo@trustlevel")) {
				String trustlevel = hexFilterValue(value);

				if (true == isAppMatching(trustlevel, Integer
						.toHexString(appInfo.mTrustLevel), HEXA_EXPRSN)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("displayInfo@contentCategory")) {
				String catgry = hexFilterValue(value);

				if (true == isAppMatching(catgry, Integer
						.toHexString(appInfo.mDisplayInfoContentCategory), HEXA_EXPRSN)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("displayInfo@contentRules")) {
				String cntentRule = hexFilterValue(value);

				if (true == isAppMatching(cntentRule, Integer
						.toHexString(appInfo.mDisplayInfoContentRules), HEXA_EXPRSN)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("displayInfo@trustlevel")) {
				String trustlevel = hexFilterValue(value);

				if (true == isAppMatching(trustlevel, Integer
						.toHexString(appInfo.mDisplayInfoTustLevel), HEXA_EXPRSN)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("audioinfo@contentCategory")) {
				String catgry = hexFilterValue(value);

				if (true == isAppMatching(catgry, Integer
						.toHexString(appInfo.mAudioInfoContentCategory), HEXA_EXPRSN)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("audioinfo@contentRules")) {
				String cntentRule = hexFilterValue(value);

				if (true == isAppMatching(cntentRule, Integer
						.toHexString(appInfo.mAudioInfoContentRules), HEXA_EXPRSN)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else if (key.equals("audioinfo@trustlevel")) {
				String trustlevel = hexFilterValue(value);

				if (true == isAppMatching(trustlevel, Integer
						.toHexString(appInfo.mAudioInfoTustLevel), HEXA_EXPRSN)) {
					continue;
				} else {
					isMatching = false;
					break;
				}
			} else {
				AcsLog
						.d(
								LOG_TAG,
								"TMApplicationServerService.isAppInfoMatching key "
										+ key + " cannot be found");
				// Keys are compared exactly and case-sensitively, so a key spelled with different
				// case counts as unknown and rejects the app.
				isMatching = false;
				break;
			}
		}
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService.isAppInfoMatching exit isMatching = "
						+ isMatching);
		return isMatching;
	}

	boolean isAppMatching(String exp, String input, String replcString) {
		// An app without the filtered field (no description, no icon) does not match
		if (input == null) {
			return false;
		}
		// The filter is matched as plain text, its '*' wildcards replaced by the given expression
		exp = Pattern.quote(exp).replace("*", "\\E" + replcString + "\\Q");

		// The pattern must match the whole input, ignoring case. For example, "Nav*" becomes
		// \QNav\E(.*)\Q\E, which matches "navigation" but not "MyNav".
		Pattern patrn = Pattern.compile(exp, Pattern.CASE_INSENSITIVE);
		Matcher mtchr = patrn.matcher(input);

		if (mtchr.matches() == false) {
			AcsLog.d(LOG_TAG,
					"TMApplicationServerService.isAppMatching exit false");
			return false;
		} else {
			AcsLog.d(LOG_TAG,
					"TMApplicationServerService.isAppMatching exit false");
			return true;
		}
	}

	/**
	 * Hex filter value as Integer.toHexString writes it: 0x prefix, if any, and leading zeros
	 * dropped; '*' wildcards kept
	 */
	private static String hexFilterValue(String value) {
		// First drops a "0x" or "0X" prefix, then leading zeros that come before another hex
		// digit. For example, "0x00ff" becomes "ff", and "0x0" becomes "0", because the single
		// zero has no digit after it.
		return value.replaceFirst("^0[xX]", "").replaceFirst("^0+(?=[0-9a-fA-F])", "");
	}

	/**
	 * retrieving the list of applications
	 * @param appList
	 * @param appListFilterExp
	 * @return
	 */
	private List<TMSAppInfo> filterApps(List<TMSAppInfo> appList,
			String appListFilterExp) {
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. filterApps enter appListFilterExp = "
						+ appListFilterExp);

		// A null list passes through as null, and formAppListXml treats that as a failed list.
		if (appList == null) {
			return null;
		}

		// One pair of quotes around the whole expression is removed. For example, "\"*\"" becomes
		// "*" and so selects every app.
		if ((appListFilterExp.startsWith("\"") && appListFilterExp
				.endsWith("\""))) {
			appListFilterExp = appListFilterExp.substring(1, appListFilterExp
					.length() - 1);
		}

		if (appListFilterExp.equals("*")) {
			return appList;
		}

		// Conditions are split on commas only, so a comma inside a quoted value splits that value.
		StringTokenizer tokenizer = new StringTokenizer(appListFilterExp, ",");
		List<TMSAppInfo> filteredList = new LinkedList<TMSAppInfo>();

		int pos = 0;
		String kv = null;
		Map<String, String> appListFilter = new HashMap<String, String>();

		while (tokenizer.hasMoreElements()) {
			// Check conditions with client
			kv = tokenizer.nextToken();

			pos = kv.indexOf('=');

			// Tokens without '=' are ignored. Keys and values are trimmed, and one pair of
			// enclosing quotes is removed from the value.
			if (pos != -1) {
				String appListFilterKey = kv.substring(0, pos);
				appListFilterKey = appListFilterKey.trim();

				String appListFilterValue = kv.substring(pos + 1);
				appListFilterValue = appListFilterValue.trim();

				if ((appListFilterValue.startsWith("\"") && appListFilterValue
						.endsWith("\""))) {
					appListFilterValue = appListFilterValue.substring(1,
							appListFilterValue.length() - 1);
				}
				// Goes into a HashMap, so a repeated key keeps only its last value, and conditions
				// are not checked in request order.
				appListFilter.put(appListFilterKey, appListFilterValue);
			}
		}

		// Apps keep their original relative order in the filtered list.
		ListIterator<TMSAppInfo> it = appList.listIterator();
		while (it.hasNext()) {
			TMSAppInfo appInfo = it.next();
			if (isAppInfoMatching(appInfo, appListFilter) == true) {
				filteredList.add(appInfo);
			} else {
				AcsLog.d(LOG_TAG,
						"TMApplicationServerService. filterApps2 (isAppInfoMatching (appInfo, appListFilter) != true)");
			}
		}
		AcsLog.d(LOG_TAG, "TMApplicationServerService. filterApps exit");
		return filteredList;
	}

	/**
	 * Removes the application based on client capabilities
	 * @param allTMSAppInfo
	 * @param profileId
	 * @return
	 */
	private List<TMSAppInfo> removeUnsupportedAppByClient(
			List<TMSAppInfo> allTMSAppInfo, int profileId) {
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. removeUnsupportedAppByClient enter");

		Iterator<TMSAppInfo> it = allTMSAppInfo.iterator();

		ClientprofileNode clientNode = TMClientProfileService
				.getClientProfileFromId(profileId);

		// With no profile for the ID, every app is kept and the list is returned unchanged.
		if (clientNode == null) {
			AcsLog.e(LOG_TAG,
					"TMApplicationServerService.removeUnsupportedAppByClient (clientNode == null)");
		} else {
			while (it.hasNext()) {
				TMSAppInfo app = it.next();
				// Only apps whose protocol is exactly "RTP" are tested. Apps using any other
				// protocol always stay.
				if ("RTP".equals(app.getRemotingInfo().mprotocolId)) {
					AcsLog
							.d(LOG_TAG,
									"TMApplicationServerService.removeUnsupportedAppByClient enter");
					// A client that declared no RTP payloads keeps all RTP apps. Otherwise an RTP
					// app whose format, read as an integer, is not among the payloads is dropped.
					// For example, format "99" against payloads {0, 10} is removed.
					if (clientNode.mRtpPayloads.size() == 0) {
						AcsLog
								.d(LOG_TAG,
										"TMApplicationServerService.removeUnsupportedAppByClient  0 rtp payload for this client");
					} else if (app.getRemotingInfo().mformat != null
							&& !clientNode.mRtpPayloads.contains(Integer
							.parseInt(app.getRemotingInfo().mformat))) {
						AcsLog
								.d(LOG_TAG,
										"TMApplicationServerService. removeUnsuppor------------------");
						// Removes the app through the iterator, which is allowed while iterating.
						// This acts on the copy made by getAppList.
						it.remove();
					}
				}
			}
			AcsLog.d(LOG_TAG,
					"TMApplicationServerService. removeUnsupportedAppByClient exit.No of apps"
							+ allTMSAppInfo.size());
		}
		// The same list object it received is returned, possibly shortened.
		return allTMSAppInfo;
	}

	/**
	 * Forms the xml for application status
	 * @param action
	 * @return
	 */
	private String formAppStatusListXml(Action action) {
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. formAppStatusListXml enter");
		LinkedList<String> backgroundAppList = new LinkedList<String>();
		LinkedList<String> notRunningAppList = new LinkedList<String>();
		LinkedList<String> topRunningApp = new LinkedList<String>();
		boolean isAppfound = false;
		// Status is reported for the manager's full app list, not the client-filtered one used for
		// listing.
		LinkedList<TMSAppInfo> savedAppList = mDeviceAppManager
				.getApplicationList();

		// Here a missing AppID returns null without setting any status.
		Argument arg = action.getArgument("AppID");
		if (arg == null) {
			AcsLog
					.e(LOG_TAG,
							"TMApplicationServerService.formAppStatusListXml failed No AppID");
			return null;
		}
		String appID = action.getArgument("AppID").getValue();
		String appId = null;
		// A hex ID is turned into a decimal string so it can be compared with Integer.toString of
		// each app ID. For example, "0x1a" becomes "26". "*" is kept as is and means every app.
		if (appID.contains("0x")) {
			AcsLog
					.d(
							LOG_TAG,
							"TMApplicationServerService.launchApp appid is hex appId = "
									+ appID);
			String hexAppId = appID.substring(2);
			AcsLog
					.d(
							LOG_TAG,
							"TMApplicationServerService.launchApp appid is hex hexAppId = "
									+ hexAppId);
			int Id = Integer.parseInt(hexAppId, 16);
			appId = Integer.toString(Id);
		} else {
			appId = appID;
		}
		int noOfApps = savedAppList.size();

		if (appId.equals("*")) {
			AcsLog
					.i(LOG_TAG,
							"TMApplicationServerService. formAppStatusListXml need to send all applications status");
		}
		ListIterator<TMSAppInfo> it = savedAppList.listIterator();
		TMSAppInfo appInfo = null;
		// Package names are sorted into three lists by status code. An app whose code is none of
		// 20, 21 or 22 falls in no list.
		while (it.hasNext()) {
			appInfo = it.next();
			AcsLog.d(LOG_TAG,
					"TMApplicationServerService. formAppStatusListXml added "
							+ appInfo.mAppId);
			if (appInfo.mAppStatus == APPSTATUS_BACKGRND) {
				AcsLog.d(LOG_TAG, " to backgrnd");
				backgroundAppList.add(appInfo.mPackageName);
			}
			if (appInfo.mAppStatus == APPSTATUS_NOTRUNNING) {
				AcsLog.d(LOG_TAG, " to not running");
				notRunningAppList.add(appInfo.mPackageName);
			}
			if (appInfo.mAppStatus == APPSTATUS_FOREGRND) {
				AcsLog.d(LOG_TAG, " to frgrnd");
				topRunningApp.add(appInfo.mPackageName);
			}
		}

		Node appStatusNode;
		Node appStatusListNode = new Node("appStatusList");

		// Outer loop over apps, inner loop over profiles. Each status element pairs one profile ID
		// with the app's state.
		for (int i = 0; i < noOfApps; i++) {

			int currentAppId = savedAppList.get(i).mAppId;
			String currentAppName = savedAppList.get(i).mPackageName;
			appStatusNode = new Node("appStatus");
			Node appIDNode = new Node("appID");
			appIDNode.setValue("0x" + Integer.toHexString(currentAppId));

			for (int noOfClientProfile = 0; noOfClientProfile < TMClientProfileService.mClientProfilesList
					.size(); noOfClientProfile++) {
				ClientprofileNode ClientprofileNode_temp = TMClientProfileService.mClientProfilesList
						.get(noOfClientProfile);
				LinkedList<Integer> currentAppIDList = ClientprofileNode_temp
						.getAppIDS();

				// For "*", a profile is reported only when its app list holds the app. For a
				// single ID, every profile is reported for the matching app, whatever its app list
				// holds.
				if (appId.equals("*") == true) {
					if (currentAppIDList.contains(currentAppId) != true) {
						continue;
					}
				} else {
					if (appId.equals(Integer.toString(currentAppId)) != true) {
						continue;
					}
				}
				Node statusNode = new Node("status");
				Node profileIDNode = new Node("profileID");
				Node statusTypeNode = new Node("statusType");

				profileIDNode.setValue(ClientprofileNode_temp.mProfileID);

				// Lists are checked in the order foreground, background, not running, so
				// foreground wins if a package name appears in more than one list.
				if (null != topRunningApp
						&& true == topRunningApp.contains(currentAppName)) {
					isAppfound = true;
					statusTypeNode.setValue("Foreground");
					AcsLog
							.d(LOG_TAG,
									"TMApplicationServerService. formAppStatusListXml currentAppName found in Foreground");
				} else if (null != backgroundAppList
						&& backgroundAppList.contains(currentAppName)) {
					isAppfound = true;
					statusTypeNode.setValue("Background");
					AcsLog
							.d(LOG_TAG,
									"TMApplicationServerService. formAppStatusListXml currentAppName found in Background");
				} else if (null != notRunningAppList
						&& notRunningAppList.contains(currentAppName)) {
					isAppfound = true;
					statusTypeNode.setValue("Notrunning");
					AcsLog
							.d(LOG_TAG,
									"TMApplicationServerService. formAppStatusListXml currentAppName found in Notrunning");
				} else {
					// An app in none of the lists is reported as "Notrunning" as well.
					isAppfound = true;
					statusTypeNode.setValue("Notrunning");
					AcsLog
							.d(LOG_TAG,
									"TMApplicationServerService.xxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
				}
				if (isAppfound) {
					statusNode.addNode(profileIDNode);
					statusNode.addNode(statusTypeNode);
					appIDNode.setValue("0x" + Integer.toHexString(currentAppId));

					// One appStatus per app, with a status for each of its profiles
					if (appStatusNode.getNNodes() == 0) {
						// The appStatus element is attached to the reply only when it gets its
						// first child. This keeps appID first and leaves out apps without any
						// status.
						appStatusNode.addNode(appIDNode);
						appStatusListNode.addNode(appStatusNode);
					}
					appStatusNode.addNode(statusNode);
				}
			}
			// For a single requested ID, the loop stops after the first app that produced a
			// status.
			if (appId.equals("*") != true && isAppfound == true) {
				break;
			}
		}

		AcsLog
				.d(LOG_TAG,
						"TMApplicationServerService. formAppStatusListXml formAppStatusListXml()exit");
		// A single ID that matched no app, or matched one while no profiles exist, gives
		// BAD_APPID. "*" never fails here and may return an empty list.
		if (appId.equals("*") != true && isAppfound == false) {
			AcsLog
					.e(LOG_TAG,
							"TMApplicationServerService. formAppStatusListXml Error in finding app status of app with id = "
									+ appId);
			action.setStatus(eAPPACTION_RESULT.BAD_APPID.getErrorCode(),
					eAPPACTION_RESULT.BAD_APPID.getErrorDesc());
			return null;
		}
		AcsLog
				.d(LOG_TAG,
						"TMApplicationServerService. formAppStatusListXml ");
		// The AppStatus argument receives this serialised tree.
		return appStatusListNode.toString();
	}

	public synchronized void setVncParams(String vncIp, int port) {
		// Read by the LaunchApplication reply. Calls should come before launches for the VNC URI
		// to carry a real endpoint.
		mVncIp = vncIp;
		mVncPort = port;
	}

	public void setRtpParams(String rtpIp, int rtpServerPort, int rtpClientport) {
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. setRtpParams " + rtpIp
						+ " server port " + rtpServerPort + " client port "
						+ rtpClientport);
		// Overwrites all three RTP values together. Later RTP launch URIs use the latest values.
		mRtpIp = rtpIp;
		mRtpServerPort = rtpServerPort;
		mRtpClientPort = rtpClientport;
	}

	public void setBtParams(String btMac, boolean btStartConnection) {
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. setBtParams " + btMac + " "
						+ btStartConnection);
		// The MAC is used for both BTA2DP and BTHFP URIs. The connection flag is only stored here
		// and read back by getBtStartConnection.
		mBtMac = btMac;
		mBtStartConnection = btStartConnection;
	}

	/**
	 * Helper interface
	 * @return
	 */
	public String getBtMacAddress() {
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. getBtMacAddress " + mBtMac);
		// Returns whatever setBtParams stored last, or null before the first call.
		return mBtMac;
	}

	public boolean getBtStartConnection() {
		AcsLog.d(LOG_TAG,
				"TMApplicationServerService. getBtStartConnection "
						+ mBtStartConnection);
		return mBtStartConnection;
	}

	public void setDapParams(String dapIp, int dapPort) {
		AcsLog.d(LOG_TAG, "TMApplicationServerService. setDapParams " + dapIp
				+ " " + dapPort);
		// Used only for URIs of apps whose protocol is "DAP".
		mDapIp = dapIp;
		mDapPort = dapPort;
	}

	/**
	 * Error codes and texts passed to Action.setStatus. Each constant holds a numeric code and a
	 * description, such as BAD_APPID with 810.
	 */
	public enum eAPPACTION_RESULT {

		BAD_APPID(810, "Bad AppId"),

		UNAUTH_APPID(811, "Unauthorized AppId"),

		STATUS_ERROR(812, "Cannot determine status"),

		LAUNCH_FAILED(813, "Launch Failed"),

		RESOURCE_BUSY(814, "Resource Busy"),

		DEVICE_LOCKED(815, "Device Locked"),

		INAVLID_ARGUMENT(820, "Inavlid Argument"),

		INVALID_PROFILEID(830, "Invalid Profile ID"),

		UNKOWN_ERROR(899, "Unknown error"),

		LAUNCH_SUCCESS(900, "Launch success");

		/**
		 * Fixed per constant at creation and returned unchanged by the getters.
		 */
		int errorCode;
		String errorDesc;

		eAPPACTION_RESULT(int value, String errorDesc) {
			this.errorCode = value;
			this.errorDesc = errorDesc;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorDesc() {
			return errorDesc;
		}
	};

	/**
	 * Outcome of terminateApp. SOAP_ERROR means a status is already set and the action fails; the
	 * other two fill TerminationResult.
	 */
	public enum eAPPTERMINATION_RESULT {

		SOAP_ERROR,

		TERMINATE_SUCCESS,

		TERMINATE_FAILED;
	};

	/**
	 * Handler for StartApp
	 * 
	 */
	private class StartAppReceiver extends Handler {
		/** constructor */
		public StartAppReceiver() {
			AcsLog.d(LOG_TAG, "StartAppReceiver.StartAppReceiver() - Enter");
			AcsLog.d(LOG_TAG, "StartAppReceiver.StartAppReceiver() - Exit");
		}

		/** Starts the application named in the start app message */
		public void handleMessage(Message msg) {
			AcsLog.d(LOG_TAG,
					"StartAppReceiver.handleMessage() - Enter - msg.arg1:"
							+ msg.arg1);
			// Only START_APP_MESSAGE is handled. Other message codes are ignored.
			switch (msg.what) {
			case START_APP_MESSAGE:
				// The app is looked up by the name put in the bundle by StartApp. An unknown name
				// is only logged.
				String appName = msg.getData().getString("AppName");
				TMSAppInfo app = mDeviceAppManager
						.getAppInfoFromAppName(appName);
				if (app == null) {
					AcsLog.d(LOG_TAG,
							" StartAppReceiver exit.handleMessage app = null");
					break;
				}

				// Starts with profile ID 0 and with no allow-list check, unlike the
				// LaunchApplication path. The result is not inspected.
				mDeviceAppManager.startApp(app.mAppId, 0);
				break;
			}
		}
	}

	/**
	 * Function for starting applications
	 * @param appName
	 */
	public static void StartApp(String appName) {
		// Queues the start on the static handler, so the start runs later on the handler's thread.
		// At least one instance must have been constructed first.
		Bundle msgbundle = new Bundle();
		Message msg = mStartAppReceiver.obtainMessage(START_APP_MESSAGE);
		msgbundle.putString("AppName", appName);
		msg.setData(msgbundle);

		// Posts to the handler of the most recently constructed instance, since each constructor
		// replaces the static field.
		mStartAppReceiver.sendMessage(msg);
	}
}
