package com.garleza.server.utils;

/**
 * Standard Base64 decoding of the server's data (licence hashes, embedded key, encoded free-trial values).
 */
public class Base64 {

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
