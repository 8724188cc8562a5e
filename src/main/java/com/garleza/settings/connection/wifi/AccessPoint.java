package com.garleza.settings.connection.wifi;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * One Wi-Fi network of the list: a saved configuration, a scan result, or both merged by SSID.
 * Security codes: 0 open, 1 WEP, 2 PSK, 3 EAP.
 */
public class AccessPoint implements Comparable<AccessPoint> {
	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;
	public static final int SECURITY_EAP = 3;

	/** Drawable states of the list icon: a secured network shows the checked state. */
	public static final int[] STATE_SECURED = { android.R.attr.state_checked };
	public static final int[] STATE_NONE = {};

	public String ssid;
	public int networkId = -1;
	public int security;

	private final Context context;
	private WifiConfiguration config;
	private ScanResult scanResult;
	private WifiInfo info;
	private int rssi = Integer.MAX_VALUE;

	public AccessPoint(Context context, WifiConfiguration config) {
		this.context = context;
		this.config = config;
		ssid = removeDoubleQuotes(config.SSID);
		networkId = config.networkId;
		security = getSecurity(config);
	}

	public AccessPoint(Context context, ScanResult result) {
		this.context = context;
		ssid = result.SSID;
		security = getSecurity(result);
		scanResult = result;
		rssi = result.level;
	}

	private static int getSecurity(WifiConfiguration config) {
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) return SECURITY_PSK;
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) return SECURITY_EAP;
		return (config.wepKeys != null && config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
	}

	/** The security code of a scan result, or of this network when the result is null. */
	public int getSecurity(ScanResult result) {
		if (result == null) return security;
		String capabilities = result.capabilities == null ? "" : result.capabilities;
		if (capabilities.contains("WEP")) return SECURITY_WEP;
		if (capabilities.contains("PSK")) return SECURITY_PSK;
		if (capabilities.contains("EAP")) return SECURITY_EAP;
		return SECURITY_NONE;
	}

	public String getSecurityString(boolean concise) {
		switch (security) {
		case SECURITY_WEP: return "WEP";
		case SECURITY_PSK: return concise ? "WPA/WPA2" : "WPA/WPA2 PSK";
		case SECURITY_EAP: return concise ? "802.1x" : "802.1x EAP";
		default: return "";
		}
	}

	/** Merges a scan result with the same SSID and security; false when it is another network. */
	public boolean update(ScanResult result) {
		if (ssid == null || !ssid.equals(result.SSID) || security != getSecurity(result)) return false;
		if (rssi == Integer.MAX_VALUE || WifiManager.compareSignalLevel(result.level, rssi) > 0) rssi = result.level;
		scanResult = result;
		return true;
	}

	/** Takes the connection state when the current connection is this saved network. */
	public void update(WifiInfo info, DetailedState state) {
		if (info != null && networkId != -1 && networkId == info.getNetworkId()) {
			this.info = info;
			rssi = info.getRssi();
		} else {
			this.info = null;
		}
	}

	public int getNetworkId() {
		return networkId;
	}

	/** Signal level 0..3, or -1 when the network is out of range. */
	public int getLevel() {
		return rssi == Integer.MAX_VALUE ? -1 : WifiManager.calculateSignalLevel(rssi, 4);
	}

	public int getRssi() {
		return rssi;
	}

	public ScanResult getScanResult() {
		return scanResult;
	}

	public WifiConfiguration getConfig() {
		return config;
	}

	public void generateOpenNetworkConfig() {
		config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(KeyMgmt.NONE);
	}

	/** The connected network first, then those in range by signal, then saved ones, then by name. */
	@Override
	public int compareTo(AccessPoint other) {
		if (info != other.info) return info != null ? -1 : 1;
		boolean inRange = rssi != Integer.MAX_VALUE;
		if (inRange != (other.rssi != Integer.MAX_VALUE)) return inRange ? -1 : 1;
		boolean saved = networkId != -1;
		if (saved != (other.networkId != -1)) return saved ? -1 : 1;
		int difference = WifiManager.compareSignalLevel(other.rssi, rssi);
		if (difference != 0) return difference;
		return String.valueOf(ssid).compareToIgnoreCase(String.valueOf(other.ssid));
	}

	static String removeDoubleQuotes(String string) {
		if (string == null) return null;
		int length = string.length();
		if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') return string.substring(1, length - 1);
		return string;
	}
}
