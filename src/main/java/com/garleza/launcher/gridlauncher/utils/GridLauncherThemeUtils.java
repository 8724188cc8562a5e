package com.garleza.launcher.gridlauncher.utils;

import android.content.Context;
import android.graphics.Point;

import com.garleza.launcher.R;
import com.garleza.utilities.GarlezaKeyboardTheme;

/**
 * Contains utils for theme and graphics
 */

public class GridLauncherThemeUtils {

    /**
     * Singleton caching colors from the current keyboard theme. They are recomputed lazily when
     * the theme name changes.
     */
    private static final GridLauncherThemeUtils INSTANCE = new GridLauncherThemeUtils();

    /**
     * The background.
     */
    private int background = -1;

    /**
     * The foreground.
     */
    private int foreground = -1;

    /**
     * The background for selected items.
     */
    private int backgroundForSelectedItem = 0xFFFF0000;

    /**
     * The current theme
     */
    private String savedTheme = null;

    /**
     * The associated GarlezaKeyboardTheme
     */
    private GarlezaKeyboardTheme currentGarlezaKeyboardTheme = null;

    /**
     * The text size.
     */
    private float textSize = -1.0f;

    /**
     * The number of columns.
     */
    private int numColumns = -1;

    /**
     * Constructor.
     */
    private GridLauncherThemeUtils() {
	super();
    }

    /**
     * @return the instance
     */
    public static GridLauncherThemeUtils i() {
	return INSTANCE;
    }

    /**
     * @param context
     * @return the current theme
     */
    public String getCurrentTheme(Context context) {
	return GarlezaKeyboardTheme.getCurrentKeyboardThemeName(context);
    }

    /**
     * @param context
     * @return the background
     */
    public int getBackground(Context context) {
	if (needUpdateTheme(context)) {
	    updateTheme(context);
	}
	return background;
    }

    /**
     * @param context
     * @return the foreground
     */
    public int getForeground(Context context) {
	if (needUpdateTheme(context)) {
	    updateTheme(context);
	}
	return foreground;
    }

    /**
     * @param context
     * @return the background for selected items
     */
    public int getBackgroundForSelectedItem(Context context) {
	// Always an opaque red, whatever the context or theme.
	return backgroundForSelectedItem;
    }

    /**
     * @param context
     * @return true if theme must be updated.
     */
    private boolean needUpdateTheme(Context context) {
	String currentTheme = getCurrentTheme(context);
	// -1 marks "not computed". A theme color of opaque white is also -1 as an int, so it triggers
	// a recompute on every call. A null theme name triggers no update once both colors are set.
	return background == -1 || foreground == -1 || (currentTheme != null && !currentTheme.equals(savedTheme));
    }

    /**
     * Update the background and foreground from the current theme.
     * @param context
     */
    private void updateTheme(Context context) {
	String currentTheme = getCurrentTheme(context);
	savedTheme = currentTheme;
	
	String blackTheme = "whiteblack";
	// The third "_"-separated part picks the variant; with fewer parts "whiteblack" is used. For
	// example, "x_y_blackwhite" loads "garleza_main_blackwhite".
	String[] currentThemeSplit = currentTheme != null ? currentTheme.split("_") : null;
	if (currentThemeSplit != null && currentThemeSplit.length >= 3) {
	    blackTheme = currentThemeSplit[2];
	}

	GarlezaKeyboardTheme garlezaKeyboardTheme = GarlezaKeyboardTheme.buildFromThemeName(context, "garleza_main_" + blackTheme);
	background = garlezaKeyboardTheme.getDefaultKeyThemeProperties().getNeutralStateKeyThemeProperties().getBackgroundColorTop();
	foreground = garlezaKeyboardTheme.getDefaultKeyThemeProperties().getNeutralStateKeyThemeProperties().getTextColor();
	
	// Case of blackTheme with light background 
	if ("blackwhite".equals(blackTheme)) {
	    // Only for this variant, the plain background color replaces the top color.
	    background = garlezaKeyboardTheme.getDefaultKeyThemeProperties().getNeutralStateKeyThemeProperties().getBackgroundColor();
	}
    }

    /**
     * @param displaySize
     * @param context 
     * @return text size in pixels
     */
    public float getGridItemTextSize(Point displaySize, Context context) {
	// While edition mode holds a positive column count, it takes priority over the stored one.
	int realNumColumns = GridLauncherProperties.i().getNumColumnsEditionMode();
	if (realNumColumns <= 0) {
	    realNumColumns = GridLauncherPreferences.i().getNbColumns();
	}

	// Case of first time OR case of editing
	if (textSize == -1.0f 
		|| this.numColumns != realNumColumns 
		|| GridLauncherProperties.i().isReloadTexts()) {
	    // The flag is cleared so one reload request causes exactly one recompute.
	    GridLauncherProperties.i().setReloadTexts(false);
	    
	    numColumns = realNumColumns;
	    textSize = context.getResources().getInteger(R.integer.garleza_launcher_gridlauncher_textsize);
	    // Scales the base resource size by column count. With a base of 20: 1 column gives 36, 2
	    // gives 20, 4 gives 10, and 7 or more give 5.
	    switch (realNumColumns) {
	    case 1: {
		textSize *= 1.8f;
		break;
	    }
	    case 2: {
		break;
	    }
	    case 3: {
		textSize *= 0.7f;
		break;
	    }
	    case 4: {
		textSize *= 0.5f;
		break;
	    }
	    case 5: {
		textSize *= 0.4f;
		break;
	    }
	    case 6: {
		textSize *= 0.3f;
		break;
	    }
	    case 7:
	    case 8:
	    default: {
		textSize *= 0.25f;
		break;
	    }
	    }
	}

	return textSize;
    }

}
