package com.garleza.settings.connection.wifi;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ContextThemeWrapper;

import com.garleza.providers.ParametersInstance;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WiFiHelper {
	

	
	
	public static boolean getIconeWhiteValue(ContextThemeWrapper ctw) {
        
        boolean valueWhite;
        
        // Dots become underscores to form the style resource name; a theme "A.B" is looked up as
        // style "A_B".
        String currentTheme = ParametersInstance.THEME(ctw)
                .replaceAll("\\.", "_");
        
        // get the colorText only
        TypedArray ta = ctw.obtainStyledAttributes(UtilityBox.getResourceId(ctw, currentTheme, "style"), new int[] { android.R.attr.textColor });
        // Only opaque black text gives dark icons; any other colour, including a missing attribute
        // read as 0, gives white ones.
        if (ta.getInt(0, 0) == 0xff000000) {
            
            valueWhite = false;
            ta.recycle();
        } else {
            ta.recycle();
            
            valueWhite = true;
            
        }
        return valueWhite;
    }
	
	public static ArrayList<AccessPoint> getUpdatedAccessPoints(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE) ;
		WifiInfo info = wifiManager.getConnectionInfo();
		ArrayList<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
		// Returns an empty list, never null, whenever Wi-Fi is not fully enabled.
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ) {
			/** Lists of configured networks */
	        List<WifiConfiguration> mConfiguredNetworks = null;
	        
	        /** Access points grouped by SSID */
	        Multimap<String, AccessPoint> mApMap = new Multimap<String, AccessPoint>();
	        
	        /** The latest scan results from the wifi manager */
	        List<ScanResult> mScanResultCache = null;
	        mScanResultCache = wifiManager.getScanResults();
	        mConfiguredNetworks = wifiManager.getConfiguredNetworks();
	        if (mConfiguredNetworks !=  null)
	        for (WifiConfiguration config : mConfiguredNetworks) {
	            // Saved networks go in first so scan results can be merged into them by SSID
	            // below.
	            AccessPoint accessPoint = new AccessPoint(context, config);
	            accessPoint.update(info, null);
	            accessPoints.add(accessPoint);
	            mApMap.put(accessPoint.ssid, accessPoint);
	        }
	        
	        if (mScanResultCache != null)
	        for (ScanResult result : mScanResultCache) {
	            // Ignore hidden and ad-hoc networks.
	            if (result.SSID == null || result.SSID.length() == 0 || result.capabilities.contains("[IBSS]")) {
	                continue;
	            }
	
	            boolean found = false;
	            // Every saved entry with this SSID that accepts the result is updated; a new entry
	            // is added only if none does.
	            for (AccessPoint accessPoint : mApMap.getAll(result.SSID)) {
	                if (accessPoint.update(result)) {
	                    found = true;
	                }
	            }
	            
	            if (!found) {
	                AccessPoint accessPoint = new AccessPoint(context, result);
	                accessPoints.add(accessPoint);
	                mApMap.put(accessPoint.ssid, accessPoint);
	            }
	        }
	
	        // Ordered by AccessPoint's own compareTo.
	        Collections.sort(accessPoints);
		}
		return accessPoints;
	}
	
	/**
	 * @brief A multi-map (key to list of values)
	 * 
	 */
	public static class Multimap<K, V> {
	    /** The internal store */
	    private HashMap<K, List<V>> store = new HashMap<K, List<V>>();
		
	    /**
	     * Will return all items associated with the given key
	     * @param key
	     * @return the values, or an empty list if there are none
	     */
	    List<V> getAll(K key) {
	        List<V> values = store.get(key);
	        // The empty list is immutable; values are added only through put.
	        return values != null ? values : Collections.<V>emptyList();
	    }
		
	    void put(K key, V val) {
	        List<V> curVals = store.get(key);
	        if (curVals == null) {
	            curVals = new ArrayList<V>(3);
	            store.put(key, curVals);
	        }
	        curVals.add(val);
	    }
	}

	/**
	 * @brief Removes a current wifi configuration
	 * 
	 */
	public static class RemoveWifiNetwork implements Runnable {

		private int id;
		private WifiManager wifiManager;
		
		/**
		 * Constructor
		 * @param id The id of the wifi to be removed
		 * @param wifi The wifi manager
		 */
		public RemoveWifiNetwork(int id, WifiManager wifi) {
			this.id = id;
			wifiManager = wifi;
		}
		
		@Override
		public void run() {
			wifiManager.removeNetwork(id);
			// Persists the removal in the stored configuration.
			wifiManager.saveConfiguration();
		}		
	}
	
	/**
	 * @brief Simply connects to a open access point
	 * 
	 */
	public static class ConnectOpenNetwork implements Runnable {
		private AccessPoint accessPoint;
		private WifiManager wifiManager;
		
		/**
		 * Constructor
		 * @param access Represents the accesspoint to connect to
		 * @param wifi The wifi manager
		 */
		public ConnectOpenNetwork(AccessPoint access, WifiManager wifi) {
			accessPoint = access;
			wifiManager = wifi;
		}
		
		
		@Override
		public void run() {
			
			
			
			 // Must run before addNetwork, which reads the generated config.
			 accessPoint.generateOpenNetworkConfig();
			int id = wifiManager.addNetwork(accessPoint.getConfig());
			// With true, the other configured networks are disabled so this one is tried.
			wifiManager.enableNetwork(id, true);
 wifiManager.saveConfiguration();
		
		}
	}
}
