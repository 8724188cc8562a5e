package com.android.phone;

import com.android.phone.ITelorionVoiceMailSettingsListener;

interface ITelorionVoiceMailSettings {
	void setVoiceMailNumber(String number, ITelorionVoiceMailSettingsListener listener);
}
