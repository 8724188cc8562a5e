/*
 * Main tethering menu that shows the Bluetooth, USB and Wi-Fi tethering states as extra text on
 * their menu lines and lets the user switch each one. State is read from the tethering settings
 * service held by the global system settings. A listener registered in onResume and removed in
 * onPause receives later changes, moves them to the UI thread and passes them to the same update
 * methods that refreshExtras uses. Each update method turns a numeric state code into a message
 * array and writes it beside its line. The toggle methods act only on a settled on or off state
 * and ask for confirmation on a yes/no screen before calling the service.
 */
package com.garleza.settings.connection.tethering;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;
import com.garleza.systemmanip.tethering.IGarlezaTetheringSettings;
import com.garleza.systemmanip.tethering.IGarlezaTetheringSettingsListener;
import com.garleza.utilities.GarlezaDeviceProperties;

import java.util.ArrayList;

public class FragmentTetheringMain extends FragmentScreenListMenu
{	
	private final static String TAG = FragmentTetheringMain.class.getSimpleName();
	/**
	 * Created in onCreate and reused for every register and unregister call, so the instance
	 * removed is the same one that was added.
	 */
	protected GarlezaTetheringListener tetheringListener = null;

	public FragmentTetheringMain(){}

	public FragmentTetheringMain(int menuLine, int layoutElement, int screenTitle)
	{
		super(menuLine, layoutElement, screenTitle);
	}

	public static FragmentTetheringMain createInstance(Context context)
	{
		// A device property check picks an alternative menu array, and every other device gets the
		// standard menu. Both use the same item layout and title.
		if (GarlezaDeviceProperties.isDoroClariaVox(context) && !GarlezaDeviceProperties.isDoro824CAMONClariaVox(context))
			return new FragmentTetheringMain(R.array.garleza_settings_settings_connection_tethering_main_menu_for_doro, R.layout.layout_list_item, R.array.garleza_settings_settings_connection_tethering_main_title);
		else
			return new FragmentTetheringMain(R.array.garleza_settings_settings_connection_tethering_main_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_connection_tethering_main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.tetheringListener = new GarlezaTetheringListener();
	}

	@Override
	public void onResume()
	{
		// When the service is absent the listener is not registered, but refreshExtras still runs
		// and shows the error texts given by the fallback codes.
		if (getGarlezaGlobalSystemSettings() != null && getGarlezaGlobalSystemSettings().getTetheringSettingsService() != null)
		{
			IGarlezaTetheringSettings tetheringSettings = getGarlezaGlobalSystemSettings().getTetheringSettingsService();
			try
			{
				tetheringSettings.registerListener(this.tetheringListener);
			} 
			catch (RemoteException e)
			{
				Log.e(TAG, "RemoteException", e);
			}
		}
		// Extras are refreshed before super.onResume, so the list starts with the current states
		// instead of waiting for a change callback.
		refreshExtras();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		if (getGarlezaGlobalSystemSettings() != null && getGarlezaGlobalSystemSettings().getTetheringSettingsService() != null)
		{
			IGarlezaTetheringSettings tetheringSettings = getGarlezaGlobalSystemSettings().getTetheringSettingsService();
			try
			{
				tetheringSettings.unregisterListener(this.tetheringListener);
			} 
			catch (RemoteException e)
			{
				Log.e(TAG, "RemoteException", e);
			}
		}
		super.onPause();
	}

	public int getBluetoothState()
	{
		if (getGarlezaGlobalSystemSettings() != null && getGarlezaGlobalSystemSettings().getTetheringSettingsService() != null)
		{
			IGarlezaTetheringSettings tetheringSettings = getGarlezaGlobalSystemSettings().getTetheringSettingsService();
			try
			{
				return tetheringSettings.getBluetoothTetheringState();
			} 
			catch (RemoteException e)
			{
				Log.e(TAG, "RemoteException", e);
			}
		}
		// Fallback when the service is missing or the call fails. -10 is the Bluetooth
		// internal-error code, so the line shows an error.
		return -10;
	}

	public int getUsbState()
	{
		if (getGarlezaGlobalSystemSettings() != null && getGarlezaGlobalSystemSettings().getTetheringSettingsService() != null)
		{
			IGarlezaTetheringSettings tetheringSettings = getGarlezaGlobalSystemSettings().getTetheringSettingsService();
			try
			{
				return tetheringSettings.getUsbTetheringState();
			} 
			catch (RemoteException e)
			{
				Log.e(TAG, "RemoteException", e);
			}
		}
		// Same fallback as for Bluetooth: -10 is the USB internal-error code.
		return -10;
	}

	public int getWifiState()
	{
		if (getGarlezaGlobalSystemSettings() != null && getGarlezaGlobalSystemSettings().getTetheringSettingsService() != null)
		{
			IGarlezaTetheringSettings tetheringSettings = getGarlezaGlobalSystemSettings().getTetheringSettingsService();
			try
			{
				return tetheringSettings.getWifiTetheringState();
			} 
			catch (RemoteException e)
			{
				Log.e(TAG, "RemoteException", e);
			}
		}
		// Wi-Fi codes use their own range, 10 to 14, so its internal-error fallback is 14 rather
		// than -10.
		return 14;
	}

	protected void refreshExtras()
	{
		updateBluetoothExtra(getBluetoothState());
		updateUsbExtra(getUsbState());
		updateWifiExtra(getWifiState());
	}

	public void updateBluetoothExtra(int bluetoothState)
	{
		// -1 marks an unknown code, and in that case the line's extra is left as it was.
		int arrayId = -1;
		switch (bluetoothState)
		{
		// STATE_TETHERING_NOT_AVAILABLE
		case -20:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_notavailable;
			break;
			// STATE_TETHERING_INTERNAL_ERROR
		case -10:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_error;
			break;
			// STATE_TETHERING_DISABLED
		case 0:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_off;
			break;
			// STATE_TETHERING_DISABLING
		case 10:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_turningoff;
			break;
			// STATE_TETHERING_ENABLING
		case 20:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_turningon;
			break;
			// STATE_TETHERING_ENABLED
		case 30:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_on;
			break;
		}

		// Resources are read through the parent, so nothing is written once the fragment is
		// detached. The first message string is shown and the second is passed as the alternate
		// extra text.
		if (arrayId != -1 && !this.isDetached())
		{
			String[] message = this.parent.getResources().getStringArray(arrayId);
			setExtra(R.array.garleza_settings_settings_connection_tethering_main_bluetooth, " : " + message[0], " " + message[1]);
			// The index checks keep the cursor lookup inside listElements. launchAudioTaskScroll
			// is called only when the cursor is on the Bluetooth line.
			if (getAdapter() != null && getAdapter().listElements != null && getIndexCursor() >= 0 && getIndexCursor() < getAdapter().listElements.length &&
					getAdapter().listElements[getIndexCursor()] == R.array.garleza_settings_settings_connection_tethering_main_bluetooth)
				this.launchAudioTaskScroll();
		}
	}

	public void updateUsbExtra(int usbState)
	{
		int arrayId = -1;
		switch (usbState)
		{
		// STATE_TETHERING_NOT_AVAILABLE
		case -30:
		// USB treats both -30 and -20 as not available and has no transitional states. For USB, 10
		// means enabled, while for Bluetooth 10 means disabling.
		case -20:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_notavailable;
			break;
			// STATE_TETHERING_INTERNAL_ERROR
		case -10:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_error;
			break;
			// STATE_TETHERING_DISABLED
		case 0:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_off;
			break;
			// STATE_TETHERING_ENABLED
		case 10:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_on;
			break;
		}

		if (arrayId != -1 && !this.isDetached())
		{
			String[] message = this.parent.getResources().getStringArray(arrayId);
			setExtra(R.array.garleza_settings_settings_connection_tethering_main_usb, " : " + message[0], " " + message[1]);
			// Same cursor guard as for Bluetooth, matched against the USB line.
			if (getAdapter() != null && getAdapter().listElements != null && getIndexCursor() >= 0 && getIndexCursor() < getAdapter().listElements.length &&
					getAdapter().listElements[getIndexCursor()] == R.array.garleza_settings_settings_connection_tethering_main_usb)
				this.launchAudioTaskScroll();
		}
	}

	public void updateWifiExtra(int wifiState)
	{
		int arrayId = -1;
		switch (wifiState)
		{
		// STATE_TETHERING_DISABLING
		case 10:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_turningoff;
			break;
			// STATE_TETHERING_DISABLED
		case 11:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_off;
			break;
			// STATE_TETHERING_ENABLING
		case 12:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_turningon;
			break;
			// STATE_TETHERING_ENABLED
		case 13:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_on;
			break;
			// STATE_TETHERING_INTERNAL_ERROR
		case 14:
			arrayId = R.array.garleza_settings_settings_connection_tethering_main_extra_error;
			break;
		}

		if (arrayId != -1 && !this.isDetached())
		{
			String[] message = this.parent.getResources().getStringArray(arrayId);
			setExtra(R.array.garleza_settings_settings_connection_tethering_main_wifi, " : " + message[0], " " + message[1]);
			// Same cursor guard, matched against the Wi-Fi line.
			if (getAdapter() != null && getAdapter().listElements != null && getIndexCursor() >= 0 && getIndexCursor() < getAdapter().listElements.length &&
					getAdapter().listElements[getIndexCursor()] == R.array.garleza_settings_settings_connection_tethering_main_wifi)
				this.launchAudioTaskScroll();
		}
	}

	public void toggleUsbTethering()
	{
		if (getGarlezaGlobalSystemSettings() != null && getGarlezaGlobalSystemSettings().getTetheringSettingsService() != null)
		{
			final IGarlezaTetheringSettings tetheringSettings = getGarlezaGlobalSystemSettings().getTetheringSettingsService();
			int messageArrayId = -1;
			final boolean isEnabled;

			// Only disabled (0) and enabled (10) open a dialog. Not available, error or any other
			// code leaves messageArrayId at -1, and nothing happens.
			switch (getUsbState())
			{
			case 0:
				messageArrayId = R.array.garleza_settings_string_push_ok_enable;
				break;
			case 10:
				messageArrayId = R.array.garleza_settings_string_push_ok_disable;
				break;
			}

			if (messageArrayId != -1)
			{
				// Example: state 10 picks the disable message, so isEnabled is true and the
				// confirmed action calls setUsbTetheringEnabled(false). State 0 gives false, so
				// the action enables tethering.
				isEnabled = messageArrayId == R.array.garleza_settings_string_push_ok_disable;

				String[] message = this.parent.getResources().getStringArray(messageArrayId);
				FragmentScreenScrollYesNo screenDialog = new FragmentScreenScrollYesNo(
						message[0], message[1], new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// Runs only if the user confirms, and uses the state read when the
							// dialog was built, not a fresh reading.
							tetheringSettings.setUsbTetheringEnabled(!isEnabled);
						} 
						catch (RemoteException e)
						{
							Log.e(TAG, "RemoteException", e);
						}
					}
				});

				launchContextualMenuScreen(screenDialog);
			}
		}
	}

	public void toggleWifiTethering()
	{
		if (getGarlezaGlobalSystemSettings() != null && getGarlezaGlobalSystemSettings().getTetheringSettingsService() != null)
		{
			final IGarlezaTetheringSettings tetheringSettings = getGarlezaGlobalSystemSettings().getTetheringSettingsService();
			int messageArrayId = -1;
			final boolean isEnabled;

			// Wi-Fi opens a dialog only for 11 (disabled) and 13 (enabled). The disabling,
			// enabling and error states are ignored.
			switch (getWifiState())
			{
			case 11:
				messageArrayId = R.array.garleza_settings_string_push_ok_enable;
				break;
			case 13:
				messageArrayId = R.array.garleza_settings_string_push_ok_disable;
				break;
			}

			if (messageArrayId != -1)
			{
				isEnabled = messageArrayId == R.array.garleza_settings_string_push_ok_disable;
				String[] message = this.parent.getResources().getStringArray(messageArrayId);
				FragmentScreenScrollYesNo screenDialog = new FragmentScreenScrollYesNo(
						message[0], message[1], new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							tetheringSettings.setWifiTetheringEnabled(!isEnabled);
						} 
						catch (RemoteException e)
						{
							Log.e(TAG, "RemoteException", e);
						}
					}
				});

				launchContextualMenuScreen(screenDialog);
			}
		}
	}

	public void toggleBluetoothTethering()
	{
		if (getGarlezaGlobalSystemSettings() != null && getGarlezaGlobalSystemSettings().getTetheringSettingsService() != null)
		{
			final IGarlezaTetheringSettings tetheringSettings = getGarlezaGlobalSystemSettings().getTetheringSettingsService();
			int messageArrayId = -1;
			final boolean isEnabled;

			// Bluetooth opens a dialog only for 0 (disabled) and 30 (enabled). The transitional
			// states 10 and 20 are ignored.
			switch (getBluetoothState())
			{
			case 0:
				messageArrayId = R.array.garleza_settings_string_push_ok_enable;
				break;
			case 30:
				messageArrayId = R.array.garleza_settings_string_push_ok_disable;
				break;
			}

			if (messageArrayId != -1)
			{
				isEnabled = messageArrayId == R.array.garleza_settings_string_push_ok_disable;
				String[] message = this.parent.getResources().getStringArray(messageArrayId);
				FragmentScreenScrollYesNo screenDialog = new FragmentScreenScrollYesNo(
						message[0], message[1], new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							tetheringSettings.setBluetoothTetheringEnabled(!isEnabled);
						}
						catch (RemoteException e)
						{
							Log.e(TAG, "RemoteException", e);
						}
					}
				});

				launchContextualMenuScreen(screenDialog);
			}
		}
	}

	public void launchWifiApSettings()
	{
		// Opens the Wi-Fi hotspot form as a new screen, and the final true is passed to
		// launchNewFragment unchanged.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
				FragmentWifiTetheringConfigurationForm.createInstance(
						this.parent, this.getGarlezaGlobalSystemSettings()), true);
	}
	
	@Override
	public boolean isAutoFillList()
	{
		return true;
	}

	@Override
	public void filterAdapterList()
	{
		// Menu line ids to drop. On the device matched by this property check, the Bluetooth line
		// is removed.
		ArrayList<Integer> blacklist = new ArrayList<Integer>();

		if (GarlezaDeviceProperties.isDoro824CAMONClariaVox(this.parent))
		{
			blacklist.add(R.array.garleza_settings_settings_connection_tethering_main_bluetooth);
		}

		if (mAdapter != null && getAdapter().listElements.length > 0)
		{
			// Sized on the rule that each blacklisted id occurs exactly once in listElements.
			// Example: three lines with Bluetooth blacklisted give a two-slot array, filled in the
			// original order.
			int[] newList = new int[getAdapter().listElements.length-blacklist.size()];

			for (int i=0, position=0;i<getAdapter().listElements.length;i++)
			{
				if (!blacklist.contains(getAdapter().listElements[i]))
				{
					newList[position++] = getAdapter().listElements[i];
				}
			}

			getAdapter().listElements = newList;
			getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Binder stub handed to the service. Its callbacks can run outside the UI thread, so each one
	 * posts its update to the parent activity's UI thread before touching the list.
	 */
	class GarlezaTetheringListener extends IGarlezaTetheringSettingsListener.Stub
	{
		@Override
		public void onBluetoothTetheringStateChanged(final int bluetoothState, int nbTetheredDevices)throws RemoteException
		{
			// nbTetheredDevices is only logged, and the display depends on the state alone.
			Log.i(TAG, "onBluetoothTetheringStateChanged("+bluetoothState+", "+nbTetheredDevices+")");
			parent.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					updateBluetoothExtra(bluetoothState);
				}
			});
		}

		@Override
		public void onUsbTetheringStateChanged(final int usbState)throws RemoteException
		{
			Log.i(TAG, "onUsbTetheringStateChanged("+usbState+")");
			parent.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					updateUsbExtra(usbState);
				}
			});
		}

		@Override
		public void onWifiTetheringStateChanged(final int wifiState)throws RemoteException
		{
			Log.i(TAG, "onWifiTetheringStateChanged("+wifiState+")");
			parent.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					updateWifiExtra(wifiState);
				}
			});
		}
	}
}
