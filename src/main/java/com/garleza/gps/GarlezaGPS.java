/*
 * Hosts the GPS app inside the shared skeleton activity. When content fragments are initialised,
 * it builds the GPS wrapper and manager, exposes them through getters and destroys the manager in
 * onDestroy. It then picks the first screen. If the GPS provider is off, or it is on while the
 * global location mode is not 3 on KitKat or later, a yes/no prompt comes first. Otherwise, or if
 * the checks throw, the GPS main menu list is shown directly. A new intent either asks about
 * leaving navigation or returns to the main menu.
 */
package com.garleza.gps;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.garleza.MyLog;
import com.garleza.SkeletonActivity;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.gps.fragments.FragmentGPSMain;
import com.garleza.gps.fragments.FragmentNavigation;
import com.garleza.gps.utils.GPSHelper;
import com.garleza.gps.utils.GPSManager;
import com.garleza.gps.utils.GPSWrapper;
import com.garleza.utilities.UtilityBox;

public class GarlezaGPS extends SkeletonActivity {
	private GPSManager gpsManager;
	private GPSWrapper myGPS;
	
	public GPSManager getGpsManager(){
		return gpsManager;
	}
	
	public GPSWrapper getGPSWrapper(){
		return myGPS;
	}
	
	@Override
	protected void onDestroy(){
		// The manager is created only in initializeContentFragments, so it is still null if the
		// activity is destroyed before that runs.
		if (gpsManager != null)
			gpsManager.destroy();
		super.onDestroy();
	}

	@Override
	public void initializeContentFragments() {
		
		myGPS = new GPSWrapper(this);
		
		gpsManager = new GPSManager(this);
		
		LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		

		try {
			boolean isGpsEnabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );

			// Any exception from this lookup or from the provider check skips every prompt and
			// ends at the plain main menu at the bottom.
			int locationProvider = getGarlezaGlobalSystemSettings().Location_Settings.getLocationMode();

			if ( isGpsEnabled ) { // GPS is turned on

				// With GPS on and the mode already 3, or below KitKat, no prompt is shown and
				// control falls through to the main menu at the end.
				if (locationProvider != 3) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

						//ask if we want to use GPS

						String[] confirm = getResources().getStringArray(R.array.garleza_gps_gps_mode_confirm_message);
						FragmentScreenScrollYesNo content = new FragmentScreenScrollYesNo(confirm[0], confirm[1]) {
							@Override
							public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum k) {
								switch (k){
									case YES:

										// On a Garleza ROM the mode is set in place and the case
										// falls through into NO, so the main menu opens. Elsewhere
										// the system location settings screen is started, and the
										// break means no main menu is launched from here.
										if (UtilityBox.isGarlezaRom(parent) ){
											//on a Garleza ROM, switch the location mode directly
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
												getGarlezaGlobalSystemSettings().Location_Settings.setLocationMode(3);
											}else {
												GPSHelper.activateGPS(GarlezaGPS.this);
											}
										} else {
											//go to settings menu
											Intent go = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											startActivityForResult(go, 0);
											break;
										}
										// fall through to show the main menu

									case NO:

										launchNewFragment(FragmentScreenType.SCREEN, new FragmentGPSMain(
												R.array.garleza_gps_gps_main_menu, R.layout.layout_list_item,
												R.array.garleza_gps_main_menu_title),false);

										break;
									default:
										// nothing
										break;
								}
							}
						};

						setupFragments(content);
						// Returning keeps the default setup at the bottom from replacing the
						// prompt.
						return;
					}

				}

			} else {
				String[] confirm = getResources().getStringArray(R.array.garleza_gps_gps_enable_confirm_message);
				FragmentScreenScrollYesNo content = new FragmentScreenScrollYesNo(confirm[0], confirm[1]) {
					@Override
					public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum k) {
						switch (k){
							case YES:
								// Here both the ROM path (setLocationMode(3), or GPSHelper below
								// KitKat) and the settings path fall through into NO. So YES also
								// opens the main menu, even after starting the settings screen.
								if (UtilityBox.isGarlezaRom(parent) ){
									//on a Garleza ROM, activate GPS directly
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
										getGarlezaGlobalSystemSettings().Location_Settings.setLocationMode(3);
									}else {
										GPSHelper.activateGPS(GarlezaGPS.this);
									}
								} else {
									//go to settings menu
									Intent go = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(go, 0);
								}
								// fall through to show the main menu

							case NO:

								launchNewFragment(FragmentScreenType.SCREEN, new FragmentGPSMain(
										R.array.garleza_gps_gps_main_menu, R.layout.layout_list_item,
										R.array.garleza_gps_main_menu_title),false);
								
								
								break;
							default:
								// nothing
								break;
						}
					}
				};
				
				setupFragments(content);
				return;
				
			}
		} catch (Exception e){
			MyLog.log(this, e.toString()+"");
		}
		
		setupFragments(new FragmentGPSMain( R.array.garleza_gps_gps_main_menu,
				R.layout.layout_list_item,
				R.array.garleza_gps_main_menu_title));
		
	}
	
	@Override
	public String getTrackedAppName(){
		return "GPS";
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
		// The SCREEN fragment is cast to FragmentScreen without a check, so it must be one
		// whenever it is non-null.
		FragmentSkeleton f = getFragmentForType(FragmentScreenType.SCREEN);
		
		if (f != null ){
			final FragmentScreen screen = (FragmentScreen)f;
			
			// While navigation is showing, the user is asked before leaving it. r2 does nothing
			// and r1 replaces the screen with the main menu. Both prompt strings come from the
			// same resource.
			if (screen instanceof FragmentNavigation){
				
				Runnable r2 = new Runnable(){
					@Override
					public void run() {
						
					}
					
				};
				
				Runnable r1 = new Runnable(){
					@Override
					public void run() {
						screen.launchNewFragment(FragmentScreenType.SCREEN, new FragmentGPSMain( R.array.garleza_gps_gps_main_menu,
								R.layout.layout_list_item,
								R.array.garleza_gps_main_menu_title), false);
					}
					
				};
				
				screen.launchContextualMenuScreen(new FragmentScreenScrollYesNo(
						getString(R.string.garleza_gps_resume_continue_navigation),
						getString(R.string.garleza_gps_resume_continue_navigation),
						r2, r1
						));
			} else {
				screen.launchNewFragment(FragmentScreenType.SCREEN, new FragmentGPSMain( R.array.garleza_gps_gps_main_menu,
						R.layout.layout_list_item,
						R.array.garleza_gps_main_menu_title), false);
			}
		}		
		
		
		Toast.makeText(this, "Debug: onNewIntent", Toast.LENGTH_SHORT).show();
		
	}

}
