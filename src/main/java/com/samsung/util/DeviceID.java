/*
 * Derives a device id by XORing the 64-bit MAC value with the fixed deadbeef mask. The result is
 * passed to CRC64.generate, and that 64-bit result is encoded by Base32.generate into 13
 * characters.
 */
package com.samsung.util;

/**
 * Device ID algorithm.
 *
 */
public class DeviceID {

    static final long deadbeef = 0xdeadbeefdeadbeefl;
	
    /**
     * Generate a 13 character human readable string from a 64 bit long.
     * This algorithm uses xor, 64 bit CRC, and a Base32 encoding routine.
     *
     * @param macaddress The MAC address of the host as a 64 bit value.
     * @return A 13 character human readable device id.
     */
    public static String getDeviceID(long macaddress) {

        long xored = macaddress ^ deadbeef;
        long crc = CRC64.generate(xored);
        String deviceid = Base32.generate(crc);
        return (deviceid);
    }
}
