/*
 * Holds one shared one-pixel ARGB bitmap, created once when the class loads.
 */
package com.garleza.photo.util;

import android.graphics.Bitmap;

public class Constants {
	public static final Bitmap dummy = Bitmap.createBitmap(1, 1,
			Bitmap.Config.ARGB_8888);
}
