/*
 * Reads two flags from the app's default shared preferences in the constructor and keeps them,
 * with the preferences handle, in static fields for the static accessors. An instance must be
 * constructed before those accessors are called, and each new construction overwrites the shared
 * state.
 */
package com.sec.android.tmserver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.sec.android.tmserver.upnpdevice.TM_Constants;

/*
 * read configs and settings from "sharedPreferences"
 */
public class TmReadSettings {
	private Context mContext = null;
	private static SharedPreferences mSharedPreferences = null;

	private static boolean mRestrictedApp = false;
	private static boolean mTestingWithCts = false;

	private static String mAppsInRestrictedMode = null;
	/**
	 * Entries are separated by semicolons.
	 */
	private static final String RESTRICTED_APPS_CTS = TM_Constants.CARMODE_APP_NAME +
			";"
			+ "com.android.music" + ";";
	private static final String RESTRICTED_APPS_NO_CTS = TM_Constants.CARMODE_APP_NAME + ";";
	
	public static final boolean mEnableDap = false;

	public TmReadSettings(Context context) {
		this.mContext = context;
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Restricted mode defaults to on when the key has never been stored, while the CTS flag
		// defaults to off.
		mRestrictedApp = mSharedPreferences.getBoolean(
				"app_restricted_mode", true);
		mTestingWithCts = mSharedPreferences.getBoolean("CTSTool",
				false);

	}

	/**
	 * Returns null when restricted mode is off. Otherwise it re-reads the stored list on every
	 * call and prepends the fixed list picked by the CTS flag, so with nothing stored only that
	 * fixed list is returned.
	 */
	public static String isAppInRestrictedModeSet() {
		if (false == mRestrictedApp) {
			return null;
		} else if (mTestingWithCts) {// is testing with CTS
			mAppsInRestrictedMode = mSharedPreferences.getString(
					"apps_in_restricted_mode", "");
			return RESTRICTED_APPS_CTS + mAppsInRestrictedMode;
		} else {
			mAppsInRestrictedMode = mSharedPreferences.getString(
					"apps_in_restricted_mode", "");
			return RESTRICTED_APPS_NO_CTS + mAppsInRestrictedMode;
		}

	}

	public static boolean isTestingWithCtsTool() {
		return mTestingWithCts;
	}

	public static int getBuildVersion() {
		return Build.VERSION.SDK_INT;

	}
}
