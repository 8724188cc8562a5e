package com.garleza.systemmanip.tethering;

interface IGarlezaTetheringSettingsListener {
	void onBluetoothTetheringStateChanged(int bluetoothState, int nbTetheredDevices);
	void onUsbTetheringStateChanged(int usbState);
	void onWifiTetheringStateChanged(int wifiState);
}
