package com.garleza.systemmanip.tethering;

import com.garleza.systemmanip.tethering.IGarlezaTetheringSettingsListener;

interface IGarlezaTetheringSettings {
	void registerListener(IGarlezaTetheringSettingsListener listener);
	void unregisterListener(IGarlezaTetheringSettingsListener listener);
	int getBluetoothTetheringState();
	int getUsbTetheringState();
	int getWifiTetheringState();
	void setBluetoothTetheringEnabled(boolean enabled);
	void setUsbTetheringEnabled(boolean enabled);
	void setWifiTetheringEnabled(boolean enabled);
	/** The configuration travels as the extra "WifiConfiguration" of the intent. */
	Intent getWifiTetheringConfiguration();
	void setWifiTetheringConfiguration(in Intent configuration);
}
