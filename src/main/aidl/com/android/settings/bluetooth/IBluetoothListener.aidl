package com.android.settings.bluetooth;

interface IBluetoothListener {
	void bluetoothEnabled();
	void bluetoothDisabled();
}
