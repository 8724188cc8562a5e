/*
 * Builds the home settings list screen. After the base list view is created, the Wi-Fi entry gets
 * an extra label with the connection state. Each resume refreshes the voice-switch entry from the
 * T2S_BLOCKED parameter. The launch_ methods open sub-screens through launchNewFragment, choosing
 * a menu array from device, ROM and licence checks. launch_setting_home_switchvoca flips the
 * speech parameters and closes the current fragment. launch_setting_home_open_android_setting
 * hands off to the system settings activity instead.
 */
package com.garleza.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.settings.about.FragmentAbout;
import com.garleza.settings.connection.FragmentConnection;
import com.garleza.settings.connection.wifi.FragmentWifi;
import com.garleza.settings.connection.wifi.WifiUtils;
import com.garleza.settings.datetime.FragmentScreenDateTime;
import com.garleza.settings.interactions.FragmentAndroidInteraction;
import com.garleza.settings.interactions.FragmentZoomAndroidInteractions;
import com.garleza.settings.keyboards.FragmentKeyboardsMainMenu;
import com.garleza.settings.languages.FragmentLanguagesMainMenu;
import com.garleza.settings.screen.FragmentScreenAndSecurity;
import com.garleza.settings.sounds.FragmentSoundsMainMenu;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.UtilityBox;

public class FragmentHomeSettings extends FragmentScreenListMenu
{

	// -----------------------------------------------
	// Constructors
	// -----------------------------------------------
	public FragmentHomeSettings()
	{
		super();
	}
	public FragmentHomeSettings( int menu_array_id, int layout_id, int screen_title_array_id )
	{
		super( menu_array_id, layout_id, screen_title_array_id );
	}



	// -----------------------------------------------
	// Functions
	// -----------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base view must exist before the items it created can be given extras.
		View v = super.onCreateView( inflater, container, savedInstanceState );

		// customization
		personalizeWifiItem();
		personalizeScreenItem();
		return v;
	}
	
	private void personalizeScreenItem() {
		
	}
	
	private void personalizeWifiItem() {
		StringBuilder stringExtra = new StringBuilder();
		// A null SSID shows the disabled label, an empty SSID shows the not-connected label, and
		// anything else shows the name. For example, "HomeNet" becomes " (HomeNet)". The same
		// string is passed as both extra arguments.
		String wifiName = WifiUtils.getSsidAsConnected(parent);
		stringExtra.append(" (");
		if ( wifiName == null ) stringExtra.append(getString(R.string.generic_word_disabled));
		else if(wifiName.equals("")) stringExtra.append(getString(R.string.garleza_settings_setting_connection_wifi_not_connect));
		else stringExtra.append(wifiName);
		stringExtra.append(")");
		setExtra(R.array.garleza_settings_setting_connection_wifi, stringExtra.toString(), stringExtra.toString());
	}

	@Override
	public void onResume() {
		// Defaults to false when the parameter is unset, which selects the enable array.
		boolean t2sBlocked = ParametersInstance.getBooleanParameter(parent,GarlezaParameters.T2S_BLOCKED, false);
		int garleza_settings_switchvoca_disable;
		if(t2sBlocked) garleza_settings_switchvoca_disable = R.array.garleza_settings_switchvoca_disable;
		else garleza_settings_switchvoca_disable = R.array.garleza_settings_switchvoca_enable;
		
		// Uses entries 0 and 1 of the chosen array, so both arrays need at least two items. The
		// second extra gets a leading space.
		setExtra(R.array.garleza_settings_setting_home_switchvoca, getResources().getStringArray(garleza_settings_switchvoca_disable)[0], " " + getResources().getStringArray(garleza_settings_switchvoca_disable)[1]);
		
		// The extras are set before the base class resumes.
		super.onResume();
	}

	public void launch_setting_home_connection()
	{
		int connection_menu = R.array.garleza_settings_settings_connexion_status_menu;
		String model = GarlezaDeviceProperties.getModel(parent);
		// The tethering-free menu is used only when the device check passes and the model equals
		// that exact string. A null model keeps the default menu.
		if (GarlezaDeviceProperties.isDoroClariaVox(parent) && model != null && model.equals("820mini"))
		{
			connection_menu = R.array.garleza_settings_settings_connexion_status_menu_no_tethering;
		}
		launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, new FragmentConnection( connection_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_connexion_status_title ), true );
	}


	public void launch_setting_home_interactions()
	{
		launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, new FragmentAndroidInteraction( R.array.garleza_settings_settings_interface_menu, R.layout.layout_list_item, R.array.garleza_settings_setting_home_interactions_title ), true );
	}
	
	public void launch_zoom_android_interactions() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentZoomAndroidInteractions.createInstance(parent), true);
	}

	public void launch_setting_home_languages_and_voc()
	{
		launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, FragmentLanguagesMainMenu.createInstance(parent), true );
	}

	public void launch_setting_home_keyboard()
	{
		launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsMainMenu.createInstance(parent), true );
	}

	public void launch_setting_home_sound()
	{
		launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN,  FragmentSoundsMainMenu.createInstance(parent), true );
	}


	public void launch_setting_home_screen()
	{
		// The default menu is kept only when isGarlezaRom is true.
		int menuScreen = R.array.garleza_settings_settings_home_screen_menu;

		// Outside isGarlezaRom the screen menu uses the 100zoom variant.
		if ( ! UtilityBox.isGarlezaRom(getCurrentContext()) ) {
			menuScreen = R.array.garleza_settings_settings_home_screen_menu_100zoom;
		}

		launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenAndSecurity( menuScreen, R.layout.layout_list_item, R.array.garleza_settings_settings_home_screen_title ), true );
	}

	public void launch_setting_home_datetime()
	{
		launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenDateTime( R.array.garleza_settings_settings_home_datetime_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_home_datetime_title), true );
	}

	public void launch_setting_home_about()
	{
		// The 100zoom check wins over the device check below, so a device passing both gets a
		// 100zoom menu.
		if(UtilityBox.isClariaZoomPlaystore(parent)){
			int menuId =R.array.garleza_settings_settings_about_menu_100zoom_nolicense;
			// A null licence type keeps the nolicense menu. Claria and Playstore get the full
			// 100zoom menu, and any other type falls back to nolicense.
			if(parent.getLicenseType() != null){
				switch (parent.getLicenseType()){
					case Claria:
					case Playstore:
						menuId = R.array.garleza_settings_settings_about_menu_100zoom;
						break;
					default:
						menuId = R.array.garleza_settings_settings_about_menu_100zoom_nolicense;
						break;
				}
			}
			launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN,  new FragmentAbout( menuId, R.layout.layout_list_item, R.array.garleza_settings_settings_about_title), true);
		}
		else if ( GarlezaDeviceProperties.isDoroClariaVox(parent) )
		{
			launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, new FragmentAbout( R.array.garleza_settings_settings_about_menu_doro, R.layout.layout_list_item, R.array.garleza_settings_settings_about_title), true);
		}
		else
		{
			launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN,  new FragmentAbout( R.array.garleza_settings_settings_about_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_about_title), true);
		}
	}

	public void launch_setting_home_switchvoca()
	{
		// In blind mode the parameters are left unchanged, but tracking and closing the fragment
		// still happen.
		if ( ! parent.isBlindMode )
		{
			boolean t2sBlocked = ParametersInstance.getBooleanParameter(parent,GarlezaParameters.T2S_BLOCKED, false);
			// This is a toggle. When blocked, both flags become false. When not blocked, both
			// become true and T2S_MUTE is called with false.
			if ( t2sBlocked )
			{
				ParametersInstance.setBooleanParameter(parent,GarlezaParameters.T2S_BLOCKED,false);
				ParametersInstance.setBooleanParameter(parent,GarlezaParameters.T2S_ACTIVATED,false);
			}
			else
			{
				ParametersInstance.setBooleanParameter(parent,GarlezaParameters.T2S_BLOCKED,true);
				ParametersInstance.setBooleanParameter(parent,GarlezaParameters.T2S_ACTIVATED,true);
				ParametersInstance.T2S_MUTE(parent, false);
			}
		}
		// The tracked value comes from the parent's isT2sBlocked field, not from the parameter
		// written just above.
		AnalyticsWrapper.trackProperty(parent, AnalyticsWrapper.Property.VoiceEnabled, "" + !parent.isT2sBlocked);
		// Closes this screen whether or not the parameters were toggled.
		parent.finishCurrentFragment();
	}

	public void launch_setting_home_open_android_setting()
	{
		try
		{
			Intent intentSettings = new Intent(android.provider.Settings.ACTION_SETTINGS);
			// setFlags replaces any existing flags before the others are added. NO_HISTORY keeps
			// the settings activity out of the back stack once the user leaves it.
			intentSettings.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intentSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentSettings.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intentSettings);
		}
		catch (Exception e) 
		{
			// A failure to start the activity, such as no handler for the action, is only logged
			// and the screen stays as it is.
			e.printStackTrace();
		}
	}

	public void launch_setting_connection_wifi()
	{
		launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, new FragmentWifi( R.array.garleza_settings_wifi_enable_action_menu, R.layout.layout_list_item, R.array.garleza_settings_wifi_enable_action_title), true );


	}



}
