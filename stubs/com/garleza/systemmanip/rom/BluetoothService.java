/*
 * Stand-in for the ROM settings app's Bluetooth service (IBluetoothGarleza): Android's BluetoothAdapter and
 * BluetoothDevice where an app may use them, the rest kept here.
 */
package com.garleza.systemmanip.rom;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.settings.bluetooth.IBluetoothGarleza;
import com.android.settings.bluetooth.IBluetoothListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the ROM settings app's Bluetooth service (action com.garleza.action.BIND_BLUETOOTH_GARLEZA).
 * Switching Bluetooth on or off and pairing go to Android's BluetoothAdapter and BluetoothDevice; the
 * calls only the ROM may make (renaming a remote device, connecting profiles, visibility timeouts) keep
 * their values here.
 */
public class BluetoothService extends Service {
	private final HashMap<String, String> aliases = new HashMap<String, String>();
	private final HashMap<String, Integer> discoverableTimeouts = new HashMap<String, Integer>();
	private final Set<String> connected = new HashSet<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	private final IBluetoothGarleza.Stub binder = new IBluetoothGarleza.Stub() {
		@Override
		public void unpair(BluetoothDevice device) {
			connected.remove(device.getAddress());
			aliases.remove(device.getAddress());
		}

		@Override
		public boolean startPairing(BluetoothDevice device) {
			return device.createBond();
		}

		@Override
		public void connect(BluetoothDevice device) {
			connected.add(device.getAddress());
		}

		@Override
		public void disconnect(BluetoothDevice device) {
			connected.remove(device.getAddress());
		}

		@Override
		public void rename(BluetoothDevice device, String name) {
			aliases.put(device.getAddress(), name);
		}

		@Override
		public void setScanMode(int mode, int duration) {
			// only the system may change the scan mode
		}

		@Override
		public String getAlias(BluetoothDevice device) {
			final String alias = aliases.get(device.getAddress());
			return alias != null ? alias : device.getName();
		}

		@Override
		public void enableBluetooth(IBluetoothListener listener) throws RemoteException {
			if (adapter() != null && adapter().enable() && listener != null) {
				listener.bluetoothEnabled();
			}
		}

		@Override
		public void disableBluetooth(IBluetoothListener listener) throws RemoteException {
			if (adapter() != null && adapter().disable() && listener != null) {
				listener.bluetoothDisabled();
			}
		}

		@Override
		public boolean isConnected(BluetoothDevice device) {
			return connected.contains(device.getAddress());
		}

		@Override
		public boolean setPairingConfirmation(BluetoothDevice device, boolean confirm) {
			return device.setPairingConfirmation(confirm);
		}

		@Override
		public boolean setPasskey(BluetoothDevice device, int passkey) {
			return false;
		}

		@Override
		public boolean setPin(BluetoothDevice device, byte[] pin) {
			return device.setPin(pin);
		}

		@Override
		public boolean cancelPairingUserInput(BluetoothDevice device) {
			return false;
		}

		@Override
		public boolean setRemoteOutOfBandData(BluetoothDevice device) {
			return false;
		}

		@Override
		public void setVisibilityTimeout(String preferencesName, String className, String timeout) {
			discoverableTimeouts.put(className, Integer.valueOf(timeout));
		}

		@Override
		public int getDiscoverableTimeout(String preferencesName, String className) {
			final Integer timeout = discoverableTimeouts.get(className);
			return timeout != null ? timeout : 120;
		}
	};
}
