/*
 * Callback contract for Debugs: each method receives one dispatched message with its tag, one
 * method per level.
 */
package com.samsung.util;

/**
 * Receives debug messages dispatched by Debugs.
 *
 * @deprecated Use com.samsung.api.DebugOutputHandler instead.
*/
@Deprecated
public interface DebugOutputHandler {
    void error(String tag, String msg);
    void info(String tag, String msg );
    void debug(String tag, String msg );
    void warning(String tag, String msg );
}
