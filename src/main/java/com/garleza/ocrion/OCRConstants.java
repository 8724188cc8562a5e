/*
 * Holds the Tesseract data paths on external storage, with language files in the tessdata
 * subfolder, and the cloud reader switch, which returns false for any context.
 */
package com.garleza.ocrion;

import android.content.Context;
import android.os.Environment;

public class OCRConstants {
	public static final String OCR_TESSERACT_DIRECTORY = Environment.getExternalStorageDirectory() + "/tesseract-ocr/";
	public static final String OCR_TESSDATA_DIRECTORY = OCRConstants.OCR_TESSERACT_DIRECTORY + "tessdata/";

	/**
	 * Indique si le lecteur CloudVision est activé
	 */
	public static boolean isCloudVisionEnabled(Context context) {
		return false;
	}
}
