/*
 * Keeps one shared instance that caches the gallery's background and foreground colors, read from
 * the current keyboard theme. Each getter first checks whether the cache is unset or the theme
 * name has changed. If so, it reloads both colors from a "garleza_main_" theme chosen from that
 * name.
 */
package com.garleza.photo.gallery2.utils;

import android.content.Context;
import android.graphics.Color;

import com.garleza.utilities.GarlezaKeyboardTheme;

/**
 * This class manages the gallery theme.
 *
 * It's a singleton.
 */
public class GalleryGridThemeUtils {

    /**
     * A value of -1 marks the color as not yet loaded and forces a reload on the next getter call.
     */
    private int background = -1;
    private int foreground = -1;

    private int backgroundForSelectedItem = Color.RED;
    private String savedTheme = null;
    private float textSize = -1.0f;
    private int numColumns = -1;

    private static final GalleryGridThemeUtils INSTANCE = new GalleryGridThemeUtils();

    private GarlezaKeyboardTheme currentGarlezaKeyboardTheme = null;

    private GalleryGridThemeUtils() {

    }

    public static GalleryGridThemeUtils i() {
        return INSTANCE;
    }

    public String getCurrentTheme(Context context) {
        return GarlezaKeyboardTheme.getCurrentKeyboardThemeName(context);
    }

    public int getBackground(Context context) {
        if (needUpdateTheme(context)) {
            updateTheme(context);
        }
        return background;
    }

    public int getForeground(Context context) {
        if (needUpdateTheme(context)) {
            updateTheme(context);
        }
        return foreground;
    }

    private boolean needUpdateTheme(Context context) {
        String currentTheme = getCurrentTheme(context);
        // A null theme name never forces a reload by itself; once both colors are loaded, only a
        // non-null name that differs from the saved one does.
        return (background == -1) || (foreground == -1) || ((currentTheme != null) && (!currentTheme.equals(savedTheme)));
    }

    private void updateTheme(Context context) {
        String currentTheme = getCurrentTheme(context);
        // Saving the name here makes later getters skip reloading until the theme name changes.
        savedTheme = currentTheme;
        String colorTheme = "whiteblack";
        // The third underscore-separated token names the color scheme. For example,
        // "x_y_blackwhite" loads "garleza_main_blackwhite". Fewer than three tokens keep
        // "whiteblack".
        String[] currentThemeSplit = (currentTheme != null) ? currentTheme.split("_") : null;
        if ((currentThemeSplit != null) && (currentThemeSplit.length >= 3)) {
            colorTheme = currentThemeSplit[2];
        }
        GarlezaKeyboardTheme garlezaKeyboardTheme = GarlezaKeyboardTheme.buildFromThemeName(context, "garleza_main_" + colorTheme);
        background = garlezaKeyboardTheme.getDefaultKeyThemeProperties().getNeutralStateKeyThemeProperties().getBackgroundColorTop();
        foreground = garlezaKeyboardTheme.getDefaultKeyThemeProperties().getNeutralStateKeyThemeProperties().getTextColor();
        // The blackwhite scheme takes its plain background color instead of the top background
        // color used by the other schemes.
        if ("blackwhite".equals(colorTheme)) {
            background = garlezaKeyboardTheme.getDefaultKeyThemeProperties().getNeutralStateKeyThemeProperties().getBackgroundColor();
        }
    }
}
