package com.garleza.photo.util;

import android.content.Context;

public class Utilities {

	/** dp to pixels on this screen. */
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}
}
