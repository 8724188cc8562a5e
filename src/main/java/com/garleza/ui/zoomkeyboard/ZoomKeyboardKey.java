package com.garleza.ui.zoomkeyboard;

import android.content.res.Resources;

import com.garleza.ui.zoomkeyboard.utils.TextUtils;

/**
 * <p>The data structure of a single ZoomKeyboard key
 *
 */

public final class ZoomKeyboardKey {


    public int primaryCode = -666;

    /**
     * Non-null outputText is output as is, regardless of shift.
     */
    public String outputText = null; //if set, overrides the textOutput automatically generated using the primaryCode

    public String label = null;

    public String keyType = null;

    public String previewLabel = null; //if set, overrides the preview text which is automatically generated using the label

    public ZoomKeyboardPopupMode popupModeOnLongPress = null;

    public int textToReadResId = -1;
    public int accentTypeResId = -1;

    /**
     * Creates a new ZoomKeyboardKey, assigning all values
     *
     * @param primaryCode         the primary code to set to the key
     * @param outputText          the text to output when the key is pressed. If null, the text is generated from the primary code.
     * @param label               the key label
     * @param keyType             the type of the key
     * @param previewLabel        the label to use in the preview. If null, the label will be used instead.
     * @param popupModeOnLongPress the ZoomKeyboardPopupMode to be applied when long-pressing, or null if none
     * @param textToReadResId     the optional TTS resource to be spoken by the TTS, instead of the autodetected label
     * @param accentTypeResId     the optional accent type string resource
     */
    public ZoomKeyboardKey(int primaryCode, String outputText, String label, String keyType, String previewLabel, ZoomKeyboardPopupMode popupModeOnLongPress, int textToReadResId, int accentTypeResId) {
        super();
        this.primaryCode = primaryCode;
        this.outputText = outputText;
        this.label = label;
        this.keyType = keyType;
        this.previewLabel = previewLabel;
        this.popupModeOnLongPress = popupModeOnLongPress;
        this.textToReadResId = textToReadResId;
        this.accentTypeResId = accentTypeResId;
    }


    /**
     * Creates a new ZoomKeyboardKey with the following features:
     * <ul>
     * <li>The keyType will be empty
     * <li>Popups on long press will be none
     * <li>No text to read
     * <li>No accent type
     * </ul>
     *
     * @param primaryCode the primary code to set to the key
     * @param label       the key label
     */
    public ZoomKeyboardKey(int primaryCode, String label) {
        this(primaryCode, null, label, "", label, ZoomKeyboardPopupMode.NONE, -1, -1);
    }

    /**
     * Creates a new ZoomKeyboardKey with the following features:
     * <ul>
     * <li>The keyType will be empty
     * <li>No text to read
     * <li>No accent type
     * </ul>
     *
     * @param primaryCode         the primary code to set to the key
     * @param label               the key label
     * @param popupModeOnLongPress the ZoomKeyboardPopupMode to be applied when long-pressing, or null if none
     */
    public ZoomKeyboardKey(int primaryCode, String label, ZoomKeyboardPopupMode popupModeOnLongPress) {
        this(primaryCode, null, label, "", label, popupModeOnLongPress, -1, -1);
    }

    /**
     * @return the text output the key generates when pressed and selected, taking into account the set features
     */
    public String getTextOutput(boolean shiftOn) {
        // Only the generated text depends on shift.
        return this.outputText == null ? TextUtils.unicodeToString(this.primaryCode, shiftOn) : this.outputText;
    }

    /**
     * @return the text displayed on the key, taking into account the set label and the shift state
     */
    public String getDisplayLabel(boolean shiftModeOn) {
        return getDisplayLabel(shiftModeOn, false);
    }

    public String getDisplayLabel(boolean shiftModeOn, boolean isCapsLock) {
        // With no label, the generated output is shown.
        String displayedText = label != null ? label : getTextOutput(shiftModeOn);

        if (shiftModeOn) {
            // This glyph label is swapped for a different glyph for shift and for caps lock
            // instead of being uppercased.
            if ("\ue040".equals(label)) {
                if (isCapsLock) {
                    displayedText = "\ue042";
                } else {
                    displayedText = "\ue041";
                }
            } else if (!TextUtils.isExcludedCharacterFromUpperCase(label)) {
                // Uppercases the label, not the output text, so any outputText never affects what
                // is shown here.
                displayedText = label.toUpperCase();
            }
        }

        return displayedText;
    }


    /**
     * @param shift whether shift is on. If no preview label is set, the label will be generated using getDisplayLabel()
     * @return the preview text to be shown in the preview popup when the key is pressed
     */
    public String getPreviewLabel(boolean shift) {
        String displayedPreviewLabel = this.previewLabel;
        if (displayedPreviewLabel == null) {
            displayedPreviewLabel = this.getDisplayLabel(shift);
        }


        return displayedPreviewLabel;
    }

    /**
     * @return the string to be read out loud by the TTS. If set, the string found in the resource bundle overrides the autodetected label
     */
    public String getTextToRead(Resources resources, boolean shifted) {
        String defaultRead = getTextOutput(shifted);
        String textToRead = defaultRead != null ? defaultRead : "";
        // A resource id above zero replaces the text built from the output.
        if (textToReadResId > 0) {
            textToRead = resources.getString(textToReadResId); //TTS string for character
        }

        if (accentTypeResId > 0) {
            // Accents are stripped only from the automatic text; resource text is used as written.
            // Example: "é" with an accent id becomes "e" before being put in the accent template.
            if (textToReadResId <= 0) {
                textToRead = TextUtils.removeAccents(textToRead);
            }
            // Fills the accent template with the base text and the accent name.
            textToRead = resources.getString(R.string.tcv_zoomkeyboard_texttoread_accent_template, textToRead, resources.getString(accentTypeResId));
        }

        // The capital template wraps the result of the earlier steps, only when shifted and the
        // output has distinct cases.
        if (shifted && defaultRead != null) {
            String defaultReadLowercase = defaultRead.toLowerCase();
            String defaultReadUppercase = defaultRead.toUpperCase();
            if (!defaultReadLowercase.equals(defaultReadUppercase)) {
                //Unicode characters with no case are not considered
                textToRead = resources.getString(R.string.tcv_zoomkeyboard_texttoread_capital_template, textToRead);
            }
        }

        return textToRead;
    }


    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj != null && obj instanceof ZoomKeyboardKey) {
            ZoomKeyboardKey that = (ZoomKeyboardKey) obj;
            // Keys are equal when their primary codes match; label, output text and every other
            // field are ignored.
            equals = (this.primaryCode == that.primaryCode);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return primaryCode;
    }
}
