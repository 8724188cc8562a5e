/*
 * Describes how the zoom keyboard is painted: a background color, a fallback key style, a style
 * for the preview popup and per-type key styles. Themes come either from the full constructor or
 * from a raw resource file parsed by ThemeFileReader along with the current display metrics.
 * PredefinedTheme names the bundled files, and buildDefaultTheme picks GradientWhiteBlack.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garleza.ui.zoomkeyboard.utils.ThemeFileReader;

import java.util.HashMap;

public final class ZoomKeyboardTheme {
	protected int backgroundColor = Color.TRANSPARENT;
	
	protected KeyThemeStateList defaultKeyTheme = null;
	protected KeyThemeStateList previewKeyTheme = null;
	protected HashMap<String, KeyThemeStateList> specificKeyTheme = null;
	
	public ZoomKeyboardTheme(int backgroundColor, KeyThemeStateList defaultKeyTheme, KeyThemeStateList previewKeyTheme, HashMap<String, KeyThemeStateList> specificKeyTheme) {
		this.backgroundColor = backgroundColor;
		this.defaultKeyTheme = defaultKeyTheme;
		this.previewKeyTheme = previewKeyTheme;
		this.specificKeyTheme = specificKeyTheme;
	}
	/**
	 * Copy constructor: both state lists are rebuilt through their own copy constructors, while
	 * the per-type map becomes a new HashMap holding the same KeyThemeStateList objects; a null
	 * source keeps a transparent background and null styles.
	 */
	public ZoomKeyboardTheme(ZoomKeyboardTheme zoomKeyboardTheme) {
		if (zoomKeyboardTheme != null) {
			this.backgroundColor = zoomKeyboardTheme.getBackgroundColor();
			this.defaultKeyTheme = new KeyThemeStateList(zoomKeyboardTheme.getDefaultKeyTheme());
			this.previewKeyTheme = new KeyThemeStateList(zoomKeyboardTheme.getPreviewKeyTheme());
			this.specificKeyTheme = new HashMap<String, KeyThemeStateList>(zoomKeyboardTheme.specificKeyTheme);
		}
	}
	
	/**
	 * Each constant stores the raw resource that holds its theme file.
	 */
	public enum PredefinedTheme {
		GradientWhiteBlack(R.raw.tcv_zoomkeyboard_theme_gradient_whiteblack),
		GradientYellowBlack(R.raw.tcv_zoomkeyboard_theme_gradient_yellowblack),
		GradientYellowBlue(R.raw.tcv_zoomkeyboard_theme_gradient_yellowblue),
		GradientBlackWhite(R.raw.tcv_zoomkeyboard_theme_gradient_blackwhite),
		
		PlainWhiteBlack(R.raw.tcv_zoomkeyboard_theme_plain_whiteblack),
		PlainYellowBlack(R.raw.tcv_zoomkeyboard_theme_plain_yellowblack),
		PlainYellowBlue(R.raw.tcv_zoomkeyboard_theme_plain_yellowblue),
		PlainBlackWhite(R.raw.tcv_zoomkeyboard_theme_plain_blackwhite);
		
		private int themeResId;
		PredefinedTheme(int themeResId) {
			this.themeResId = themeResId;
		}
		public ZoomKeyboardTheme buildTheme(Context context) {
			return ZoomKeyboardTheme.buildTheme(context, this);
		}
	}
	
	public static ZoomKeyboardTheme buildDefaultTheme(Context context) {
		return buildTheme(context, PredefinedTheme.GradientWhiteBlack);
	}
	
	public static ZoomKeyboardTheme buildTheme(Context context, PredefinedTheme predefinedTheme) {
		return buildCustomTheme(context, predefinedTheme.themeResId);
	}
	
	public static ZoomKeyboardTheme buildCustomTheme(Context context, int themeResId) {
		// The reader receives the default display's metrics together with the stream opened on the
		// raw resource.
		DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return ThemeFileReader.buildZoomKeyboardThemeFromFile(dm, context.getResources().openRawResource(themeResId));
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public KeyThemeStateList getDefaultKeyTheme() {
		return defaultKeyTheme;
	}
	public KeyThemeStateList getPreviewKeyTheme() {
		return previewKeyTheme;
	}
	/**
	 * Returns the style registered for this type, or the default key style when the map has no
	 * entry for it; for example, a type missing from the map gets defaultKeyTheme.
	 */
	public KeyThemeStateList getKeyTheme(String type) {
		KeyThemeStateList themeStateList = null;
		if (specificKeyTheme.containsKey(type)) {
			themeStateList = specificKeyTheme.get(type);
		} else {
			themeStateList = getDefaultKeyTheme();
		}
		return themeStateList;
	}
	
}
