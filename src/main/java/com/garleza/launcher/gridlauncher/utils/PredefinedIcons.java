package com.garleza.launcher.gridlauncher.utils;

import com.garleza.launcher.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Storage of the launcher's predefined icons
 *
 */

public class PredefinedIcons {

    /**
     * Keys mix R.drawable and R.raw ids. Each normal icon has a binarized partner whose name
     * differs only in the suffix "_icon" versus "_binarizedicon".
     */
    private static final Map<Integer, String> icons = new HashMap<Integer, String>();

    static {
        // Keep each pair's names identical up to the suffix, or the normal/binarized conversions
        // below return -1.
        icons.put(R.drawable.garleza_launcher_predefinedicons_entertainment_folder_icon, "garleza_launcher_predefinedicons_entertainment_folder_icon");
        icons.put(R.raw.garleza_launcher_predefinedicons_entertainment_folder_binarizedicon, "garleza_launcher_predefinedicons_entertainment_folder_binarizedicon");

        icons.put(R.drawable.garleza_launcher_predefinedicons_utilities_folder_icon, "garleza_launcher_predefinedicons_utilities_folder_icon");
        icons.put(R.raw.garleza_launcher_predefinedicons_utilities_folder_binarizedicon, "garleza_launcher_predefinedicons_utilities_folder_binarizedicon");

        icons.put(R.drawable.garleza_launcher_predefinedicons_freetrial_icon, "garleza_launcher_predefinedicons_freetrial_icon");
        icons.put(R.raw.garleza_launcher_predefinedicons_freetrial_binarizedicon, "garleza_launcher_predefinedicons_freetrial_binarizedicon");

        icons.put(R.drawable.garleza_launcher_predefinedicons_subscription_icon, "garleza_launcher_predefinedicons_subscription_icon");
        icons.put(R.raw.garleza_launcher_predefinedicons_subscription_binarizedicon, "garleza_launcher_predefinedicons_subscription_binarizedicon");

        icons.put(R.drawable.garleza_launcher_predefinedicons_tutorial_icon, "garleza_launcher_predefinedicons_tutorial_icon");
        icons.put(R.raw.garleza_launcher_predefinedicons_tutorial_binarizedicon, "garleza_launcher_predefinedicons_tutorial_binarizedicon");

        icons.put(R.drawable.garleza_launcher_predefinedicons_launch_android_home_icon, "garleza_launcher_predefinedicons_launch_android_home_icon");
        icons.put(R.raw.garleza_launcher_predefinedicons_launch_android_home_binarizedicon, "garleza_launcher_predefinedicons_launch_android_home_binarizedicon");
    }

    /**
     * Get string reference of a given icon id
     * @param idIcon icon id
     * @return strign reference of a given icon id
     */
    public static String getStringReference(int idIcon) {
        // Returns null for an id that is not in the map.
        return icons.get(idIcon);
    }

    /**
     * Get icon id of a given string reference
     * @param stringReference string reference
     * @return icon id of a given string reference, -1 if not found
     */
    public static int getIdIcon(String stringReference) {
        // Linear scan over at most a dozen entries. Values are never null, so a null reference
        // matches nothing and yields -1.
        for (Map.Entry<Integer, String> entry : icons.entrySet()) {
            if (entry.getValue().equals(stringReference)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * Check if path target a binarized icon or not
     * @param stringReference string reference to check
     * @return true if string reference end with _binarizedicon
     */
    public static boolean isBinarizedIcon(String stringReference) {
        // Binarized names end in "dicon", not "_icon", so this and isNormalIcon never both return
        // true.
        return stringReference != null && stringReference.endsWith("_binarizedicon");
    }

    /**
     * Check if path target a normal icon or not
     * @param stringReference string reference to check
     * @return true if string reference end with _icon
     */
    public static boolean isNormalIcon(String stringReference) {
        return stringReference != null && stringReference.endsWith("_icon");
    }

    /**
     * Get the binarized icon id matching a normal icon
     * @param normalIcon string reference to normal icon
     * @return binarized icon id associated to given normal icon, -1 if not found
     */
    public static int getBinarizedIconFromNormalIcon(String normalIcon) {
        // Example: "x_tutorial_icon" becomes "x_tutorial_binarizedicon". If "_icon" is missing
        // (-1) or at index 0, the name stays null and the result is -1. A null argument throws.
        int indexSufixNormalIcon = normalIcon.lastIndexOf("_icon");
        String binarizedIcon = null;
        if (indexSufixNormalIcon > 0 && indexSufixNormalIcon < normalIcon.length()) {
            binarizedIcon = normalIcon.substring(0, indexSufixNormalIcon) + "_binarizedicon";
        }
        return getIdIcon(binarizedIcon);
    }

    /**
     * Get the normal icon id matching a binarized icon
     * @param binarizedIcon string reference to binarized icon
     * @return normal icon associated to given binarized icon, -1 if not found
     */
    public static int getNormalIconFromBinarizedIcon(String binarizedIcon) {
        // Same as above in reverse: "x_tutorial_binarizedicon" becomes "x_tutorial_icon". A null
        // argument throws.
        int indexSufixBinarizedIcon = binarizedIcon.lastIndexOf("_binarizedicon");
        String normalIcon = null;
        if (indexSufixBinarizedIcon > 0 && indexSufixBinarizedIcon < binarizedIcon.length()) {
            normalIcon  = binarizedIcon.substring(0, indexSufixBinarizedIcon) + "_icon";
        }
        return getIdIcon(normalIcon);
    }
}
