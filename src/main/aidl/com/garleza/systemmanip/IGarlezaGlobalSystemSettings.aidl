package com.garleza.systemmanip;

import com.garleza.systemmanip.IGarlezaGlobalSystemSettingsServiceListener;

/** The ROM's privileged settings service (stand-in: stubs/com/garleza/systemmanip/GarlezaGlobalSystemSettingsService). */
interface IGarlezaGlobalSystemSettings {
	void registerListener(IGarlezaGlobalSystemSettingsServiceListener listener);
	void unregisterListener(IGarlezaGlobalSystemSettingsServiceListener listener);
	IBinder getSystemSettingsService(String name);
	boolean putIntSecureSetting(String name, int value);
	boolean putIntSystemSetting(String name, int value);
	boolean putIntGlobalSetting(String name, int value);
	boolean putStringSystemSetting(String name, String value);
	boolean clearPackagePreferredActivities(String packageName);
	boolean goToSleep();
	String getDefaultTtsEngine();
	boolean setDefaultTtsEngine(String engine);
	String getLocalePrefForEngine(String engine);
	boolean updateLocalePrefForEngine(String engine, String locale);
	boolean setImeEnabled(String componentName, boolean enabled);
	boolean setVoiceRecognitionLanguage(String languageBcp47);
	boolean launchInCallScreen();
	boolean setAirplaneMode(boolean enabled);
	boolean setNfcEnabled(boolean enabled);
	boolean setDefaultLocale(String language, String country, String variant);
	boolean setLocationProviderEnabled(String provider, boolean enabled);
	boolean setScreenBrightness(int value);
	boolean setCalendarFields(in int[] fields, in int[] values);
	boolean set24HoursTimeFormat(boolean value);
}
