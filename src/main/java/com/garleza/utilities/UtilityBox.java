package com.garleza.utilities;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.gen.GarlezaBuildConfig;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All convenient utilities methods to provide fast acces to get or use information.
 */
public class UtilityBox {
    private static final String TAG = UtilityBox.class.getSimpleName();

    public static int GARLEZA_GSM_SIGNAL_STRENGTH = 0;
    private static final Object LOCK = new Object();
    private static Point screenSize;
    private static DisplayMetrics screenMetrics;
    private static Boolean garlezaRomCache = null;
    private static Boolean clariaZoomPlayStoreCache = GarlezaBuildConfig.IS_CLARIAZOOM_PLAYSTORE;
    private static Boolean hasTelephonyCache = null;

    private static final Pattern REGEX_FILE_NAME = Pattern.compile("([a-zA-Z0-9_-]*)(\\(([0-9]*)\\))?(\\.([a-zA-Z0-9]*))?");

    static class SignalChangeListener extends PhoneStateListener {
        private final Context context;
        private final MobileAvailableListener mobileAvailableListener;

        public SignalChangeListener(final Context context, final MobileAvailableListener mobileAvailableListener) {
            this.context = context;
            this.mobileAvailableListener = mobileAvailableListener;
        }

        @Override
        public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
            // Any non-negative GSM strength counts as available. Only a negative value reports
            // false.
            mobileAvailableListener.mobileAvailableResponse(signalStrength.getGsmSignalStrength() >= 0);
            final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // The listener unregisters itself after its first callback, so each isMobileAvailable
            // call reports exactly once.
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        }
    }

    public interface MobileAvailableListener {
        public abstract void mobileAvailableResponse(boolean isAvailable);
    }

    public enum READ_MODE {
        PARAGRAPH, SENTENCE, WORD, LETTER
    }


    /**
     * Get the device Id: the IMEI, or the serial number on devices
     * without phone
     *
     * @param context the {@link Context}
     * @return the String containing the device Id
     */
    public static String getDeviceId(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();

        // Get IMEI or serialNumber (devices without GSM modules (android
        // tablets)
        if (imei == null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            imei = Build.SERIAL;
        }
        return imei;
    }


    /**
     * Check if the network is available or not
     *
     * @param context the {@link Context}
     * @return true if the network is available
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }


    /**
     * Check if the mobile is available or not, the result is given to the listener
     *
     * @param context the {@link Context}
     * @param mobileAvailableListener receives true if the mobile is available
     */
    public static void isMobileAvailable(final Context context, final MobileAvailableListener mobileAvailableListener) {
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String simState = null;
        // Every case down to SIM_STATE_ABSENT falls through with no break, so unknown, PUK, PIN
        // and network-locked SIMs all end at the ABSENT branch and report false at once. simState
        // only keeps the label of the first case entered, because each later case sets it only
        // while it is still null.
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                simState = "UNKNOWN";
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                if (simState == null) {
                    simState = "PUK NEED";
                }
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                if (simState == null) {
                    simState = "PIN NEED";
                }
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                if (simState == null) {
                    simState = "NETWORK LOCKED";
                }
            case TelephonyManager.SIM_STATE_ABSENT:
                mobileAvailableListener.mobileAvailableResponse(false);
                break;
            default:
                // Any other SIM state gets its answer later, on the first signal-strength
                // callback, not before this method returns.
                telephonyManager.listen(new SignalChangeListener(context, mobileAvailableListener), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }


    /**
     * Used to get the resource id from its name
     *
     * @param context                     : use to get resources
     * @param nameOfId                    : the resource name
     * @param resourceTypeAsString : Raw, drawable, string..
     * @return : the resource Id or -1
     */
    public static final int getResourceId(final Context context, final String nameOfId, final String resourceTypeAsString) {
        int result = -1;
        try {
            result = context.getResources().getIdentifier(nameOfId, resourceTypeAsString, context.getPackageName());
        } catch (Throwable exception) {
            Log.e(TAG, "", exception);
        }
        return result;
    }


    /**
     * Get the String with right resource id
     *
     * @param context         : to get resources
     * @param identifier      : the resource Id(R.*) or the name of the resource(R.* but like a String)
     * @param numberAsString  : The number the method can cast in String
     * @param reverseArgs     : when true, numberAsString is placed before the array value
     * @return : return the right String with the right string identification
     */
    public static String getStringFromIDRessource(final Context context, final Object identifier, String numberAsString, boolean reverseArgs) {
        // A null number becomes "", so the result still carries the joining space, e.g. "call ".
        if (numberAsString == null) {
            numberAsString = "";
        }
        if (identifier instanceof Integer) {
            try {
                final String[] arrayString = context.getResources().getStringArray((Integer)identifier);
                // This picks the entry to show. Item 0 is used when the array has one entry, or
                // two with the second starting with "@". Otherwise item 1 is used. For example
                // ["call"] gives "call 3", ["call","@x"] gives "call 3", and ["call","calls"] or
                // any array of three or more gives "calls 3". An empty array throws, and the
                // method returns "".
                if (arrayString.length < 3 && (arrayString.length != 2 || arrayString[1].substring(0, Math.min(1, arrayString[1].length())).equals("@"))) {
                    return !reverseArgs ? arrayString[0] + " " + numberAsString : numberAsString + " " + arrayString[0];
                } else {
                    return !reverseArgs ? arrayString[1] + " " + numberAsString : numberAsString + " " + arrayString[1];
                }
            } catch (Throwable exception) {
                Log.e(TAG, "", exception);
            }
        } else if (identifier instanceof String) {
            try {
                // An unknown name resolves to 0, not -1. getStringArray then throws, and the catch
                // below makes the method return "".
                final int resourceId = getResourceId(context, (String)identifier, "array");
                final String[] arrayString = context.getResources().getStringArray(resourceId);
                if (arrayString.length < 3 && (arrayString.length != 2 || arrayString[1].substring(0, Math.min(1, arrayString[1].length())).equals("@"))) {
                    return !reverseArgs ? arrayString[0] + " " + numberAsString : numberAsString + " " + arrayString[0];
                } else {
                    return !reverseArgs ? arrayString[1] + " " + numberAsString : numberAsString + " " + arrayString[1];
                }

            } catch (Throwable exception) {
                Log.e(TAG, "", exception);
            }
        }
        return "";
    }


    /**
     * Return a TypedArray Array of resources.
     * Utility function.
     *
     * @param context : the Context use to get the resources
     * @param rid     : the resource Id
     * @return the Id array resource
     */
    public static final int[] getTypedResourceArrayFromId(final Context context, final int rid) {
        int[] returnedValue;
        try {
            final Resources r = context.getResources();
            final TypedArray ta = r.obtainTypedArray(rid);
            returnedValue = new int[ta.length()];
            for (int i = 0; i < ta.length(); i++) {
                // An entry that is not a resource reference gives -1. On any failure the method
                // returns an empty array instead of null.
                returnedValue[i] = ta.getResourceId(i, -1);
            }
            // The TypedArray must be recycled after use.
            ta.recycle();
        } catch (Throwable exception) {
            Log.e(TAG, "", exception);
            returnedValue = new int[0];
        }
        return returnedValue;
    }


    /**
     * Check if the character is exist in the String
     *
     * @param symbol         : the character to test
     * @param stringToAnaList: the String where we verify the existence
     * @return true if the character exist or false if not
     */
    public static boolean exist(final char symbol, final String stringToAnaList) {
        return stringToAnaList.contains("" + symbol);
    }


    /**
     * Get the "R.string.".* List<String> with the contains
     *
     * @param classWithRessour
     * @param containSeqOfString
     * @return List<String> that contain all String containing the containSeqOfString String
     */
    public static List<String> getresourceList(Class<?> classWithRessour, String containSeqOfString) {
        List<String> tmp = new ArrayList<String>();
        final Field[] fieldList = classWithRessour.getFields();
        for (Field f : fieldList) {
            try {
                if (f.getName().contains(containSeqOfString)) {
                    // Field names are returned with '_' turned into '.', e.g. "menu_help" becomes
                    // "menu.help".
                    tmp.add(f.getName().replace('_', '.'));
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
        return tmp;
    }

    /**
     * If a phone number is not a numerical sequence
     *
     * @param number
     * @return boolean
     */
    public static boolean isFormated(String number) {
        // Returns true as soon as any non-digit is found, e.g. "+331" gives true and "0612" gives
        // false. An empty string gives false.
        for (final char c : number.toCharArray()) {
            if (c < '0' || c > '9') {
                return true;
            }
        }
        return false;
    }


    /**
     * Put a space between each character to be more understandable by an (rather deaf) person/
     *
     * @param number
     * @return String : the phone number that is expanded
     */
    public static String explodeNumber(String number) {
        final String res;
        if (number == null) {
            res = "";
        } else {
            String tmp = "";
            // Each character is followed by a space, and trim drops the last one, e.g. "123"
            // becomes "1 2 3".
            for (final char car : number.toCharArray()) {
                tmp += car + " ";
            }
            res = tmp.trim();
        }
        return res;
    }


    /**
     * Formats the original phone number into an out of country phone number (explode the beginning of the phone number).
     * This is done in order to have the number formatted to be more easily understandable.
     * If the formatting fails nothing is done.
     * TODO : improve the reading, if the entire set of number is reachable put space to separate the entire national number by 2 or 3 call it a read format
     */
    public static String getFormattedNumberToDisplay(Context context, String originalNumber) {
        PhoneNumberUtil phoneNumberUtility = PhoneNumberUtil.getInstance();
        String formattedPhoneNumber = originalNumber; // default, in case we can't compute something;

        try {

            // retrieve the country ISO code
            final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeISO = tm.getNetworkCountryIso();
            // The region comes from the first non-empty source in this order: network, SIM, locale
            // country, then locale language. The language is uppercased too, e.g. "fr" becomes
            // "FR".
            if (countryCodeISO == null || countryCodeISO.trim().isEmpty()) {
                countryCodeISO = tm.getSimCountryIso();
            }
            if (countryCodeISO == null || countryCodeISO.trim().isEmpty()) {
                countryCodeISO = Locale.getDefault().getCountry();
            }
            if (countryCodeISO == null || countryCodeISO.trim().isEmpty()) {
                countryCodeISO = Locale.getDefault().getLanguage();
            }

            // check if country code has been found
            if (countryCodeISO != null && !countryCodeISO.trim().isEmpty()) {
                countryCodeISO = countryCodeISO.toUpperCase();
                // libphonenumber returns 0 for a region it does not know.
                int countryCode = phoneNumberUtility.getCountryCodeForRegion(countryCodeISO);

                // get the phone number object corresponding to the phone number
                Phonenumber.PhoneNumber number = phoneNumberUtility.parse(originalNumber, countryCodeISO);

                // format it out of country
                formattedPhoneNumber = phoneNumberUtility.formatOutOfCountryCallingNumber(number, null); // DO NOT PASS COUNTRY ISO

                // check if format is correct
                Phonenumber.PhoneNumber checkNumber = phoneNumberUtility.parse(formattedPhoneNumber, countryCodeISO);

                // When the re-parsed country code differs from the region's code, the
                // out-of-country string is kept as it is.
                if ((checkNumber.getCountryCode() == countryCode)) {

                    // check if the number is valid, otherwise dont touch it
                    if (phoneNumberUtility.isValidNumberForRegion(checkNumber, countryCodeISO)) {

                        // format it in its original form
                        formattedPhoneNumber = phoneNumberUtility.formatInOriginalFormat(checkNumber, countryCodeISO);
                    } else {
                        // Numbers that are not valid for the region are left exactly as the caller
                        // gave them.
                        formattedPhoneNumber = originalNumber;
                    }
                }
            }
        } catch (NumberParseException e) {
            Log.e(TAG, "", e);
        }

        return formattedPhoneNumber;
    }


    /**
     * Remove the accent character and put a space instead.
     *
     * @param original
     * @return The String without accent
     */
    public static String removeAccents(String original) {
        // NFD splits an accented letter into its base letter and a combining mark, and the mark
        // then becomes a space, e.g. "café" becomes "cafe ". Any other non-ASCII character is also
        // replaced by a space.
        return Normalizer.normalize(original, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", " ");
    }


    /**
     * Convert a String to an integer
     *
     * @param text         : to convert into int value
     * @param defaultValue : the value place on default if the convert failed
     * @return : an int correspondence with the String or the value of default if
     *         the String parameter couldn't reconize an integer
     */
    public static int convertToInteger(String text, int defaultValue) {
        int returnedValue = defaultValue;
        try {
            // Null, empty, non-numeric or out-of-range text all fall back to defaultValue, and
            // each failure is logged.
            returnedValue = Integer.parseInt(text);
        } catch (Exception exception) {
            Log.e(TAG, "", exception);
        }
        return returnedValue;
    }


    /**
     * Get the Rom Version, be careful this function work only with a Rom done by Garleza. -1 will be returned if not done by Garleza
     *
     * @param context
     * @return -1 or the rom version
     */
    public static int getRomVersion(Context context) {
        int romVersion = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            // The ROM updater package is tried first. If it is missing, "com.garleza.systemmanip"
            // is tried, and -1 is returned when neither is installed.
            PackageInfo pkgInfo = packageManager.getPackageInfo(GarlezaConstantes.ROM_UPDATER_PACKAGE_PATH, 0);
            romVersion = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getRomVersion[0] : ROM version not found");
            try {
                PackageInfo pkgInfo = packageManager.getPackageInfo("com.garleza.systemmanip", 0);
                Log.w(TAG, "getRomVersion[1].version=" + pkgInfo.versionCode + " ,name=" + pkgInfo.versionName);
                romVersion = pkgInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e2) {
                Log.w(TAG, "getRomVersion[1] : ROM version not found");
            }
        }
        return romVersion;
    }

    public static int getAppVersionCode(Context context) {
        int versionCode = -1;

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Returns -1 when the package info cannot be read.
            versionCode = -1;
        }

        return versionCode;
    }

    /**
     * Get the Rom Version name, be careful this function work only with a Rom done by Garleza. an empty string will be returned if not done by Garleza
     *
     * @param context
     * @return  an empty string or the rom version
     */
    public static String getRomVersionName(Context context) {
        String romVersion = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            // Same lookup order as getRomVersion. The result stays "" when neither package is
            // installed.
            PackageInfo pkgInfo = packageManager.getPackageInfo(GarlezaConstantes.ROM_UPDATER_PACKAGE_PATH, 0);
            romVersion = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getRomVersionName : ROM version not found");
            try {
                PackageInfo pkgInfo = packageManager.getPackageInfo("com.garleza.systemmanip", 0);
                Log.w(TAG, "getRomVersion[1].version=" + pkgInfo.versionCode + " ,name=" + pkgInfo.versionName);
                romVersion = pkgInfo.versionName;
            } catch (PackageManager.NameNotFoundException e2) {
                Log.w(TAG, "getRomVersion[1] : ROM version not found");
            }
        }
        return romVersion;
    }

    /**
     * Use to know if the display is in landscape mode
     */
    public static boolean isLandscape(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * @param context
     * @return garlezaRomCache
     */
    public static boolean isGarlezaRom(final Context context) {
        // Computed on the first call and kept for the process. A ROM version of 0 or more counts
        // as a Garleza ROM.
        if (garlezaRomCache == null) garlezaRomCache = getRomVersion(context) >= 0;
        return garlezaRomCache;
    }

    public static boolean isClariaZoomPlaystore(final Context context) {
        // The cache starts from the build config flag, so the package name is compared only when
        // that flag is null.
        if (clariaZoomPlayStoreCache == null)
            clariaZoomPlayStoreCache = GarlezaConstantes.CLARIA_ZOOM_PACKAGE.equals(context.getPackageName());
        return clariaZoomPlayStoreCache;
    }

    /**
     * @param context
     * @param forceUpdate
     * @return hasTelephonyCache
     */
    public static boolean hasTelephony(final Context context, final boolean forceUpdate) {
        // The feature is read once. Pass forceUpdate to read it again.
        if (hasTelephonyCache == null || forceUpdate) hasTelephonyCache = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        return hasTelephonyCache;
    }

    /**
     * @param context
     * @return hasTelephonyCache
     */
    public static boolean hasTelephony(final Context context) {
        return hasTelephony(context, false);
    }

    /**
     * Use to get the current application version name.
     *
     * @param context
     * @return String : null if exception otherwise the right String
     */
    public static String getCurrentVersionName(Context context) {
        String currentVersionNumber = null;
        try {
            currentVersionNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersionNumber;
    }

    /**
     * Use to get all available google account.
     *
     * @param context
     * @return null or an array of account
     */
    public static Account[] getGoogleAccounts(final Context context) {
        final AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        // Only accounts of type "com.google" are returned. The result is null when there is no
        // account manager.
        return accountManager != null ? accountManager.getAccountsByType("com.google") : null;
    }

    /**
     * Use to get the first account found by "getGoogleAccounts" method
     *
     * @param context
     * @return null or the first account found
     */
    public static Account getFirstGoogleAccount(final Context context) {
        final Account[] accountList = getGoogleAccounts(context);
        return accountList != null && accountList.length > 0 ? accountList[0] : null;
    }

    /**
     * Get the google user ID (suppress the '.' into username).
     *
     * @return Not null value or null if no account
     */
    public static String getGoogleUserId(final Context context) {
        final Account account = getFirstGoogleAccount(context);
        final String userId;
        if (account != null && account.name != null) {
            // delete all '.' from the beginning part of the string.
            String foundedUserId = account.name.toLowerCase();
            final String googleMail;
            final int indexEmail = foundedUserId.indexOf("@");
            if (indexEmail > 0) {
                googleMail = foundedUserId.substring(indexEmail);
                foundedUserId = foundedUserId.substring(0, indexEmail);
            } else {
                googleMail = "";
            }
            foundedUserId = foundedUserId.replace(".", "");
            userId = foundedUserId + googleMail;
        } else userId = null;

        return userId;
    }

    /**
     * compute the number of the keyboard key
     *
     * @param key
     * @return the key in number format or -1 if the "key" don't have a real number value
     */
    public static int toNumber(FragmentKeyboard.KeyboardEventEnum key) {
        switch (key) {
            case ONE:
                return 1;
            case TWO:
                return 2;
            case THREE:
                return 3;
            case FOUR:
                return 4;
            case FIVE:
                return 5;
            case SIX:
                return 6;
            case SEVEN:
                return 7;
            case EIGHT:
                return 8;
            case NINE:
                return 9;
            case ZERO:
                return 0;
            // Keys that are not digits give -1.
            default:
                return -1;
        }
    }

    /**
     * Retrieve the default screen size. Warning! not full screen, only usable screen
     *
     * @param context
     * @return Point
     */
    public static Point getScreenSize(final Context context) {
    	// The size is read once and cached for the whole process, so later rotations or display
    	// changes are not reflected. A copy is returned so callers cannot change the cache.
    	if (screenSize == null) {
            // Return the screen size
            final DisplayManager displayManager = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            final Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            screenSize = new Point();
            display.getSize(screenSize);
        }
        return new Point(screenSize);
    }

    public static DisplayMetrics getScreenMetrics(final Context context) {
        if (screenMetrics == null) {
            // Return the screen size
            final DisplayManager dm = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            final Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
            screenMetrics = new DisplayMetrics();
            display.getMetrics(screenMetrics);
        }
        // This returns the shared cached instance itself, so a caller that changes it changes it
        // for every later caller.
        return screenMetrics;
    }

    /**
     * Get the intent that allow to add a Gmail account.
     *
     * @return a new Intent with the ACTION : <code>Settings.ACTION_ADD_ACCOUNT</code>
     */
    public static Intent getCreateGoogleAccountIntent() {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this intent.
        final Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("account_types", new String[]{"com.google"});
        return intent;
    }

    /**
     * Obtain the Intent that allow to install the specified package.
     *
     * @param packageName
     * @return the intent
     */
    public static Intent getPlaystoreIntent(final String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /**
     * Check if the two Strings have the same content.
     *
     * @param string0 the first string (could be null)
     * @param string1 the second string (could be null)
     * @param considerCase either we consider upper and lower cases as same
     * @return the test result (true when same)
     */
    public static boolean areSameString(String string0, String string1, boolean considerCase) {
        final boolean sameString;
        if (string0 == null) {
            sameString = string1 == null;
        } else {
            // When considerCase is true the comparison is exact. Two nulls are equal, and null
            // never equals a non-null string.
            if (considerCase) sameString = string0.equals(string1);
            else sameString = string0.equalsIgnoreCase(string1);
        }
        return sameString;
    }

    /**
     * Create the directory, parent directories could create forced in order to create directory.
     *
     * @param directory directory to create
     * @return the result creation (true if success)
     */
    public static boolean createDirectory(final File directory) {
        final boolean result;
        if (directory == null) result = false;
        else if (directory.exists()) result = directory.isDirectory();
        else if (createDirectory(directory.getParentFile())) result = directory.mkdir();
        else result = false;
        return result;
    }

    /**
     * Create the file, parent directories could create forced in order to create file.
     *
     * @param file file to create
     * @return the result creation (true if success)
     */
    public static boolean createFile(final File file) {
        boolean result;
        if (file == null) result = false;
        else if (file.exists()) result = file.isFile();
        else if (createDirectory(file.getParentFile())) {
            try {
                result = file.createNewFile();
            } catch (Exception exception) {
                result = false;
                Debug.printException(exception, "Failed to create ", file.getAbsolutePath());
            }
        } else result = false;
        return result;
    }

    /**
     * Check if the network data is available.
     *
     * @param context caller context
     * @return the test result (true if available)
     */
    public static boolean isNetworkDataAvailable(final Context context) {
        return isNetworkDataAvailable(context, false);
    }

    /**
     * Check if the network data is available.
     *
     * @param context  caller context
     * @param wifiOnly either only wifi is allowed
     * @return the test result (true if available)
     */
    public static boolean isNetworkDataAvailable(final Context context, final boolean wifiOnly) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        final boolean result;
        // With wifiOnly, any non-wifi network is rejected. A roaming connection also counts as
        // unavailable.
        if (networkInfo == null || (wifiOnly && networkInfo.getType() != ConnectivityManager.TYPE_WIFI)) result = false;
        else result = networkInfo.isConnected() && networkInfo.isAvailable() && !networkInfo.isRoaming();
        return result;
    }


    /***
     * Obtains device network status.
     *
     * @param context caller context
     * @return the network status
     */
    public static NetworkStatus obtainNetworkStatus(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        final NetworkStatus result;
        // Wifi is checked before roaming, so a wifi connection is always reported as WIFI.
        if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()) result = NetworkStatus.NOT_AVAILABLE;
        else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) result = NetworkStatus.WIFI;
        else if (networkInfo.isRoaming()) result = NetworkStatus.ROAMING;
        else result = NetworkStatus.PHONE_DATA;
        return result;
    }

    /***
     * Check if the external storage is available.
     *
     * @param writeNeed either we need to write in the external storage (true when needs)
     * @return the test result (true when available)
     */
    public static boolean isExternalStorageAvailable(final boolean writeNeed) {
        final String externaleState = Environment.getExternalStorageState();
        // A read-only mount is accepted only when the caller does not need to write.
        return Environment.MEDIA_MOUNTED.equals(externaleState) || (!writeNeed && Environment.MEDIA_MOUNTED_READ_ONLY.equals(externaleState));

    }


    /***
     * Obtains the external storage file using the specified external relative path.
     *
     * @param path relative path in the external storage
     * @param writeNeed either we need to write in the external storage (true when needs)
     * @return the expected external file or null when not available
     */
    public static File obtainExternalStorageFile(final String path, final boolean writeNeed) {
        final File result;
        if (!isExternalStorageAvailable(writeNeed)) result = null;
        else {
            result = new File(Environment.getExternalStorageDirectory(), path);
        }
        return result;
    }

    /***
     * Converts the parcelable array for compatibility reason.
     *
     * @param <PARCELABLE>  the object type to convert
     * @param parcelableType the type of the array to convert
     * @param parcelables the raw parcelable array to convert
     * @return the converted array (null when null input)
     */
    public static <PARCELABLE extends Parcelable> PARCELABLE[] convert(final Class<PARCELABLE> parcelableType, final Parcelable[] parcelables) {
        final Object[] addedParcellables;
        if (parcelables == null) addedParcellables = null;
        else {
            final int length = parcelables.length;
            // The array is allocated with the runtime element type, so callers can use it as
            // PARCELABLE[]. An element of another type makes the copy loop throw
            // ClassCastException. Null input gives null.
            addedParcellables = (PARCELABLE[])Array.newInstance(parcelableType, length);
            for (int i = 0; i < length; i++) {
                ((PARCELABLE[])addedParcellables)[i] = (PARCELABLE)parcelables[i];
            }
        }

        return (PARCELABLE[])addedParcellables;
    }

    /***
     * Retrieves the expected pracelable intent extra.
     *
     * @param <PARCELABLE> the object type to convert
     * @param parcelableType the type to obtain
     * @param intent the intent containing the requested extra
     * @param key the extra key to access with
     * @return the expected parcelable list
     */
    public static <PARCELABLE extends Parcelable> PARCELABLE[] getPracelableExtra(final Class<PARCELABLE> parcelableType, final Intent intent, final String key) {
        return convert(parcelableType, intent.getParcelableArrayExtra(key));
    }


    /***
     * Create the new {@link File} object with the path not existing.
     *
     * @param file the wanted path
     * @return the file with the available path
     */
    public static File createFileWithNotExistingName(File file) {
        // The file is renamed only when it already exists. Otherwise it is created as given.
        if (file.exists()) {
            final File directory = file.getParentFile();
            final String fileName = file.getName();
            Matcher matcher = REGEX_FILE_NAME.matcher(fileName);
            String name;
            final int postFix;
            String extention;
            // The pattern accepts only letters, digits, '_' and '-', an optional "(n)" and an
            // optional ".ext". "report(2).txt" gives name "report", postfix 2, extension "txt",
            // and the first free name tried is "report(3).txt". "notes" gives "notes(1).bin".
            if (matcher.matches()) {
                name = matcher.group(1);

                final String postFixAsString = matcher.group(3);

                if (name == null || name.length() == 0) name = "file";
                if (postFixAsString == null) postFix = 0;
                else {
                    int value = 0;
                    try {
                        value = Integer.parseInt(postFixAsString);
                    } catch (Exception exception) {
                        // not important
                    }
                    // A postfix too large for an int fails to parse and restarts at 0, so the
                    // search begins again from "(1)".
                    postFix = value;
                }

                extention = matcher.group(5);
                if (extention == null) extention = "bin";
            } else {
                // Names the pattern rejects, such as "a.b.c", split at the first dot: name "a",
                // extension "b.c", and the first try is "a(1).b.c".
                postFix = 0;
                final int index = fileName.indexOf('.');
                if (index >= 0) {
                    name = fileName.substring(0, index);
                    extention = fileName.substring(index + 1);
                } else {
                    name = fileName;
                    extention = "bin";
                }
            }


            int postFixValue = postFix;
            // The number goes up by one until a name that does not exist is found. The original
            // postfix itself is never reused.
            do {
                postFixValue++;
                file = new File(directory, Debug.createMessage(name, "(", postFixValue, ").", extention));
            } while (file.exists());
        }

        // Returns null when creating the chosen file or its parent directories fails.
        if (!createFile(file)) {
            Debug.printWarning("Can't create file ", file.getAbsolutePath());
            file = null;
        }
        return file;
    }

    public static int indexOf(final CharSequence text, final char... character) {
        return indexOf(text, 0, character);
    }

    public static int indexOf(final CharSequence text, int offset, final char... character) {
        // A negative offset is treated as 0. Returns the first index that matches any of the given
        // characters, or -1 when none match or no characters are given.
        offset = Math.max(0, offset);
        final int length = text.length();
        for (int index = offset; index < length; index++) {
            final char againsted = text.charAt(index);
            for (final char test : character) if (test == againsted) return index;
        }
        return -1;
    }

    public static float dpiToPixels(final Context context, final float dpi) {
        final DisplayMetrics dm = getScreenMetrics(context);
        // Scales by the display density, e.g. 16 at density 2.0 gives 32 pixels.
        return dpi * dm.density;
    }


    public static boolean isClariaImeEnabled(final Context context) {
        final InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        final List<InputMethodInfo> inputMethodInfos;
        if (inputMethodManager != null && (inputMethodInfos = inputMethodManager.getEnabledInputMethodList()) != null) {
            boolean claria = false;
            for (final InputMethodInfo infos : inputMethodInfos) {
                // An input method counts as Claria when its component belongs to this app's
                // package.
                if (infos != null && infos.getComponent() != null && context.getPackageName().equals(infos.getComponent().getPackageName())) {
                    claria = true;
                    break;
                }
            }
            return claria;
        }
        return false;
    }

    /**
     * @return true when the default IME is Claria
     */
    public static boolean isClariaDefaultIme(final Context context) {
        final String imeValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        final boolean isClaria;
        if (imeValue == null || imeValue.isEmpty()) isClaria = false;
        else {
            final ComponentName imeCN = ComponentName.unflattenFromString(imeValue);
            // The setting holds a flattened component name of the form "package/class". Only the
            // package part is compared.
            isClaria = context.getPackageName().equals(imeCN.getPackageName());
        }
        return isClaria;
    }

    /**
     * @param context
     * @return True is the extra zoom is activated False if not
     */
    public static boolean isExtraZoomActivated(final Context context) {
        final List<AccessibilityServiceInfo> accessibilityServiceInfos;
        final AccessibilityManager accessibilityManager;
        boolean result = false;

        accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only services with generic feedback are checked. An id that merely contains the
        // extra-zoom name is enough.
        accessibilityServiceInfos = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);

        if (accessibilityServiceInfos != null && accessibilityServiceInfos.size() > 0) {
            for (AccessibilityServiceInfo accessibilityServiceInfo : accessibilityServiceInfos) {
                if (accessibilityServiceInfo.getId().contains(GarlezaConstantes.EXTRA_ZOOM_ACCESSIBILITY_SERVICE)) {
                    result = true;
                }
            }
        }

        return result;
    }
}
