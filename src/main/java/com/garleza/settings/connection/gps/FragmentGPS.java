/*
 * Menu screen for location settings whose menu and behaviour depend on the API level. On API 19
 * and above, createInstance loads the location-mode menu, onViewCreated marks the entry for the
 * current mode, and the four launch_gps_set_ methods set a mode through chooseGpsMode and close
 * the screen. Below API 19 the toggle menu is loaded instead. Its entries show yes or no for GPS
 * and network location, and the launch_change_ methods open a yes/no confirmation whose action
 * flips the setting. All reads and writes go through the Location_Settings object of the global
 * system settings.
 */
package com.garleza.settings.connection.gps;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;

@SuppressLint("InlinedApi")
public class FragmentGPS extends FragmentScreenListMenu {
	public FragmentGPS(){
		 
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(Build.VERSION.SDK_INT >= 19){
			int mode  = getGarlezaGlobalSystemSettings().Location_Settings.getLocationMode();
			// -1 means the mode matched none of the four constants, and then no entry is marked.
			int resID=-1;
			switch (mode) {
			case android.provider.Settings.Secure.LOCATION_MODE_OFF:
				resID=R.array.garleza_settings_gps_set_off;
				break;

			case android.provider.Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
				resID=R.array.garleza_settings_gps_set_deviceonly;
				break;
			case android.provider.Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
				resID=R.array.garleza_settings_gps_set_batterysaving;
				break;

			case android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
				resID=R.array.garleza_settings_gps_set_accuracyhigh;
				break;

			default:
				break;
			}
			if(resID!=-1){
				// Both strings of the selected-marker array are passed to setExtra, for the
				// current mode's entry only.
				String[] strings = getResources().getStringArray(R.array.garleza_settings_settings_keyboards_selected);

				setExtra(resID, " "+strings[0]," "+strings[1]);
			}
		} else 
			try{
				boolean state= getGarlezaGlobalSystemSettings().Location_Settings.isGpsLocationEnabled();
				boolean state_wifiloc= getGarlezaGlobalSystemSettings().Location_Settings.isNetworkLocationEnabled();
				// needUpdate is false, so no refreshUi call is made while the view is being set
				// up.
				updateExtra(R.array.garleza_settings_gps_change_state,state,false);
				updateExtra(R.array.garleza_settings_gps_change_wifi_localisation,state_wifiloc,false);

			}catch(Exception e){
				Log.e("FragmentGPS", "",e);
			}
	}

	public FragmentGPS(int menuId, int layoutListItem, int title) {
		super(menuId, layoutListItem, title);
	}

	/**
	 * Picks the menu array by API level so the menu matches the branch taken in onViewCreated.
	 */
	public static FragmentGPS createInstance() {
		if(Build.VERSION.SDK_INT>=19){
			return new FragmentGPS(R.array.garleza_settings_settings_connection_gps44_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_connection_gps_title);
		}
		else{
			return new FragmentGPS(R.array.garleza_settings_settings_connection_gps_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_connection_gps_title);
		}
	}


	@Override
	public boolean isAutoFillList() {
		return true;
	}

	public void launch_change_gps_state() {
		try{
			// The state is captured once when the dialog opens, and confirming sets its opposite.
			// The button text is the disable pair when GPS is on and the enable pair when it is
			// off.
			final boolean state= getGarlezaGlobalSystemSettings().Location_Settings.isGpsLocationEnabled();
			String[] tab_txt;
			if(state==true){
				tab_txt = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_disable);
			}
			else{
				tab_txt = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_enable);
			}
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(tab_txt[0],tab_txt[1],new Runnable() {
				@Override
				public void run() {
					getGarlezaGlobalSystemSettings().Location_Settings.setGpsLocationEnabled(!state);				}
			}), true);
		}
		catch(Exception e){
			Log.e("FragmentGPS", "",e);


		}

	}


	public void launch_change_wifi_localisation() {

		// Below API 17 an error screen is shown instead of the confirmation.
		if(Build.VERSION.SDK_INT < 17){
			launchBadSystemScreen();
		}else{
			try{
				final boolean state= getGarlezaGlobalSystemSettings().Location_Settings.isNetworkLocationEnabled();
				String[] tab_txt;
 
				if(state==true){
					tab_txt = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_disable);
				}
				else{
					tab_txt = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_enable);
				}
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(tab_txt[0],tab_txt[1],
						new Runnable() {
					@Override
					public void run() {
						getGarlezaGlobalSystemSettings().Location_Settings.setNetworkLocationEnabled(!state);				}
				}), true);
			}
			catch(Exception e){
				Log.e("FragmentGPS", "",e);


			}
		}

	}



	/**
	 * Appends " : " and the yes or no string to the entry's extra text, so enabled true gives " :
	 * " plus the activated-yes string. refreshUi runs only when needUpdate is true.
	 */
	public void updateExtra(int menu_id, boolean enabled, boolean needUpdate){
		if (enabled == true) {
			setExtra(menu_id," : "+getResources().getString(
					R.string.garleza_settings_activated_yes));
		} else {
			setExtra(menu_id," : "+getResources().getString(
					R.string.garleza_settings_activated_no));
		}



		if(needUpdate){
			refreshUi();
		}

	}



	/**
	 * Shows an error screen when the system version is too old for this setting.
	 */
	private void launchBadSystemScreen() {
		FragmentScreen fs = new FragmentScreenScrollYesNoSynchronous(getResources().getStringArray(R.array.garleza_settings_message_error_bad_rom_version)[0],
				getResources().getStringArray(R.array.garleza_settings_message_error_bad_rom_version)[1]);
		launchContextualMenuScreen(fs);
	}


	public void launch_gps_set_off() {
		chooseGpsMode(0);
	}
	public void launch_gps_set_deviceonly() {
		chooseGpsMode(1);
	}	
	public void launch_gps_set_batterysaving() {
		chooseGpsMode(2);
	}
	public void launch_gps_set_accuracyhigh() {
		chooseGpsMode(3);
	}
	
	
	
	
	

	/**
	 * The numbers 0 to 3 passed by the launch_gps_set_ methods equal the Settings.Secure values
	 * LOCATION_MODE_OFF, SENSORS_ONLY, BATTERY_SAVING and HIGH_ACCURACY that onViewCreated
	 * switches on. The screen closes right after the write.
	 */
	public void chooseGpsMode(final  int mode){
		getGarlezaGlobalSystemSettings().Location_Settings.setLocationMode(mode);
		parent.finishCurrentFragment();	
	}
	
	
}
