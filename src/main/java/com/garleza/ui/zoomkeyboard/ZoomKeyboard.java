/*
 * Extends the platform Keyboard with attributes read from the app's own XML namespace. Rows record
 * which popup modes the layout defines, and keys record type, preview label, long-press mode,
 * text-to-read and accent resources. Keyboard-level attributes of the layout's root element are
 * parsed once per resource id and then served from a static cache. After the platform has built
 * the keys, the constructor applies the layout's key swap rules to keys in the no-popup mode.
 * toMode rebuilds the same layout in another popup mode, and toFriendly exports a key as a plain
 * ZoomKeyboardKey value.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class ZoomKeyboard extends Keyboard {

    private static final String TAG = ZoomKeyboard.class.getSimpleName();

    //Special container with cached ZoomKeyboard info to avoid re-create stuff when it's not needed
    private static final HashMap<Integer, CachedZoomKeyboardInfo> CACHED_ZOOMKEYBOARD_INFO = new HashMap<>();
    //Cache of attribute resource Ids to attribute name; we don't want to keep asking the resources for this info
    private static final HashMap<Integer, String> ATTRRESID_TO_ATTRNAME = new HashMap<>();
    //Container for available key types
    private static HashSet<String> AVAILABLE_KEY_TYPES = new HashSet<>();

    /**
     * Deliberately has no initializer. The platform superclass constructor calls createRowFromXml,
     * which fills this set before this class's field initializers run. An initializer here would
     * reset it to its own value after the rows were read.
     */
    private HashSet<ZoomKeyboardPopupMode> availablePopupModes;
    private ZoomKeyboardLayout keyboardLayout = null;
    private ZoomKeyboardPopupMode currentPopupMode = ZoomKeyboardPopupMode.NONE;

    private boolean isAlphabetic = false;
    private int keyboardOnPressAlt = -1;
    private int keyboardNameResId = -1;


    public ZoomKeyboard(Context context, ZoomKeyboardLayout zoomKeyboardLayout) {
        this(context, zoomKeyboardLayout, ZoomKeyboardPopupMode.NONE); //default: Put keyboard in no-popup mode
    }


    public ZoomKeyboard(Context context, ZoomKeyboardLayout zoomKeyboardLayout,  ZoomKeyboardPopupMode zoomKeyboardPopupMode) {
        // The platform Keyboard parses the XML here. It calls createRowFromXml for each row and
        // createKeyFromXml only for keys in rows whose mode matches the given mode id, or rows
        // with no mode.
        super(context, zoomKeyboardLayout.getKeyboardResID(), zoomKeyboardPopupMode.keyboardModeResId);
        keyboardLayout = zoomKeyboardLayout;
        currentPopupMode = zoomKeyboardPopupMode;

        //Read the keyboard-level attributes, from cache if already parsed
        CachedZoomKeyboardInfo cachedInfo = getZoomKeyboardCachedInfo(zoomKeyboardLayout, context.getResources());

        // When the attributes cannot be read, the field defaults stay: not alphabetic, and -1 for
        // both ids.
        if (cachedInfo != null) {
            isAlphabetic = cachedInfo.isAlphabetic;
            keyboardOnPressAlt = cachedInfo.keyboardOnPressAlt;
            keyboardNameResId = cachedInfo.keyboardNameResId;
        }

        if ((zoomKeyboardLayout.getKeySwapRules() != null) && (!zoomKeyboardLayout.getKeySwapRules().isEmpty())) {
            //Perform keycode swapping for non-popup keys
            HashSet<Integer> availableKeyCodes = new HashSet<>();
            for (Keyboard.Key ak : getKeys()) {
                Key key = (Key) ak;
                int currentKeyCode = key.getPrimaryCode();
                availableKeyCodes.add(currentKeyCode);
            }
            for (Keyboard.Key ak : getKeys()) {
                Key key = (Key) ak;
                int currentKeyCode = key.getPrimaryCode();

                List<ZoomKeyboardKey> replacements = zoomKeyboardLayout.getKeySwaps(currentKeyCode);
                if (replacements != null) {
                    // The first replacement whose code is not yet on the keyboard wins, and the
                    // break stops the search. Example: keys 97 and 98 exist and 97 swaps to [98,
                    // 99]. 98 is skipped because it is present, 99 is applied, and the set becomes
                    // {98, 99}.
                    for (ZoomKeyboardKey zoomKey : replacements) {

                        if (zoomKey != null) {
                            // Only keys from rows with the no-popup mode are swapped; keys in
                            // popup rows keep their XML values.
                            if ((key.keyboardPopupMode == ZoomKeyboardPopupMode.NONE)
                                    && (!availableKeyCodes.contains(zoomKey.primaryCode))) {
                                key.codes = new int[]{zoomKey.primaryCode};
                                key.text = zoomKey.outputText;
                                key.label = zoomKey.label;
                                key.keyType = zoomKey.keyType;
                                key.previewLabel = zoomKey.previewLabel;
                                key.popupModeOnLongPress = zoomKey.popupModeOnLongPress;
                                key.textToReadResId = zoomKey.textToReadResId;
                                key.accentTypeResId = zoomKey.accentTypeResId;

                                availableKeyCodes.add(zoomKey.primaryCode);
                                // Frees the old code so a later key's swap may take it.
                                availableKeyCodes.remove(currentKeyCode);

                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Return a new ZoomKeyboard instance that's a copy of the original Keyboard Layout using a different keyboard mode.
     * If the keyboard mode supplied doesn't exist for this ZoomKeyboard, or is the current mode, returns null instead
     * @param context Context with which to create the new ZoomKeyboard instance
     * @param zoomKeyboardPopupMode new mode desired
     * @return transformed keyboardLayout following new mode
     */
    public ZoomKeyboard toMode(Context context, ZoomKeyboardPopupMode zoomKeyboardPopupMode) {
        ZoomKeyboard zoomKeyboard = null;

        // The set holds the NONE mode plus every row mode the layout declares, because
        // createRowFromXml sees all rows, including rows skipped for the current mode.
        if ( (getAvailableKeyboardPopupModes() != null) && (getAvailableKeyboardPopupModes().contains(zoomKeyboardPopupMode))) {
            if (zoomKeyboardPopupMode != getCurrentKeyboardPopupMode()) { //avoid unnecessary copies; don't return current keyboard mode

                zoomKeyboard = new ZoomKeyboard(context, getKeyboardLayout(), zoomKeyboardPopupMode);
            }
        }
        return zoomKeyboard;
    }

    private static CachedZoomKeyboardInfo getZoomKeyboardCachedInfo(ZoomKeyboardLayout zoomKeyboardLayout, Resources res) {

        CachedZoomKeyboardInfo cachedInfo = null;

        if (zoomKeyboardLayout != null) {
            // A resource id of zero or less is never parsed, so the result is null.
            if (zoomKeyboardLayout.getKeyboardResID() > 0) {
                if (CACHED_ZOOMKEYBOARD_INFO.containsKey(zoomKeyboardLayout.getKeyboardResID())) {
                    cachedInfo = CACHED_ZOOMKEYBOARD_INFO.get(zoomKeyboardLayout.getKeyboardResID());
                } else { //Create and parse XML data into cache entry
                    XmlResourceParser parser = res.getXml(zoomKeyboardLayout.getKeyboardResID());
                    try {
                        // Skips the document start and any non-tag events so the attributes come
                        // from the root element, the first start tag.
                        int event = parser.next();
                        if (event == XmlPullParser.START_DOCUMENT) {
                            while ((event != XmlPullParser.START_TAG) && (event != XmlPullParser.END_DOCUMENT)) {
                                event = parser.next();
                            }
                        }

                        if (event == XmlPullParser.START_TAG) {
                            CachedZoomKeyboardInfo zoomKeyboardInfo = new CachedZoomKeyboardInfo();

                            zoomKeyboardInfo.isAlphabetic = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto",
                                    getAttributeNameFromResId(res, R.attr.tcv_zoomkeyboard_isAlphabetic),
                                    false);

                            // Holds a resource reference to another keyboard layout, or -1 when
                            // absent; getKeyboardToLaunchOnPressAlt treats only positive values as
                            // set.
                            zoomKeyboardInfo.keyboardOnPressAlt = parser.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                                    getAttributeNameFromResId(res, R.attr.tcv_zoomkeyboard_keyboardOnPressAlt),
                                    -1);

                            zoomKeyboardInfo.keyboardNameResId = parser.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                                    getAttributeNameFromResId(res, R.attr.tcv_zoomkeyboard_keyboardName),
                                    -1);

                            // Only successful parses are cached. A layout that failed or had no
                            // start tag is parsed again on every construction.
                            CACHED_ZOOMKEYBOARD_INFO.put(zoomKeyboardLayout.getKeyboardResID(), zoomKeyboardInfo);

                            cachedInfo = zoomKeyboardInfo;
                        }
                    } catch (XmlPullParserException e) {
                        Log.w(TAG, "XmlPullParserException while parsing keyboard XML layout " + res.getResourceEntryName(zoomKeyboardLayout.getKeyboardResID()));
                    } catch (IOException e) {}

                    if (parser != null) {
                        parser.close();
                    }
                }
            }
        }

        return cachedInfo;
    }

    private static String getAttributeNameFromResId(Resources res, int attrId) {
        String attrName;

        if (ATTRRESID_TO_ATTRNAME.containsKey(attrId)) {
            attrName = ATTRRESID_TO_ATTRNAME.get(attrId);
        } else {
            // The attribute's entry name is the local name under which it appears in the res-auto
            // namespace of the XML.
            attrName = res.getResourceEntryName(attrId);
            ATTRRESID_TO_ATTRNAME.put(attrId, attrName);
        }
        return attrName;
    }

    static HashSet<String> getAvailableKeyTypes() {
        return AVAILABLE_KEY_TYPES;
    }

    public ZoomKeyboardLayout getKeyboardLayout() {
        return keyboardLayout;
    }

    public ZoomKeyboardPopupMode getCurrentKeyboardPopupMode() {
        return currentPopupMode;
    }

    public HashSet<ZoomKeyboardPopupMode> getAvailableKeyboardPopupModes() {
        return availablePopupModes;
    }

    public boolean isAlphabetic() {
        return isAlphabetic;
    }

    public ZoomKeyboardLayout getKeyboardToLaunchOnPressAlt() {
        ZoomKeyboardLayout keyboardLayout = null;

        // Builds a fresh layout for the alternate keyboard and carries over this layout's swap
        // rules, so the same swaps apply there. Returns null when the attribute was missing.
        if (keyboardOnPressAlt > 0) {
            keyboardLayout = new ZoomKeyboardLayout(keyboardOnPressAlt);
            keyboardLayout.setKeySwapRules(getKeyboardLayout().getKeySwapRules());
        }
        return keyboardLayout;
    }

    @Override
    protected Row createRowFromXml(Resources res, XmlResourceParser parser) {
        Row row = new Row(res, this, parser);

        // The row was just constructed, so this check always passes; the block registers the row's
        // mode.
        if (row != null) {
            if (availablePopupModes == null) {
                availablePopupModes = new HashSet<ZoomKeyboardPopupMode>();
                // Keeps NONE selectable through toMode even when no row uses it.
                availablePopupModes.add(ZoomKeyboardPopupMode.NONE); //safety: ensure a none mode is always available
            }

            // row.mode is the resource id of the row's keyboard mode attribute. Modes that
            // getFromResId does not map to a value are not recorded.
            ZoomKeyboardPopupMode zoomKeyboardPopupMode = ZoomKeyboardPopupMode.getFromResId(row.mode);
            if (zoomKeyboardPopupMode != null) {
                availablePopupModes.add(zoomKeyboardPopupMode);
            }
        }
        return row;
    }

    @Override
    protected Key createKeyFromXml(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
        return new Key(res, parent, x, y, parser);
    }

    class Row extends Keyboard.Row {

        /**
         * Default key type for keys in this row; read after the superclass constructor, which
         * reads the standard row attributes.
         */
        public String keyType = null;

        public Row(Resources res, Keyboard parent, XmlResourceParser parser) {
            super(res, parent, parser);

            keyType = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", getAttributeNameFromResId(res, R.attr.tcv_zoomkeyboard_keyType));
        }
    }

    public class Key extends Keyboard.Key {

        public ZoomKeyboardPopupMode keyboardPopupMode = null;
        public String keyType = null;
        public String previewLabel = null;
        public ZoomKeyboardPopupMode popupModeOnLongPress = null;
        public int textToReadResId = -1;
        public int accentTypeResId = -1;

        public Key(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);

            init(res, parent, parser);
        }

        private void init(Resources res, Keyboard.Row parent, XmlResourceParser parser) {
            if (parent != null) {
                // Records which popup mode the key's row belongs to; the constructor's swap step
                // uses it to pick no-popup keys.
                keyboardPopupMode = ZoomKeyboardPopupMode.getFromValue(res, parent.mode);
            }

            //Key type is read at the key level first, falling back to the row's key type
            keyType = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", getAttributeNameFromResId(res, R.attr.tcv_zoomkeyboard_keyType));
            if (keyType == null) { //if null then fallback to row default
                // The cast holds because createRowFromXml always builds this class's Row.
                keyType = ((Row) parent).keyType;
            }
            if (keyType == null) { //else just provide a safety default
                // The empty string is the type for keys whose key and row give none, so keyType is
                // never null and always appears in AVAILABLE_KEY_TYPES.
                keyType = "";
            }
            AVAILABLE_KEY_TYPES.add(keyType); //keep track of all available key types

            previewLabel = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", getAttributeNameFromResId(res, R.attr.tcv_zoomkeyboard_previewLabel));

            //Popup mode to open when the key is long pressed
            int zoomKeyboardModeOnLongPressResId = parser.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    getAttributeNameFromResId(res, R.attr.tcv_zoomkeyboard_popupModeOnLongPress),
                    -1);
            // When the attribute is absent the id is -1, and the result depends on getFromResId's
            // handling of that id.
            popupModeOnLongPress = ZoomKeyboardPopupMode.getFromResId(zoomKeyboardModeOnLongPressResId);

            textToReadResId = parser.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    getAttributeNameFromResId(res, R.attr.tcv_zoomkeyboard_textToRead),
                    -1);

            accentTypeResId = parser.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    getAttributeNameFromResId(res, R.attr.tcv_zoomkeyboard_accentType),
                    -1);
        }

        public int getPrimaryCode() {
            // Returns -666 when the key has no codes, so callers always receive an int.
            return (codes != null) && (codes.length > 0) ? codes[0] : -666;
        }

        public ZoomKeyboardKey toFriendly() {
            // Concatenating with an empty string turns the CharSequence into a String copy while
            // keeping null as null.
            String friendlyOutputText = (text == null) ? null : text + "";
            String friendlyLabel = (label == null) ? null : label + "";

            return new ZoomKeyboardKey(getPrimaryCode(),
                                       friendlyOutputText,
                                       friendlyLabel, keyType,
                                       previewLabel,
                                       popupModeOnLongPress,
                                       textToReadResId,
                                       accentTypeResId);
        }
    }

    private static class CachedZoomKeyboardInfo {
        boolean isAlphabetic = false;
        int keyboardOnPressAlt = -1;
        int keyboardNameResId = -1;
    }
}
