/*
 * Exercises the connection part of the settings app on Robolectric: Bluetooth switching, pairing
 * and renaming, location mode, airplane mode, the APN form, and the rows that a build without ROM
 * services hides or refuses. Each test starts the settings activity and taps rows by their key
 * through SettingsApp. It then checks either the screen shown or the Android state the action
 * wrote, such as the adapter name or a Settings value.
 */
package com.garleza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.connection.telephony.apn.FragmentScreenModifyApn;
import com.garleza.settings.connection.bluetooth.BluetoothDialogActivity;
import com.garleza.settings.connection.bluetooth.fragment.DialogFragment;
import com.garleza.settings.connection.bluetooth.fragment.FragmentBluetoothMain;
import com.garleza.settings.connection.bluetooth.fragment.FragmentComposePassKey;
import com.garleza.settings.connection.bluetooth.fragment.FragmentListPairedDevices;
import com.garleza.settings.connection.bluetooth.fragment.FragmentRenameDevice;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	/** Bluetooth is switched on after a confirmation, lists the paired devices, renames this device, changes visibility. */
	@Test
	public void bluetoothOnPairedListRenameAndVisibility() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is turned off first, so tapping the Bluetooth row asks for confirmation and
		// YES has something to switch on.
		adapter.disable();
		BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
		// One bonded device is registered on the shadow adapter; the paired list must later report
		// exactly that one.
		shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
		GarlezaParametersActivity activity = SettingsApp.start();
		SettingsApp.tap(activity, "setting_home_connection");
		SettingsApp.tap(activity, "setting_connection_bluetooth").handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		assertTrue(adapter.isEnabled());
		// The STATE_ON broadcast is sent by hand after enabling; the test expects the main
		// Bluetooth screen only after it has been received.
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		SettingsApp.settle();
		FragmentScreen main = SettingsApp.screen(activity);
		assertTrue(main instanceof FragmentBluetoothMain);

		SettingsApp.tap(activity, "set_visibility");
		// The extra text beside a row comes with a leading space; with visibility off, the row
		// must show the first entry of the disable array.
		assertEquals(" " + activity.getResources().getStringArray(R.array.garleza_settings_set_visibility_disable)[0],
				SettingsApp.extra(activity, "set_visibility"));

		FragmentScreen paired = SettingsApp.tap(activity, "goto_paired_device");
		assertTrue(paired instanceof FragmentListPairedDevices);
		// getRealCount counts the list's entries: 1, for the headset bonded above.
		assertEquals(1, ((FragmentListPairedDevices) paired).getAdapter().getRealCount());
		// Closing the paired list returns to the main Bluetooth screen, whose MENU holds the
		// rename row.
		activity.finishCurrentFragment();
		SettingsApp.settle();

		SettingsApp.screen(activity).handleKeyEvent(KeyboardEventEnum.MENU);
		SettingsApp.settle();
		FragmentScreen rename = SettingsApp.tap(activity, "whoiam");
		assertTrue(rename instanceof FragmentRenameDevice);
		((FragmentRenameDevice) rename).setTextContent("Kitchen phone");
		SettingsApp.settle();
		rename.handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		// The new name must reach the adapter itself, not only the screen.
		assertEquals("Kitchen phone", adapter.getName());
	}

	/**
	 * Reads an integer from Settings.Global and returns absent when the name is not set, so the
	 * caller picks a default that tells the cases apart.
	 */
	private static int global(GarlezaParametersActivity activity, String name, int absent) {
		return Settings.Global.getInt(activity.getContentResolver(), name, absent);
	}

	/** A location mode chosen in the list is written to Android's location setting. */
	@Test
	public void locationModeIsWritten() {
		GarlezaParametersActivity activity = SettingsApp.start();
		SettingsApp.tap(activity, "setting_home_connection");
		SettingsApp.tap(activity, "setting_connection_gps");
		SettingsApp.tap(activity, "gps_set_batterysaving");
		// With -1 as the default, an unwritten setting fails the check.
		assertEquals(Settings.Secure.LOCATION_MODE_BATTERY_SAVING,
				Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, -1));
	}

	/** This build has no ROM services: the telephony rows that need them are hidden, mobile data asks nothing,
	 * the SIM screen says it is not available, and the tethering row is left out. */
	@Test
	public void romOnlySettingsAreHiddenOrRefused() {
		GarlezaParametersActivity activity = SettingsApp.start();
		FragmentScreenListMenu connection = (FragmentScreenListMenu) SettingsApp.tap(activity, "setting_home_connection");
		// With the ROM-only rows dropped, the connection list and the telephony list must each
		// hold five rows.
		assertEquals(5, connection.getAdapter().listElements.length);
		FragmentScreenListMenu telephony = (FragmentScreenListMenu) SettingsApp.tap(activity, "setting_connection_telephony");
		assertEquals(5, telephony.getAdapter().listElements.length);
		// Tapping mobile data must leave the same telephony list on screen; mobile_data reads 1
		// whether it was never written or was left on, so only a write of a different value fails
		// the check.
		assertSame(telephony, SettingsApp.tap(activity, "telephony_change_data_state"));
		assertEquals(1, global(activity, "mobile_data", 1));

		SettingsApp.tap(activity, "telephony_sim_parameters").handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		// After the SIM screen's message is confirmed with YES, the same telephony list instance
		// must be on top again.
		assertSame(telephony, SettingsApp.screen(activity));
	}

	/** Airplane mode is switched on after a confirmation. */
	@Test
	public void airplaneMode() {
		GarlezaParametersActivity activity = SettingsApp.start();
		SettingsApp.tap(activity, "setting_home_connection");
		SettingsApp.tap(activity, "setting_connection_airplanemode").handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		// The default 0 makes the check fail unless the confirmation stored 1.
		assertEquals(1, global(activity, Settings.Global.AIRPLANE_MODE_ON, 0));
	}

	/** The APN list's menu opens the form of a new APN with its fields. */
	@Test
	public void apnMenuOpensNewApnForm() {
		GarlezaParametersActivity activity = SettingsApp.start();
		SettingsApp.tap(activity, "setting_home_connection");
		SettingsApp.tap(activity, "setting_connection_telephony");
		SettingsApp.tap(activity, "telephony_apn").handleKeyEvent(KeyboardEventEnum.MENU);
		SettingsApp.settle();
		FragmentScreen form = SettingsApp.tap(activity, "apn_create");
		assertTrue(form instanceof FragmentScreenModifyApn);
		// 18 is the number of field rows the new-APN form must hold.
		assertEquals(18, ((FragmentScreenModifyApn) form).getAdapter().getRealCount());
	}

	/** A pairing passkey typed with letters is refused without a crash; the pairing dialog stays for another try. */
	@Test
	public void pairingPasskeyWithLettersIsRefused() {
		SettingsApp.start();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// The pairing request is sent explicitly to the dialog activity, with a device and the
		// passkey variant so the dialog asks for a number.
		Intent request = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
				.setClassName(RuntimeEnvironment.getApplication(), BluetoothDialogActivity.class.getName())
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PASSKEY);
		BluetoothDialogActivity dialog = Robolectric.buildActivity(BluetoothDialogActivity.class, request).setup().get();
		SettingsApp.settle();
		// YES on the first dialog screen opens passkey entry.
		SettingsApp.screen(dialog).handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		FragmentComposePassKey passkey = (FragmentComposePassKey) SettingsApp.screen(dialog);
		passkey.setTextContent("abc");
		SettingsApp.settle();
		passkey.handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		// Still being on a dialog screen after letters were entered shows that the passkey was
		// refused and the dialog stayed open.
		assertTrue(SettingsApp.screen(dialog) instanceof DialogFragment);
	}
}
