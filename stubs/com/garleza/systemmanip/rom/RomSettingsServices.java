/*
 * Stand-ins for the ROM's per-type settings services (keyguard, network, SIM, SMS app, telephony, tethering,
 * USB, vibrator, voicemail): each keeps the values set on it, or uses Android's own setting where there is one.
 */
package com.garleza.systemmanip.rom;

import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.phone.ITelorionNetworkSettings;
import com.android.phone.ITelorionSimListener;
import com.android.phone.ITelorionSimSettings;
import com.android.phone.ITelorionTelephonySettings;
import com.android.phone.ITelorionTelephonySettingsListener;
import com.android.phone.ITelorionVoiceMailSettings;
import com.android.phone.ITelorionVoiceMailSettingsListener;
import com.cyanogenmod.settings.device.IGarlezaVibratorSettings;
import com.garleza.systemmanip.keyguard.IGarlezaKeyguardSettings;
import com.garleza.systemmanip.smsapp.IGarlezaSmsAppSettings;
import com.garleza.systemmanip.smsapp.SmsAppInfos;
import com.garleza.systemmanip.tethering.IGarlezaTetheringSettings;
import com.garleza.systemmanip.tethering.IGarlezaTetheringSettingsListener;
import com.garleza.systemmanip.usb.IGarlezaUsbListener;
import com.garleza.systemmanip.usb.IGarlezaUsbSettings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the phone ROM's per-type settings services (keyguard, network, SIM, SMS app, telephony,
 * tethering, USB, vibrator, voicemail) that the Garleza ROM hands out through its global settings
 * service. No real ROM is here: each stand-in keeps the values set on it; where Android itself has the
 * setting (data roaming, mobile data, preferred network, default SMS app) it is read and written there.
 */
public final class RomSettingsServices {
	private RomSettingsServices() {
	}

	/** Lock screen: 0 none, 1 slide, 2 numeric password. */
	public static class Keyguard extends IGarlezaKeyguardSettings.Stub {
		private int type = 1;
		private String password;

		@Override
		public int getKeyguardType() {
			return type;
		}

		@Override
		public boolean setKeyguardType(int newType, String[] passwords) {
			if (newType < 0 || newType > 2) {
				return false;
			}
			if (newType == 2) {
				// {new password, old password}; the old one must match when a password is set
				if (passwords == null || passwords.length == 0 || passwords[0] == null || passwords[0].isEmpty()) {
					return false;
				}
				if (type == 2 && (passwords.length < 2 || !password.equals(passwords[1]))) {
					return false;
				}
				password = passwords[0];
			} else {
				password = null;
			}
			type = newType;
			return true;
		}

		@Override
		public boolean checkPassword(String candidate) {
			return password != null && password.equals(candidate);
		}
	}

	public static class Network extends ITelorionNetworkSettings.Stub {
		private final Context context;

		public Network(Context context) {
			this.context = context;
		}

		@Override
		public boolean isDataRoamingEnabled() {
			return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
		}

		@Override
		public void setDataRoamingEnabled(boolean enabled) {
			Settings.Global.putInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, enabled ? 1 : 0);
		}

		@Override
		public boolean isMobileDataEnabled() {
			return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
		}

		@Override
		public void setMobileData(boolean enabled) {
			Settings.Global.putInt(context.getContentResolver(), "mobile_data", enabled ? 1 : 0);
		}
	}

	/** SIM lock with a PIN (a new SIM's PIN is 0000). */
	public static class Sim extends ITelorionSimSettings.Stub {
		private final Context context;
		private final List<ITelorionSimListener> listeners = new ArrayList<ITelorionSimListener>();
		private boolean locked;
		private String pin = "0000";

		public Sim(Context context) {
			this.context = context;
		}

		@Override
		public void registerListener(ITelorionSimListener listener) {
			listeners.add(listener);
		}

		@Override
		public void unregisterListener(ITelorionSimListener listener) {
			listeners.remove(listener);
		}

		@Override
		public boolean hasSimCard() {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null && tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
		}

		@Override
		public boolean getSimLock() {
			return locked;
		}

		@Override
		public void setSimLock(boolean enabled, String pinCode) throws RemoteException {
			final boolean success = pin.equals(pinCode);
			final boolean changed = success && locked != enabled;
			if (success) {
				locked = enabled;
			}
			for (ITelorionSimListener l : new ArrayList<ITelorionSimListener>(listeners)) {
				l.setSimLockResult(success, locked);
				if (changed) {
					l.simLockChanged(locked);
				}
			}
		}

		@Override
		public void changeSimPinCode(String oldPinCode, String newPinCode) throws RemoteException {
			final boolean success = pin.equals(oldPinCode) && newPinCode != null && newPinCode.length() >= 4;
			if (success) {
				pin = newPinCode;
			}
			for (ITelorionSimListener l : new ArrayList<ITelorionSimListener>(listeners)) {
				l.changeSimPinCodeResult(success);
			}
		}
	}

	/** The apps that can receive SMS, and the default one (secure setting sms_default_application). */
	public static class SmsApp extends IGarlezaSmsAppSettings.Stub {
		private final Context context;

		public SmsApp(Context context) {
			this.context = context;
		}

		@Override
		public SmsAppInfos[] getApplicationCollection() {
			final PackageManager pm = context.getPackageManager();
			final List<ResolveInfo> receivers = pm.queryBroadcastReceivers(
					new Intent("android.provider.Telephony.SMS_DELIVER"), 0);
			final List<SmsAppInfos> apps = new ArrayList<SmsAppInfos>();
			for (ResolveInfo info : receivers) {
				apps.add(new SmsAppInfos(String.valueOf(info.loadLabel(pm)), info.activityInfo.packageName));
			}
			return apps.toArray(new SmsAppInfos[apps.size()]);
		}

		@Override
		public void setDefaultApplication(String packageName) {
			Settings.Secure.putString(context.getContentResolver(), "sms_default_application", packageName);
		}
	}

	/** Preferred network type (global setting preferred_network_mode, RIL numbering). */
	public static class Telephony extends ITelorionTelephonySettings.Stub {
		private final Context context;

		public Telephony(Context context) {
			this.context = context;
		}

		@Override
		public int[] getAvailableNetworkTypes() {
			// GSM/WCDMA preferred, GSM only, WCDMA only, LTE/GSM/WCDMA
			return new int[] { 0, 1, 2, 9 };
		}

		@Override
		public void getPreferredNetworkType(ITelorionTelephonySettingsListener listener) throws RemoteException {
			if (listener != null) {
				listener.onPreferredNetworkTypeReceived(
						Settings.Global.getInt(context.getContentResolver(), "preferred_network_mode", 0));
			}
		}

		@Override
		public void setPreferredNetworkType(int type, ITelorionTelephonySettingsListener listener)
				throws RemoteException {
			Settings.Global.putInt(context.getContentResolver(), "preferred_network_mode", type);
			if (listener != null) {
				listener.onPreferredNetworkTypeChanged(type);
			}
		}
	}

	/** States: Bluetooth 0 off / 30 on, USB 0 off / 10 on, Wi-Fi 11 off / 13 on. */
	public static class Tethering extends IGarlezaTetheringSettings.Stub {
		private final List<IGarlezaTetheringSettingsListener> listeners = new ArrayList<IGarlezaTetheringSettingsListener>();
		private int bluetooth = 0;
		private int usb = 0;
		private int wifi = 11;
		private Intent wifiConfiguration = new Intent();

		@Override
		public void registerListener(IGarlezaTetheringSettingsListener listener) {
			listeners.add(listener);
		}

		@Override
		public void unregisterListener(IGarlezaTetheringSettingsListener listener) {
			listeners.remove(listener);
		}

		@Override
		public int getBluetoothTetheringState() {
			return bluetooth;
		}

		@Override
		public int getUsbTetheringState() {
			return usb;
		}

		@Override
		public int getWifiTetheringState() {
			return wifi;
		}

		@Override
		public void setBluetoothTetheringEnabled(boolean enabled) throws RemoteException {
			bluetooth = enabled ? 30 : 0;
			for (IGarlezaTetheringSettingsListener l : new ArrayList<IGarlezaTetheringSettingsListener>(listeners)) {
				l.onBluetoothTetheringStateChanged(bluetooth, 0);
			}
		}

		@Override
		public void setUsbTetheringEnabled(boolean enabled) throws RemoteException {
			usb = enabled ? 10 : 0;
			for (IGarlezaTetheringSettingsListener l : new ArrayList<IGarlezaTetheringSettingsListener>(listeners)) {
				l.onUsbTetheringStateChanged(usb);
			}
		}

		@Override
		public void setWifiTetheringEnabled(boolean enabled) throws RemoteException {
			wifi = enabled ? 13 : 11;
			for (IGarlezaTetheringSettingsListener l : new ArrayList<IGarlezaTetheringSettingsListener>(listeners)) {
				l.onWifiTetheringStateChanged(wifi);
			}
		}

		@Override
		public Intent getWifiTetheringConfiguration() {
			return wifiConfiguration;
		}

		@Override
		public void setWifiTetheringConfiguration(Intent configuration) {
			wifiConfiguration = configuration;
		}
	}

	/** USB mass storage: no cable is ever connected here. */
	public static class Usb extends IGarlezaUsbSettings.Stub {
		private final List<IGarlezaUsbListener> listeners = new ArrayList<IGarlezaUsbListener>();
		private boolean enabled;

		@Override
		public void registerListener(IGarlezaUsbListener listener) {
			listeners.add(listener);
		}

		@Override
		public void unregisterListener(IGarlezaUsbListener listener) {
			listeners.remove(listener);
		}

		@Override
		public boolean isUsbMassStorageConnected() {
			return false;
		}

		@Override
		public boolean isUsbMassStorageEnabled() {
			return enabled;
		}

		@Override
		public void enableUsbMassStorage() throws RemoteException {
			setEnabled(true);
		}

		@Override
		public void disableUsbMassStorage() throws RemoteException {
			setEnabled(false);
		}

		private void setEnabled(boolean value) throws RemoteException {
			enabled = value;
			for (IGarlezaUsbListener l : new ArrayList<IGarlezaUsbListener>(listeners)) {
				l.onUsbMassStorageConnectionChanged(false);
			}
		}
	}

	public static class Vibrator extends IGarlezaVibratorSettings.Stub {
		private int intensity = 50;

		@Override
		public int getVibrationIntensity() {
			return intensity;
		}

		@Override
		public void setVibrationIntensity(int value) {
			intensity = value;
		}
	}

	public static class VoiceMail extends ITelorionVoiceMailSettings.Stub {
		private String number;

		@Override
		public void setVoiceMailNumber(String newNumber, ITelorionVoiceMailSettingsListener listener)
				throws RemoteException {
			number = newNumber;
			if (listener != null) {
				listener.onVoiceMailNumberChanged();
			}
		}
	}
}
