package com.garleza.systemmanip.usb;

import com.garleza.systemmanip.usb.IGarlezaUsbListener;

interface IGarlezaUsbSettings {
	void registerListener(IGarlezaUsbListener listener);
	void unregisterListener(IGarlezaUsbListener listener);
	boolean isUsbMassStorageConnected();
	boolean isUsbMassStorageEnabled();
	void enableUsbMassStorage();
	void disableUsbMassStorage();
}
