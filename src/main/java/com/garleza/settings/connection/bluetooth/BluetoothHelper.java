/*
 * Chooses the text shown for a Bluetooth device: the wrapper's alias when there is one, else the
 * device name, else its hardware address, and an empty string for a null device.
 */
package com.garleza.settings.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.android.settings.bluetooth.BluetoothWrapper;

public class BluetoothHelper {
	public static String getLocalName(BluetoothDevice device, BluetoothWrapper wrapper) {
		if (device == null) return "";
		
		Log.e("BluetoothHelper", "alias=" + (wrapper != null ? wrapper.getAlias(device) : null) + " name=" + device.getName());
		
		String alias = null;
		if (wrapper != null)
			alias = wrapper.getAlias(device);
		String btName = device.getName();
		String name = alias;
		if (alias == null) {
			if (btName != null) name = btName;
			else name = device.getAddress();
		}
        return name;
	}
}
