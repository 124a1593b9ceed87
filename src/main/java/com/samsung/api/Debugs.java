/*
 * Static logging switch that passes each message to every registered DebugOutputHandler. Nothing
 * is emitted while disabled or when no handler is registered. The public methods check the flag,
 * and printDebug maps the level to the handler's info, warning, debug or error call.
 */
package com.samsung.api;

import java.util.ArrayList;
import java.util.Iterator;

public final class Debugs {
	static final int INFO = 0;
	static final int WARN = 1;
	static final int DEBUG = 2;
	static final int ERROR = 3;

	public static boolean enabled = false;
	private static String mTag = "samsung";
	/**
	 * Handlers are called in the order they were added; nulls are never added, and a handler added
	 * twice receives each message twice.
	 */
	private static ArrayList<DebugOutputHandler> outputList = new ArrayList<DebugOutputHandler>();

	public static final void on() {
		enabled = true;
	}

	public static final void off() {
		enabled = false;
	}

	public static boolean isOn() {
		return enabled;
	}

	public static final synchronized void addDebugOutputHandler(DebugOutputHandler handler) {
		if (handler != null) {
			outputList.add(handler);
		}
	}

	public static final synchronized void removeDebugOutputHandler(DebugOutputHandler handler) {
		outputList.remove(handler);
	}

	private static final synchronized void printDebug(int stat, String tag, String msg) {
		Iterator<DebugOutputHandler> iter = outputList.iterator();
		while (iter.hasNext()) {
			DebugOutputHandler out = iter.next();

			// A level outside the four constants reaches no handler method.
			switch (stat) {
			case INFO:
				out.info(tag, msg);
				break;
			case WARN:
				out.warning(tag, msg);
				break;
			case DEBUG:
				out.debug(tag, msg);
				break;
			case ERROR:
				out.error(tag, msg);
				break;
			}

		}
	}

	public static final synchronized void info(String msg) {
		if (enabled)
			printDebug(INFO, mTag, msg);
	}

	public static final synchronized void debug(String tag, String msg) {
		if (enabled)
		 printDebug(DEBUG, tag, msg);
	}

	public static final synchronized void warning(String msg) {
		if (enabled)
			printDebug(WARN, mTag, msg);
	}

	public static final synchronized void warning(String tag, String msg) {
		if (enabled)
			printDebug(WARN, tag, msg);
	}

	public static final synchronized void warning(String tag, Exception e) {
		// The handler gets e.getMessage(), which is null for an exception built without a message.
		if (enabled)
			printDebug(WARN, tag, e.getMessage());
	}

	public static final synchronized void warning(Exception e) {
		if (enabled)
			printDebug(WARN, mTag, e.getMessage());
	}

	public static final synchronized void error(String msg) {
		if (enabled)
			printDebug(ERROR, mTag, msg);
	}

	public static final synchronized void error(String tag, String msg) {
		if (enabled)
			printDebug(ERROR, tag, msg);
	}
}
