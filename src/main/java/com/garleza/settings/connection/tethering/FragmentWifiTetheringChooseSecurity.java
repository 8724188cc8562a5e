/*
 * Lets the user pick the hotspot security type from a menu and edits the WifiLightConfiguration
 * passed to createInstance in place. onResume marks the current type as selected. Each choice
 * stores its code, makes sure WPA or WPA2 has a password, then closes the screen.
 */
package com.garleza.settings.connection.tethering;

import android.text.TextUtils;

import java.security.SecureRandom;

import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;

public class FragmentWifiTetheringChooseSecurity extends FragmentScreenListMenu
{
	/**
	 * Shared with the screen that created this one, so changes made here are visible there after
	 * this screen closes.
	 */
	private WifiLightConfiguration wifiConf = null;

	public FragmentWifiTetheringChooseSecurity(){}

	public FragmentWifiTetheringChooseSecurity(int menuLine, int layoutElement, int screenTitle, WifiLightConfiguration wifiConf)
	{
		super(menuLine, layoutElement, screenTitle);
		this.wifiConf = wifiConf;
	}

	public static FragmentWifiTetheringChooseSecurity createInstance(WifiLightConfiguration wifiConf)
	{
		return new FragmentWifiTetheringChooseSecurity(
				R.array.garleza_settings_settings_connection_tethering_wifisettings_security_menu,
				R.layout.layout_list_item, 
				R.array.garleza_settings_settings_connection_tethering_wifisettings_security_title,
				wifiConf);
	}

	@Override
	public void onResume()
	{
		int menuLineId = -1;
		// Codes 0, 1 and 2 map to open, WPA and WPA2, and any other value leaves no line marked.
		// The extra is set before super.onResume so that it shows on first display.
		switch (this.wifiConf.securityType)
		{
		case 0:
			menuLineId = R.array.garleza_settings_settings_connection_tethering_wifisettings_security_open;
			break;
		case 1:
			menuLineId = R.array.garleza_settings_settings_connection_tethering_wifisettings_security_wpa;
			break;
		case 2:
			menuLineId = R.array.garleza_settings_settings_connection_tethering_wifisettings_security_wpa2;
			break;
		}

		if (menuLineId != -1)
		{
			String extraSelected[] = this.parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_selected);
			setExtra(menuLineId, " " + extraSelected[0], " " + extraSelected[1]);
		}
		
		super.onResume();
	}

	public void setSecurityOpen()
	{
		this.setSecurity(0);
	}

	public void setSecurityWPA()
	{
		this.setSecurity(1);
	}

	public void setSecurityWPA2()
	{
		this.setSecurity(2);
	}

	public void setSecurity(int security)
	{
		this.wifiConf.securityType = security;
		switch (security)
		{
		// WPA / WPA2 need a pre-shared key
		case 1:
		case 2:
			// An existing password is kept. Otherwise the configuration's pre-shared key is tried,
			// and a random key is the last resort. Open security (0) leaves the password
			// untouched.
			if (TextUtils.isEmpty(this.wifiConf.password))
			{
				this.wifiConf.password = this.wifiConf.getPreSharedKey();
				if (TextUtils.isEmpty(this.wifiConf.password))
				{
					this.wifiConf.password = randomPreSharedKey();
				}
			}
		}

		// Closes this screen right after storing the choice, returning to the previous one.
		this.parent.finishCurrentFragment();
	}

	private static String randomPreSharedKey()
	{
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
		{
			// OR with 0x100 forces three hex digits, and substring(1) keeps the low two, so
			// leading zeros are kept: byte 0x05 becomes "105", then "05". Sixteen bytes give a
			// 32-character key.
			sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}

	@Override
	public boolean isAutoFillList()
	{
		return true;
	}
}
