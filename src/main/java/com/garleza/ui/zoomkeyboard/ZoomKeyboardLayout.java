/*
 * Describes a keyboard layout by its XML layout resource id, an optional Locale and an optional
 * list of key swap rules. The nested Predefined enum ties bundled layout resources to lowercase
 * language codes. The static lookups choose a layout for a Locale in three steps: first a
 * Predefined entry of the wanted kind for that language, then an app XML resource found by name
 * prefix, then the English layout. At runtime, getKeySwaps turns the stored swap rules into the
 * replacement keys for a given primary key code.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Represents a keyboard layout.
 * Besides the keyboard layout itself, it can contain the following informations:
 * <ul><li>Key swap rules</li></ul>
 */
final public class ZoomKeyboardLayout {



    /*
    ***
    ***
    * KeySwapRule
    ***
    ***
    */

    public static class KeySwapRule {

        /**
         * Swaps the key whose code is the '.' character (46) for a key with code 10 and the return
         * popup mode. The new key carries no plain characters, only glyph strings.
         */
        public static final KeySwapRule DOT_TO_NEWLINE = new KeySwapRule(

                '.',

                new ZoomKeyboardKey(
                        10, // Key code value.
                        null, // There are no characters (like the dot).
                        "\ue048",
                        "",
                        "\ue048",
                        ZoomKeyboardPopupMode.RETURN_POPUP, // Display the Return Key popup.
                        R.string.tcv_zoomkeyboard_texttoread_return, // A string resource which is used by specialized components (like Talkback) to alter their default behaviour.
                        -1
                )

        );

        /**
         * The three VOICETYPING rules all target key code -8. If a layout holds more than one of
         * them, getKeySwaps(-8) returns every replacement, in the order the rules were added.
         */
        public static final KeySwapRule VOICETYPING_TO_SLASH = new KeySwapRule(

                -8,

                new ZoomKeyboardKey(
                        (int) '/', // Key code value.
                        "/",
                        ZoomKeyboardPopupMode.NONE
                )

        );

        public static final KeySwapRule VOICETYPING_TO_AT = new KeySwapRule(

                -8,

                new ZoomKeyboardKey(
                        (int) '@', // Key code value.
                        "@",
                        ZoomKeyboardPopupMode.NONE
                )

        );

        /**
         * Its key code -666 is the same value that keyCodeToSwap holds by default.
         */
        public static final KeySwapRule VOICETYPING_TO_DOTCOM = new KeySwapRule(

                -8,

                new ZoomKeyboardKey(
                        -666, // Key code value.
                        ".com",
                        "\uE04C",
                        "",
                        null,
                        ZoomKeyboardPopupMode.NONE,
                        -1,
                        -1
                )

        );


        /**
         * The -666 default never lasts, because the only constructor overwrites both fields. Both
         * fields are public and can be changed after construction.
         */
        public int keyCodeToSwap = -666;
        public ZoomKeyboardKey newKey = null;


        /**
         * Neither argument is checked, so newKey may be null and getKeySwaps would then return
         * that null.
         */
        public KeySwapRule(int keyCodeToSwap, ZoomKeyboardKey newKey) {
            this.keyCodeToSwap = keyCodeToSwap;
            this.newKey = newKey;
        }

    }



    /*
    ***
    ***
    * PREDEFINED KEYBOARDS
    ***
    ***
    */

    public enum Predefined {


        /* ALPHABETIC KEYBOARDS */

        AlphabeticDA(R.xml.tcv_zoomkeyboard_layout_alpha_da, "da"),
        AlphabeticDE(R.xml.tcv_zoomkeyboard_layout_alpha_de, "de"),
        AlphabeticEN(R.xml.tcv_zoomkeyboard_layout_alpha_en, "en"),
        AlphabeticES(R.xml.tcv_zoomkeyboard_layout_alpha_es, "es"),
        AlphabeticFI(R.xml.tcv_zoomkeyboard_layout_alpha_fi, "fi"),
        AlphabeticFR(R.xml.tcv_zoomkeyboard_layout_alpha_fr, "fr"),
        AlphabeticIT(R.xml.tcv_zoomkeyboard_layout_alpha_it, "it"),
        AlphabeticNB(R.xml.tcv_zoomkeyboard_layout_alpha_nb, "nb"),
        AlphabeticNL(R.xml.tcv_zoomkeyboard_layout_alpha_nl, "nl"),
        AlphabeticPT(R.xml.tcv_zoomkeyboard_layout_alpha_pt, "pt"),
        AlphabeticSV(R.xml.tcv_zoomkeyboard_layout_alpha_sv, "sv"),


        /* ABCDEF KEYBOARDS */

        AbcdefDA(R.xml.tcv_zoomkeyboard_layout_abcdef_da, "da"),
        AbcdefDE(R.xml.tcv_zoomkeyboard_layout_abcdef_de, "de"),
        AbcdefEN(R.xml.tcv_zoomkeyboard_layout_abcdef_en, "en"),
        AbcdefES(R.xml.tcv_zoomkeyboard_layout_abcdef_es, "es"),
        AbcdefFI(R.xml.tcv_zoomkeyboard_layout_abcdef_fi, "fi"),
        AbcdefFR(R.xml.tcv_zoomkeyboard_layout_abcdef_fr, "fr"),
        AbcdefIT(R.xml.tcv_zoomkeyboard_layout_abcdef_it, "it"),
        AbcdefNB(R.xml.tcv_zoomkeyboard_layout_abcdef_nb, "nb"),
        AbcdefNL(R.xml.tcv_zoomkeyboard_layout_abcdef_nl, "nl"),
        AbcdefPT(R.xml.tcv_zoomkeyboard_layout_abcdef_pt, "pt"),
        AbcdefSV(R.xml.tcv_zoomkeyboard_layout_abcdef_sv, "sv"),


        /* OTHER */

        NumbersAndPunctuation(R.xml.tcv_zoomkeyboard_layout_numpunct_en),
        AdvancedPunctuation(R.xml.tcv_zoomkeyboard_layout_advpunct_en),
        Numeric(R.xml.tcv_zoomkeyboard_layout_numeric),
        Dialer(R.xml.tcv_zoomkeyboard_layout_dialer),
        ComposeNumber(R.xml.tcv_zoomkeyboard_layout_compose_number)



        ;


        /**
         * Each resource id is fixed when the enum constant is created.
         * ZoomKeyboardLayout(Predefined) copies it.
         */
        private int keyboardLayoutResID = -1;
        /**
         * Only the alphabetic and abcdef entries have a code, and none of those codes includes a
         * country. Entries with a null code never match a locale lookup, and they build layouts
         * with a null Locale.
         */
        private String locale = null;


        private Predefined(int keyboardLayoutResID, String locale) {
            this.keyboardLayoutResID = keyboardLayoutResID;
            this.locale = locale;
        }


        private Predefined(int keyboardLayoutResID) {
            this(keyboardLayoutResID, null);
        }


        public ZoomKeyboardLayout buildKeyboardLayout() {
            return new ZoomKeyboardLayout(this);
        }


        /**
         * Matching uses exact, case-sensitive string equality, so callers must pass lowercase
         * codes. Results follow enum declaration order, so for one language the alphabetic entry
         * comes before the abcdef one. For example, "fr" gives [AlphabeticFR, AbcdefFR]. A code
         * with no match gives an empty list, not null.
         */
        private static List<Predefined> getFromLocaleString(String locale) {

            List<Predefined> matchedKeyboards = new ArrayList<Predefined>();

            for (Predefined keyboard : values()) {

                if (keyboard.locale != null && keyboard.locale.equals(locale)) {
                    matchedKeyboards.add(keyboard);
                }

            } // for

            return matchedKeyboards;

        }


        /**
         * Language and country are both lowercased before the string lookup. For example,
         * Locale("de","AT") first tries "de_at". No entry has that code, so the result is empty,
         * and the lookup then tries "de" and gets [AlphabeticDE, AbcdefDE].
         */
        private static List<Predefined> getFromLocaleString(Locale locale) {

            String localeStr = locale.getLanguage();
            localeStr = localeStr == null ? "" : localeStr;
            localeStr = localeStr.toLowerCase();
            String countryStr = locale.getCountry();
            countryStr = countryStr == null ? "" : countryStr;
            countryStr = countryStr.toLowerCase();

            List<Predefined> matchedKeyboards = null;

            // The combined code is only tried when both language and country are present.
            if (!countryStr.isEmpty() && !localeStr.isEmpty()) {
                matchedKeyboards = Predefined.getFromLocaleString(localeStr + "_" + countryStr);
            }

            // Fall back on the language alone when nothing matched language + country.
            if ((matchedKeyboards == null || matchedKeyboards.isEmpty()) && !localeStr.isEmpty()) {
                matchedKeyboards = Predefined.getFromLocaleString(localeStr);
            }

            // Returns null when the language is empty, because neither lookup ran. Callers must
            // check for null before iterating.
            return matchedKeyboards;

        } // getFromLocaleString()


    } // Predefined




    /**
     * Used only to filter the locale matches down to one kind of keyboard. Contains() is a linear
     * scan over these eleven entries.
     */
    private static final List<Predefined> PREDEFINED_ALPHABETIC_KEYBOARDS = Arrays.asList(
            Predefined.AlphabeticDA,
            Predefined.AlphabeticDE,
            Predefined.AlphabeticEN,
            Predefined.AlphabeticES,
            Predefined.AlphabeticFI,
            Predefined.AlphabeticFR,
            Predefined.AlphabeticIT,
            Predefined.AlphabeticNB,
            Predefined.AlphabeticNL,
            Predefined.AlphabeticPT,
            Predefined.AlphabeticSV
    );


    private static final List<Predefined> PREDEFINED_ABCDEF_KEYBOARDS = Arrays.asList(
            Predefined.AbcdefDA,
            Predefined.AbcdefDE,
            Predefined.AbcdefEN,
            Predefined.AbcdefES,
            Predefined.AbcdefFI,
            Predefined.AbcdefFR,
            Predefined.AbcdefIT,
            Predefined.AbcdefNB,
            Predefined.AbcdefNL,
            Predefined.AbcdefPT,
            Predefined.AbcdefSV
    );


    /**
     * Yields the best-matching alphabetic keyboard for the given Locale.
     */
    public static ZoomKeyboardLayout getAlphabeticKeyboardForLocale(Context context, Locale locale) {

        ZoomKeyboardLayout matchedKeyboard = null;

        // SEARCH PREDEFINED KEYBOARDS
        List<Predefined> matchingKeyboards = Predefined.getFromLocaleString(locale);
        // Takes the first match that belongs to the alphabetic set. Any abcdef matches in the same
        // list are skipped.
        if (matchingKeyboards != null) {
            for (Predefined key : matchingKeyboards) {
                if (PREDEFINED_ALPHABETIC_KEYBOARDS.contains(key)) {
                    matchedKeyboard = key.buildKeyboardLayout();
                    break;
                }
            }
        }

        // SEARCH IN APP RESOURCES
        if (matchedKeyboard == null) {
            // Runs when no bundled layout matched, for example a language absent from Predefined.
            matchedKeyboard = getKeyboardFromResourcesForLocale(context, "tcv_zoomkeyboard_layout_alpha_", locale);
        }


        // LAST SEARCH - Use english keyboard as default
        if (matchedKeyboard == null) {
            // This last fallback means the method never returns null.
            matchedKeyboard = Predefined.AlphabeticEN.buildKeyboardLayout();
        }

        return matchedKeyboard;

    } // getAlphabeticKeyboardForLocale()



    /**
     * Yields the best-matching abcdef keyboard for the given Locale.
     */
    public static ZoomKeyboardLayout getAbcdefKeyboardForLocale(Context context, Locale locale) {

        ZoomKeyboardLayout matchedKeyboard = null;

        // SEARCH PREDEFINED KEYBOARDS
        List<Predefined> matchingKeyboards = Predefined.getFromLocaleString(locale);
        // Same filtering as the alphabetic variant, but against the abcdef set, so an alphabetic
        // match for the same language is ignored.
        if (matchingKeyboards != null) {
            for (Predefined key : matchingKeyboards) {
                if (PREDEFINED_ABCDEF_KEYBOARDS.contains(key)) {
                    matchedKeyboard = key.buildKeyboardLayout();
                    break;
                }
            }
        }

        // SEARCH IN APP RESOURCES
        if (matchedKeyboard == null) {
            matchedKeyboard = getKeyboardFromResourcesForLocale(context, "tcv_zoomkeyboard_layout_abcdef_", locale);
        }

        // LAST SEARCH - Use english keyboard as default
        if (matchedKeyboard == null) {
            // Guarantees a non-null result, the English abcdef layout.
            matchedKeyboard = Predefined.AbcdefEN.buildKeyboardLayout();
        }

        return matchedKeyboard;

    } // getAbcdefKeyboardForLocale()



    /**
     * Searches for keyboards in the resources using the given keyboard name prefix.
     * Called by getAlphabeticKeyboardForLocale and getAbcdefKeyboardForLocale.
     */
    public static ZoomKeyboardLayout getKeyboardFromResourcesForLocale(Context context, String keyboardNamePrefix, Locale locale) {

        // Builds resource names from the prefix plus the lowercased parts. For example,
        // Locale("pt","BR") with the alpha prefix tries "tcv_zoomkeyboard_layout_alpha_pt_br"
        // first, then "tcv_zoomkeyboard_layout_alpha_pt". Both are looked up among xml resources
        // in the app's own package.
        String localeStr = locale.getLanguage();
        localeStr = localeStr == null ? "" : localeStr;
        localeStr = localeStr.toLowerCase();

        String countryStr = locale.getCountry();
        countryStr = countryStr == null ? "" : countryStr;
        countryStr = countryStr.toLowerCase();

        int resID = 0;

        // SEARCH KEYS FOR A KEY IN THE RES FILE COMPOSED OF THE KEYBOARD PREFIX + locale + country
        if (!countryStr.isEmpty() && !localeStr.isEmpty()) {
            // getIdentifier returns 0 when no resource has that name, which is why the next step
            // tests resID <= 0.
            resID = context.getResources().getIdentifier(keyboardNamePrefix + localeStr + "_" + countryStr, "xml", context.getPackageName() );
        }

        // SEARCH A KEY FOR A KEY IN THE RES FILE COMPOSED OF THE KEYBOARD PREFIX + locale
        if (resID <= 0 && !localeStr.isEmpty()) {
            resID = context.getResources().getIdentifier(keyboardNamePrefix + localeStr, "xml", context.getPackageName());
        }

        // A layout found this way has a null Locale, because only the resource id is passed.
        return resID > 0 ? new ZoomKeyboardLayout(resID) : null;

    } // getKeyboardFromResourcesForLocale()



    /**
     * Stays -1 only if a caller sets it that way, since every constructor assigns it.
     */
    protected int keyboardLayoutResID = -1;
    /**
     * Stays null until addKeySwapRule creates the list. Readers of getKeySwapRules must therefore
     * allow for null.
     */
    protected ArrayList<KeySwapRule> keySwapRules = null;
    protected Locale locale = null;



    /**
     * Always starts with no swap rules, even when an existing id is reused.
     */
    public ZoomKeyboardLayout(int keyboardLayoutResID, Locale locale) {
        this.setKeyboardResID(keyboardLayoutResID);
        this.setKeySwapRules(null);
        this.setLocale(locale);
    }



    public ZoomKeyboardLayout(int keyboardLayoutResID) {
        this(keyboardLayoutResID, null);
    }



    /**
     * A code such as "de" becomes Locale("de") with an empty country. The OTHER entries get a null
     * Locale.
     */
    public ZoomKeyboardLayout(Predefined predefinedKeyboard) {
        this(
                predefinedKeyboard.keyboardLayoutResID,
                predefinedKeyboard.locale != null ? new Locale(predefinedKeyboard.locale) : null
        );
    }



    // GETTERS AND SETTERS

    public int getKeyboardResID() {
        return this.keyboardLayoutResID;
    }

    public void setKeyboardResID(int keyboardResID) {
        this.keyboardLayoutResID = keyboardResID;
    }

    /**
     * Returns the stored list itself, so changes made through it change this layout.
     */
    public ArrayList<KeySwapRule> getKeySwapRules() {
        return this.keySwapRules;
    }

    /**
     * Passing null clears all rules. The next addKeySwapRule then starts a new list.
     */
    public void setKeySwapRules(ArrayList<KeySwapRule> keySwapRules) {
        this.keySwapRules = keySwapRules;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }



    // PUBLIC METHODS

    public void addKeySwapRule(KeySwapRule keySwapRule) {
        // The list is created on first use. Duplicate and null rules are added without any check.
        if (this.getKeySwapRules() == null) {
            this.setKeySwapRules(new ArrayList<KeySwapRule>());
        }
        this.getKeySwapRules().add(keySwapRule);
    }



    /**
     * Builds a new list on every call and returns it empty when there are no rules. For example,
     * after adding VOICETYPING_TO_SLASH and then VOICETYPING_TO_AT, getKeySwaps(-8) returns the
     * slash key and then the at key, while getKeySwaps(46) returns an empty list.
     */
    public List<ZoomKeyboardKey> getKeySwaps(int primaryCode) {

        ArrayList<ZoomKeyboardKey> keySwaps = new ArrayList<>();

        if (this.getKeySwapRules() != null) {
            for (KeySwapRule keySwapRule : this.getKeySwapRules()) {
                if (keySwapRule.keyCodeToSwap == primaryCode) {
                    keySwaps.add(keySwapRule.newKey);
                }
            }
        }

        return keySwaps;
    }




} // ZoomKeyboardLayout
