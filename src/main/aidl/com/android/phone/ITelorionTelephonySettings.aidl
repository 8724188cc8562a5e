package com.android.phone;

import com.android.phone.ITelorionTelephonySettingsListener;

interface ITelorionTelephonySettings {
	int[] getAvailableNetworkTypes();
	/** Answers through listener.onPreferredNetworkTypeReceived. */
	void getPreferredNetworkType(ITelorionTelephonySettingsListener listener);
	/** Answers through listener.onPreferredNetworkTypeChanged when the listener is not null. */
	void setPreferredNetworkType(int type, ITelorionTelephonySettingsListener listener);
}
