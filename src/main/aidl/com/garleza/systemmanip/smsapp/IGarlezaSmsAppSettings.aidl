package com.garleza.systemmanip.smsapp;

import com.garleza.systemmanip.smsapp.SmsAppInfos;

interface IGarlezaSmsAppSettings {
	SmsAppInfos[] getApplicationCollection();
	void setDefaultApplication(String packageName);
}
