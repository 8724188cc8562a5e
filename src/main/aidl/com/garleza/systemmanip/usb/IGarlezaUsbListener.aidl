package com.garleza.systemmanip.usb;

interface IGarlezaUsbListener {
	void onUsbMassStorageConnectionChanged(boolean connected);
	void onStorageStateChanged(String path, String oldState, String newState);
}
