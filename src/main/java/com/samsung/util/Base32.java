/*
 * Packs a 64-bit value into 13 characters from baseChars, five bits per character from the top
 * down, so the output length never varies. For example, 0 gives thirteen A's, and -1 gives twelve
 * 7's followed by a 6.
 */
package com.samsung.util;

/**
 * Encodes a 64 bit value as a 13 character Base32 string.
 */
public class Base32 {
	
	/** The characters utilized by the Base32 encoding scheme */
    static final char[] baseChars = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '2', '3', '4', '5', '6', '7' };
	
	public static String generate(long crc) {
		
		StringBuffer b32str = new StringBuffer();
		
		// The unsigned shift by 59 leaves exactly the top five bits, 63 to 59. Each later shift
		// steps down five more, so the first twelve characters cover bits 63 to 4.
		b32str.append(baseChars[(int) ((crc >>> 59) & 31)]);
		b32str.append(baseChars[(int) ((crc >>> 54) & 31)]);
		b32str.append(baseChars[(int) ((crc >>> 49) & 31)]);
		b32str.append(baseChars[(int) ((crc >>> 44) & 31)]);
		b32str.append(baseChars[(int) ((crc >>> 39) & 31)]);
		b32str.append(baseChars[(int) ((crc >>> 34) & 31)]);
		b32str.append(baseChars[(int) ((crc >>> 29) & 31)]);
		b32str.append(baseChars[(int) ((crc >>> 24) & 31)]);
		b32str.append(baseChars[(int) ((crc >>> 19) & 31)]);
		b32str.append(baseChars[(int) ((crc >>> 14) & 31)]);
		b32str.append(baseChars[(int) ((crc >>> 9) & 31)]);
		b32str.append(baseChars[(int) ((crc >>> 4) & 31)]);
		// The last character uses the low four bits shifted up by one
		b32str.append(baseChars[(int) ((crc << 1) & 31)]);

		return b32str.toString();
	}
	
}
