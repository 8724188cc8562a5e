/*
 * Stand-in for the Garleza ROM's privileged global settings service (IGarlezaGlobalSystemSettings): writes
 * go to Android's own Settings, the rest is kept here; hands out the per-type stand-ins of RomSettingsServices.
 */
package com.garleza.systemmanip.rom;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.garleza.systemmanip.IGarlezaGlobalSystemSettings;
import com.garleza.systemmanip.IGarlezaGlobalSystemSettingsServiceListener;
import com.garleza.systemmanip.GarlezaGlobalSystemSettingsConstants.GarlezaSystemSettingsType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN for the Garleza ROM's privileged global settings service (action
 * com.garleza.action.BIND_GARLEZA_GLOBAL_SYSTEM_SETTINGS). No ROM is here: settings writes go to
 * Android's own Settings (they need the privileges the ROM app has, and fail without them), values that
 * Android does not keep are kept here, and the per-type services are the stand-ins of
 * RomSettingsServices; the APN service is this app's own GarlezaServiceAPN.
 */
public class GlobalSystemSettingsService extends Service {
	private final List<IGarlezaGlobalSystemSettingsServiceListener> listeners = new ArrayList<IGarlezaGlobalSystemSettingsServiceListener>();
	private final HashMap<GarlezaSystemSettingsType, IBinder> services = new HashMap<GarlezaSystemSettingsType, IBinder>();
	private String voiceRecognitionLanguage;
	private boolean nfcEnabled;
	private Locale defaultLocale;

	private final ServiceConnection apnConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service != null) {
				services.put(GarlezaSystemSettingsType.Apn, service);
				notifyListeners(true);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			services.remove(GarlezaSystemSettingsType.Apn);
			notifyListeners(false);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		services.put(GarlezaSystemSettingsType.Keyguard, new RomSettingsServices.Keyguard());
		services.put(GarlezaSystemSettingsType.Network, new RomSettingsServices.Network(this));
		services.put(GarlezaSystemSettingsType.Sim, new RomSettingsServices.Sim(this));
		services.put(GarlezaSystemSettingsType.SmsApp, new RomSettingsServices.SmsApp(this));
		services.put(GarlezaSystemSettingsType.Telephony, new RomSettingsServices.Telephony(this));
		services.put(GarlezaSystemSettingsType.Tethering, new RomSettingsServices.Tethering());
		services.put(GarlezaSystemSettingsType.Usb, new RomSettingsServices.Usb());
		services.put(GarlezaSystemSettingsType.Vibrator, new RomSettingsServices.Vibrator());
		services.put(GarlezaSystemSettingsType.Voicemail, new RomSettingsServices.VoiceMail());
		bindService(new Intent().setClassName(this, "com.garleza.apn.GarlezaServiceAPN"), apnConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		unbindService(apnConnection);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void notifyListeners(boolean available) {
		for (IGarlezaGlobalSystemSettingsServiceListener l : new ArrayList<IGarlezaGlobalSystemSettingsServiceListener>(listeners)) {
			try {
				if (available) {
					l.onGarlezaSystemSettingServiceAvailable(GarlezaSystemSettingsType.Apn.name());
				} else {
					l.onGarlezaSystemSettingServiceDisconnected(GarlezaSystemSettingsType.Apn.name());
				}
			} catch (RemoteException e) {
				listeners.remove(l);
			}
		}
	}

	private ContentResolver resolver() {
		return getContentResolver();
	}

	/** "engine:locale" pairs separated by commas, as Android keeps them in tts_default_locale. */
	private static String replaceEngineLocale(String pairs, String engine, String locale) {
		final StringBuilder out = new StringBuilder(engine + ":" + locale);
		if (pairs != null) {
			for (String pair : pairs.split(",")) {
				if (pair.indexOf(':') > 0 && !pair.startsWith(engine + ":")) {
					out.append(',').append(pair);
				}
			}
		}
		return out.toString();
	}

	private final IGarlezaGlobalSystemSettings.Stub binder = new IGarlezaGlobalSystemSettings.Stub() {
		@Override
		public void registerListener(IGarlezaGlobalSystemSettingsServiceListener listener) {
			listeners.add(listener);
		}

		@Override
		public void unregisterListener(IGarlezaGlobalSystemSettingsServiceListener listener) {
			listeners.remove(listener);
		}

		@Override
		public IBinder getSystemSettingsService(String name) {
			final GarlezaSystemSettingsType type = GarlezaSystemSettingsType.getByName(name);
			return type != null ? services.get(type) : null;
		}

		@Override
		public boolean putIntSecureSetting(String name, int value) {
			try {
				return Settings.Secure.putInt(resolver(), name, value);
			} catch (RuntimeException e) {
				return false;
			}
		}

		@Override
		public boolean putIntSystemSetting(String name, int value) {
			try {
				return Settings.System.putInt(resolver(), name, value);
			} catch (RuntimeException e) {
				return false;
			}
		}

		@Override
		public boolean putIntGlobalSetting(String name, int value) {
			try {
				return Settings.Global.putInt(resolver(), name, value);
			} catch (RuntimeException e) {
				return false;
			}
		}

		@Override
		public boolean putStringSystemSetting(String name, String value) {
			try {
				return Settings.System.putString(resolver(), name, value);
			} catch (RuntimeException e) {
				return false;
			}
		}

		@Override
		public boolean clearPackagePreferredActivities(String packageName) {
			try {
				getPackageManager().clearPackagePreferredActivities(packageName);
				return true;
			} catch (RuntimeException e) {
				return false;
			}
		}

		@Override
		public boolean goToSleep() {
			// an app cannot turn the screen off
			return false;
		}

		@Override
		public String getDefaultTtsEngine() {
			return Settings.Secure.getString(resolver(), Settings.Secure.TTS_DEFAULT_SYNTH);
		}

		@Override
		public boolean setDefaultTtsEngine(String engine) {
			try {
				return Settings.Secure.putString(resolver(), Settings.Secure.TTS_DEFAULT_SYNTH, engine);
			} catch (RuntimeException e) {
				return false;
			}
		}

		@Override
		public String getLocalePrefForEngine(String engine) {
			final String pairs = Settings.Secure.getString(resolver(), "tts_default_locale");
			if (pairs != null) {
				for (String pair : pairs.split(",")) {
					if (pair.startsWith(engine + ":")) {
						return pair.substring(engine.length() + 1);
					}
				}
			}
			return Locale.getDefault().toString();
		}

		@Override
		public boolean updateLocalePrefForEngine(String engine, String locale) {
			try {
				return Settings.Secure.putString(resolver(), "tts_default_locale",
						replaceEngineLocale(Settings.Secure.getString(resolver(), "tts_default_locale"), engine, locale));
			} catch (RuntimeException e) {
				return false;
			}
		}

		@Override
		public boolean setImeEnabled(String componentName, boolean enabled) {
			final String current = Settings.Secure.getString(resolver(), Settings.Secure.ENABLED_INPUT_METHODS);
			final StringBuilder out = new StringBuilder(enabled ? componentName : "");
			if (current != null) {
				for (String ime : current.split(":")) {
					if (!ime.isEmpty() && !ime.equals(componentName)) {
						out.append(out.length() > 0 ? ":" : "").append(ime);
					}
				}
			}
			try {
				return Settings.Secure.putString(resolver(), Settings.Secure.ENABLED_INPUT_METHODS, out.toString());
			} catch (RuntimeException e) {
				return false;
			}
		}

		@Override
		public boolean setVoiceRecognitionLanguage(String languageBcp47) {
			voiceRecognitionLanguage = languageBcp47;
			return true;
		}

		@Override
		public boolean launchInCallScreen() {
			// no in-call screen without the phone app
			return false;
		}

		@Override
		public boolean setAirplaneMode(boolean enabled) {
			return putIntGlobalSetting(Settings.Global.AIRPLANE_MODE_ON, enabled ? 1 : 0);
		}

		@Override
		public boolean setNfcEnabled(boolean enabled) {
			nfcEnabled = enabled;
			return true;
		}

		@Override
		public boolean setDefaultLocale(String language, String country, String variant) {
			defaultLocale = new Locale(language, country, variant);
			return true;
		}

		@Override
		public boolean setLocationProviderEnabled(String provider, boolean enabled) {
			try {
				return Settings.Secure.putString(resolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
						(enabled ? "+" : "-") + provider);
			} catch (RuntimeException e) {
				return false;
			}
		}

		@Override
		public boolean setScreenBrightness(int value) {
			return putIntSystemSetting(Settings.System.SCREEN_BRIGHTNESS, value);
		}

		@Override
		public boolean setCalendarFields(int[] fields, int[] values) {
			final Calendar calendar = Calendar.getInstance();
			for (int i = 0; i < fields.length && i < values.length; i++) {
				calendar.set(fields[i], values[i]);
			}
			try {
				((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setTime(calendar.getTimeInMillis());
				return true;
			} catch (RuntimeException e) {
				return false;
			}
		}

		@Override
		public boolean set24HoursTimeFormat(boolean value) {
			return putStringSystemSetting(Settings.System.TIME_12_24, value ? "24" : "12");
		}
	};
}
