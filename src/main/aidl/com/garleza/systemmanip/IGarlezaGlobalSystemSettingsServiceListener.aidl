package com.garleza.systemmanip;

oneway interface IGarlezaGlobalSystemSettingsServiceListener {
	void onGarlezaSystemSettingServiceAvailable(String serviceName);
	void onGarlezaSystemSettingServiceDisconnected(String serviceName);
}
