/*
 * Defines the integer codes the server shares for screensaver, device lock, night mode and
 * framebuffer orientation and rotation states. It also holds single-bit event flags, key and touch
 * action codes, a touch pressure range, and VNC device-status and content-rule values. Most state
 * groups use -1 for unknown, 0 for off and 1 for on. The event flags are distinct powers of two,
 * so several can be carried in one int mask.
 */
package com.sec.android.tmserver.portinginterface;

/**
 * Common AndroidCarServer constants
 */
public class AcsPlatConstants {

    /* Screensaver * */
    public static final int ACS_SCREEN_SAVER_STATUS_UNKNOWN = -1;
    /**
     * Screensaver, lock and night mode share one pattern: -1 unknown, 0 off or unlocked, 1 on or
     * locked.
     */
    public static final int ACS_SCREEN_SAVER_STATUS_OFF = 0;
    public static final int ACS_SCREEN_SAVER_STATUS_ON = 1;

    /* Device Lock * */
    public static final int ACS_DEVICE_LOCK_STATUS_UNKNOWN = -1;
    public static final int ACS_DEVICE_LOCK_STATUS_UNLOCKED = 0;
    public static final int ACS_DEVICE_LOCK_STATUS_LOCKED = 1;

    /* Night Mode * */

    public static final int ACS_NIGHT_MODE_STATUS_UNKOWN = -1;
    public static final int ACS_NIGHT_MODE_STATUS_OFF = 0;
    public static final int ACS_NIGHT_MODE_STATUS_ON = 1;

    public static final int ACS_FB_ORIENTATION_UNKOWN =-1;
    public static final int ACS_FB_ORIENTATION_LANDSCAPE =0;
    public static final int ACS_FB_ORIENTATION_PORTRAIT =1;

    /**
     * Rotation values count quarter turns from 0 to 3 rather than degrees, so ACS_FB_ROTATION_90
     * is 1, not 90.
     */
    public static final int ACS_FB_ROTATION_0 =0;
    public static final int ACS_FB_ROTATION_90 =1;
    public static final int ACS_FB_ROTATION_180 =2;
    public static final int ACS_FB_ROTATION_270 =3;

    /* Input device Event Types * */

    public static final int ACS_DEVICE_LOCK_EVT = 1;    /* Device Lock Event Bit * */
    /**
     * Each event constant is a different power of two, so they can be ORed into one mask and
     * tested with AND; a lock change plus a night mode change gives 1 | 8 = 9.
     */
    public static final int ACS_SCREEN_SAVER_EVT = 2;   /* Screensaver Event Bit * */
    public static final int ACS_KEY_GUARD_EVT = 4;      /* Keyguard Event Bit * */
    public static final int ACS_NIGHT_MODE_EVT = 8;     /* Night mode Event Bit * */
    public static final int ACS_VOICE_INPUT_EVT = 16;   /* Voice Input Event Bit * */
    public static final int ACS_MIC_INPUT_EVT = 32;     /* MicInput Event Bit * */
    public static final int ACS_CONTENT_RULES_EVT = 64; /* Content Rules Event Bit */

    /**
     * The bit sequence continues at 128 and 256; another event flag has to take the next unused
     * power of two, 512, to stay separable in a mask.
     */
    public static final int ACS_FB_ROTATION_EVT = 128;      /* Fb Rotation Event Bit */
    public static final int ACS_FB_ORIENTATION_EVT = 256;   /* Fb Orientation Event Bit */


    // /////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// Platform agnostics constants ///////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * AndroidCarServer specific constants related to
     * KeyEvent and MotionEvent
     */

    /* key or touch action to be used in MotionEvent/KeyEvent action field.*/

    public static final int ACS_KEY_ACTION_DOWN = 0;
    /**
     * -1 marks an action that is neither down nor up.
     */
    public static final int ACS_KEY_ACTION_UP = 1;
    public static final int ACS_KEY_ACTION_INVALID = -1;

    /* Pressure range */
    public static final int ACS_TOUCH_PRESSURE_INVALID = -1;
    /**
     * Valid pressure spans 0 to 255 inclusive; -1 lies outside that range and marks an invalid
     * reading.
     */
    public static final int ACS_TOUCH_PRESSURE_NONE_VAL = 0;
    public static final int ACS_TOUCH_PRESSURE_FULL_VAL = 255;


    /* VNC rules */
    public static final int ACS_VNC_DEVICE_STATUS_UNKNOWN = 0; // VNC device status unknown
    /**
     * Unlike the other status groups, VNC device status counts up from 0 for unknown instead of
     * using -1.
     */
    public static final int ACS_VNC_DEVICE_STATUS_NOTUSED = 1; // VNC device not used
    public static final int ACS_VNC_DEVICE_STATUS_DISABLED = 2; // VNC device disabled
    public static final int ACS_VNC_DEVICE_STATUS_ENABLED = 3; // VNC device Enabled

    /**
     * Content rules reserve -1 for ignored, so 0 means parking and is a real state, not an unset
     * default.
     */
    public static final int ACS_VNC_CONTENT_RULES_IGNORE = -1; // VNC content rules ignored/inactive
    public static final int ACS_VNC_CONTENT_RULES_PARKING = 0; // VNC device in parking mode
    public static final int ACS_VNC_CONTENT_RULES_DRIVING = 1; // VNC device in driving mode
}
