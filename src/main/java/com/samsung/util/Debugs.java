/*
 * Static gate and fan-out for debug messages. While enabled is true, each level method forwards
 * its tag and text to every registered handler in registration order; otherwise the message is
 * dropped. All registration and dispatch methods synchronize on the Debugs class, so handlers run
 * on the caller's thread with that lock held, and list changes wait until a dispatch ends. info
 * and error always use the fixed tag mTag, while debug and warning take the caller's tag.
 */
package com.samsung.util;

import java.util.ArrayList;

/**
 * Debugs is class for debugging. Application that uses this API can enable or
 * disable debug message output to the registered handlers.
 *
 * @deprecated Use com.samsung.api.Debugs instead.
 * */
 @Deprecated
 public final class Debugs {

    static final int INFO  = 0;
    static final int WARN  = 1;
    static final int DEBUG = 2;
    static final int ERROR = 3;

    /**
     * If enabled == true then Debugs will pass debug messages to the registered handlers.
     */
    @Deprecated
    public static boolean enabled = false;

    private static String mTag = "samsung";

    /**
     * Handlers are not deduplicated: one added twice receives each message twice, and one removal
     * drops only one of its entries.
     */
    private static ArrayList<DebugOutputHandler> outputList = new ArrayList<DebugOutputHandler>();

    /** Turn on debug messages */
    public static final void on(){
        enabled = true;
    }

    /** Turn off debug messages */
    public static final void off(){
        enabled = false;
    }

    /** Returns true if debug messages are enabled. */
    public static boolean isOn(){
        return enabled;
    }

    /**
     * add handler to debugs. Handler will handle debug output
     *
     */
    public static final synchronized void addDebugOutputHandler(DebugOutputHandler handler) {
        // A null handler is ignored instead of stored.
        if (handler != null) {
            outputList.add(handler);
        }
    }

    /**
     * remove handler from debugs.
     *
     */
    public static final synchronized void removeDebugOutputHandler(DebugOutputHandler handler) {
        outputList.remove(handler);
    }

    /**
     * Any stat value other than the four constants matches no case, so nothing is sent.
     */
    private static final synchronized void printDebug(int stat, String tag, String msg) {
        for (DebugOutputHandler out : outputList) {
            switch (stat) {
                case INFO:
                    out.info(tag, msg);
                    break;
                case DEBUG:
                    out.debug(tag, msg);
                    break;
                case WARN:
                    out.warning(tag, msg);
                    break;
                case ERROR:
                    out.error(tag, msg);
                    break;
            }
        }
    }

    /**
     * This method used for information debugging in application.
     * It can be used for print runtime logs.
     */
    public static final synchronized void info(String msg){
        // The enabled check happens before dispatch, so disabled calls skip the handler loop
        // entirely.
        if(enabled){
            printDebug(INFO, mTag, msg);
        }
    }

    /**
     * This method used for tagging in log.
     */
    public static final synchronized void debug(String tag, String msg) {
        if(enabled){
            printDebug(DEBUG, tag, msg);
        }
    }

    /**
     * This method used for warning tracing.
     */
    public static final synchronized void warning(String tag, String msg) {
        if(enabled){
            printDebug(WARN, tag, msg);
        }
    }

    /**
     * This method used for error tracing.
     */
    public static final synchronized void error(String msg){
        if(enabled){
            printDebug(ERROR, mTag, msg);
        }
    }
}
