/*
 * Translates int key codes into Android KeyEvent values by writing into a mutable AndroidKeyEvent
 * holder. getAndroidKeyEvent sorts a code by range. ASCII letters and digits become Android codes
 * by offset arithmetic, and codes from ACS_TM_Knob_2D_Min to ACS_TM_Reserved_Max go to the
 * getDeviceKeyCode switch. Keypad digits 0xFFB0 to 0xFFB9 also use an offset, and everything else
 * falls to the getX11Map switch. The caller creates the holder first, makes the call, and then
 * reads mAndKeyCode, mCapsOn, mfakeModifierCode and mMetaState. Three static helpers split a knob
 * code into its bit fields.
 */
package com.sec.android.tmserver.portinginterface;

import android.view.KeyEvent;

public class AcsTmKeyConverter {

    private static String LOG_TAG = "AcsTmKeyConverter";

    /**
     * Bounds are char literals compared as ints, so each range test is inclusive at both ends, for
     * example 'a' to 'z' is 97 to 122.
     */
    private static final int TM_CODE_LOWER_CASE_A = 'a';
    private static final int TM_CODE_LOWER_CASE_Z = 'z';

    private static final int TM_CODE_UPPER_CASE_A = 'A';
    private static final int TM_CODE_UPPER_CASE_Z = 'Z';

    private static final int TM_CODE_NUMBER_0 = '0';
    private static final int TM_CODE_NUMBER_9 = '9';

    /**
     * getAndroidKeyEvent pairs this lower bound with ACS_TM_Reserved_Max from AcsTmKeySymdef as
     * the upper bound of its device branch.
     */
    public static final int TM_CODE_KNOB_MIN =
            AcsTmKeySymdef.ACS_TM_Knob_2D_Min;
    public static final int TM_CODE_KNOB_MAX = 0x300000FF;

    /**
     * All these sentinels are -1; an mAndKeyCode still at -1 after getAndroidKeyEvent means the
     * input had no mapping.
     */
    public static final int AND_DEVICEID_CODE_INVALID = -1;
    public static final int AND_KEY_CODE_INVALID = -1;
    public static final int AND_REPEAT_CODE_INVALID = -1;
    public static final int AND_METASTATE_CODE_INVALID = -1;
    public static final int AND_SCANCODE_CODE_INVALID = -1;
    public static final int AND_FLAGS_CODE_INVALID = -1;
    public static final int AND_SOURCE_CODE_INVALID = -1;
    public static final int AND_FACK_KEY_CODE_INVALID = -1;


    /**
     * Holder filled in place by getAndroidKeyEvent and its helpers; its fields are public so the
     * caller reads them directly. mCapsOn flags an upper-case letter, and mfakeModifierCode holds
     * an extra modifier key that getX11Map pairs with mAndKeyCode for shifted symbols.
     */
    public static class AndroidKeyEvent {
        public int mDeviceId;
        public int mAndKeyCode;
        public int mScancode;
        public int mSource;
        public int mflags;
        public int mRepeat;
        public int mMetaState;
        public int mfakeModifierCode;
        public boolean mCapsOn;
        public boolean mLineEndKeyPressed;

        /**
         * Package-private, so only this package creates holders. Every field starts at -1 or false
         * except mMetaState, which starts at 0 so getX11Map can OR modifier bits into it.
         */
        AndroidKeyEvent() {
            AcsLog.d(LOG_TAG, " AndroidKeyEvent Constructor");
            mRepeat = AND_REPEAT_CODE_INVALID;
            mMetaState = 0;
            mDeviceId = AND_DEVICEID_CODE_INVALID;
            mScancode = AND_SCANCODE_CODE_INVALID;
            mflags = AND_FLAGS_CODE_INVALID;
            mSource = AND_SOURCE_CODE_INVALID;
            mAndKeyCode = AND_KEY_CODE_INVALID;
            mCapsOn = false;
            mfakeModifierCode = AND_FACK_KEY_CODE_INVALID;
            mLineEndKeyPressed = false;
        }
    }

    /* Fills the Android key event for a TM key code (characters, device keys or X11 keysyms). */
    public static void getAndroidKeyEvent(AndroidKeyEvent andKeyEvent, int tmKeyCode) {
        // Order of tests matters: letters, digits and the device range are checked before the X11
        // fallback, so any code matching no range, negatives included, ends in getX11Map.
        int offset = 0;
        if (tmKeyCode >= TM_CODE_LOWER_CASE_A && tmKeyCode <= TM_CODE_LOWER_CASE_Z) {
            AcsLog.d(LOG_TAG, " getAndroidKeyEvent SMALL CASE " + tmKeyCode);
            // Android letter codes are consecutive: 'c' (99) gives offset 2, and KEYCODE_A + 2 is
            // KEYCODE_C.
            offset = tmKeyCode - TM_CODE_LOWER_CASE_A;
            andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_A + offset;
        } else if (tmKeyCode >= TM_CODE_UPPER_CASE_A && tmKeyCode <= TM_CODE_UPPER_CASE_Z) {
            AcsLog.d(LOG_TAG, " getAndroidKeyEvent UPPER CASE " + tmKeyCode);
            // Upper case yields the same key code as lower case, so 'C' also gives KEYCODE_C; only
            // mCapsOn records the case.
            offset = tmKeyCode - TM_CODE_UPPER_CASE_A;
            andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_A + offset;
            // Only this branch writes mCapsOn, and other branches leave it as it was, so a fresh
            // holder per call is what keeps it false for other input.
            andKeyEvent.mCapsOn = true;
        } else if (tmKeyCode >= TM_CODE_NUMBER_0 && tmKeyCode <= TM_CODE_NUMBER_9) {
            AcsLog.d(LOG_TAG, " getAndroidKeyEvent NUMBER CASE " + tmKeyCode);
            offset = tmKeyCode - TM_CODE_NUMBER_0;
            // '7' (55) minus '0' (48) is 7, and KEYCODE_0 + 7 is KEYCODE_7.
            andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_0 + offset;
        } else if ((TM_CODE_KNOB_MIN <= tmKeyCode) && (AcsTmKeySymdef.ACS_TM_Reserved_Max >= tmKeyCode)) {
            // The device range spans 0x30000000 to 0x3000FFFF and holds knob, ITU keypad, device,
            // function and multimedia codes; any of them without a case in getDeviceKeyCode comes
            // back as -1.
            AcsLog.d(LOG_TAG, " getAndroidKeyEvent DEVICE CASE " + tmKeyCode);
            getDeviceKeyCode(andKeyEvent, tmKeyCode);
        } else if (tmKeyCode >= 0xFFB0 && tmKeyCode <= 0xFFB9) {
            AcsLog.d(LOG_TAG, " getAndroidKeyEvent X11 -NUMBER CASE " + tmKeyCode);
            // Keypad digit keysyms are consecutive: 0xFFB5 minus 0xFFB0 is 5, giving KEYCODE_5, a
            // main-row digit rather than a numpad code.
            offset = tmKeyCode - (0xFFB0);
            andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_0 + offset;
        } else {
            // Anything else, such as ASCII punctuation, X11 function or navigation keysyms, or an
            // unknown value, is looked up in getX11Map.
            AcsLog.d(LOG_TAG, " getAndroidKeyEvent X11 CASE " + tmKeyCode);
            getX11Map(andKeyEvent, tmKeyCode);
        }
    }

    /**
     * Exact-match switch over device-range codes. mAndKeyCode is set to invalid up front and again
     * in default, so an unmatched code never keeps an earlier mapping.
     */
    private static void getDeviceKeyCode(AndroidKeyEvent andKeyEvent, int tmKeyCode) {

        andKeyEvent.mAndKeyCode = AND_KEY_CODE_INVALID;

        switch (tmKeyCode) {
            // Only the four straight shifts of knob 0 become D-pad keys; diagonal shifts, push,
            // pull and rotations reach default.
            case AcsTmKeySymdef.ACS_TM_Knob_2D_0_shift_right:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case AcsTmKeySymdef.ACS_TM_Knob_2D_0_shift_left:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            case AcsTmKeySymdef.ACS_TM_Knob_2D_0_shift_up:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_DPAD_UP;
                break;
            case AcsTmKeySymdef.ACS_TM_Knob_2D_0_shift_down:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            case AcsTmKeySymdef.ACS_TM_Device_Phone_call:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_CALL;
                break;
            case AcsTmKeySymdef.ACS_TM_Device_Phone_end:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_ENDCALL;
                break;
            // Soft middle and Ok both become KEYCODE_DPAD_CENTER, so the result cannot tell them
            // apart.
            case AcsTmKeySymdef.ACS_TM_Device_Soft_left:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SOFT_LEFT;
                break;
            case AcsTmKeySymdef.ACS_TM_Device_Soft_middle:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                break;
            case AcsTmKeySymdef.ACS_TM_Device_Soft_right:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SOFT_RIGHT;
                break;
            case AcsTmKeySymdef.ACS_TM_Device_Ok:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                break;
            case AcsTmKeySymdef.ACS_TM_Device_Delete:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_DEL;
                break;
            case AcsTmKeySymdef.ACS_TM_Device_Clear:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_CLEAR;
                break;
            case AcsTmKeySymdef.ACS_TM_Device_Backward:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_BACK;
                break;
            case AcsTmKeySymdef.ACS_TM_Device_Home:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_HOME;
                break;
            case AcsTmKeySymdef.ACS_TM_Device_Search:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SEARCH;
                break;
            case AcsTmKeySymdef.ACS_TM_Device_Menu:
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MENU;
                break;
            // Only the first and last function key codes are matched, both as KEYCODE_ALT_LEFT;
            // the codes between them reach default.
            case AcsTmKeySymdef.ACS_TM_Function_Key_0:
            case AcsTmKeySymdef.ACS_TM_Function_Key_255 :
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_ALT_LEFT;
                break;
            case AcsTmKeySymdef.ACS_TM_Multimedia_Play :
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
                break;
            case AcsTmKeySymdef.ACS_TM_Multimedia_Pause :
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
                break;
            case AcsTmKeySymdef.ACS_TM_Multimedia_Stop :
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MEDIA_STOP;
                break;
            case AcsTmKeySymdef.ACS_TM_Multimedia_Forward :
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
                break;
            case AcsTmKeySymdef.ACS_TM_Multimedia_Rewind :
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MEDIA_REWIND;
                break;
            case AcsTmKeySymdef.ACS_TM_Multimedia_Next :
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                break;
            case AcsTmKeySymdef.ACS_TM_Multimedia_Previous :
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                break;
            case AcsTmKeySymdef.ACS_TM_Multimedia_Mute :
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MUTE;
                break;
            case AcsTmKeySymdef.ACS_TM_Multimedia_Unmute :
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_VOLUME_UP;
                break;
            case AcsTmKeySymdef.ACS_TM_Multimedia_Photo :
                andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_CAMERA;
                break;
            default:
                andKeyEvent.mAndKeyCode = AND_KEY_CODE_INVALID;
                break;
        }
        // Logs the outcome, which is -1 when the code had no case.
        AcsLog.d(LOG_TAG, "getDeviceKeyCode : tmKeyCode "
                + tmKeyCode + " android code " + andKeyEvent.mAndKeyCode);
    }

    /* Maps X11 keysyms; shifted symbols are sent as a fake shift modifier plus the base key. */
    private static void getX11Map(AndroidKeyEvent andKeyEvent, int keycode) {

        // Unlisted keysyms hit the empty default and return -1 because of this reset.
        // mfakeModifierCode and mMetaState are not reset here, so they keep whatever the holder
        // already held.
        andKeyEvent.mAndKeyCode = AND_KEY_CODE_INVALID;

            switch (keycode) {

                // Keysyms below 0x100 equal their Latin-1 character values, so ASCII punctuation
                // is listed by character code; 0x0020 and 0xFF80 both give KEYCODE_SPACE.
                case 0x0020:
                case 0xFF80: /* space */
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SPACE;
                    break;
                // A shifted symbol is sent as its unshifted key on a US layout plus
                // mfakeModifierCode set to KEYCODE_SHIFT_LEFT, so 0x0021 '!' becomes shift with
                // KEYCODE_1.
                case 0x0021:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_1;
                    break;
                case 0x0022:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_APOSTROPHE;
                    break;
                case 0x0023:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_3;
                    break;
                case 0x0024:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_4;
                    break;
                case 0x0025:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_5;
                    break;
                case 0x0026:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_7;
                    break;
                // The plain apostrophe needs no modifier; the same key with fake shift serves
                // 0x0022 above.
                case 0x0027:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_APOSTROPHE;
                    break;
                case 0x0028:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_9;
                    break;
                case 0x0029:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_0;
                    break;
                // KEYCODE_STAR is its own key code, so neither value gets a fake shift.
                case 0x002a:
                case 0x00d7:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_STAR;
                    break;
                // Plus uses the dedicated KEYCODE_PLUS rather than shift with equals.
                case 0x002b:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_PLUS;
                    break;
                case 0x002c:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_COMMA;
                    break;
                case 0x002d:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MINUS;
                    break;
                case 0x002e:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_PERIOD;
                    break;
                case 0x002F:
                case 0x00F7:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SLASH;
                    break;
                case 0x003a:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SEMICOLON;
                    break;
                case 0x003b:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SEMICOLON;
                    break;
                case 0x003D:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_EQUALS;
                    break;
                case 0x003f:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SLASH;
                    break;
                // KEYCODE_AT is a key of its own, so @ needs no fake shift, unlike 0x0023 or
                // 0x0024.
                case 0x0040: /* @ */
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_AT;
                    break;
                case 0x005b:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_LEFT_BRACKET;
                    break;
                case 0x005c:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_BACKSLASH;
                    break;
                case 0x005d:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_RIGHT_BRACKET;
                    break;
                case 0x005e:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_6;
                    break;
                case 0x005f:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MINUS;
                    break;
                case 0x0060:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_GRAVE;
                    break;
                case 0x007b:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_LEFT_BRACKET;
                    break;
                case 0x007c:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_BACKSLASH;
                    break;
                case 0x007d:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_RIGHT_BRACKET;
                    break;
                case 0x007e:
                    andKeyEvent.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_GRAVE;
                    break;
                case 0x00A3:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_POUND;
                    break;
                case 0xFF08:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_DEL;
                    break;
                case 0xFF09:
                case 0xFF89:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_TAB;
                    break;
                // Three keysyms, including the ones marked return and enter, all become
                // KEYCODE_ENTER.
                case 0xFF0A:
                case 0xFF0D: /* return */
                case 0xFF8D: /* enter */
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_ENTER;
                    break;
                case 0xFF0B:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_CLEAR;
                    break;
                case 0xFF13:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
                    break;
                case 0xFF14:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SCROLL_LOCK;
                    break;
                case 0xFF15:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SYSRQ;
                    break;
                case 0xFF1B:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_ESCAPE;
                    break;
                // Each navigation key is listed with a second value from the 0xFF95 to 0xFF9E
                // group, and both give the same Android code.
                case 0xFF50: /* Home Key */
                case 0xFF58:
                case 0xFF95:
                case 0xFF9D:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MOVE_HOME;
                    break;
                case 0xFF51: /* Left Arrow */
                case 0xFF96:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                    break;
                case 0xFF52:
                case 0xFF97:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_DPAD_UP;
                    break;
                case 0xFF53: /* Right Arrow */
                case 0xFF98:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                    break;
                case 0xFF54:
                case 0xFF99:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                    break;
                case 0xFF55: /* Page up Key */
                case 0xFF9A:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_PAGE_UP;
                    break;
                case 0xFF56: /* Page Down */
                case 0xFF9B:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_PAGE_DOWN;
                    break;
                case 0xFF57: /* END Key */
                case 0xFF9C:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MOVE_END;
                    break;
                case 0xFF63:
                case 0xFF9E:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_INSERT;
                    break;
                case 0xFF67:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_MENU;
                    break;
                case 0xFF68:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SEARCH;
                    break;
                case 0xFF6B:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_BREAK;
                    break;
                case 0xFF7F:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_NUM_LOCK;
                    break;
                // F1 to F4 each accept two keysyms; from F5 on, only 0xFFC2 to 0xFFC9 map, one
                // each and in order.
                case 0xFF91:
                case 0xFFBE:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_F1;
                    break;
                case 0xFF92:
                case 0xFFBF:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_F2;
                    break;
                case 0xFF93:
                case 0xFFC0:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_F3;
                    break;
                case 0xFF94:
                case 0xFFC1:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_F4;
                    break;
                // These two become forward delete, while 0xFF08 above gives KEYCODE_DEL, the
                // delete that acts like backspace.
                case 0xFF9F: /* del Key */
                case 0xFFFF:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_FORWARD_DEL;
                    break;
                case 0xFFAA: /* Keypad * */
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_MULTIPLY;
                    break;
                case 0xFFAB: /* Keypad + */
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_ADD;
                    break;
                case 0xFFAC:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_COMMA;
                    break;
                case 0xFFAD: /* Keypad - */
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_SUBTRACT;
                    break;
                case 0xFFAE: /* Keypad . */
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_DOT;
                    break;
                case 0xFFAF: /* Keypad / */
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_DIVIDE;
                    break;
                case 0xFFBD:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_EQUALS;
                    break;
                case 0xFFC2:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_F5;
                    break;
                case 0xFFC3:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_F6;
                    break;
                case 0xFFC4:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_F7;
                    break;
                case 0xFFC5:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_F8;
                    break;
                case 0xFFC6:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_F9;
                    break;
                case 0xFFC7:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_F10;
                    break;
                case 0xFFC8:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_F11;
                    break;
                case 0xFFC9:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_F12;
                    break;
                // Modifier keysyms also OR their META_* bit into mMetaState. Reusing one holder
                // therefore adds the bits up: left shift and then left ctrl leaves
                // META_SHIFT_LEFT_ON | META_CTRL_LEFT_ON.
                case 0xFFE1:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                    andKeyEvent.mMetaState |= KeyEvent.META_SHIFT_LEFT_ON;
                    break;
                case 0xFFE2:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_SHIFT_RIGHT;
                    andKeyEvent.mMetaState |= KeyEvent.META_SHIFT_RIGHT_ON;
                    break;
                case 0xFFE3:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_CTRL_LEFT;
                    andKeyEvent.mMetaState |= KeyEvent.META_CTRL_LEFT_ON;
                    break;
                case 0xFFE4:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_CTRL_RIGHT;
                    andKeyEvent.mMetaState |= KeyEvent.META_CTRL_RIGHT_ON;
                    break;
                case 0xFFE5:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_CAPS_LOCK;
                    andKeyEvent.mMetaState |= KeyEvent.META_CAPS_LOCK_ON;
                    break;
                case 0xFFE7:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_META_LEFT;
                    andKeyEvent.mMetaState |= KeyEvent.META_META_LEFT_ON;
                    break;
                case 0xFFE8:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_META_RIGHT;
                    andKeyEvent.mMetaState |= KeyEvent.META_META_RIGHT_ON;
                    break;
                case 0xFFE9:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_ALT_LEFT;
                    andKeyEvent.mMetaState |= KeyEvent.META_ALT_LEFT_ON;
                    break;
                case 0xFFEA:
                    andKeyEvent.mAndKeyCode = KeyEvent.KEYCODE_ALT_RIGHT;
                    andKeyEvent.mMetaState |= KeyEvent.META_ALT_RIGHT_ON;
                    break;

                // An unlisted keysym changes nothing, so mAndKeyCode stays at the -1 set at the
                // top.
                default:
                    break;
            }

    }

    /**
     * Returns bits 4 to 7 of the code; 0x30000023 gives 0x20 >> 4 = 2.
     */
    public static int getKnobNvalue(int keyCode) {

        return (keyCode & 0xf0) >> 4;
    }

    /**
     * Returns the low four bits; 0x30000023 gives 3.
     */
    public static int getKnobMvalue(int keyCode) {

        return (keyCode & 0xf);
    }

    /**
     * Clears only bits 4 to 7, so 0x30000023 becomes 0x30000003; ORing this with
     * getKnobNvalue(code) << 4 rebuilds the original code.
     */
    public static int getKnobBaseValue(int keyCode) {

        return (keyCode & ~(0xf0));
   }
}
