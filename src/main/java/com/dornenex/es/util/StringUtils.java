/*
 * Turns hex text into the byte frames sent to the scale, computes their XOR check as two hex
 * digits, and cuts a record time to its leading fields. The record time comes from
 * UtilTooth.dateTimeChange.
 */
package com.dornenex.es.util;

import java.util.Date;

/**
 * Hex frames for the scale and record dates for display.
 */
public class StringUtils {
	/** "FE01" gives {(byte) 0xFE, 0x01}. */
	public static byte[] hexStringToByteArray(String hex) {
		// Two characters make one byte, so an odd trailing digit is dropped; a character that is
		// not hex makes parseInt throw NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** The XOR of all the bytes as two upper-case hex digits. */
	public static String getBCC(byte[] bytes) {
		int bcc = 0;
		for (byte b : bytes) {
			// A negative byte is sign-extended when it is XORed into the int; the 0xFF mask below
			// removes those high bits before formatting.
			bcc ^= b;
		}
		return String.format("%02X", bcc & 0xFF);
	}

	/**
	 * The first fields of "yyyy-MM-dd HH:mm:ss": 1 the year, 3 the day, 5 up to the minute, 6 all.
	 */
	public static String getDateString(Date date, int fields) {
		String time = UtilTooth.dateTimeChange(date);
		// Each field after the four-digit year adds three characters with its separator, so 1
		// keeps 4, 3 keeps 10, 5 keeps 16 and 6 keeps all 19; Math.min keeps larger counts within
		// the string.
		return time.substring(0, Math.min(time.length(), fields * 3 + 1));
	}
}
