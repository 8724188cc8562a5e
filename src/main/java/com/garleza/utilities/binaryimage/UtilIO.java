/*
 * Reads big-endian four-byte integers and fills byte arrays from a stream, repeating reads until
 * the range is full or the stream ends.
 */
package com.garleza.utilities.binaryimage;

import java.io.IOException;
import java.io.InputStream;

public class UtilIO {

	public static int readInteger(InputStream is) throws IOException {
		// Bytes combine most significant first: the bytes 0, 0, 1, 2 give 258.
		final int b1 = is.read() << 24;
		final int b2 = is.read() << 16;
		final int b3 = is.read() << 8;
		final int b4 = is.read();
		return b1 | b2 | b3 | b4;
	}

	public static int readStream(InputStream is, byte[] data) throws IOException {
		return readStream(is, data, 0, data.length);
	}

	public static int readStream(InputStream is, byte[] data, int offset, int length) throws IOException {
		int totalLen = 0;
		// The length is clamped to the room left in the array after offset. When there is none, it
		// returns 0 without reading.
		int toBeRead = Math.min(data.length - offset, length);
		if (toBeRead <= 0)
			return 0;
		int len = is.read(data, offset, toBeRead);
		if (len < 0)
			return -1;
		offset += len;
		totalLen += len;
		toBeRead -= len;
		// Reading continues until the range is full or read reports end of stream. The result is
		// the number of bytes read, which can be fewer than asked for. It is -1 only when the very
		// first read hits end of stream.
		while (len >= 0 && toBeRead > 0) {
			len = is.read(data, offset, toBeRead);
			if (len >= 0) {
				offset += len;
				totalLen += len;
				toBeRead -= len;
			}
		}
		return totalLen;
	}

}
