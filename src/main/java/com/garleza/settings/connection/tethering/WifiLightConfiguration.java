/*
 * Holds the tethering settings as an SSID, a security code (0 open, 1 WPA, 2 WPA2, the values in
 * ALLOWED_SECURITY_TYPES) and a password. It converts them to and from an Android
 * WifiConfiguration, which travels as the "WifiConfiguration" extra of an Intent:
 * createFrom(Intent) reads that extra and toIntent writes it.
 */
package com.garleza.settings.connection.tethering;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;

import com.garleza.settings.R;

public class WifiLightConfiguration {
	public String ssid = "";
	public int securityType = 0;
	public String password = "";
	/**
	 * Filled from the system configuration in createFrom and exposed through getPreSharedKey;
	 * toWifiConfiguration uses password instead of this field.
	 */
	private String preSharedKey = "0d640f880fb7";
	
	public static final int[] ALLOWED_SECURITY_TYPES = new int[] { 0, 1, 2 };
	
	public WifiLightConfiguration(String ssid, int securityType, String password, String preSharedKey) {
		this.ssid = ssid;
		this.securityType = securityType;
		this.password = password;
		this.preSharedKey = preSharedKey;
	}
	
	
	
	/**
	 * Returns null when no configuration is given, e.g. when the Intent lacks the extra.
	 */
	private static WifiLightConfiguration createFrom(WifiConfiguration wifi) {
		if (wifi == null) {
			return null;
		}
		WifiLightConfiguration ret = null;
		String password = "";
		String ssid = wifi.SSID;
		int securityType = 0;
		// WPA_PSK is tested first, so a configuration with both WPA_PSK and WPA2_PSK set becomes
		// code 1.
		if (wifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) == true) {
			securityType = 1;
			password = wifi.preSharedKey;
		} else if (wifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA2_PSK) == true) {
			securityType = 2;
			password = wifi.preSharedKey;
		} else {
			// Any other key management counts as open, and the password stays empty.
			securityType = 0;
		}
		ret = new WifiLightConfiguration(ssid, securityType, password, wifi.preSharedKey);
		return ret;
	}
	
	private WifiConfiguration toWifiConfiguration() {
		WifiConfiguration ret = new WifiConfiguration();
		ret.SSID = this.ssid;
		switch(this.securityType) {
		case 0:
			ret.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case 1:
			ret.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			ret.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			// An empty password leaves preSharedKey unset in the result.
			if (this.password.length() != 0) {
				ret.preSharedKey = this.password;
			}
			break;
		case 2:
			ret.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
			ret.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			if (this.password.length() != 0) {
				ret.preSharedKey = this.password;
			}
			break;
		default://Should not happen
			// An unknown code yields null, and toIntent then stores null as the extra.
			ret = null;
			break;
		}
		return ret;
	}
	
	public static WifiLightConfiguration createFrom(Intent config) {
		WifiConfiguration wifiConfig = config.getParcelableExtra("WifiConfiguration");
		return WifiLightConfiguration.createFrom(wifiConfig);
	}
	
	public Intent toIntent() {
		Intent ret = new Intent();
		ret.putExtra("WifiConfiguration", toWifiConfiguration());
		return ret;
	}
	
	/**
	 * Maps a security code to its display strings; codes outside 0 to 2 return null.
	 */
	public static String[] securityToFriendly(Context context, int security) {
		int resourceID = -1;
		switch(security) {
		case 0:
			resourceID = R.array.garleza_settings_settings_connection_tethering_wifisettings_security_open;
			break;
		case 1:
			resourceID = R.array.garleza_settings_settings_connection_tethering_wifisettings_security_wpa;
			break;
		case 2:
			resourceID = R.array.garleza_settings_settings_connection_tethering_wifisettings_security_wpa2;
			break;
		}
		if (resourceID != -1) {
			return context.getResources().getStringArray(resourceID);
		} else {
			return null;
		}
	}



	public String getPreSharedKey() {
		return preSharedKey;
	}
}
