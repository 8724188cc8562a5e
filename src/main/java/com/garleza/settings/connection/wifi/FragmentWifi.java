/*
 * Drives the wifi settings menu, keeping the state-change item's text in step with the wifi radio:
 * it offers the disable action when wifi is enabled and the enable action when it is disabled. The
 * text is set once from the current state when the view is created. After that, a receiver
 * registered only between onResume and onPause updates it from state-change broadcasts and reads
 * it aloud when the state really changed. change_wifi_state flips the radio.
 * launch_network_connection opens the network list, first asking to enable a disabled radio, then
 * building a WiFiListAdapter with the connected row marked and passing it to FragmentListNetwork.
 */
package com.garleza.settings.connection.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;

import java.util.ArrayList;

/**
 * @brief The wifi settings menu
 * 
 */
public class FragmentWifi extends FragmentScreenListMenu {

	
	/**
	 * Starts as DISABLED, so a first broadcast that reports ENABLED counts as a change and is read
	 * aloud.
	 */
	private int mState = WifiManager.WIFI_STATE_DISABLED;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only state-change broadcasts are handled; any other action returns at once.
            if (! action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                return;
            }

            // A missing extra yields -1; that value and the ENABLING or DISABLING states match
            // neither branch below, so the text stays as it is while mState still records the new
            // value.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            int oldState = mState;
            mState = state;
            Log.d("FragmentWifi", "state=" + state);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                // When wifi is enabled, the state-change item offers the disable action.
                setExtra(
        				R.array.garleza_settings_wifi_enable_action_change_wifi_state,
        				parent
        						.getResources()
        						.getStringArray(
        								R.array.garleza_settings_wifi_disable_action)[0],
        				parent
        						.getResources()
        						.getStringArray(
        								R.array.garleza_settings_wifi_disable_action)[1]);
                
                // Audio plays only on a real change, so a repeated broadcast with the same state
                // stays silent.
                if (oldState != mState) launchAudioTask(61, getAudioToReadOnScroll(), true);
            } else if (state == WifiManager.WIFI_STATE_DISABLED) {
            	// When wifi is disabled, the state-change item offers the enable action.
            	setExtra(
        				R.array.garleza_settings_wifi_enable_action_change_wifi_state,
        				parent
        						.getResources()
        						.getStringArray(
        								R.array.garleza_settings_wifi_enable_action)[0],
        				parent
        						.getResources()
        						.getStringArray(
        								R.array.garleza_settings_wifi_enable_action)[1]);
            	if (oldState != mState) launchAudioTask(61, getAudioToReadOnScroll(), true);
            }
        }
    };

	
	public FragmentWifi() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param menuId
	 * @param layoutListItem
	 * @param title
	 *            - The title for this fragment menu
	 */
	public FragmentWifi(int menuId, int layoutListItem, int title) {
		super(menuId, layoutListItem, title);


	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}
	
	/**
	 * Gives the connect item the current SSID in parentheses, such as " (MyNet)", as both of its
	 * strings; a null or empty SSID leaves the item unchanged.
	 */
	private void personalizeWifiItem() {
		StringBuilder wifiBuilder = new StringBuilder();
		String mySsid = WifiUtils.getSsidAsConnected(parent);
    	if (mySsid != null && !mySsid.equals("")) {
    		wifiBuilder.append(" (");
    		wifiBuilder.append(mySsid);
    		wifiBuilder.append(")");
    		setExtra(R.array.garleza_settings_wifi_enable_action_connect, wifiBuilder.toString(), wifiBuilder.toString());
    	}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WifiManager mWifiManager = (WifiManager) parent.getSystemService(Context.WIFI_SERVICE);
		
		
			// The current state is read once here; ENABLING or DISABLING leave the default text.
			// Only the enabled case personalizes the connect item.
			if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				setExtra(
						R.array.garleza_settings_wifi_enable_action_change_wifi_state,
						parent
								.getResources()
								.getStringArray(
										R.array.garleza_settings_wifi_disable_action)[0],
						parent
								.getResources()
								.getStringArray(
										R.array.garleza_settings_wifi_disable_action)[1]);
				
				personalizeWifiItem();
				
			} else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
				setExtra(
						R.array.garleza_settings_wifi_enable_action_change_wifi_state,
						parent
								.getResources()
								.getStringArray(
										R.array.garleza_settings_wifi_enable_action)[0],
						parent
								.getResources()
								.getStringArray(
										R.array.garleza_settings_wifi_enable_action)[1]);

			
		}
	}
	
	@Override
	public void onResume() {
		// Paired with unregistration in onPause, so state broadcasts are handled only while the
		// menu is resumed.
		IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        parent.registerReceiver(receiver, filter);
        super.onResume();
	}
	
	@Override
	public void onPause() {
		parent.unregisterReceiver(receiver);

        super.onPause();
	}

	public void change_wifi_state() {
		WifiManager mWifiManager = (WifiManager) parent
				.getSystemService(Context.WIFI_SERVICE);
		// Any state other than ENABLED, including ENABLING, DISABLING or unknown, requests
		// enabling.
		if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			mWifiManager.setWifiEnabled(false);
		} else {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void launch_network_connection() {
		final WifiManager wifi = (WifiManager) parent
				.getSystemService(Context.WIFI_SERVICE);

		// A disabled radio first needs a yes on the confirmation screen, an enabled one goes
		// straight to the list, and the ENABLING, DISABLING or unknown states do nothing.
		if (wifi.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
			String[] array = parent
					.getResources()
					.getStringArray(
							R.array.garleza_settings_wifi_enable_confirm_message);
			launchNewFragment(
					SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentScreenScrollYesNoSynchronous(array[0], array[1],
							new Runnable() {

								@Override
								public void run() {
									wifi.setWifiEnabled(true);
									// setWifiEnabled returns before the radio is on, and
									// getUpdatedAccessPoints collects points only while the radio
									// is ENABLED, so the list can start empty until
									// FragmentListNetwork's scan broadcasts refill it.
									launchWifiConfiguration();
								}
							}), true);
		} else if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			launchWifiConfiguration();
		}
	}
	
	private void launchWifiConfiguration() {
		final WifiManager wifi = (WifiManager) parent.getSystemService(Context.WIFI_SERVICE);
		ArrayList<AccessPoint> accesspoints = WiFiHelper.getUpdatedAccessPoints(parent);
		WiFiListAdapter adapter = new WiFiListAdapter(themeWrapper,
				R.layout.garleza_settings_wifi_list_item, accesspoints);
		
		adapter.setWhiteIcon(WiFiHelper.getIconeWhiteValue(themeWrapper));
		if (adapter.accessPoints != null) {
			adapter.setConnectedPostion(-1);
			// Marks the first row whose network id equals the current connection's; the marker
			// stays -1 when no network is connected.
			for (int i = 0; wifi.getConnectionInfo() != null && wifi.getConnectionInfo().getNetworkId() != -1 && i < adapter.accessPoints.size(); i++) {
				if (adapter.accessPoints.get(i).networkId == wifi.getConnectionInfo().getNetworkId()) {
					adapter.setConnectedPostion(i);
					break;
				}
			}
			
			launchNewFragment(
					SkeletonActivity.FragmentScreenType.SCREEN,
			
		 new FragmentListNetwork(adapter, R.array.garleza_settings_settings_connexion_status_title, R.layout.garleza_settings_wifi_list_item, R.array.garleza_settings_settings_connexion_status_menu)
			, true);
		} else {
			launchNewFragment(
					SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentScreenScrollYesNoSynchronous(getResources()
							.getStringArray(
							R.array.garleza_settings_wifi_message_check_status)[0],
					getResources().getStringArray(
							R.array.garleza_settings_wifi_message_check_status)[1]), true);
			
		}
	}
}
