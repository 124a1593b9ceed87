/*
 * 64-bit CRC (ECMA-182 polynomial, reflected, no final xor) over the eight bytes of a long, lowest
 * byte first.
 */
package com.samsung.util;

public class CRC64 {

    private static final long POLY = 0xC96C5795D7870F42L;

    private static final long[] TABLE = new long[256];

    static {
        for (int n = 0; n < 256; n++) {
            long crc = n;
            for (int k = 0; k < 8; k++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ POLY : crc >>> 1;
            TABLE[n] = crc;
        }
    }

    public static long generate(long value) {
        long crc = 0;
        for (int n = 0; n < 8; n++) {
            int b = (int) ((value >>> (8 * n)) & 0xff);
            crc = TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
        }
        return crc;
    }
}
