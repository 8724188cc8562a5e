/*
 * Worker results: pretreatment done, a bitmap (null on failure), OCR started.
 */
package com.garleza.magniforion.fragments;

import android.graphics.Bitmap;

public interface MagnifierWorkerCallback {
	public void onPretreatmentFinished();
	public void onImageReady(Bitmap imgBitmap);
	public void ocrLaunched();
}
