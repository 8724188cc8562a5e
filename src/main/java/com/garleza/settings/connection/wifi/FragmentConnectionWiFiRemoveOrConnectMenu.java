/*
 * Menu for a saved access point that offers to connect to it or remove it, acting through the
 * WifiManager and network id passed to the constructor.
 */
package com.garleza.settings.connection.wifi;

import android.net.wifi.WifiManager;

import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;

public class FragmentConnectionWiFiRemoveOrConnectMenu extends FragmentScreenListMenu {
	
	private AccessPoint accessPoint=null;
	private WifiManager wifiManager=null;

	public FragmentConnectionWiFiRemoveOrConnectMenu() {
	}
	
	public FragmentConnectionWiFiRemoveOrConnectMenu(int menuID, int layoutID, int titleID, AccessPoint accessPoint, WifiManager wifiManager) {
		super(menuID, layoutID, titleID);
		this.accessPoint = accessPoint;
		this.wifiManager = wifiManager;
	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}

	public void wifi_removeorconnect_connect() {
		// Passing true asks Android to disable the other configured networks while it enables this
		// one.
		wifiManager.enableNetwork(accessPoint.getNetworkId(), true);
		parent.finishCurrentFragment();
	}

	public void wifi_removeorconnect_remove() {
		// The removal is wrapped in a runnable and handed to a yes/no confirmation screen instead
		// of running here.
		WiFiHelper.RemoveWifiNetwork runnableSynchronous = new WiFiHelper.RemoveWifiNetwork(accessPoint.getNetworkId(), wifiManager);
		// Both texts come from the same string array: entry 0 plus a newline and the SSID, and
		// entry 1 plus a space and the SSID, so the array needs at least two entries.
		launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(getResources().getStringArray(R.array.garleza_settings_wifi_remove_before_message)[0] + "\n" + accessPoint.ssid, getResources().getStringArray(R.array.garleza_settings_wifi_remove_before_message)[1] 
		+ " " + accessPoint.ssid, runnableSynchronous));
	}
	
	
	

}
