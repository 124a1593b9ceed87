/*
 * Test hooks of the native engine stand-in (stubs/engine/tmsjni.c, loaded by TmsSvcManager):
 * post makes the engine post an event through TmsEngine.postEventFromNative as it posts its own;
 * calls returns the engine calls it logged, one a line ("setVncParams IpAddr=...").
 */
package com.sec.android.tmserver.run;

public final class EngineEvents {
    public static final int FRAMEBUFFER_BLOCKED = 1001;
    public static final int TERMINATE_TOP_APP = 1002;

    public static native boolean post(int what, int arg1, int arg2);

    public static native String calls();
}
