/*
 * Callback contract for Debugs: one method per level, each with the message's tag.
 */
package com.samsung.api;

public interface DebugOutputHandler extends com.samsung.util.DebugOutputHandler {
}
