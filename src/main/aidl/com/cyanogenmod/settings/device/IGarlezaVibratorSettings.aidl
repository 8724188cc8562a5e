package com.cyanogenmod.settings.device;

interface IGarlezaVibratorSettings {
	int getVibrationIntensity();
	void setVibrationIntensity(int intensity);
}
