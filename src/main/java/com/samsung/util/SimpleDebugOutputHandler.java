/*
 * Prints every message, whatever its level, to standard error as tag, colon, message, so levels
 * look alike in the output. For example, tag "net" with message "up" prints net:up.
 */
package com.samsung.util;

/**
 * Default handler for debug messages
 */
public class SimpleDebugOutputHandler implements com.samsung.api.DebugOutputHandler {

    @Override
    public void debug(String tag, String msg) {
        System.err.println(tag + ":" + msg);
    }

    @Override
    public void error(String tag, String msg) {
        System.err.println(tag + ":" + msg);
    }

    @Override
    public void info(String tag, String msg) {
        System.err.println(tag + ":" + msg);
    }

    @Override
    public void warning(String tag, String msg) {
        System.err.println(tag + ":" + msg);
    }

}
