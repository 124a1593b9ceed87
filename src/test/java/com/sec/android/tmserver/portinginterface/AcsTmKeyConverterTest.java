/*
 * Checks how AcsTmKeyConverter turns a client's key codes into Android key events. Each case fills
 * a fresh AndroidKeyEvent through getAndroidKeyEvent, then reads its key code, caps flag or fake
 * modifier. A code with no mapping gives the key code -1. The cases cover letters, digits, keypad
 * and X11 keysyms, the AcsTmKeySymdef knob and device codes, and the helpers that split a knob
 * code.
 */
package com.sec.android.tmserver.portinginterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* The converter the VNC engine uses to turn a client's key codes into Android key events. */
@RunWith(RobolectricTestRunner.class)
public class AcsTmKeyConverterTest {

    /**
     * getAndroidKeyEvent fills the event it is given instead of returning one, so each call uses a
     * new event and no field carries over.
     */
    private static AcsTmKeyConverter.AndroidKeyEvent convert(int code) {
        AcsTmKeyConverter.AndroidKeyEvent event = new AcsTmKeyConverter.AndroidKeyEvent();
        AcsTmKeyConverter.getAndroidKeyEvent(event, code);
        return event;
    }

    @Test
    public void lettersKeepTheirCaseInCapsOn() {
        AcsTmKeyConverter.AndroidKeyEvent lower = convert('c');
        AcsTmKeyConverter.AndroidKeyEvent upper = convert('C');
        assertEquals(KeyEvent.KEYCODE_C, lower.mAndKeyCode);
        assertFalse(lower.mCapsOn);
        // Both cases give the same key code; only mCapsOn tells 'C' from 'c'.
        assertEquals(KeyEvent.KEYCODE_C, upper.mAndKeyCode);
        assertTrue(upper.mCapsOn);
    }

    @Test
    public void digitsAndKeypadDigitsGiveMainRowDigits() {
        assertEquals(KeyEvent.KEYCODE_7, convert('7').mAndKeyCode);
        // 0xFFB5 is the X11 keysym for keypad 5; it maps to the main-row KEYCODE_5, not a numpad
        // key code.
        assertEquals(KeyEvent.KEYCODE_5, convert(0xFFB5).mAndKeyCode);
    }

    @Test
    public void deviceRangeMapsKnobAndDeviceKeys() {
        assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, convert(AcsTmKeySymdef.ACS_TM_Knob_2D_0_shift_right).mAndKeyCode);
        assertEquals(KeyEvent.KEYCODE_HOME, convert(AcsTmKeySymdef.ACS_TM_Device_Home).mAndKeyCode);
        // Zoom in is a device code with no Android key, so it gives -1.
        assertEquals(-1, convert(AcsTmKeySymdef.ACS_TM_Device_Zoom_in).mAndKeyCode);
        // For 0x30000023 the helpers give N 2, M 3 and the base 0x30000003; the base differs from
        // the code only in the digit that holds the 2.
        assertEquals(2, AcsTmKeyConverter.getKnobNvalue(0x30000023));
        assertEquals(3, AcsTmKeyConverter.getKnobMvalue(0x30000023));
        assertEquals(0x30000003, AcsTmKeyConverter.getKnobBaseValue(0x30000023));
    }

    @Test
    public void x11KeysymsAndShiftedSymbols() {
        // 0xFF0D is the X11 Return keysym.
        assertEquals(KeyEvent.KEYCODE_ENTER, convert(0xFF0D).mAndKeyCode);
        AcsTmKeyConverter.AndroidKeyEvent bang = convert('!');
        assertEquals(KeyEvent.KEYCODE_1, bang.mAndKeyCode);
        // '!' has no key of its own, so it becomes KEYCODE_1 with a left shift held in
        // mfakeModifierCode.
        assertEquals(KeyEvent.KEYCODE_SHIFT_LEFT, bang.mfakeModifierCode);
        assertEquals(-1, convert(0x12345).mAndKeyCode);
    }
}
