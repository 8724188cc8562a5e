/*
 * Loads a keyboard colour theme from key=value text, found as a file path, as a raw resource of
 * the same name, or as a built-in raw resource. It then turns that text into colours, drawables
 * and colour state lists for keys. buildFromThemeName picks the source, and
 * buildFromThemeFile(InputStream) parses it in passes: raw pairs, top-level ThemeAttribute values,
 * defaults copied between those attributes, then Key/KeyHighlight entries sorted into default,
 * odd, even, center or per-event KeyThemeProperties. getKeyThemeProperties then layers
 * event-specific over position over default values for one key. Display metrics captured at build
 * time convert dip sizes to pixels.
 */
package com.garleza.utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import com.garleza.R;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.providers.ParametersInstance;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class GarlezaKeyboardTheme {

    private final static String TAG = GarlezaKeyboardTheme.class.getSimpleName();

    // Cache of short name for each keyboard event
    // Avoid too much processing calls and string manipulation later on
    private final static HashMap<FragmentKeyboard.KeyboardEventEnum, String> KEYBOARD_EVENTS_SHORTNAMES = new HashMap<>();

    // Screen metrics (useful for conversion dip <-> pixel)
    private DisplayMetrics metrics = null;

    // General theme properties
    private HashMap<ThemeAttribute, String> theme_properties = null;

    // Default properties for all keyboard keys
    private KeyThemeProperties keyTheme_default = null;

    // Special properties for (even/odd) keys
    private KeyThemeProperties keyTheme_even = null;
    private KeyThemeProperties keyTheme_odd = null;

    // Special properties for the center key (only a few keyboard layout have a center key)
    // Eg.12-keys keyboard
    private KeyThemeProperties keyTheme_center = null;

    // Keys specific properties for a particular keyboard event
    private HashMap<FragmentKeyboard.KeyboardEventEnum, KeyThemeProperties> keyTheme_specific = null;

    /**
     * Private so instances come only from the buildFrom methods; every holder starts empty rather
     * than null, which lets later code read them without null checks.
     */
    private GarlezaKeyboardTheme() {
        this.theme_properties = new HashMap<>();
        this.keyTheme_default = new KeyThemeProperties();
        this.keyTheme_odd = new KeyThemeProperties();
        this.keyTheme_even = new KeyThemeProperties();
        this.keyTheme_center = new KeyThemeProperties();
        this.keyTheme_specific = new HashMap<>();
    }

    /**
     * The theme name is used directly as a file path; a null name or a path that does not exist
     * yields null.
     */
    public static File getValidKeyboardThemeFile(Context context, String themeName) {
        if (themeName != null) {
            File themeFile = new File(themeName);
            if (themeFile.exists())
                return themeFile;
        }
        return null;
    }

    /**
     * getIdentifier returns 0 when no raw resource has this name, so only a positive id is
     * returned and anything else maps to null.
     */
    public static Integer getValidKeyboardThemeResource(Context context, String themeName) {
        if (themeName != null) {
            int themeRawId = context.getResources().getIdentifier(themeName, "raw", context.getPackageName());
            if (themeRawId > 0)
                return themeRawId;
        }
        return null;
    }

    /**
     * A name counts as valid if it resolves to an existing file or to a raw resource; the file
     * check runs first.
     */
    public static boolean isValidKeyboardTheme(Context context, String themeName) {
        return (themeName != null
                && ((getValidKeyboardThemeFile(context, themeName) != null)
                || (getValidKeyboardThemeResource(context, themeName) != null)));
    }

    public static String getCurrentKeyboardThemeName(Context context) {
        String preferredKeyboardTheme = ParametersInstance.PREFERRED_KEYBOARD_THEME(context);
        String currentTheme = ParametersInstance.THEME(context);

        // If the preference is not a valid file or raw resource, a name is built as
        // "garleza_<preference or main>_<last dotted part of THEME, lowercased>". For example, an
        // empty preference with THEME "App.Dark" gives "garleza_main_dark". The built name is not
        // checked here, so buildFromThemeName falls back to the built-in theme if it is missing.
        if (!isValidKeyboardTheme(context, preferredKeyboardTheme)) {
            // Keyboard theme seems to be missing or incorrect
            // Build one based on common name patterns
            StringBuilder keyboardThemeBuilder = new StringBuilder();
            keyboardThemeBuilder.append("garleza_");
            if (preferredKeyboardTheme.isEmpty()) {
                keyboardThemeBuilder.append("main");
            } else {
                keyboardThemeBuilder.append(preferredKeyboardTheme);
            }
            keyboardThemeBuilder.append("_");
            // lastIndexOf returns -1 when THEME has no dot, so the +1 makes the substring start at
            // 0 and the whole name is used, e.g. "Dark" gives "dark".
            String themeColors = currentTheme.substring(currentTheme.lastIndexOf(".") + 1);
            themeColors = themeColors.toLowerCase();
            keyboardThemeBuilder.append(themeColors);
            preferredKeyboardTheme = keyboardThemeBuilder.toString();
        }

        return preferredKeyboardTheme;
    }

    public static GarlezaKeyboardTheme buildCurrentKeyboardTheme(Context context) {
        return buildFromThemeName(context, getCurrentKeyboardThemeName(context));
    }

    /**
     * Source precedence is file, then raw resource, then the built-in resource. Unless the file
     * branch fails to open, the result is a non-null theme, because unknown names fall back to the
     * built-in one.
     */
    public static GarlezaKeyboardTheme buildFromThemeName(Context context, String themeName) {
        GarlezaKeyboardTheme theme = null;

        File themeFile = getValidKeyboardThemeFile(context, themeName);
        if (themeFile != null) {
            theme = buildFromThemeFile(context, themeFile);
        } else {
            Integer themeRawId = getValidKeyboardThemeResource(context, themeName);
            if (themeRawId != null) {
                // The opened stream is closed by parseThemeFile, so it is not closed here.
                InputStream is = context.getResources().openRawResource(themeRawId);
                theme = buildFromThemeFile(context, is);
            } else {
                // The keyboard theme could not be found. Use the builtin keyboard theme.
                InputStream is = context.getResources().openRawResource(R.raw.garleza_main_whiteblack);
                theme = buildFromThemeFile(context, is);
            }
        }

        return theme;
    }

    /**
     * Returns null if the file cannot be opened, for example if it disappeared after the existence
     * check in getValidKeyboardThemeFile.
     */
    public static GarlezaKeyboardTheme buildFromThemeFile(Context context, File themeFile) {
        GarlezaKeyboardTheme theme = null;

        try {
            theme = buildFromThemeFile(context, new FileInputStream(themeFile));
        } catch (FileNotFoundException fnfe) {
            // Do nothing. Will return null.
        }

        return theme;
    }

    /**
     * Pass order matters: pass 2 reads values set in pass 1, and pass 3 works only on the raw map,
     * so key properties never take ThemeAttribute defaults.
     */
    public static GarlezaKeyboardTheme buildFromThemeFile(Context context, InputStream themeFile) {
        GarlezaKeyboardTheme themeProperties = new GarlezaKeyboardTheme();

        // Retrieve screen metrics
        themeProperties.metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Captured once here; themes built before a display change keep the old density for dip
        // conversion.
        windowManager.getDefaultDisplay().getMetrics(themeProperties.metrics);

        // Theme file pass 0:
        // Parse theme file
        HashMap<String, String> rawThemeProperties = parseThemeFile(themeFile);

        // Theme file pass 1:
        // Set directly top level theme attributes (without default value)
        for (ThemeAttribute theme_property : ThemeAttribute.values()) {
            // Raw keys must match the enum constant names exactly, e.g. a line "TextColor=#FFFFFF"
            // sets ThemeAttribute.TextColor.
            String theme_property_value = rawThemeProperties.get(theme_property.name());
            if (theme_property_value != null) {
                theme_property_value = theme_property_value.trim();
                if (!theme_property_value.isEmpty()) {
                    themeProperties.set(theme_property, theme_property_value);
                }
            }
        }

        // Theme file pass 2:
        // Set default values from previous passes (ie. from top theme attributes)
        for (ThemeAttribute theme_property : ThemeAttribute.values()) {
            // Every defaultTakeFrom points at BackgroundColor or TextColor, which have no default
            // of their own, so the enum's iteration order does not affect the result. For example,
            // a missing DividerColor takes TextColor's value.
            String theme_property_value = themeProperties.get(theme_property);
            if (theme_property_value == null) {
                if (theme_property.defaultTakeFrom != null) {
                    theme_property_value = themeProperties.get(theme_property.defaultTakeFrom);
                    if (theme_property_value != null)
                        themeProperties.set(theme_property, theme_property_value);
                }
            }
        }

        // Theme file pass 3:
        // Parse key properties
        for (String key : rawThemeProperties.keySet()) {
            String value = rawThemeProperties.get(key).trim();
            if (value == null || value.isEmpty()) {
                continue;
            }

            // "KeyHighlight..." keys also start with "Key", so isKey is true for them too;
            // isHighlightKey is what chooses the header length and the highlight target below.
            boolean isHighlightKey = key.startsWith("KeyHighlight");
            boolean isKey = key.startsWith("Key");

            if (!isHighlightKey && !isKey) {
                continue;
            }

            // Analyse key name that will be formatted as follows:
            // <keytype>_<variant>_<keythemeattribute>
            // <keytype>           : (mandatory) Key or KeyHighlight tag
            // <variant>           : (optional) specify which key variant is concerned. The following values are supported:
            //                        ""       : all keys
            //                        "Odd"    : only odd keys
            //                        "Even"   : only even keys
            //                        "Center" : only center key
            //                        others   : only the special key associated with the key event enum
            // <keythemeattribute> : (mandatory) see KeyThemeAttribute enum

            int keyHeaderIndex = (isHighlightKey ? "KeyHighlight".length() : "Key".length());
            // Traced for "KeyHighlight_Odd_TextColor": the first '_' is at 12, so start is 13; the
            // last '_' in "Odd_TextColor" is at 3, so end is 16, giving type "Odd" and attribute
            // "TextColor".
            int keyTypeIndexStart = key.indexOf("_") + 1;
            int keyTypeIndexEnd = keyTypeIndexStart + key.substring(keyTypeIndexStart).lastIndexOf("_");

            // For "Key_TextColor" the remainder "TextColor" has no '_', so end becomes 3 (less
            // than start 4). Resetting gives start 3 and end 3, an empty type, and the attribute
            // is read from index 4.
            if (keyTypeIndexEnd < keyTypeIndexStart) {
                // No variant: the key type is the empty text right after the header
                keyTypeIndexEnd = keyTypeIndexStart - 1;
                keyTypeIndexStart = keyHeaderIndex;
            }

            // A key with no '_' at all, such as "KeyFoo", ends here with end -1 and start 3, so
            // the entry is silently skipped.
            if (keyTypeIndexEnd >= keyTypeIndexStart) {
                String keyType = key.substring(keyTypeIndexStart, keyTypeIndexEnd);
                String keyBaseFieldStr = key.substring(keyTypeIndexEnd + 1);
                KeyThemeAttribute keyBaseField = null;

                try {
                    // valueOf throws for names outside KeyThemeAttribute, so misspelled attribute
                    // names are logged and that entry is dropped.
                    keyBaseField = KeyThemeAttribute.valueOf(keyBaseFieldStr);
                } catch (Exception e) {
                    Log.w(TAG, "Unknown GarlezaKeyBaseField : " + keyBaseFieldStr);
                    continue;
                }

                KeyThemeProperties keyPropertiesToUse = null;

                if ("".equals(keyType)) {
                    keyPropertiesToUse = themeProperties.keyTheme_default;
                } else if ("Odd".equals(keyType)) {
                    keyPropertiesToUse = themeProperties.keyTheme_odd;
                } else if ("Even".equals(keyType)) {
                    keyPropertiesToUse = themeProperties.keyTheme_even;
                } else if ("Center".equals(keyType)) {
                    keyPropertiesToUse = themeProperties.keyTheme_center;
                } else {
                    // Grab the corresponding FragmentKeyboard.KeyboardEventEnum from cache or compute it if necessary
                    for (FragmentKeyboard.KeyboardEventEnum event : FragmentKeyboard.KeyboardEventEnum.values()) {
                        String shortEventName = KEYBOARD_EVENTS_SHORTNAMES.get(event);
                        if (shortEventName == null) {
                            // An event value "keyboard_abc" gives the short name "abc", which a
                            // theme key matches as "Key_abc_<attribute>".
                            shortEventName = event.value.startsWith("keyboard_")
                                    ? event.value.substring("keyboard_".length())
                                    : null;
                            KEYBOARD_EVENTS_SHORTNAMES.put(event, shortEventName);
                        }
                        if (shortEventName.equals(keyType)) {
                            keyPropertiesToUse = themeProperties.keyTheme_specific.get(event);
                            // Several entries for the same event share one KeyThemeProperties, so
                            // their attributes accumulate.
                            if (keyPropertiesToUse == null) {
                                keyPropertiesToUse = new KeyThemeProperties();
                                themeProperties.keyTheme_specific.put(event, keyPropertiesToUse);
                            }
                            break;
                        }
                    }
                }

                // Reached when the variant matches neither a fixed variant nor any event's short
                // name; the entry is ignored.
                if (keyPropertiesToUse == null) {
                    continue;
                }

                if (isHighlightKey) {
                    keyPropertiesToUse.getHighlightStateKeyThemeProperties().set(keyBaseField, value);
                } else {
                    keyPropertiesToUse.getNeutralStateKeyThemeProperties().set(keyBaseField, value);
                }
            }
        }

        return themeProperties;
    }

    /**
     * Blank lines and lines starting with '#' are skipped. Each line is split at its first '=', so
     * values may themselves contain '='. A later duplicate key overwrites an earlier one.
     */
    private static HashMap<String, String> parseThemeFile(InputStream themeFile) {
        HashMap<String, String> rawThemeProperties = new HashMap<>();
        BufferedReader ins = null;

        try {
            ins = new BufferedReader(new InputStreamReader(themeFile));
            String line = ins.readLine();
            while (line != null) {
                line = line.trim();
                if (line.length() > 0 && line.charAt(0) != '#') {
                    int idxsign = line.indexOf('=');
                    // idxsign > 0 rejects lines without '=' and lines that begin with '=', which
                    // have no key.
                    if (idxsign > 0) {
                        String key = line.substring(0, idxsign).trim();
                        String value = line.substring(idxsign + 1).trim();
                        if (key.length() > 0 && value.length() > 0) {
                            rawThemeProperties.put(key, value);
                        }
                    }
                }
                line = ins.readLine();
            }
        } catch (Exception e) {
            // A read error ends parsing but keeps the pairs read so far, so the theme is built
            // from partial data.
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped input stream handed in by the
                // caller.
                ins.close();
            } catch (Exception ex) {
                // nothing
            }
        }

        return rawThemeProperties;
    }

    // NON-STATIC THEME METHODS

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    // THEME PROPERTIES : 'String' type

    public String get(ThemeAttribute themeAttribute) {
        return theme_properties.get(themeAttribute);
    }

    private void set(ThemeAttribute themeAttribute, String value) {
        this.theme_properties.put(themeAttribute, value);
    }

    // THEME PROPERTIES : 'Color' type

    public int getColor(ThemeAttribute themeAttribute) {
        // Returns 0, a fully transparent colour, for an unset attribute. A set but malformed value
        // makes Color.parseColor throw IllegalArgumentException, unlike
        // KeyThemeBaseProperties.getColor, which returns 0.
        String color_str = theme_properties.get(themeAttribute);
        return color_str == null ? 0 : Color.parseColor(color_str);
    }

    public int getBackgroundColor() {
        return getColor(ThemeAttribute.BackgroundColor);
    }

    public int getTextColor() {
        return getColor(ThemeAttribute.TextColor);
    }

    // SIMPLE RESOURCES

    public Drawable buildSimpleKeyboardBackgroundDrawable() {
        String cornerRadiusStr = get(ThemeAttribute.ZoomBorderCornerRadius);
        float cornerRadius = (cornerRadiusStr != null) ? Float.parseFloat(cornerRadiusStr) : 0;
        String borderSizeStr = get(ThemeAttribute.ZoomBorderSize);
        float borderSize = (borderSizeStr != null) ? Float.parseFloat(borderSizeStr) : 0;
        int backgroundColor = getBackgroundColor();
        String borderColorStr = get(ThemeAttribute.ZoomBorderColor);
        int borderColor = (borderColorStr != null) ? Color.parseColor(borderColorStr) : getTextColor();

        // The same colour is passed as bottom and top, so createShape always picks a solid fill
        // here, never a gradient.
        return createShape(cornerRadius, borderSize, backgroundColor, backgroundColor, borderColor, metrics);
    }

    // KEY THEME PROPERTIES

    public KeyThemeProperties getKeyThemeProperties(FragmentKeyboard.KeyboardEventEnum event, int position, int keyboardSize) {
        KeyThemeProperties keyProperties = keyTheme_specific.get(event);
        KeyThemeProperties positionProperties;
        // Only the fifth slot (position 4) of a 12-key keyboard uses the center properties.
        // Otherwise an even position value selects keyTheme_odd and an odd one keyTheme_even, e.g.
        // position 0 uses the odd properties.
        if (keyboardSize == 12 && position == 4) {
            positionProperties = keyTheme_center;
        } else if (position % 2 == 0) {
            positionProperties = keyTheme_odd;
        } else {
            positionProperties = keyTheme_even;
        }

        // Make sure all fields of keyProperties are filled
        keyProperties = fillMissingKeyProperties(keyProperties, positionProperties);
        keyProperties = fillMissingKeyProperties(keyProperties, keyTheme_default);

        return keyProperties;
    }

    public KeyThemeProperties getDefaultKeyThemeProperties() {
        return keyTheme_default;
    }

    /**
     * A new StateListDrawable and new shape drawables are built on every call; nothing is cached
     * per key.
     */
    public Drawable getKeyBackgroundDrawable(FragmentKeyboard.KeyboardEventEnum event, int position, int keyboardSize) {
        KeyThemeProperties keyProperties = getKeyThemeProperties(event, position, keyboardSize);
        return keyProperties.getBackgroundDrawable(metrics);
    }

    public Drawable getDefaultKeyBackgroundDrawable() {
        return getDefaultKeyThemeProperties().getBackgroundDrawable(getMetrics());
    }

    public ColorStateList getKeyTextColor(FragmentKeyboard.KeyboardEventEnum event, int position, int keyboardSize) {
        KeyThemeProperties keyProperties = getKeyThemeProperties(event, position, keyboardSize);
        return keyProperties.getTextColor();
    }

    public ColorStateList getDefaultKeyTextColor() {
        return getDefaultKeyThemeProperties().getTextColor();
    }

    // STATIC THEME METHODS

    public static KeyThemeProperties fillMissingKeyProperties(KeyThemeProperties sourceProperties, KeyThemeProperties additionnalProperties) {
        KeyThemeProperties keyProperties = new KeyThemeProperties(sourceProperties);

        for (KeyThemeAttribute field : KeyThemeAttribute.values()) {
            if (keyProperties.getNeutralStateKeyThemeProperties().get(field) == null) {
                keyProperties.getNeutralStateKeyThemeProperties().set(field, additionnalProperties.getNeutralStateKeyThemeProperties().get(field));
            }
            if (keyProperties.getHighlightStateKeyThemeProperties().get(field) == null) {
                keyProperties.getHighlightStateKeyThemeProperties().set(field, additionnalProperties.getHighlightStateKeyThemeProperties().get(field));
            }
        }
        return keyProperties;
    }

    public static Drawable createShape(float dipCornerRadius, float dipBorderSize, int backgroundColor, int backgroundColorTop, int borderColor, DisplayMetrics metrics) {
        // Radius and border width are given in dip and converted to pixels, e.g. 4 dip at density
        // 2.0 gives 8 px.
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipCornerRadius, metrics);
        // RoundRectShape takes eight radii, an x and y pair for each of the four corners, so one
        // value rounds all corners evenly.
        float[] corner = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
        float borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipBorderSize, metrics);
        RectF border = new RectF(borderWidth, borderWidth, borderWidth, borderWidth);
        // With no inset rectangle the shape is filled solid; the inner radii are then unused.
        RoundRectShape backgroundShape = new RoundRectShape(corner, null, corner);
        Drawable backgroundDrawable;

        // Two colours are treated as a gradient only when the top colour is non-zero and
        // different; 0 means the attribute was unset or unparseable.
        if (backgroundColorTop == 0 || backgroundColorTop == backgroundColor) {
            backgroundDrawable = new ShapeDrawable(backgroundShape);
            ((ShapeDrawable)backgroundDrawable).getPaint().setColor(backgroundColor);
        } else {
            // This is a gradient background
            backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{backgroundColor, backgroundColorTop});
            ((GradientDrawable)backgroundDrawable).setCornerRadius(cornerRadius);
        }

        // A border size of zero or below returns the background alone. Otherwise a second rounded
        // shape, inset by the border width on each side, draws only a ring of borderColor over the
        // background.
        if (!(dipBorderSize <= 0)) {
            RoundRectShape borderShape = new RoundRectShape(corner, border, corner);
            ShapeDrawable borderShapeShapeDrawable = new ShapeDrawable(borderShape);
            borderShapeShapeDrawable.getPaint().setColor(borderColor);
            // Layer order puts the background first so the border ring is drawn on top of it.
            Drawable[] drawables = new Drawable[]{backgroundDrawable, borderShapeShapeDrawable};
            return new LayerDrawable(drawables);
        } else {
            return backgroundDrawable;
        }
    }

    // THEME PROPERTIES CLASSES

    public static enum KeyThemeAttribute {
        BackgroundColor,
        /**
         * A key with a top colour that is unset or equal to BackgroundColor gets a solid fill.
         */
        BackgroundColorTop, // Only considered when non-zero and different from BackgroundColor (vertical gradient background)
        TextColor,
        BorderColor,
        BorderSize,
        CornerRadius
    }

    public static class KeyThemeBaseProperties {

        /**
         * Values stay as raw theme strings until a typed getter parses them, so copies and merges
         * keep the text unchanged.
         */
        private HashMap<KeyThemeAttribute, String> baseProperties = null;

        public KeyThemeBaseProperties() {
            this.baseProperties = new HashMap<>();
        }

        /**
         * Copies the map, so later set calls on the copy do not change the source; a null source
         * gives an empty set.
         */
        public KeyThemeBaseProperties(KeyThemeBaseProperties source) {
            this();
            if (source != null) {
                this.baseProperties = new HashMap<>(source.baseProperties);
            }
        }

        public String get(KeyThemeAttribute field) {
            return baseProperties.get(field);
        }

        public void set(KeyThemeAttribute field, String value) {
            this.baseProperties.put(field, value);
        }

        // Colors are expected in one of the following formats:
        // #rrggbb
        // #aarrggbb
        // Example: #0000FF
        private int getColor(KeyThemeAttribute field) {
            String color_str = get(field);

            if (color_str != null) {
                try {
                    return Color.parseColor(color_str);
                } catch (Exception e) {
                    // Nothing
                }
            }
            return 0;
        }

        public int getTextColor() {
            return getColor(KeyThemeAttribute.TextColor);
        }

        public int getBackgroundColor() {
            return getColor(KeyThemeAttribute.BackgroundColor);
        }

        public int getBackgroundColorTop() {
            return getColor(KeyThemeAttribute.BackgroundColorTop);
        }

        public int getBorderColor() {
            return getColor(KeyThemeAttribute.BorderColor);
        }

        /**
         * An unset value returns 0; a set value is parsed with Float.parseFloat, which throws
         * NumberFormatException on text that is not a number.
         */
        private float getFloat(KeyThemeAttribute field) {
            String str = get(field);

            if (str == null) {
                return 0f;
            }

            return Float.parseFloat(str);
        }

        public float getCornerRadius() {
            return getFloat(KeyThemeAttribute.CornerRadius);
        }

        public float getBorderSize() {
            return getFloat(KeyThemeAttribute.BorderSize);
        }

        public Drawable getBackgroundDrawable(DisplayMetrics metrics) {
            return createShape(getCornerRadius(), getBorderSize(), getBackgroundColor(), getBackgroundColorTop(), getBorderColor(), metrics);
        }
    }

    public enum ThemeAttribute {
        /**
         * The constructor argument names the attribute whose value is copied in pass 2 when this
         * one is missing from the theme text; null means no fallback.
         */
        BackgroundColor (null),
        TextColor (null),
        BackgroundHighlightColor (TextColor),
        TextHighlightColor (BackgroundColor),
        DividerColor (TextColor),
        TitleBackgroundColor (BackgroundColor),
        TitleTextColor (TextColor),
        ZoomBorderColor (TextColor),
        ZoomBorderSize (null),
        ZoomBorderCornerRadius (null);

        private ThemeAttribute defaultTakeFrom = null;

        ThemeAttribute(ThemeAttribute defaultTakeFrom) {
            this.defaultTakeFrom = defaultTakeFrom;
        }
    }

    public static class KeyThemeProperties {
        // When a key is not selected and released
        private KeyThemeBaseProperties neutral = null;

        // When a key is pressed or selected
        private KeyThemeBaseProperties highlight = null;

        public KeyThemeProperties() {
            this.neutral = new KeyThemeBaseProperties();
            this.highlight = new KeyThemeBaseProperties();
        }

        /**
         * Deep copies both states, so fillMissingKeyProperties can change the result without
         * touching the stored theme entries.
         */
        private KeyThemeProperties(KeyThemeProperties source) {
            this();
            if (source != null) {
                this.neutral = new KeyThemeBaseProperties(source.neutral);
                this.highlight = new KeyThemeBaseProperties(source.highlight);
            }
        }

        /**
         * StateListDrawable uses the first matching state, so the selected and pressed entries
         * must come before the empty catch-all state, or the highlight would never show.
         */
        public Drawable getBackgroundDrawable(DisplayMetrics metrics) {
            Drawable normalState = neutral.getBackgroundDrawable(metrics);
            Drawable highlightState = highlight.getBackgroundDrawable(metrics);

            StateListDrawable backgroundDrawable = new StateListDrawable();
            backgroundDrawable.addState(new int[]{android.R.attr.state_selected}, highlightState);
            backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, highlightState);
            backgroundDrawable.addState(new int[]{}, normalState);
            return backgroundDrawable;
        }

        public ColorStateList getTextColor() {
            // The state and colour arrays are matched by index, so the two highlight entries line
            // up with selected and pressed, and the last, empty state is the default that must
            // stay last.
            return new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected}, // selected
                            new int[]{android.R.attr.state_pressed},// pressed
                            new int[]{}  // default
                    },
                    new int[]{
                            highlight.getTextColor(), highlight.getTextColor(), neutral.getTextColor()
                    }
            );
        }

        public KeyThemeBaseProperties getNeutralStateKeyThemeProperties() {
            return neutral;
        }

        public KeyThemeBaseProperties getHighlightStateKeyThemeProperties() {
            return highlight;
        }

        /**
         * Replaces the highlight object itself, so a caller that still holds the old one no longer
         * affects this key.
         */
        public void setHighlightStateKeyThemeProperties(KeyThemeBaseProperties highlight) {
            this.highlight = highlight;
        }
    }
}
