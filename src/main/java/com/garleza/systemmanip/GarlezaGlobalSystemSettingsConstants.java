/*
 * Defines the system-setting services a client can bind to, each identified by an intent action,
 * and builds the Intent used to bind one. A type is looked up by name with getByName, then
 * getBinderIntent yields the intent to pass to a bind call. Only Voicemail carries a package and
 * class, so it alone can become an explicit intent.
 */
package com.garleza.systemmanip;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Constants for classes linked to global system settings.
 * 
 */
public interface GarlezaGlobalSystemSettingsConstants {
	enum GarlezaSystemSettingsType {
		Apn("com.garleza.action.BIND_APN_SERVICE"),
		Bluetooth("com.garleza.action.BIND_BLUETOOTH_GARLEZA"),
		Keyguard("com.garleza.action.BIND_KEYGUARD_SERVICE"),
		Sim("com.garleza.action.BIND_SIM_SERVICE"),
		SmsApp("com.garleza.action.BIND_SMSAPP_SERVICE"),
		Telephony("com.garleza.action.BIND_TELEPHONY_SERVICE"),
		Tethering("com.garleza.action.BIND_TETHERING_SERVICE"),
		Usb("com.garleza.action.BIND_USB_SERVICE"),
		Vibrator("com.garleza.action.BIND_VIBRATOR_SERVICE"),
		Voicemail("com.garleza.action.BIND_VOICEMAIL_SERVICE", "com.android.phone",
				"com.android.phone.GarlezaVoiceMailService"),
		Network("com.garleza.action.BIND_NETWORK_SERVICE");

		private String intentAction;
		private String className;
		private String packageName;

		GarlezaSystemSettingsType(final String intentAction) {
			this(intentAction, null, null);
		}

		GarlezaSystemSettingsType(final String intentAction, final String packageName, final String className) {
			this.intentAction = intentAction;
			this.packageName = packageName;
			this.className = className;
		}

		/**
		 * Construit l'intent correspondant au binding du service.
		 */
		public Intent getBinderIntent(final boolean restrictPackageClass) {
			Intent binderIntent = new Intent(intentAction);

			// Both component parts must be non-empty and the caller must ask for restriction. For
			// example, Voicemail.getBinderIntent(true) targets GarlezaVoiceMailService in
			// com.android.phone, while Voicemail with false, or Usb with true, gets only the
			// action.
			if (TextUtils.isEmpty(packageName) == false && TextUtils.isEmpty(className) == false && restrictPackageClass) {
				binderIntent.setComponent(new ComponentName(packageName, className));
			}

			return binderIntent;
		}

		public static GarlezaSystemSettingsType getByName(final String name) {
			if (name != null) {
				// The match on the constant name ignores case, so "usb" and "USB" both give Usb; a
				// null or unknown name falls through to null.
				for (GarlezaSystemSettingsType t : values()) {
					if (t.name().equalsIgnoreCase(name)) {
						return t;
					}
				}
			}
			return null;
		}
	}
}
