/*
 * Reports three grid launcher settings to analytics as custom properties: column count, label
 * visibility and icon style. Each value comes from the GridLauncherPreferences singleton, so its
 * initialize must have run before sendPreferences is called.
 */
package com.garleza.launcher.gridlauncher.utils;

import android.content.Context;

import com.garleza.tracking.AnalyticsWrapper;

public class GridLauncherTracking {

    public static void sendPreferences(Context context) {
	// Number of columns
	AnalyticsWrapper.trackProperty(
		context,
		new AnalyticsWrapper.CustomProperty("Home Number Columns", AnalyticsWrapper.ClariaTarget.Zoom), 
		String.valueOf(GridLauncherPreferences.i().getNbColumns()));

	// Label visibility
	AnalyticsWrapper.trackProperty(
		context,
		new AnalyticsWrapper.CustomProperty("Home Label Visibility", AnalyticsWrapper.ClariaTarget.Zoom), 
		String.valueOf(GridLauncherPreferences.i().isLabelVisible()));

	// Icon design
	String iconStyle = "Colored";
	// Binarized icons are reported as "Monochrome"; otherwise the default "Colored" is sent.
	if (GridLauncherPreferences.i().isBinarizedIcons()) {
	    iconStyle = "Monochrome";
	}
	AnalyticsWrapper.trackProperty(
		context,
		new AnalyticsWrapper.CustomProperty("Home Icon Design", AnalyticsWrapper.ClariaTarget.Zoom), 
		iconStyle);
    }
}
