package com.android.phone;

interface ITelorionTelephonySettingsListener {
	void onPreferredNetworkTypeChanged(int type);
	void onPreferredNetworkTypeReceived(int type);
}
