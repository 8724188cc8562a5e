/*
 * Drives the Wi-Fi menu against Robolectric's WifiManager. The switch row turns Wi-Fi on, and the
 * scan results set on the shadow fill the network list. Choosing the open network joins it
 * directly, while the WPA2 one goes through the password screen. Both then show up as configured
 * networks until one is removed.
 */
package com.garleza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.settings.connection.wifi.FragmentConnectionWiFiPassword;
import com.garleza.settings.connection.wifi.FragmentListNetwork;
import com.garleza.settings.connection.wifi.WiFiListAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {

	/**
	 * The capabilities string decides how the app treats the network: the test passes only [ESS]
	 * for the open one and a WPA2-PSK entry for the one that needs a password.
	 */
	private static ScanResult network(String ssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = "00:11:22:33:44:" + (10 + ssid.length());
		result.capabilities = capabilities;
		result.level = level;
		return result;
	}

	/**
	 * Finds the row by SSID rather than by position, so the test does not depend on the adapter's
	 * row order.
	 */
	private static void choose(GarlezaParametersActivity activity, String ssid) {
		FragmentListNetwork list = (FragmentListNetwork) SettingsApp.screen(activity);
		WiFiListAdapter adapter = (WiFiListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getRealCount(); i++) {
			if (ssid.equals(adapter.getAccessPoint(i).ssid)) {
				list.onItemClick(null, null, i, i);
				SettingsApp.settle();
				return;
			}
		}
		// Reached only when no row matches, so a missing network fails the test with its name.
		throw new AssertionError("no network " + ssid);
	}

	/** Wi-Fi is switched on, the scan is listed, an open network and a password network are joined, then one is forgotten. */
	@Test
	public void switchOnListAndJoinOpenAndSecuredNetworks() {
		GarlezaParametersActivity activity = SettingsApp.start();
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off, so the tap on the switch row has a visible effect.
		wifi.setWifiEnabled(false);
		SettingsApp.tap(activity, "setting_connection_wifi");
		SettingsApp.tap(activity, "wifi_enable_action_change_wifi_state");
		assertTrue(wifi.isWifiEnabled());

		shadowOf(wifi).setScanResults(Arrays.asList(network("Cafe", "[ESS]", -50), network("Home", "[WPA2-PSK-CCMP][ESS]", -60)));
		FragmentScreen list = SettingsApp.tap(activity, "wifi_enable_action_connect");
		assertEquals(2, ((WiFiListAdapter) ((FragmentListNetwork) list).getAdapter()).getRealCount());

		choose(activity, "Cafe");
		// YES confirms joining the open network on the screen its row opened.
		SettingsApp.screen(activity).handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		choose(activity, "Home");
		FragmentScreen password = SettingsApp.screen(activity);
		assertTrue(password instanceof FragmentConnectionWiFiPassword);
		((FragmentConnectionWiFiPassword) password).setTextContent("secret123");
		SettingsApp.settle();
		password.handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();

		List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
		assertEquals(2, saved.size());
		// SSIDs and the passphrase are stored in double quotes, the form WifiConfiguration uses
		// for plain-text names and keys.
		assertEquals("\"Cafe\"", saved.get(0).SSID);
		assertEquals("\"Home\"", saved.get(1).SSID);
		assertEquals("\"secret123\"", saved.get(1).preSharedKey);

		// Closing the current fragment returns to the Wi-Fi menu, so the connect row can be tapped
		// again.
		activity.finishCurrentFragment();
		SettingsApp.tap(activity, "wifi_enable_action_connect");
		choose(activity, "Cafe");
		// Choosing a saved network now shows a remove-or-connect menu; its remove row is tapped
		// and then confirmed with YES.
		SettingsApp.tap(activity, "wifi_removeorconnect_remove");
		SettingsApp.screen(activity).handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		assertEquals(1, wifi.getConfiguredNetworks().size());
	}
}
