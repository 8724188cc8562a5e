package com.android.settings.bluetooth;

import android.bluetooth.BluetoothDevice;
import com.android.settings.bluetooth.IBluetoothListener;

/** The ROM settings app's Bluetooth service (action com.garleza.action.BIND_BLUETOOTH_GARLEZA). */
interface IBluetoothGarleza {
	void unpair(in BluetoothDevice device);
	boolean startPairing(in BluetoothDevice device);
	void connect(in BluetoothDevice device);
	void disconnect(in BluetoothDevice device);
	void rename(in BluetoothDevice device, String name);
	void setScanMode(int mode, int duration);
	String getAlias(in BluetoothDevice device);
	void enableBluetooth(IBluetoothListener listener);
	void disableBluetooth(IBluetoothListener listener);
	boolean isConnected(in BluetoothDevice device);
	boolean setPairingConfirmation(in BluetoothDevice device, boolean confirm);
	boolean setPasskey(in BluetoothDevice device, int passkey);
	boolean setPin(in BluetoothDevice device, in byte[] pin);
	boolean cancelPairingUserInput(in BluetoothDevice device);
	boolean setRemoteOutOfBandData(in BluetoothDevice device);
	void setVisibilityTimeout(String preferencesName, String className, String timeout);
	int getDiscoverableTimeout(String preferencesName, String className);
}
