/*
 * Maps an integer preferred network type to display and read strings taken from a string array
 * resource, one array per value from 0 to 12. FragmentTelephony builds one from each listener
 * callback and keeps its value to hand to the chooser screen.
 */
package com.garleza.settings.connection.telephony;

import android.content.Context;

import com.garleza.settings.R;

public class PreferredNetworkType {

    private int value;
    private String displayName;
    private String readName;

    private PreferredNetworkType(int value, String displayName, String readName) {
        this.value = value;
        this.displayName = displayName;
        this.readName = readName;
    }

    public int getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getReadName() {
        return readName;
    }

    /**
     * Each value from 0 to 12 selects the resource array with the same number, and any other value
     * leaves arrayId at -1 and returns null. For example, type 3 loads the preferred_network_3
     * array: entry 0 becomes displayName, entry 1 becomes readName, and value stays 3.
     */
    public static PreferredNetworkType createFromValue(Context context, int type) {
        int arrayId = -1;
        switch (type) {
            case 0:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_0;
                break;
            case 1:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_1;
                break;
            case 2:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_2;
                break;
            case 3:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_3;
                break;
            case 4:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_4;
                break;
            case 5:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_5;
                break;
            case 6:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_6;
                break;
            case 7:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_7;
                break;
            case 8:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_8;
                break;
            case 9:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_9;
                break;
            case 10:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_10;
                break;
            case 11:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_11;
                break;
            case 12:
                arrayId = R.array.garleza_settings_settings_connection_telephony_preferred_network_12;
                break;
        }

        if (arrayId == -1)
            return null;
        else {
            String[] result = context.getResources().getStringArray(arrayId);
            return new PreferredNetworkType(type, result[0], result[1]);
        }
    }
}
