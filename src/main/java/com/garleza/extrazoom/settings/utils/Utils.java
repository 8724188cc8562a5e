/*
 * Turns the colour strings of the picker's palette resource into colour ints, in resource order;
 * Color.parseColor accepts forms such as "#FF0000" and throws on a malformed string.
 */
package com.garleza.extrazoom.settings.utils;

import android.content.Context;
import android.graphics.Color;

import com.garleza.extrazoom.R;

public class Utils {

	/** The palette the colour picker offers, read from garlezaExtraZoomPickColorsValues. */
	public static int[] getColors(Context context) {
		String[] values = context.getResources().getStringArray(R.array.garlezaExtraZoomPickColorsValues);
		int[] colors = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			colors[i] = Color.parseColor(values[i]);
		}
		return colors;
	}
}
