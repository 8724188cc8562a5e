/*
 * Wraps one zxing MultiFormatReader, configured once in the constructor with the formats to look
 * for. Each decode call binarizes the frame's luminance plane and tries those formats on it.
 */
package com.garleza.photo.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import jim.h.common.android.lib.zxing.config.ZXingLibConfig;

/**
 * Decodes a QR code or a barcode in a camera preview frame (NV21: its luminance plane comes first).
 */
public class QRCodeDetectorGarleza {

	private final MultiFormatReader reader = new MultiFormatReader();

	public QRCodeDetectorGarleza(int previewWidth, int previewHeight, ZXingLibConfig config) {
		final EnumSet<BarcodeFormat> formats = EnumSet.of(BarcodeFormat.QR_CODE);
		// QR codes are always searched; a null config, or one that allows 1D formats, adds the
		// nine linear formats listed.
		if (config == null || config.useOneDFormats) {
			formats.addAll(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
					BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
		}
		final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		reader.setHints(hints);
	}

	/** The code seen in the frame, or null when there is none. */
	public Result decode(byte[] data, int width, int height) {
		// Needs at least width × height bytes, the size of the luminance plane; 640 × 480 needs
		// 307200.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// decodeWithState keeps the hints set in the constructor; reset in finally clears the
			// reader's per-frame state whether or not a code was found.
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
