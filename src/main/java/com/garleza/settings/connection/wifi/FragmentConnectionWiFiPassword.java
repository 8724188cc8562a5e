/*
 * Builds a WifiConfiguration for the chosen access point from the typed text and, on the YES key,
 * adds it to the WifiManager, enables it and persists the saved networks before closing the
 * screen. The security code picks the key fields: WEP fills the first WEP key slot, and any other
 * code fills the WPA pre-shared key. The inherited key handling always runs first, so YES reaches
 * the base screen before the network is added.
 */
package com.garleza.settings.connection.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

/**
 * Password entry for a secured network (security code 1 WEP or 2 PSK). YES saves the network with
 * the typed key, connects to it and closes the screen.
 */
public class FragmentConnectionWiFiPassword extends FragmentScreenScrollEditText {

	private AccessPoint accessPoint;
	private WifiManager wifiManager;
	private int securityCode;

	public FragmentConnectionWiFiPassword() {
		super();
	}

	public FragmentConnectionWiFiPassword(int titleID, AccessPoint accessPoint, WifiManager wifiManager, int securityCode) {
		super(titleID);
		this.accessPoint = accessPoint;
		this.wifiManager = wifiManager;
		this.securityCode = securityCode;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		// accessPoint stays null when the screen is built with the no-argument constructor, and
		// then YES adds nothing.
		if (event == FragmentKeyboard.KeyboardEventEnum.YES && accessPoint != null) {
			int id = wifiManager.addNetwork(buildConfig(getEditTextContent()));
			// With the second argument true, the other configured networks are disabled, so the
			// device turns to this one.
			wifiManager.enableNetwork(id, true);
			// Writes the saved network list so the new entry is kept.
			wifiManager.saveConfiguration();
			parent.finishCurrentFragment();
		}
	}

	private WifiConfiguration buildConfig(String password) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration reads a quoted SSID or key as plain text and an unquoted one as hex,
		// so the typed passphrase is wrapped in quotes.
		config.SSID = "\"" + accessPoint.ssid + "\"";
		if (securityCode == AccessPoint.SECURITY_WEP) {
			// WEP uses no key management and allows both open and shared-key authentication.
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.wepKeys[0] = "\"" + password + "\"";
		} else {
			config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + password + "\"";
		}
		return config;
	}
}
