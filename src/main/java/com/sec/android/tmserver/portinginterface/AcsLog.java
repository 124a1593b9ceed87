/*
 * Porting layer for logging: every level goes to android.util.Log under the given tag. A null
 * message is logged as an empty string, since android.util.Log refuses null.
 */
package com.sec.android.tmserver.portinginterface;

import android.util.Log;

public final class AcsLog {

	private AcsLog() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg == null ? "" : msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg == null ? "" : msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg == null ? "" : msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg == null ? "" : msg);
	}
}
