/*
 * Turns a key-value theme file into a ZoomKeyboardTheme. The file is parsed into a string map;
 * BackgroundColor becomes the keyboard background, and each Key or KeyHighlight property is
 * grouped by key type into a KeyThemeStateList holding a normal and a highlight KeyTheme. Types
 * missing a property take it from the default group, the one with an empty type name, and then the
 * default and Preview groups are taken out of the map and passed to the theme separately from the
 * remaining per-type map.
 */
package com.garleza.ui.zoomkeyboard.utils;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.garleza.ui.zoomkeyboard.KeyTheme;
import com.garleza.ui.zoomkeyboard.KeyThemeStateList;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardTheme;
import com.garleza.utils.ConfigurationFileReader;

import java.io.InputStream;
import java.util.HashMap;

public class ThemeFileReader {
    public static ZoomKeyboardTheme buildZoomKeyboardThemeFromFile(DisplayMetrics displayMetrics, InputStream themeFile) {
        HashMap<String, String> rawThemeProperties = ConfigurationFileReader.parseConfigurationFile(themeFile);
        // A missing, blank or unparsable colour leaves the background transparent.
        int backgroundColor = Color.TRANSPARENT;
        String backgroundColorStr = rawThemeProperties.get("BackgroundColor");
        if(backgroundColorStr != null) {
            backgroundColorStr = backgroundColorStr.trim();
            if(!backgroundColorStr.isEmpty()) {
                try {
                    backgroundColor = Color.parseColor(backgroundColorStr);
                } catch(Exception e) {}
            }
        }
        HashMap<String, KeyThemeStateList> keyThemeMap = extractKeyThemes(displayMetrics, rawThemeProperties);
        // remove both returns each group and keeps it out of the per-type map; an absent group
        // gives null.
        KeyThemeStateList defaultKeyTheme = keyThemeMap.remove("");
        KeyThemeStateList previewKeyTheme = keyThemeMap.remove("Preview");

        return new ZoomKeyboardTheme(backgroundColor, defaultKeyTheme, previewKeyTheme, keyThemeMap);
    }

    private static HashMap<String, KeyThemeStateList> extractKeyThemes(DisplayMetrics displayMetrics, HashMap<String, String> rawThemeProperties) {
        HashMap<String, KeyThemeStateList> keyThemeMap = new HashMap<String, KeyThemeStateList>();
        for(String themeField:rawThemeProperties.keySet()) {
            String themeFieldValue = rawThemeProperties.get(themeField).trim();
            if(themeFieldValue == null || themeFieldValue.isEmpty()) continue;

            boolean isHighlight = themeField.startsWith("KeyHighlight");
            // KeyHighlight is tested first because such names also start with Key.
            if(isHighlight || themeField.startsWith("Key")) {
                // Example: "Key_Space_TextColor" gives a type start of 4 and end of 9, so type
                // "Space" and field "TextColor"; with a single underscore, as in
                // "KeyHighlight_TextColor", the end falls before the start and the branch below
                // moves the start back onto the underscore, giving the empty default type.
                int indexOfKeyType = themeField.indexOf("_") + 1, indexEndOfKeyType = indexOfKeyType + themeField.substring(indexOfKeyType).lastIndexOf("_");
                if(indexEndOfKeyType < indexOfKeyType) {
                    indexEndOfKeyType = indexOfKeyType - 1;
                    if(isHighlight) indexOfKeyType = "KeyHighlight".length();
                    else indexOfKeyType = "Key".length();
                }
                // Names with no underscore, such as "KeyTextColor", end at -1 and are skipped
                // here.
                if(indexEndOfKeyType >= indexOfKeyType) {
                    String keyType = themeField.substring(indexOfKeyType, indexEndOfKeyType);
                    String keyThemeFieldStr = themeField.substring(indexEndOfKeyType + 1);
                    KeyTheme.Field keyThemeField;
                    try {
                        keyThemeField = KeyTheme.Field.valueOf(keyThemeFieldStr);
                    } catch(Exception e) {
                        // invalid theme field skip this property from the file
                        continue;
                    }

                    // The group is created before the value is checked, so a field with a bad
                    // value still leaves an entry for its type.
                    KeyThemeStateList keyThemeStateList = keyThemeMap.get(keyType);
                    if(keyThemeStateList == null) {
                        keyThemeStateList = new KeyThemeStateList();
                        keyThemeMap.put(keyType, keyThemeStateList);
                    }

                    KeyTheme keyTheme = keyThemeStateList.getKeyTheme(isHighlight);
                    switch(keyThemeField) {
                        case TextColor:
                        case BackgroundColor:
                        case BackgroundColorEnd:
                        case BorderColor:
                            try {
                                int color = Color.parseColor(themeFieldValue);
                                keyTheme.setField(keyThemeField, color);
                            } catch (Exception e) {
                                // invalid theme color for this theme field skip this property from the file
                                continue;
                            }
                            break;
                        case BorderSize:
                        case CornerRadius:
                            try {
                                float value = Float.parseFloat(themeFieldValue);
                                // Sizes are read as dp and stored in pixels, e.g. 2 at density 3.0
                                // becomes 6.
                                keyTheme.setField(keyThemeField, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics));
                            } catch (Exception e) {
                                // invalid theme size for this theme field skip this property from the file
                                continue;
                            }
                    }
                }
            }
        }
        // properties fill in from default
        KeyThemeStateList defaultKeyTheme = keyThemeMap.get("");
        // The Preview group is filled here too, since only the empty default type is skipped.
        for(String keyType:keyThemeMap.keySet()) {
            if(!keyType.isEmpty()) {
                KeyThemeStateList keyTheme = keyThemeMap.get(keyType);
                keyTheme.fillMissingProperties(defaultKeyTheme);
            }
        }
        return keyThemeMap;
    }
}
