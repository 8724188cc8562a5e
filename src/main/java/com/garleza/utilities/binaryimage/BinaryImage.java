/*
 * Loads a one-bit-per-pixel image and renders it in two colours. read(InputStream) parses a
 * big-endian width and height, then the packed pixel bits. The resource overload opens a raw
 * resource, delegates to it and closes the stream in every case. toBitmap expands the bits into
 * one cached ARGB bitmap.
 */
package com.garleza.utilities.binaryimage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BinaryImage {

	private final int width;

	private final int height;

	private final byte[] data;
	
	private Bitmap bitmap;

	public static BinaryImage read(InputStream is) throws IOException {
		int width = UtilIO.readInteger(is);
		int height = UtilIO.readInteger(is);
		// The byte count is width*height divided by eight, rounded down. For example, 16x4 gives
		// 64 pixels and 8 bytes.
		byte[] data = new byte[width * height >> 3];
		UtilIO.readStream(is, data);
		return new BinaryImage(width, height, data);
	}

	public static BinaryImage read(Resources rs, int resource) throws IOException {
		InputStream is = null;
		try {
			is = rs.openRawResource(resource);
			return read(is);
		} catch (Exception e) {
			Log.e("BinaryImage", "Failed to load binary image", e);
			throw new IOException("Failed to load binary image", e);
		} finally {
			if (is != null)
				is.close();
		}
	}

	private BinaryImage(int width, int height, byte[] data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}

	public Bitmap toBitmap(int color1, int color2) {
		
		// The bitmap is created on the first call and reused after that. Later calls overwrite its
		// pixels, so every caller shares the same Bitmap.
		if (bitmap == null) bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int[] pixels = new int[width * height];
		
		int c = 0;

		for (int i = 0, len = data.length; i < len; i++) {
			int b = data[i] & 0xff;
			// Bits are read from the most significant first; a clear bit gives color1 and a set
			// bit gives color2. For example, byte 0xA0 gives color2, color1, color2, then five
			// color1.
			for (int bit = 128; bit > 0; bit >>= 1)
				pixels[c++] = (b & bit) == 0 ? color1 : color2;
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
