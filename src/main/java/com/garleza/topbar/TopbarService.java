/*
 * Keeps a text cache of every top-bar field, and re-reads all fields whenever a watched broadcast
 * or a signal-strength change arrives. refresh passes each reading to set, which updates the cache
 * and notifies remote listeners only when the text differs from the cached value. register adds
 * the listener first and then replays a copy of the cache to it.
 */
package com.garleza.topbar;

import android.app.AlarmManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Feeds the top bar: reads time, battery, telephony, Wi-Fi, Bluetooth, GPS, alarm and ringer state
 * from Android and sends each field (a TopbarData id and its value as text) to the registered
 * listeners. A new listener first gets every known value, then only the values that change.
 */
public class TopbarService extends Service {
	private final RemoteCallbackList<ITopbarServiceListener> listeners = new RemoteCallbackList<ITopbarServiceListener>();
	/**
	 * Guarded by its own lock because register runs on binder threads while refresh runs from the
	 * receiver and the phone listener.
	 */
	private final Map<TopbarData, String> values = new HashMap<TopbarData, String>();
	/**
	 * Last level reported by the phone listener; it reads 0 until the first callback.
	 */
	private int signalLevel = 0;
	private Intent battery = null;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only battery broadcasts replace the stored battery intent, but every watched action
			// triggers a full refresh.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) battery = intent;
			refresh();
		}
	};

	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			signalLevel = signalStrength.getLevel();
			refresh();
		}
	};

	private final ITopbarService.Stub binder = new ITopbarService.Stub() {
		@Override
		public void register(ITopbarServiceListener listener) throws RemoteException {
			listeners.register(listener);
			Map<TopbarData, String> snapshot;
			synchronized (values) {
				// A copy is taken under the lock so the remote calls below run without holding it.
				snapshot = new HashMap<TopbarData, String>(values);
			}
			for (Map.Entry<TopbarData, String> entry : snapshot.entrySet()) {
				// Called directly rather than through the broadcast, so a RemoteException here is
				// thrown back to the registering caller.
				listener.onValueChanged(entry.getKey().getId(), entry.getValue());
			}
		}

		@Override
		public void unregister(ITopbarServiceListener listener) {
			listeners.unregister(listener);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
				Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_BATTERY_CHANGED,
				Intent.ACTION_AIRPLANE_MODE_CHANGED, AudioManager.RINGER_MODE_CHANGED_ACTION,
				ConnectivityManager.CONNECTIVITY_ACTION, WifiManager.WIFI_STATE_CHANGED_ACTION,
				WifiManager.RSSI_CHANGED_ACTION, BluetoothAdapter.ACTION_STATE_CHANGED,
				LocationManager.PROVIDERS_CHANGED_ACTION, AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED,
				"android.intent.action.SIM_STATE_CHANGED", "android.intent.action.SERVICE_STATE" }) {
			filter.addAction(action);
		}
		// Seeds battery with the sticky intent, if any, that registerReceiver returns, so the
		// first refresh can report battery fields.
		battery = registerReceiver(receiver, filter);
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephony != null) telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// Fills the cache before any client binds, so the first register already has values to
		// replay.
		refresh();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephony != null) telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Drops every remaining listener after the receiver and the phone listener are stopped.
		listeners.kill();
		super.onDestroy();
	}

	/** Reads every field again and sends those whose value changed. */
	void refresh() {
		Date now = new Date();
		set(TopbarData.Time, DateFormat.getTimeFormat(this).format(now));
		set(TopbarData.TimeShort, DateFormat.format(DateFormat.is24HourFormat(this) ? "HH:mm" : "h:mm", now).toString());
		set(TopbarData.Date, DateFormat.getLongDateFormat(this).format(now));
		set(TopbarData.AirplaneMode, Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);

		if (battery != null) {
			set(TopbarData.BatteryState, battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
			// The level is scaled to a percentage; level 45 on a scale of 50 gives 90, and a scale
			// of 0 or less reports 0.
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			set(TopbarData.BatteryLevel, scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0);
		}

		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephony != null) {
			set(TopbarData.SimState, telephony.getSimState());
			set(TopbarData.NetworkOperator, telephony.getNetworkOperatorName());
			set(TopbarData.DataState, telephony.getDataState());
			// The network type can throw SecurityException without the needed permission; it is
			// then reported as unknown.
			try {
				set(TopbarData.NetworkType, telephony.getNetworkType());
			} catch (SecurityException exception) {
				set(TopbarData.NetworkType, TelephonyManager.NETWORK_TYPE_UNKNOWN);
			}
		}
		set(TopbarData.SignalLevel, signalLevel);

		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		set(TopbarData.ActiveNetworkType, active != null && active.isConnected() ? active.getType() : -1);

		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		if (wifi != null) {
			set(TopbarData.WifiState, wifi.getWifiState());
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				set(TopbarData.WifiRssiLevel, info.getRssi());
				// The SSID is reported with surrounding quotes, which are stripped; a null SSID
				// becomes an empty string.
				String ssid = info.getSSID();
				set(TopbarData.WifiSsid, ssid == null ? "" : ssid.replace("\"", ""));
			}
		}

		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// On SecurityException only BluetoothEnabled is reset, so BluetoothState keeps its last
		// cached value.
		try {
			set(TopbarData.BluetoothEnabled, bluetooth != null && bluetooth.isEnabled());
			set(TopbarData.BluetoothState, bluetooth == null ? BluetoothAdapter.STATE_OFF : bluetooth.getState());
		} catch (SecurityException exception) {
			set(TopbarData.BluetoothEnabled, false);
		}

		LocationManager location = (LocationManager) getSystemService(LOCATION_SERVICE);
		set(TopbarData.GpsState, location != null && location.isProviderEnabled(LocationManager.GPS_PROVIDER));

		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		set(TopbarData.AlarmState, alarm != null && alarm.getNextAlarmClock() != null);

		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audio != null) set(TopbarData.RingerMode, audio.getRingerMode());
	}

	private void set(TopbarData field, Object value) {
		// Values are compared as text, so booleans become "true" or "false" and ints their decimal
		// form; a field read again with the same value sends nothing.
		String text = String.valueOf(value);
		synchronized (values) {
			if (text.equals(values.get(field))) return;
			values.put(field, text);
		}
		// beginBroadcast must always be paired with finishBroadcast, which the finally block
		// guarantees even if a listener throws.
		int count = listeners.beginBroadcast();
		try {
			for (int i = 0; i < count; i++) {
				try {
					listeners.getBroadcastItem(i).onValueChanged(field.getId(), text);
				} catch (RemoteException exception) {
					// the callback list drops dead listeners itself
				}
			}
		} finally {
			listeners.finishBroadcast();
		}
	}
}
