package com.garleza.photo.util;

public class TagUtils {

	/** The bytes of an NFC tag id as upper-case hex, e.g. {0x04, 0xA2} gives "04A2"; null gives null. */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}
}
