/*
 * Shows the Wi-Fi tethering settings as an editable list. Its rows open editors for the SSID, the
 * security type and the password, and a last row saves. One WifiLightConfiguration object is
 * shared with the editor fragments, which change its fields in place, and onResume gives it back
 * to the adapter so the list shows those edits. Saving checks the password length, sends the
 * configuration to the tethering service as an Intent and then closes the form.
 */
package com.garleza.settings.connection.tethering;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamicEditable;
import com.garleza.settings.R;
import com.garleza.systemmanip.GarlezaGlobalSystemSettings;
import com.garleza.systemmanip.tethering.IGarlezaTetheringSettings;

public class FragmentWifiTetheringConfigurationForm extends FragmentScreenListDynamicEditable {


	private static final String TAG = FragmentWifiTetheringConfigurationForm.class.getSimpleName();
	/**
	 * Shared, mutable state: the editors launched from launchEditor write into this same instance.
	 */
	private WifiLightConfiguration wifiConfig;

	public FragmentWifiTetheringConfigurationForm() {
	}
	
	public FragmentWifiTetheringConfigurationForm(AdapterWifiLightConfiguration adapter, int titleID, WifiLightConfiguration wifiConfig) {
		super(adapter, titleID);
		this.wifiConfig = wifiConfig;
		// A null configuration is replaced by a blank open one (empty SSID, security 0, empty
		// password), so the editors never receive null.
		if (this.wifiConfig == null) {
			this.wifiConfig = new WifiLightConfiguration("", 0, "", "0d640f880fb7");
		}
	}
	
	public static FragmentWifiTetheringConfigurationForm createInstance(Context context,GarlezaGlobalSystemSettings systemSettings) {
		AdapterWifiLightConfiguration adapter = new AdapterWifiLightConfiguration(context, R.layout.garleza_settings_list_apn_field);
		// Returns null when the tethering service is absent or the remote call fails, so callers
		// must handle a missing form.
		if (systemSettings.getTetheringSettingsService() != null) {
			try {
				return new FragmentWifiTetheringConfigurationForm(adapter, R.array.garleza_settings_settings_connection_tethering_wifisettings_form_title, WifiLightConfiguration.createFrom(systemSettings.getTetheringSettingsService().getWifiTetheringConfiguration())) ;
			} catch (RemoteException er) {
				Log.e(TAG, "RemoteException", er);
			}
		}
		return null;
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onResume() {//TODO override onResume for every list fragment rather than will(Resume|Pause)
		// Set before super.onResume so the list is refilled with any values an editor changed
		// before it closed.
		this.getAdapter().setContent(wifiConfig);//TODO refactorize wifiConfige with an Abstract MenuVolatilemodel
		super.onResume();
	}



	@Override
	public void onItemClick(AdapterView<?> t, View v, int i, long l) {
		// Ignores clicks in blind mode and clicks on positions outside the real rows.
		if (parent.isBlindMode || i < 0 || i >= this.getRealCount()) {
			return;
		}
		vibrate();
		setIndexCursor(i);
		launchEditor(i);
	}
	
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {//TODO make the same thing with other sub menu
		super.handleKeyEvent(event);
		switch (event) {
		case YES:
			launchEditor(this.getIndexCursor());
			break;
		default:
			break;
		}		
	}
	
	/**
	 * The row index picks the action: 0 opens the SSID editor, 1 the security chooser, 2 the
	 * password editor, and 3 saves; any other index does nothing.
	 */
	public void launchEditor(int i) {
		switch (i) {
		case 0:
			this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentWifiTetheringTextEditor.createInstance(wifiConfig, i), true);
			break;
		case 1:
			this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentWifiTetheringChooseSecurity.createInstance(wifiConfig), true);
			break;
		case 2:
			if (wifiConfig.securityType != 0) {//Password is only edited when security is not open
				this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentWifiTetheringTextEditor.createInstance(wifiConfig, i), true);
			}
			break;
		case 3:
			// A secured network with a short password, e.g. WPA with "abc" (3 characters), shows
			// the warning and keeps the form open; open networks skip this check.
			if (wifiConfig.securityType != 0 && wifiConfig.password.length() < 8) {
				this.launchContextualMenuScreen(new FragmentScreenScrollYesNo(parent.getString(R.string.credentials_password_too_short),parent.getString(R.string.credentials_password_too_short)));
			} else {
				if (getGarlezaGlobalSystemSettings() != null) {
					IGarlezaTetheringSettings tethering = getGarlezaGlobalSystemSettings().getTetheringSettingsService();
					if (tethering != null) {
						try {
							tethering.setWifiTetheringConfiguration(wifiConfig.toIntent());
						} catch (RemoteException er) {
							Log.e(TAG, "RemoteException", er);
						}
					}
				}
				// The form closes even when the service is missing or the remote call failed, so a
				// failed save is only logged.
				parent.finishCurrentFragment();
			}
			break;
		}		
	}
	
	@Override
	public AdapterWifiLightConfiguration getAdapter() {
		// The cast holds for instances built through the adapter constructor.
		return (AdapterWifiLightConfiguration) super.getAdapter();
	}

}
