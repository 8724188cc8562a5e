package com.android.phone;

interface ITelorionNetworkSettings {
	boolean isDataRoamingEnabled();
	void setDataRoamingEnabled(boolean enabled);
	boolean isMobileDataEnabled();
	void setMobileData(boolean enabled);
}
