/*
 * Defines the app's typed settings catalogue, where each constant pairs a category label, a TYPES
 * tag, the key string it is stored under and a default value. Callers read getName for the storage
 * key and use getType or the isX checks to choose how to read it. They then call the matching
 * typed default getter, which checks the tag before casting the boxed default. Some defaults come
 * from the nested DEFAULT interface, so first use of the enum also runs those initializers,
 * including a device-property lookup for the zoom keyboard size.
 */
package com.garleza.providers;

import com.garleza.utilities.GarlezaConstantes;
import com.garleza.utilities.GarlezaDeviceProperties;

import java.util.Locale;

public enum GarlezaParameters {
    ACTIVATION_HASH("Licencing", TYPES.STRING, "ACTIVATION_HASH", ""),

    /* GENERAL PARAMETERS */
    VIBRATE_MODE("General", TYPES.INTEGER, "VIBRATE", 3),
    VIBRATE_DURATION("General", TYPES.INTEGER, "VIBRATE_DURATION", 10),
    BLIND_MODE("General", TYPES.BOOLEAN, "BLIND", true),
    SEND_USAGE_INFO("General", TYPES.BOOLEAN, "USAGE_INFO", true),
    VI_KEYBOARD_MODE("General", TYPES.INTEGER, "VI_KEYBOARD_MODE", 0),
    @Deprecated
    VI_KEYBOARD_SAVE_LAST_USED("General", TYPES.BOOLEAN, "VI_KEYBOARD_SAVE_LAST_USED", true),
    VOLUME_BUTTONS_ACTION("General", TYPES.INTEGER, "VOLUME_BUTTONS_ACTION", 0),
    TIMER_EDIT_TEXT("General", TYPES.INTEGER, "TIMER_EDIT_TEXT", 1000),
    SENSITIVE("General", TYPES.INTEGER, "SENSITIVE", 0),
    SCROLL_BLOCK_VOX_LIST("General", TYPES.BOOLEAN, "SCROLL_BLOCK_VOX_LIST", true),
    TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK("General", TYPES.INTEGER, "TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK", 33),
    TEXT_TO_SPEECH_TAKE_AUDIO_FOCUS("General", TYPES.BOOLEAN, "TEXT_TO_SPEECH_TAKE_AUDIO_FOCUS", true),
    ZOOM_LOCK("General", TYPES.BOOLEAN, "ZOOM_LOCK", false),
    PREFERRED_INPUT_METHOD_TYPE("General", TYPES.INTEGER, "PREFERRED_INPUT_METHOD_TYPE", 0),
    ZOOMKEYBOARD_SUGGESTIONS_ENABLED("General", TYPES.BOOLEAN, "ZOOMKEYBOARD_SUGGESTIONS_ENABLED", false),
    /* T2S */
    T2S_SCROLL_ACCELERATOR("T2S", TYPES.FLOAT, "T2S_SCROLL_ACCELERATOR", 1.0f),
    T2S_ACTIVATED("T2S", TYPES.BOOLEAN, "T2S_ACTIVATED", true),
    T2S_BLOCKED("T2S", TYPES.BOOLEAN, "T2S_BLOCKED", false),
    T2S_CORRECTION("T2S", TYPES.BOOLEAN, "T2S_CORRECTION", true),
    /**
     * Default comes from DEFAULT, which keeps only the language code, so this resolves to "en".
     */
    KEYBOARD_LANGUAGE("T2S", TYPES.STRING, "KEYBOARD_LANGUAGE", DEFAULT.KEYBOARD_LANGUAGE),
    MENU_PITCH("T2S", TYPES.FLOAT, "MENU_PITCH", 1.0f),
    MENU_RATE("T2S", TYPES.FLOAT, "MENU_RATE", 1.0f),
    MENU_LANGUAGE("T2S", TYPES.STRING, "MENU_LANGUAGE", DEFAULT.MENU_LANGUAGE),
    MENU_T2S_PACKAGE_NAME("T2S", TYPES.STRING, "MENU_T2S_PACKAGE_NAME", "com.svox.pico"),
    DYNAMIC_PITCH("T2S", TYPES.FLOAT, "DYNAMIC_PITCH", 1.0f),
    DYNAMIC_RATE("T2S", TYPES.FLOAT, "DYNAMIC_RATE", 1.0f),
    VERBOSITY("T2S", TYPES.INTEGER, "VERBOSITY", 2),
    INFOBAR_VERBOSITY("T2S", TYPES.INTEGER, "INFOBAR_VERBOSITY", 1),
    T2S_LANGUAGE("T2S", TYPES.STRING, "T2S_LANGUAGE", DEFAULT.T2S_LANGUAGE),
    T2S_LANGUAGE_1("T2S", TYPES.STRING, "T2S_LANGUAGE_1", DEFAULT.T2S_LANGUAGE_1),
    T2S_LANGUAGE_2("T2S", TYPES.STRING, "T2S_LANGUAGE_2", DEFAULT.T2S_LANGUAGE_2),
    T2S_LANGUAGE_3("T2S", TYPES.STRING, "T2S_LANGUAGE_3", DEFAULT.T2S_LANGUAGE_3),
    T2S_LANGUAGE_CUSTOM("T2S", TYPES.STRING, "T2S_LANGUAGE_CUSTOM", DEFAULT.T2S_LANGUAGE_CUSTOM),
    T2S_PACKAGE_NAME("T2S", TYPES.STRING, "T2S_PACKAGE_NAME", "com.svox.pico"),
    T2S_PACKAGE_NAME_1("T2S", TYPES.STRING, "T2S_PACKAGE_NAME_1", "com.svox.pico"),
    T2S_PACKAGE_NAME_2("T2S", TYPES.STRING, "T2S_PACKAGE_NAME_2", "com.svox.pico"),
    T2S_PACKAGE_NAME_3("T2S", TYPES.STRING, "T2S_PACKAGE_NAME_3", "com.svox.pico"),
    T2S_PACKAGE_NAME_CUSTOM("T2S", TYPES.STRING, "T2S_PACKAGE_NAME_CUSTOM", "com.svox.pico"),
    VOICE_RECOGNITION_LANGUAGE("T2S", TYPES.STRING, "VOICE_RECOGNITION_LANGUAGE", "en-US"),
    T2S_MUTE("T2S", TYPES.BOOLEAN, "T2S_MUTE", false),
    /* DISPLAY */
    TOPBAR_STATUS("Display", TYPES.INTEGER, "TOPBAR_STATUS", 1),
    /**
     * The stored key is COLOR_THEME, not THEME, so getName and name() give different strings for
     * this constant.
     */
    THEME("Display", TYPES.STRING, "COLOR_THEME", "main.WhiteBlack"),
    PREFERRED_KEYBOARD_THEME("Display", TYPES.STRING, "PREFERRED_KEYBOARD_THEME", "classic"),
    AUTOSCROLL_SPEED("Display", TYPES.FLOAT, "AUTOSCROLL_SPEED", 1.2f),
    TEXTSIZE_PORTRAIT("Display", TYPES.FLOAT, "TEXTSIZE_PORTRAIT", 25.0f),
    TEXTSIZE_LANDSCAPE("Display", TYPES.FLOAT, "TEXTSIZE_LANDSCAPE", 25.0f),
    PADDING_LIST_SIZE("Display", TYPES.INTEGER, "PADDING_LIST_SIZE", 5),
    /**
     * Default is the device zoom text size truncated to int by DEFAULT, not a fixed literal.
     */
    PADDING_SIMPLE_KEYBOARD("Display", TYPES.INTEGER, "PADDING_SIMPLE_KEYBOARD", DEFAULT.PADDING_SIMPLE_KEYBOARD),
    ZOOM_KEYBOARD_TEXTSIZE("Display", TYPES.FLOAT, "ZOOM_KEYBOARD_TEXTSIZE", DEFAULT.ZOOM_KEYBOARD_TEXTSIZE),
    FIRST_DAY_OF_WEEK("Display", TYPES.INTEGER, "FIRST_DAY_OF_WEEK", 1),
    /**
     * Carries the General category although it is listed among display settings; the category
     * string, not the position in the list, is what the constant holds.
     */
    KEYBOARD_INPUT_TYPE("General", TYPES.STRING, "KEYBOARD_INPUT_TYPE", DEFAULT.KEYBOARD_INPUT_TYPE),
    BRAILLE_ENABLED("General", TYPES.BOOLEAN, "BRAILLE_ENABLED", true),
    EMAIL_INBOX("Display", TYPES.INTEGER, "EMAIL_INBOX", 1),
    SMS_INBOX("Display", TYPES.INTEGER, "SMS_INBOX", 1),
    HOME_TYPE("Display", TYPES.INTEGER, "HOME_TYPE", 0);

    private String category;
    private TYPES type;
    /**
     * Storage key returned by getName; it can differ from the constant identifier that name()
     * gives, and the exception messages use name().
     */
    private String name;
    /**
     * Boxed default whose runtime class must match type, since the typed getters cast it directly;
     * a literal 3 boxes to Integer and 1.0f to Float.
     */
    private Object defaultValue;

    /**
     * These are not compile-time constants, so the interface is initialized when the enum's
     * constant list first reads one of them.
     */
    public interface DEFAULT {
        @Deprecated
        int PADDING_SIMPLE_KEYBOARD = (int) (GarlezaDeviceProperties.getDefaultZoomKeyboardTextSize());
        @Deprecated
        float ZOOM_KEYBOARD_TEXTSIZE = GarlezaDeviceProperties.getDefaultZoomKeyboardTextSize();
        /**
         * getLanguage drops the country, so this yields "en"; the other language defaults likewise
         * keep only the language code, such as "fr" for the French locale.
         */
        String MENU_LANGUAGE = new Locale("en", "US").getLanguage();
        String KEYBOARD_LANGUAGE = new Locale("en").getLanguage();
        String T2S_LANGUAGE = new Locale("en", "US").getLanguage();
        String T2S_LANGUAGE_1 = new Locale("en", "US").getLanguage();
        String T2S_LANGUAGE_2 = new Locale("fr", "FR").getLanguage();
        String T2S_LANGUAGE_3 = new Locale("es", "ES").getLanguage();
        String T2S_LANGUAGE_CUSTOM = new Locale("en", "US").getLanguage();
        /**
         * Stores the enum constant's name, so the default is the string "QWERTY" rather than the
         * enum value itself.
         */
        String KEYBOARD_INPUT_TYPE = GarlezaConstantes.Keyboard_Type.QWERTY.name();
    }

    /**
     * Tag chosen per constant; the constructor does not check it against the default's actual
     * class.
     */
    public enum TYPES {
        BOOLEAN,
        INTEGER,
        LONG,
        FLOAT,
        STRING
    }

    GarlezaParameters(String category, TYPES type, String name, Object defaultValue) {
        this.category = category;
        this.type = type;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /**
     * Returns the storage key, not the enum identifier.
     */
    public String getName() {
        return name;
    }

    public TYPES getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * Checks the tag before the cast, so a wrong-type call fails with IllegalArgumentException
     * naming the constant; for example, VIBRATE_MODE.getBooleanDefaultValue() throws "Parameter
     * VIBRATE_MODE is not a boolean".
     */
    public boolean getBooleanDefaultValue() {
        if (!isBoolean()) {
            throw new IllegalArgumentException("Parameter " + name() + " is not a boolean");
        }
        return (Boolean) defaultValue;
    }

    public int getIntDefaultValue() {
        if (!isInt()) {
            throw new IllegalArgumentException("Parameter " + name() + " is not an integer");
        }
        // Unboxes the Integer, so a tag that does not match the default's class would surface here
        // as ClassCastException.
        return (Integer) defaultValue;
    }

    /**
     * No listed constant is tagged LONG, so this throws for every one of them.
     */
    public long getLongDefaultValue() {
        if (!isLong()) {
            throw new IllegalArgumentException("Parameter " + name() + " is not a long");
        }
        return (Long) defaultValue;
    }

    public float getFloatDefaultValue() {
        if (!isFloat()) {
            throw new IllegalArgumentException("Parameter " + name() + " is not a float");
        }
        return (Float) defaultValue;
    }

    public String getStringDefaultValue() {
        if (!isString()) {
            throw new IllegalArgumentException("Parameter " + name() + " is not a string");
        }
        return (String) defaultValue;
    }

    public boolean isBoolean() {
        return isBoolean(this);
    }

    /**
     * Static form takes the constant explicitly, and a null argument throws NullPointerException
     * on the field read; the instance forms delegate here.
     */
    public static boolean isBoolean(GarlezaParameters parameter) {
        return parameter.type == TYPES.BOOLEAN;
    }

    public boolean isInt() {
        return isInt(this);
    }

    public static boolean isInt(GarlezaParameters parameter) {
        return parameter.type == TYPES.INTEGER;
    }

    public boolean isFloat() {
        return isFloat(this);
    }

    public static boolean isFloat(GarlezaParameters parameter) {
        return parameter.type == TYPES.FLOAT;
    }

    public boolean isLong() {
        return isLong(this);
    }

    public static boolean isLong(GarlezaParameters parameter) {
        return parameter.type == TYPES.LONG;
    }

    public boolean isString() {
        return isString(this);
    }

    public static boolean isString(GarlezaParameters parameter) {
        return parameter.type == TYPES.STRING;
    }
}
