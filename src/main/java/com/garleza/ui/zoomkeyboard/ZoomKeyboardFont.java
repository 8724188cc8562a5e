/*
 * Loads the bundled keyboard font from the app assets once and caches it in a static field shared
 * by all callers. If the assets are missing or loading fails, it returns null and tries again on
 * the next call, logging an error when loading fails.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

class ZoomKeyboardFont {

    private final static String TAG = ZoomKeyboardFont.class.getSimpleName();

    private static Typeface fontTypefaceCache = null;

    public static Typeface getTypeface(Context context) {
        if (fontTypefaceCache == null) {
            AssetManager assets = context.getAssets();

            if (assets != null) {

                try {
                    fontTypefaceCache = Typeface.createFromAsset(assets, "zoomkeyboard/zoomkeyboard_font" + ".ttf");
                } catch (Exception e) {
                    Log.e(TAG, "Error while reading ZoomKeyboard font file!");
                    fontTypefaceCache = null;
                }
            }
        }

        return fontTypefaceCache;
    }
}
