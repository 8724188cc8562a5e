/*
 * Returns the SSID of the current Wi-Fi connection with quote characters removed. It returns ""
 * when Wi-Fi is on but not connected, and null when the Wi-Fi service is missing, Wi-Fi is off, or
 * the connected SSID is empty.
 */
package com.garleza.settings.connection.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class WifiUtils {

    public WifiUtils() {
    }

    public static String getSsidAsConnected(Context aContext) {
        String mySSID = null;
        WifiManager localWifiManager = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
        
        if (localWifiManager != null && localWifiManager.isWifiEnabled()) {
    	    ConnectivityManager conxMagr = (ConnectivityManager) aContext.getSystemService (Context.CONNECTIVITY_SERVICE);
    	    // If the connectivity service is missing, wifiInfo stays null and the code falls to
    	    // the branch that returns "".
    	    NetworkInfo wifiInfo = (conxMagr != null) ? conxMagr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
    	    if (wifiInfo != null && wifiInfo.isConnected()) {
    	    		// Every double quote is removed, so a reported SSID of "\"Home\"" becomes
    	    		// Home.
    	    		if (localWifiManager.getConnectionInfo() != null && !TextUtils.isEmpty(localWifiManager.getConnectionInfo().getSSID())) {
    	    			 // get the SSID without the quotes
    	    			 mySSID = localWifiManager.getConnectionInfo().getSSID().replace("\"", ""); 
    		
    	    		}
    	    } else {
    	    		// not connected so clear the SSID --
    	    		mySSID = "";
    	    }
        }
        
    	return mySSID;
    }
}
