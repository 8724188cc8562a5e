package com.android.phone;

interface ITelorionVoiceMailSettingsListener {
	void onVoiceMailNumberChanged();
}
