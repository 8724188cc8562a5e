/*
 * Shows the saved and scanned wifi access points in a dynamic list and turns a selected row into a
 * remove, connect or password action. While the fragment is resumed, a receiver registered on the
 * parent activity rebuilds the rows on each scan-result broadcast. On each network-state broadcast
 * it also retitles the screen from the new state and announces finished transitions. The
 * changeState flag links these steps: it is raised when a connect or disconnect starts or a
 * removal runs, and lowered when the state settles. onCreate must run before onCreateView, which
 * uses the managers it fetches.
 */
package com.garleza.settings.connection.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.MyLog;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.settings.R;

/**
 * @brief A fragment listing the available wifi networks
 * 
 */
public class FragmentListNetwork extends FragmentScreenListDynamic {

	/**
	 * Static, so one manager is shared by every instance and reassigned by each onCreate.
	 */
	private static WifiManager wifiManager;

	private ConnectivityManager connec;

	private IntentFilter intentFilter;

	/**
	 * Last known network state, seeded in onCreateView from the active connection of any transport
	 * and replaced by each network-state broadcast.
	 */
	private NetworkInfo networkInfo = null;

	/**
	 * Raised by a CONNECTING or DISCONNECTING broadcast or by a confirmed removal, and cleared
	 * once CONNECTED or DISCONNECTED is handled, so each transition's outcome is acted on once.
	 */
	private boolean changeState = false;

	/**
	 * @brief The listener to handle scan results and network state changes from the wifi manager
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("WIFI", "onReceive action=" + action);
			// A new scan only rebuilds the rows; the title and audio stay untouched.
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
				updateList();
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Entering a transient state arms changeState so that the final state reached
				// afterwards is acted on.
				if (networkInfo.getState() == NetworkInfo.State.CONNECTING || networkInfo.getState() == NetworkInfo.State.DISCONNECTING) {
					changeState = true;
				}

				// Each state array supplies two strings, used as the two title arguments; a
				// CONNECTED state selects the connected array, for example.
				setTitle(getResources().getStringArray(getResIdFromState(networkInfo))[0], getResources().getStringArray(getResIdFromState(networkInfo))[1],
						true);
				// Rebuilding here moves the connected-row marker to follow the new connection.
				updateList();
				Log.e("WIFI", "changeState=" + changeState + " state=" + networkInfo.getState());
				// Without a watched transition, a state change only updates the title and rows.
				if (changeState) {
					switch (networkInfo.getState()) {
					case DISCONNECTED:
						Log.e("WIFI", "DISCONNECTED");
						changeState = false;
						playAtResume(0);
						break;
					case CONNECTED:
						// The SSID read out comes from the broadcast's wifi info extra rather than
						// a new query to the manager.
						WifiInfo info = (WifiInfo) intent.getExtras().getParcelable(WifiManager.EXTRA_WIFI_INFO);
						String readInfo = getResources().getString(R.string.garleza_settings_wifi_connected_to) + " " + info.getSSID();
						launchAudioTask(52, readInfo, true);
						changeState = false;
						break;
					case CONNECTING:
						// While connecting, the authentication text replaces the generic state
						// title set a few lines above.
						setTitle(getResources().getStringArray(R.array.garleza_settings_wifi_authentification)[0],
								getResources().getStringArray(R.array.garleza_settings_wifi_authentification)[1], true);
						break;
					default:
						break;
					}
				}
			}

		}
	};

	public FragmentListNetwork() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param adapter
	 *            - The adapter listing the access points
	 * @param title
	 *            - The title for this fragment menu
	 * @param layoutListItem
	 * @param menu
	 */
	public FragmentListNetwork(ListAbstractAdapter adapter, int title, int layoutListItem, int menu) {
		super(adapter, title);
	}

	@Override
	public void onPause() {
		Log.e("FragmentListNetwork", "onPause");
		// Paired with the registration in onResume, so broadcasts reach this fragment only while
		// it is resumed.
		parent.unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e("FragmentListNetwork", "onResume");
		// A new filter is built on every resume, covering scan results and network-state changes.
		intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		parent.registerReceiver(receiver, intentFilter);
		super.onResume();
	}

	/**
	 * Called on the first time the fragment is created
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiManager = (WifiManager) parent.getSystemService(Context.WIFI_SERVICE);
		connec = (ConnectivityManager) parent.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Seeds the state before any broadcast arrives; this may be null when no network is
		// active.
		networkInfo = connec.getActiveNetworkInfo();
		// Results arrive asynchronously as a scan-results broadcast, which calls updateList once
		// the receiver is registered in onResume.
		wifiManager.startScan();
		// The cursor and the list selection both start at the first row.
		setIndexCursor(0);
		listViewMenu.setSelection(0);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In blind mode rows are activated through the YES key in handleKeyEvent, using the cursor
		// position instead.
		if (this.parent.isBlindMode)
			// pour ignorer le double tap en blind mode
			return;
		// Positions outside 0 to getRealCount() minus one are ignored.
		if (position < 0 || position >= getRealCount())
			return;
		vibrate();
		setIndexCursor(position);
		launchAction(position);
	}

	/**
	 * Tests run in this order: the row is the current connection; its level is -1; its network id
	 * is -1 (no saved configuration), which branches on the security code; otherwise it has a
	 * saved id. A level of -1 is tested before the id checks, so such a row is offered for removal
	 * even when it has a saved id. Security code 0 confirms and then connects through
	 * ConnectOpenNetwork, 1 and 2 open the password screen, and 3 or any other value shows an
	 * information screen with no action.
	 */
	private void launchAction(int position) {
		if (position < getRealCount()) {
			final AccessPoint access = ((WiFiListAdapter) mAdapter).getAccessPoint(position);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			Log.e("WIFI", "wifiInfo.getNetworkId()=" + wifiInfo.getNetworkId() + " access.getNetworkId()=" + access.getNetworkId());
			// la position actuellement sélectionnée est occupée par le wifi connecté actuellement
			if (wifiInfo != null && wifiInfo.getNetworkId() != -1 && wifiInfo.getNetworkId() == access.getNetworkId()) {
				handleRemoveWifiNetwork(access, wifiManager);
				// position actuellement sélectionnée est le wifi dont l'accessPoint est sauvegardé mais n'a pas le wifi connecté actuellement
			} else if (access.getLevel() == -1) {
				handleRemoveWifiNetwork(access, wifiManager);
				// l'accessPoint n'est pas sauvegardé
			} else if (access.getNetworkId() == -1) {
				switch (access.getSecurity(access.getScanResult())) {
				case 0:
					// réseau ouvert
					WiFiHelper.ConnectOpenNetwork openConnectRunnable = new WiFiHelper.ConnectOpenNetwork(access, wifiManager);
					// Both array strings get the SSID appended, after a newline for the first and
					// after a space for the second.
					launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(
							getResources().getStringArray(R.array.garleza_settings_wifi_message_before_open_connection)[0] + "\n" + access.ssid, getResources()
									.getStringArray(R.array.garleza_settings_wifi_message_before_open_connection)[1]
									+ " " + access.ssid, openConnectRunnable));
					break;
				case 1:
				case 2:
					// réseau protégé par mot de passe
					MyLog.log(this, "security code = " + access.getSecurity(access.getScanResult()));
					handleEnterPassword(access, wifiManager, access.getSecurity(access.getScanResult()));
					break;
				case 3:
					// EAP non supporté
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentScreenListYesNo(getResources().getStringArray(R.array.garleza_settings_wifi_eap_not_supported)[0],
									getResources().getStringArray(R.array.garleza_settings_wifi_eap_not_supported)[1], (Runnable) null), true);
					break;
				default:
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenListYesNo(
							getResources().getStringArray(R.array.garleza_settings_wifi_unknown_case)[0], getResources().getStringArray(
									R.array.garleza_settings_wifi_unknown_case)[1], (Runnable) null), true);
					break;
				}
				// la position actuellement sélectionnée est un wifi dont l'accessPoint est sauvegardé mais n'a pas le wifi connecté actuellement
			} else if (access.getNetworkId() != -1) {
				// ouvrir la page d'option
				launchContextualMenuScreen(new FragmentConnectionWiFiRemoveOrConnectMenu(R.array.garleza_settings_wifi_removeorconnect_menu,
						R.layout.layout_list_item, R.array.garleza_settings_wifi_removeorconnect_title, access, wifiManager));
			}
		}
	}

	/**
	 * Asks for confirmation before removing the saved configuration by its network id. The run
	 * override, executed only on confirmation, arms changeState so the disconnect that follows is
	 * announced when its broadcast arrives.
	 */
	public void handleRemoveWifiNetwork(AccessPoint access, WifiManager wifi) {
		WiFiHelper.RemoveWifiNetwork removeRunnable = new WiFiHelper.RemoveWifiNetwork(access.getNetworkId(), wifi) {
			@Override
			public void run() {
				super.run();
				playAudio_when_rebuildview = false;
				changeState = true;
			}
		};
		MyLog.log(this, "removeRunnable = " + removeRunnable);
		launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(getResources()
				.getStringArray(R.array.garleza_settings_wifi_remove_before_message)[0] + "\n" + access.ssid, getResources().getStringArray(
				R.array.garleza_settings_wifi_remove_before_message)[1]
				+ " " + access.ssid, removeRunnable));
	}

	public void handleEnterPassword(AccessPoint access, WifiManager wifi, int securityCode) {
		// Opens the password screen with the security code, which launchAction passes as 1 or 2.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentConnectionWiFiPassword(-1, access, wifi, securityCode), true);
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		switch (event) {
		case YES:
			// YES acts on the cursor row, mirroring onItemClick; launchAction itself skips indexes
			// at or past getRealCount.
			launchAction(getIndexCursor());
			break;
		default:
			break;

		}
	}

	@Override
	public void refreshUi() {
		// The icon colour is derived again from the current theme so the rows redraw to match it.
		super.refreshUi();
		((WiFiListAdapter) mAdapter).setWhiteIcon(WiFiHelper.getIconeWhiteValue(themeWrapper));
		((WiFiListAdapter) mAdapter).notifyDataSetChanged();

	}

	/**
	 * Replaces the adapter rows with a new merge of saved configurations and scan results, then
	 * marks the first row whose network id matches the current connection. The marker stays -1
	 * when disconnected (network id -1) or when the connected network is not among the rows.
	 */
	private void updateList() {
		WifiInfo info = wifiManager.getConnectionInfo();
		((WiFiListAdapter) mAdapter).accessPoints = WiFiHelper.getUpdatedAccessPoints(parent);
		((WiFiListAdapter) mAdapter).setWhiteIcon(WiFiHelper.getIconeWhiteValue(themeWrapper));

		((WiFiListAdapter) mAdapter).setConnectedPostion(-1);
		for (int i = 0; info != null && info.getNetworkId() != -1 && i < ((WiFiListAdapter) mAdapter).accessPoints.size(); i++) {
			if (((WiFiListAdapter) mAdapter).accessPoints.get(i).getNetworkId() == info.getNetworkId()) {
				((WiFiListAdapter) mAdapter).setConnectedPostion(i);
				break;
			}
		}
		((WiFiListAdapter) mAdapter).notifyDataSetChanged();
	}

	@Override
	public boolean setDividerVisible() {
		return true;
	}

	/**
	 * A null info or any state other than the four listed, such as SUSPENDED, falls back to the
	 * unknown array.
	 */
	private int getResIdFromState(NetworkInfo networkInfo) {
		if (networkInfo != null) {
			if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
				return R.array.garleza_settings_wifi_state_connected;
			else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTING))
				return R.array.garleza_settings_wifi_state_connecting;
			else if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED))
				return R.array.garleza_settings_wifi_state_disconnected;
			else if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTING))
				return R.array.garleza_settings_wifi_state_disconnecting;
		}
		return R.array.garleza_settings_wifi_state_unknown;
	}
}
