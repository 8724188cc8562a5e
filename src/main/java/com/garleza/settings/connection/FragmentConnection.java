/*
 * A list-menu screen of connection settings (Wi-Fi, Bluetooth, location, telephony, NFC, airplane
 * mode, tethering) that shows each entry's current state as extra text and opens a sub-screen or
 * toggles the setting when the entry is chosen. While the fragment is resumed, a broadcast
 * receiver for Wi-Fi and supplicant changes and a phone-state listener keep the extras current.
 * onPause removes both. refreshScreen reads every state in one pass. filterAdapterList drops the
 * NFC and tethering entries when the device cannot support them.
 */
package com.garleza.settings.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.settings.bluetooth.BluetoothWrapper;
import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.settings.R;
import com.garleza.settings.connection.bluetooth.fragment.FragmentBluetoothMain;
import com.garleza.settings.connection.gps.FragmentGPS;
import com.garleza.settings.connection.telephony.FragmentTelephony;
import com.garleza.settings.connection.tethering.FragmentTetheringMain;
import com.garleza.settings.connection.wifi.FragmentWifi;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;

public class FragmentConnection extends FragmentScreenListMenu {
	private BluetoothWrapper mBluetoothWrapper;
	/**
	 * Set when the supplicant reaches ASSOCIATED and cleared at COMPLETED, so the audio
	 * announcement plays once for each association that completes, not for every COMPLETED
	 * broadcast.
	 */
	private boolean wifi_action_activated = false;
	/**
	 * Last airplane state written to the list. refreshScreen sets it, and the phone listener
	 * compares against it so the extra is rewritten only on a real change.
	 */
	private boolean isAirplaneMode;
	/**
	 * Registered in setBroadcasts and unregistered in onPause, so it only receives events while
	 * the screen is resumed.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,
				Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				SupplicantState state = ((SupplicantState) intent.getExtras().getParcelable(WifiManager.EXTRA_NEW_STATE));
				Log.e("PARAMETERS","onReceive SUPPLICANT_CONNECTION_CHANGE_ACTION state="+state);
				// Rereads every entry, not only Wi-Fi, on each supplicant change.
				refreshScreen();
				if (state==SupplicantState.ASSOCIATED)
					wifi_action_activated=true;
				// Example: ASSOCIATED then COMPLETED sets the flag, then announces and clears it.
				// A COMPLETED with no earlier ASSOCIATED since the flag was last cleared plays
				// nothing.
				if (state==SupplicantState.COMPLETED && wifi_action_activated) {
					wifi_action_activated = false;
					WifiManager wm = (WifiManager) parent.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wm.getConnectionInfo();
					// A network id of -1 means no configured network is connected, so nothing is
					// announced.
					if (info!=null && info.getNetworkId()!=-1) {
					launchAudioTask(61,
							getAudioToReadOnScroll(),
							true);
					}
				
				}
			}
			else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				WifiManager wm = (WifiManager) parent.getSystemService(Context.WIFI_SERVICE);
				// The default of -1 matches neither branch below, so enabling, disabling or
				// unknown states leave the Wi-Fi extra unchanged.
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						-1);
				if (state == WifiManager.WIFI_STATE_ENABLED) {
					WifiInfo info = wm.getConnectionInfo();
					if (info!=null && info.getNetworkId()!=-1) {
						setExtra(R.array.garleza_settings_setting_connection_wifi,
								": "+wm.getConnectionInfo().getSSID(),
								parent.getString(R.string.garleza_settings_wifi_connected_to)+" "+wm.getConnectionInfo().getSSID());
					}
					else {
						updateExtra(R.array.garleza_settings_setting_connection_wifi, true, false);
					}
				}
				else if (state == WifiManager.WIFI_STATE_DISABLED) 
					updateExtra(R.array.garleza_settings_setting_connection_wifi, false, false);
			}
		}
	};
	
	public FragmentConnection() {
		super();
	}
	public FragmentConnection(int elements, int id, int title) {
		super(elements, id, title);
	}
	
	@Override
	public void onDestroy() {
		// The wrapper is created lazily by launch_setting_connection_bluetooth. It is released and
		// nulled here so a later launch obtains a fresh one.
		if (mBluetoothWrapper!=null) {
			mBluetoothWrapper.onDestroy();
			mBluetoothWrapper=null;
		}
		super.onDestroy();
	}
	
	@Override
	public void filterAdapterList() {
		ArrayList<Integer> blacklist = new ArrayList<Integer>();
		NfcManager manager = (NfcManager) parent.getSystemService(Context.NFC_SERVICE);
		NfcAdapter adapter = manager.getDefaultAdapter();
		// NFC is hidden when there is no adapter or the API level is below 17, the same level
		// launch_setting_connection_nfc_enabling requires.
		if (adapter==null || Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1)
			blacklist.add(R.array.garleza_settings_setting_connection_nfc_enabling);
		if (getGarlezaGlobalSystemSettings().getTetheringSettingsService()==null)
			blacklist.add(R.array.garleza_settings_setting_connection_tethering);
		
		if (mAdapter != null && getAdapter().listElements.length>0) {
			// The new length subtracts one slot per blacklisted id. Example: seven entries with
			// NFC and tethering blacklisted give five slots, filled in the original order.
			int newlist[] = new int[getAdapter().listElements.length-blacklist.size()];
			int index=0;
			for (int i=0;i<getAdapter().listElements.length;i++) {
				if (!blacklist.contains(getAdapter().listElements[i]))
					newlist[index++]=getAdapter().listElements[i];
			}
			getAdapter().listElements=newlist; 
			getAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}
	
	/**
	 * Updates airplane mode, Wi-Fi, location and NFC in that order. Every updateExtra call here
	 * passes false, so refreshUi is not called from this method.
	 */
	private void refreshScreen() {
		isAirplaneMode = getGarlezaGlobalSystemSettings().Connection_Settings.isAirplaneMode();
		updateExtra(R.array.garleza_settings_setting_connection_airplanemode, isAirplaneMode, false);
		// In airplane mode the reconnect texts are shown, otherwise the disconnect texts. Element
		// 0 is the short text, and element 1 gets a leading space.
		if (isAirplaneMode)
			setExtra(R.array.garleza_settings_setting_connection_airplanemode, 
					getResources().getStringArray(R.array.garleza_settings_setting_connection_airplanemode_reconnect)[0], 
					" "+getResources().getStringArray(R.array.garleza_settings_setting_connection_airplanemode_reconnect)[1]);
		else
			setExtra(R.array.garleza_settings_setting_connection_airplanemode,
					getResources().getStringArray(R.array.garleza_settings_setting_connection_airplanemode_disconnect)[0], 
					" "+getResources().getStringArray(R.array.garleza_settings_setting_connection_airplanemode_disconnect)[1]);
		WifiManager wm = (WifiManager) parent.getSystemService(Context.WIFI_SERVICE);
		// DISABLING already counts as off. ENABLED shows either the SSID or "yes". Any other
		// state, such as ENABLING, clears the extra to an empty string.
		if (wm.getWifiState()==WifiManager.WIFI_STATE_DISABLING || wm.getWifiState()==WifiManager.WIFI_STATE_DISABLED) 
			updateExtra(R.array.garleza_settings_setting_connection_wifi, false, false);

		else if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			WifiInfo info = wm.getConnectionInfo();
			if (info!=null && info.getNetworkId()!=-1) {
				setExtra(R.array.garleza_settings_setting_connection_wifi, 
						": "+wm.getConnectionInfo().getSSID(),
						parent.getString(R.string.garleza_settings_wifi_connected_to)+" "+wm.getConnectionInfo().getSSID());
			}
			else {
				updateExtra(R.array.garleza_settings_setting_connection_wifi, true, false);
			}
		}
		else
			setExtra(R.array.garleza_settings_setting_connection_wifi, "");
		// UPDATE GPS SETTING
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			int settingelement=getGarlezaGlobalSystemSettings().Location_Settings.getLocationMode();
			int id=-1;
			switch (settingelement) {
			case Settings.Secure.LOCATION_MODE_OFF:
				id=R.array.garleza_settings_gps_set_off;
				break;
			case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
				id=R.array.garleza_settings_gps_set_deviceonly;
				break;
			case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
				id=R.array.garleza_settings_gps_set_batterysaving;
				break;
			case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
				id=R.array.garleza_settings_gps_set_accuracyhigh;
				break;
			}
			// id stays -1 for a mode not listed above, and then the extra is not changed.
			if (id!=-1) {
				String elements[] = getResources().getStringArray(id);
				setExtra(R.array.garleza_settings_setting_connection_gps, 
					" : "+elements[0]," "+elements[1]);
			}
		}

		NfcManager manager = (NfcManager) parent.getSystemService(Context.NFC_SERVICE);
		NfcAdapter adapter = manager.getDefaultAdapter();
		// With no adapter the NFC entry has already been filtered out, so nothing is written.
		if (adapter !=null) {
			if (adapter.isEnabled())
				updateExtra(R.array.garleza_settings_setting_connection_nfc_enabling, true, false);
			else
				updateExtra(R.array.garleza_settings_setting_connection_nfc_enabling, false, false);
		}
	}

	
	@Override
	public void onResume() {
		// The receiver and listener are registered before the refresh, so a Wi-Fi change that
		// arrives during or after the refresh triggers another update.
		setBroadcasts();
		refreshScreen();
		super.onResume();
	}
	
	public void setBroadcasts() {
		// Create and register receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
		// Wi-Fi state to the receiver right away.
		parent.registerReceiver(receiver, intentFilter);
		// Listen for service state changes
		TelephonyManager telephonyManager=(TelephonyManager)parent.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

}
	
	@Override
	public void onPause() {
		// Must be paired with the registration in setBroadcasts. unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		if (receiver !=null)
			parent.unregisterReceiver(receiver);
		TelephonyManager telephonyManager=(TelephonyManager)parent.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops the service-state callbacks until the next onResume.
		telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onPause();
	}

	/**
	 * Turns a boolean into the " : yes" or " : no" string resource for the entry. The UI is
	 * refreshed only when refresh_ui is true, and each call in this class passes false.
	 */
	public void updateExtra(int id, boolean activated, boolean refresh_ui) {
		if (activated)
			setExtra(id, " : "+getResources().getString(R.string.garleza_settings_activated_yes));
		else
			setExtra(id, " : "+getResources().getString(R.string.garleza_settings_activated_no));
		if (refresh_ui)
			refreshUi();
	}
	
	public void launch_setting_connection_wifi() {
		launchNewFragment(FragmentScreenType.SCREEN, new FragmentWifi(R.array.garleza_settings_wifi_enable_action_menu,
				R.layout.layout_list_item, R.array.garleza_settings_wifi_enable_action_title), 
				true);
	}
	
	public void launch_setting_connection_bluetooth() {
		// Below API 17 only the error screen is shown.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1)
			launchBadSystemScreen();
		else {
			if (mBluetoothWrapper==null)
				mBluetoothWrapper = BluetoothWrapper.obtainBluetoothWrapper(parent);
			// When Bluetooth is off, a confirmation screen is shown first. On YES it listens for
			// adapter state changes, enables Bluetooth, and opens the Bluetooth main screen once
			// STATE_ON arrives.
			if (!mBluetoothWrapper.isEnabled()) {
				FragmentScreen fs = new FragmentScreenScrollTextView(-2) {
					// Records whether mReceiver was registered, so onDestroy unregisters it only
					// in that case.
					private boolean isRegister=false; 
					BroadcastReceiver mReceiver = new BroadcastReceiver() {
						
						@Override
						public void onReceive(Context context, Intent intent) {
							Log.e("BT","action="+intent.getAction()+" state="+intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE));
							// TURNING_ON shows the connecting text and plays it as audio. ON opens
							// the Bluetooth main screen with the shared wrapper. OFF and
							// TURNING_OFF are ignored.
							switch (intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE)) {
							case BluetoothAdapter.STATE_OFF:
								break;
							case BluetoothAdapter.STATE_TURNING_ON:
								setTextContent(R.array.garleza_settings_string_connecting, "");
								Object os[] = {R.array.garleza_settings_string_connecting, true};
								launchAudioTask(51,
										os);
								break;
							case BluetoothAdapter.STATE_ON:
								FragmentScreen fs = new FragmentBluetoothMain(R.array.garleza_settings_menu_bluetooth_main, 
										R.layout.layout_list_item, R.array.garleza_settings_title_bluetooth_main, mBluetoothWrapper);
								launchNewFragment(FragmentScreenType.SCREEN, fs, true);
								break;
							case BluetoothAdapter.STATE_TURNING_OFF:
								break;
							}
						}
					};
					
					@Override
					public View onCreateView(LayoutInflater inflater,
							ViewGroup container, Bundle savedInstanceState) {
						View v = super.onCreateView(inflater, container, savedInstanceState);
						// Elements 0 and 1 of the confirmation message array fill the screen and
						// are read in sentence mode.
						setTextContent(parent.getResources().getStringArray(R.array.garleza_settings_bluetooth_enable_confirm_message)[0],
								parent.getResources().getStringArray(R.array.garleza_settings_bluetooth_enable_confirm_message)[1],
								UtilityBox.READ_MODE.SENTENCE);
						return v;
					}
					
					@Override
					public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyevent) {
						super.handleKeyEvent(keyevent);
						if (keyevent==FragmentKeyboard.KeyboardEventEnum.YES) {
							// The flag is set before registering, so the onDestroy override can
							// unregister the receiver.
							isRegister=true;
							parent.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
							mBluetoothWrapper.enable_bluetooth();
						}
					}

					@Override
					public void onDestroy() {
						if (isRegister) {
							parent.unregisterReceiver(mReceiver);
							isRegister=false;
						}
						super.onDestroy();
					}
				};
				// Shown as a contextual screen rather than a full screen, unlike the Bluetooth
				// main screen.
				launchContextualMenuScreen(fs);
			}
			else {
				FragmentScreen fs = new FragmentBluetoothMain(R.array.garleza_settings_menu_bluetooth_main, 
					R.layout.layout_list_item, R.array.garleza_settings_title_bluetooth_main, mBluetoothWrapper);
				launchNewFragment(FragmentScreenType.SCREEN, fs, true);
			}
		}
	}


	public void launch_setting_connection_gps() {
		launchNewFragment(FragmentScreenType.SCREEN, 
				FragmentGPS.createInstance(), 
				true);

	}

	public void launch_setting_connection_telephony() {
		launchNewFragment(FragmentScreenType.SCREEN,
				new FragmentTelephony(R.array.garleza_settings_telephony_main_menu,
						R.layout.layout_list_item,
						R.array.garleza_settings_telephony_main_title),
				true);
	}

	public void launch_setting_connection_nfc_enabling() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1) {
			launchBadSystemScreen();
		}
		else {
			NfcManager manager = (NfcManager) parent.getSystemService(Context.NFC_SERVICE);
			NfcAdapter adapter = manager.getDefaultAdapter();
			if (adapter !=null) {
				// Toggles NFC by writing the inverse of the adapter's current state, updates the
				// entry's extra, and then plays the same audio task used after a Wi-Fi connection
				// completes.
				getGarlezaGlobalSystemSettings().Connection_Settings.setNfcEnabled(!adapter.isEnabled());
				updateExtra(R.array.garleza_settings_setting_connection_nfc_enabling, !adapter.isEnabled(), false);
				launchAudioTask(61,
						getAudioToReadOnScroll(),
						true);
			}
		}
	}
	
	public void launch_setting_connection_airplanemode() {
		// Both branches open a yes/no screen. Its Runnable sets the opposite airplane state, and
		// the texts come from the exit or enter arrays.
		boolean local_airplane_mode = getGarlezaGlobalSystemSettings().Connection_Settings.isAirplaneMode(); 
		if (local_airplane_mode) {
			String elements_text[] = parent.getResources().getStringArray(R.array.garleza_settings_string_action_exit_airplane_mode);
			launchNewFragment(FragmentScreenType.SCREEN, 
					new FragmentScreenScrollYesNoSynchronous(elements_text[0], elements_text[1], new Runnable() {

						@Override
						public void run() {
							getGarlezaGlobalSystemSettings().Connection_Settings.setAirplaneMode(false);
						}
					}), true);
		}
		else {
			String elements_text[] = parent.getResources().getStringArray(R.array.garleza_settings_string_action_enter_airplane_mode);
			launchNewFragment(FragmentScreenType.SCREEN,
				new FragmentScreenScrollYesNoSynchronous(elements_text[0], elements_text[1], new Runnable() {
					
					@Override
					public void run() {
						getGarlezaGlobalSystemSettings().Connection_Settings.setAirplaneMode(true);
					}
				}), true);
		}
	}
	
	/****************************************************************************************/
    /***************************** Listener section *****************************************/
    /****************************************************************************************/	
    
    /*
     * Listener for the phone listener, used to display whether the phone is in airplane mode or not
     * @see android.telephony.PhoneStateListener#onServiceStateChanged(android.telephony.ServiceState)
     */
    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        @SuppressWarnings("deprecation") 
		public void onServiceStateChanged(ServiceState serviceState) {
        	// Runs on each service-state callback while the screen is resumed, but acts only when
        	// the airplane state differs from the cached value.
        	boolean airplaneModeOn = getGarlezaGlobalSystemSettings().Connection_Settings.isAirplaneMode();
        	if ( airplaneModeOn != isAirplaneMode) {
        		if (airplaneModeOn) { // entering airplane mode
        	        setExtra(R.array.garleza_settings_setting_connection_airplanemode, 
        	        		" "+getResources().getStringArray(R.array.garleza_settings_setting_connection_airplanemode_reconnect)[0], 
        	    			" "+getResources().getStringArray(R.array.garleza_settings_setting_connection_airplanemode_reconnect)[1]);
        			
        		}
        		else { // quitting airplane mode
        	        setExtra(R.array.garleza_settings_setting_connection_airplanemode, 
        	        		" "+getResources().getStringArray(R.array.garleza_settings_setting_connection_airplanemode_disconnect)[0], 
        	    			" "+getResources().getStringArray(R.array.garleza_settings_setting_connection_airplanemode_disconnect)[1]);
        		}
        		// Caching the new state means repeated service-state callbacks with the same
        		// airplane state change nothing.
        		isAirplaneMode = airplaneModeOn;
        	} 

       }
    };
	
	private void launchBadSystemScreen() {
		// Error screen shown by the Bluetooth and NFC entries when the API level is below 17.
		FragmentScreen fs = new FragmentScreenScrollYesNoSynchronous(
				getResources().getStringArray(R.array.garleza_settings_message_error_bad_rom_version)[0], 
				getResources().getStringArray(R.array.garleza_settings_message_error_bad_rom_version)[1]);
		launchContextualMenuScreen(fs);
	}

	public void launch_setting_connection_tethering() {
		// This entry is only in the list when the tethering settings service is non-null, as
		// checked in filterAdapterList.
		launchNewFragment(FragmentScreenType.SCREEN, 
				FragmentTetheringMain.createInstance(parent),
				true);
	}
}
