/*
 * Lists the key codes for knob, ITU keypad, device, function and multimedia keys used by
 * AcsTmKeyConverter. All values share the high half 0x3000, and bits 8 to 15 give the group: 0x00
 * knob 0, 0x01 ITU keypad, 0x02 device keys, 0x03 function keys, 0x04 multimedia.
 * ACS_TM_Knob_2D_Min and ACS_TM_Reserved_Max bound the range the converter sends to its device
 * switch, so a code needs to lie between them to reach that switch.
 */
package com.sec.android.tmserver.portinginterface;

public class AcsTmKeySymdef {

    /* ITU keypad */
    public static final int ACS_TM_ITU_Key_0 = 0x30000100;
    public static final int ACS_TM_ITU_Key_1 = 0x30000101;
    public static final int ACS_TM_ITU_Key_2 = 0x30000102;
    public static final int ACS_TM_ITU_Key_3 = 0x30000103;
    public static final int ACS_TM_ITU_Key_4 = 0x30000104;
    public static final int ACS_TM_ITU_Key_5 = 0x30000105;
    public static final int ACS_TM_ITU_Key_6 = 0x30000106;
    public static final int ACS_TM_ITU_Key_7 = 0x30000107;
    public static final int ACS_TM_ITU_Key_8 = 0x30000108;
    public static final int ACS_TM_ITU_Key_9 = 0x30000109;
    public static final int ACS_TM_ITU_Key_Asterix = 0x3000010A;
    public static final int ACS_TM_ITU_Key_Pound = 0x3000010B;

    public static final int ACS_TM_Device_Phone_call = 0x30000200;
    public static final int ACS_TM_Device_Phone_end = 0x30000201;
    public static final int ACS_TM_Device_Soft_left = 0x30000202;
    public static final int ACS_TM_Device_Soft_middle = 0x30000203;
    public static final int ACS_TM_Device_Soft_right = 0x30000204;
    /**
     * Application, Zoom in, Zoom out and Forward have no case in getDeviceKeyCode and come out as
     * AND_KEY_CODE_INVALID.
     */
    public static final int ACS_TM_Device_Application = 0x30000205;
    public static final int ACS_TM_Device_Ok = 0x30000206;
    public static final int ACS_TM_Device_Delete = 0x30000207;
    public static final int ACS_TM_Device_Zoom_in = 0x30000208;
    public static final int ACS_TM_Device_Zoom_out = 0x30000209;
    public static final int ACS_TM_Device_Clear = 0x3000020A;
    public static final int ACS_TM_Device_Forward = 0x3000020B;
    public static final int ACS_TM_Device_Backward = 0x3000020C;
    public static final int ACS_TM_Device_Home = 0x3000020D;
    public static final int ACS_TM_Device_Search = 0x3000020E;
    public static final int ACS_TM_Device_Menu = 0x3000020F;

    /**
     * Same value as the first knob code; through TM_CODE_KNOB_MIN it is the lower bound of the
     * converter's device range.
     */
    public static final int ACS_TM_Knob_2D_Min = 0x30000000;

    /**
     * For knob 0 the low four bits select the action: 0 to 9 are shifts, push and pull, and 0xA to
     * 0xF are rotations. getKnobMvalue reads those bits, and getKnobNvalue returns 0 for every
     * knob code here.
     */
    public static final int ACS_TM_Knob_2D_0_shift_right = 0x30000000;
    public static final int ACS_TM_Knob_2D_0_shift_left = 0x30000001;
    public static final int ACS_TM_Knob_2D_0_shift_up = 0x30000002;
    public static final int ACS_TM_Knob_2D_0_shift_up_right = 0x30000003;
    public static final int ACS_TM_Knob_2D_0_shift_up_left = 0x30000004;
    public static final int ACS_TM_Knob_2D_0_shift_down = 0x30000005;
    public static final int ACS_TM_Knob_2D_0_shift_down_right = 0x30000006;
    public static final int ACS_TM_Knob_2D_0_shift_down_left = 0x30000007;
    public static final int ACS_TM_Knob_2D_0_shift_push = 0x30000008;
    public static final int ACS_TM_Knob_2D_0_shift_pull = 0x30000009;
    /**
     * Rotations come in pairs: the lower-case axis name takes the even value and the upper-case
     * name the next odd one, for example rotate_x 0x3000000A and rotate_X 0x3000000B.
     */
    public static final int ACS_TM_Knob_2D_0_rotate_x = 0x3000000A;

    public static final int ACS_TM_Knob_2D_0_rotate_y = 0x3000000C;
    public static final int ACS_TM_Knob_2D_0_rotate_z = 0x3000000E;


    public static final int ACS_TM_Knob_2D_0_rotate_X = 0x3000000B;

    public static final int ACS_TM_Knob_2D_0_rotate_Y = 0x3000000D;
    public static final int ACS_TM_Knob_2D_0_rotate_Z = 0x3000000F;

    /**
     * Upper bound of the device range; it lies above every code in this class, function and
     * multimedia keys included.
     */
    public static final int ACS_TM_Reserved_Max = 0x3000FFFF;

    public static final int ACS_TM_Function_Key_0 = 0x30000300;
    /**
     * Function key names run from 0 to 255, so their codes span 0x30000300 to 0x300003FF.
     */
    public static final int ACS_TM_Function_Key_255 = 0x300003FF;

    public static final int ACS_TM_Multimedia_Play = 0x30000400;
    public static final int ACS_TM_Multimedia_Pause = 0x30000401;
    public static final int ACS_TM_Multimedia_Stop = 0x30000402;
    public static final int ACS_TM_Multimedia_Forward = 0x30000403;
    public static final int ACS_TM_Multimedia_Rewind = 0x30000404;
    public static final int ACS_TM_Multimedia_Next = 0x30000405;
    public static final int ACS_TM_Multimedia_Previous = 0x30000406;
    public static final int ACS_TM_Multimedia_Mute = 0x30000407;
    public static final int ACS_TM_Multimedia_Unmute = 0x30000408;
    public static final int ACS_TM_Multimedia_Photo = 0x30000409;


}
