/*
 * Gives an app one entry point for reading and changing Android system, secure and global settings
 * and device features such as airplane mode, locale, accessibility, text to speech and time. At
 * construction it tries to bind a global settings service in the app's own package. When that bind
 * is refused it enters direct mode: it binds each per-feature settings service on its own, and its
 * setters send action intents to services, falling back to Settings writes or RomAccess. The
 * canBindToService flag and the global binder, shared by all nested proxy objects, decide the path
 * of each call. Listeners hear about connection and per-service events and about errors -1 and -2,
 * and release() must be the last call because it drops the context.
 */
package com.garleza.systemmanip;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.android.phone.ITelorionNetworkSettings;
import com.android.phone.ITelorionSimSettings;
import com.android.phone.ITelorionTelephonySettings;
import com.android.phone.ITelorionVoiceMailSettings;
import com.cyanogenmod.settings.device.IGarlezaVibratorSettings;
import com.garleza.apn.IAPNRequest;
import com.garleza.romaccess.RomAccess;
import com.garleza.systemmanip.GarlezaGlobalSystemSettingsConstants.GarlezaSystemSettingsType;
import com.garleza.systemmanip.keyguard.IGarlezaKeyguardSettings;
import com.garleza.systemmanip.smsapp.IGarlezaSmsAppSettings;
import com.garleza.systemmanip.tethering.IGarlezaTetheringSettings;
import com.garleza.systemmanip.usb.IGarlezaUsbSettings;
import com.garleza.utilities.Debug;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Silences lint about constants inlined from newer API levels, such as the Settings.Global names
 * used below; the SDK_INT check in getEnabledAccessibilityServices shows older levels are also
 * run.
 */
@SuppressLint("InlinedApi")
public class GarlezaGlobalSystemSettings {
	
	private static final String	TAG	= GarlezaGlobalSystemSettings.class.getSimpleName();

	// =================================================================================================================
	// ------------------------- Public static classes & interfaces
	// -------------------------------------------------------------------------------------------
	// =================================================================================================================
	public static class DefaultGarlezaGlobalSystemSettingsListener implements GarlezaGlobalSystemSettingsListener {

		/**
		 * Public and mutable, so logging can be switched on or off after construction; each
		 * callback of this listener checks the flag and does nothing else.
		 */
		public boolean logsEnabled = false;

		public DefaultGarlezaGlobalSystemSettingsListener(boolean logsEnabled) {
			this.logsEnabled = logsEnabled;
		}

		/**
		 * A listener built this way is silent until logsEnabled is set to true.
		 */
		public DefaultGarlezaGlobalSystemSettingsListener() {
			this(false);
		}

		@Override
		public void onGarlezaGlobalSystemSettingsConnected() {
			if (logsEnabled)
				Log.d(getClass().getSimpleName(), "onGarlezaGlobalSystemSettingsConnected");
		}

		@Override
		public void onGarlezaSystemSettingsServiceAvailable(GarlezaSystemSettingsType serviceType) {
			if (logsEnabled)
				Log.d(getClass().getSimpleName(), "onGarlezaSystemSettingsServiceAvailable : "
						+ serviceType);
		}

		@Override
		public void onGarlezaSystemSettingsServiceDisconnected(GarlezaSystemSettingsType serviceType) {
			if (logsEnabled)
				Log.d(getClass().getSimpleName(), "onGarlezaSystemSettingsServiceDisconnected : "
						+ serviceType);
		}

		@Override
		public void onGarlezaGlobalSystemSettingsDisconnected() {
			if (logsEnabled)
				Log.d(getClass().getSimpleName(), "onGarlezaGlobalSystemSettingsDisconnected");
		}

		@Override
		public void onGarlezaGlobalSystemSettingsError(int errorCode) {
			if (logsEnabled) {
				// The codes -1 and -2 are replaced by their names; any other code, for example 5,
				// is logged as the text "5".
				String errorMessage = "" + errorCode;
				switch (errorCode) {
				case -1:
					errorMessage = "SERVICE_NOT_BOUND";
					break;
				case -2:
					errorMessage = "SERVICE_NOT_INSTALLED";
					break;

				default:
					break;
				}
				Log.d(getClass().getSimpleName(), "onGarlezaGlobalSystemSettingsError : "
						+ errorMessage);
			}
		}

	};

	/**
	 * Errors arrive as -1 when the global service should be in use but no binder is held, and as
	 * -2 when the global service is not in use or the request is refused outright.
	 */
	public interface GarlezaGlobalSystemSettingsListener {
		public void onGarlezaSystemSettingsServiceAvailable(GarlezaSystemSettingsType serviceType);

		public void onGarlezaSystemSettingsServiceDisconnected(GarlezaSystemSettingsType serviceType);

		public void onGarlezaGlobalSystemSettingsConnected();

		public void onGarlezaGlobalSystemSettingsDisconnected();

		public void onGarlezaGlobalSystemSettingsError(int errorCode);
	}

	/**
	 * CONNECTING is set by init, CONNECTED when the global binder arrives, NOT_CONNECTED on a
	 * refused bind or a disconnect, DISCONNECTING by release; in this class the value is only read
	 * by release.
	 */
	public enum GarlezaGlobalSystemSettingsState {
		NOT_CONNECTED, CONNECTING, CONNECTED, DISCONNECTING
	}

	// =================================================================================================================
	// ------------------------- Private classes
	// ---------------------------------------------------------------------------------------------
	// =================================================================================================================
	private class GarlezaGlobalSystemSettingsConnection implements ServiceConnection {
		// =============================================================================================================
		// ------------------------- Service connection
		// ---------------------------------------------------------------------------------------
		// =============================================================================================================
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// Reached only after init's bindService was accepted. A null binder leaves the state
			// at CONNECTING and the proxy null, but listeners are still told the connection
			// happened.
			if (null != service) {
				currentConnectionState = GarlezaGlobalSystemSettingsState.CONNECTED;
				garlezaGlobalSystemSettings = IGarlezaGlobalSystemSettings.Stub.asInterface(service);
				try {
					// Registering serviceListener lets the global service push per-service events;
					// a failure is only logged, so the connection still counts as CONNECTED.
					garlezaGlobalSystemSettings.registerListener(serviceListener);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}
			if (null != listeners)
				for (GarlezaGlobalSystemSettingsListener listener : listeners)
					listener.onGarlezaGlobalSystemSettingsConnected();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// With the binder cleared, every proxy method falls to its error path and reports -1,
			// because canBindToService stays true, until the system calls onServiceConnected
			// again.
			currentConnectionState = GarlezaGlobalSystemSettingsState.NOT_CONNECTED;
			garlezaGlobalSystemSettings = null;
			if (null != listeners)
				for (GarlezaGlobalSystemSettingsListener listener : listeners)
					listener.onGarlezaGlobalSystemSettingsDisconnected();
		}
	}

	/**
	 * Turns per-service events sent by the global service as names into enum values. Each dispatch
	 * loops over a snapshot from copyListeners, so a listener may add or remove listeners inside
	 * the callback without breaking the loop.
	 */
	private class GarlezaGlobalSystemSettingsServiceListener extends IGarlezaGlobalSystemSettingsServiceListener.Stub {
		public void onGarlezaSystemSettingServiceAvailable(String serviceName) throws RemoteException {
			if (listeners != null) {
				GarlezaSystemSettingsType serviceType = GarlezaSystemSettingsType.getByName(serviceName);
				for (GarlezaGlobalSystemSettingsListener listener : copyListeners()) {
					listener.onGarlezaSystemSettingsServiceAvailable(serviceType);
				}
			}
		}

		public void onGarlezaSystemSettingServiceDisconnected(String serviceName) throws RemoteException {
			if (listeners != null) {
				GarlezaSystemSettingsType serviceType = GarlezaSystemSettingsType.getByName(serviceName);
				for (GarlezaGlobalSystemSettingsListener listener : copyListeners()) {
					listener.onGarlezaSystemSettingsServiceDisconnected(serviceType);
				}
			}
		}
	}

	// =================================================================================================================
	// ------------------------- Attributes
	// --------------------------------------------------------------------------------------------------
	// =================================================================================================================
	private Context													context							= null;
	private GarlezaGlobalSystemSettingsConnection					serviceConnection				= null;
	private GarlezaGlobalSystemSettingsServiceListener				serviceListener					= null;
	/**
	 * Starts true and is overwritten by init with the bindService result; every proxy method
	 * checks it to choose between the global binder (true) and direct mode (false).
	 */
	private boolean													canBindToService				= true;
	/**
	 * Set only in onServiceConnected and cleared in onServiceDisconnected; null while connecting,
	 * which makes bound-mode calls report -1.
	 */
	private IGarlezaGlobalSystemSettings							garlezaGlobalSystemSettings	= null;
	private GarlezaGlobalSystemSettingsState						currentConnectionState			= GarlezaGlobalSystemSettingsState.NOT_CONNECTED;
	/**
	 * Guarded by its own monitor in addListener, removeListener and copyListeners; the constructor
	 * creates it before adding the first listener.
	 */
	protected ArrayList<GarlezaGlobalSystemSettingsListener>		listeners						= null;

	// Set of external objects acting as a proxy (simple link) to system
	// settings
	public final GlobalSettings										Global_Settings					= new GlobalSettings();
	/**
	 * These proxies are inner-class instances created before the constructor body runs. They read
	 * context, canBindToService and the global binder from this object at call time, so they
	 * follow the chosen mode and fail once release has set context to null.
	 */
	public final SystemSettings										System_Settings					= new SystemSettings();
	public final SecureSettings										Secure_Settings					= new SecureSettings();
	public final CalendarSettings									Calendar_Settings				= new CalendarSettings();
	public final ScreenSettings										Screen_Settings					= new ScreenSettings();
	public final LocationSettings									Location_Settings				= new LocationSettings();
	public final LocaleSettings										Locale_Settings					= new LocaleSettings();
	public final ConnectionSettings									Connection_Settings				= new ConnectionSettings();
	public final TelephonySettings									Telephony_Settings				= new TelephonySettings();
	public final AccessibilitySettings								Accessibility_Settings			= new AccessibilitySettings();
	public final InputMethodSettings								InputMethod_Settings			= new InputMethodSettings();
	public final TextToSpeechSettings								TextToSpeech_Settings			= new TextToSpeechSettings();
	public final PowerSettings										Power_Settings					= new PowerSettings();
	public final MiscSettings										Misc_Settings					= new MiscSettings();

	// =================================================================================================================
	// ------------------------- Constructors
	// -----------------------------------------------------------------------------------------------
	// =================================================================================================================
	public GarlezaGlobalSystemSettings(Context context, GarlezaGlobalSystemSettingsListener listener) {
		super();
		// Every proxy and binding needs the context, so a null one is rejected at once.
		if (null == context) {
			throw new IllegalArgumentException("Context musn't be null !!");
		}
		this.context = context;
		serviceConnection = new GarlezaGlobalSystemSettingsConnection();
		serviceListener = new GarlezaGlobalSystemSettingsServiceListener();
		// The list must exist before addListener, which ignores calls while it is null. The first
		// listener is added before init() so that an error -2 raised synchronously by a refused
		// bind already reaches it.
		listeners = new ArrayList<GarlezaGlobalSystemSettingsListener>();
		addListener(listener);
		init();
	}

	// =================================================================================================================
	// ------------------------- Initialization & release methods
	// ---------------------------------------------------------------------------------------
	// =================================================================================================================
	/**
	 * Try to bind to GarlezaGlobalSystemSettings service
	 * 
	 * @return true if the bind request was accepted
	 */
	private boolean init() {
		// setPackage limits the action to services declared in this app's own package.
		final Intent serviceBinderIntent = new Intent("com.garleza.action.BIND_GARLEZA_GLOBAL_SYSTEM_SETTINGS")
				.setPackage(context.getPackageName());
		currentConnectionState = GarlezaGlobalSystemSettingsState.CONNECTING;
		try {
			// true means only that the bind request was accepted; the binder arrives later in
			// GarlezaGlobalSystemSettingsConnection.onServiceConnected. The stored result fixes
			// the mode for later calls.
			canBindToService = context.bindService(serviceBinderIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			// A refused bind selects direct mode: listeners get -2 and every per-feature settings
			// service is bound on its own.
			if (!canBindToService) {
				currentConnectionState = GarlezaGlobalSystemSettingsState.NOT_CONNECTED;
				notifyError(-2);
				initServices();
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from bindService is reported the same way, and the
			// per-feature services are bound directly.
			currentConnectionState = GarlezaGlobalSystemSettingsState.NOT_CONNECTED;
			notifyError(-2);
			initServices();
		}
		return canBindToService;
	}

	/**
	 * Releases service and contexts
	 */
	public void release() {
		// Read before the state changes to DISCONNECTING. Any accepted global binding is
		// unbound below.
		final boolean wasConnected = currentConnectionState == GarlezaGlobalSystemSettingsState.CONNECTED;
		Debug.println("wasConnected=", wasConnected);
		currentConnectionState = GarlezaGlobalSystemSettingsState.DISCONNECTING;
		// Unregistering first stops the global service from calling serviceListener while the
		// bindings are torn down.
		if (garlezaGlobalSystemSettings != null && serviceListener != null) {
			try {
				garlezaGlobalSystemSettings.unregisterListener(serviceListener);
			} catch (RemoteException e) {
				Log.e(TAG, "RemoteException", e);
			}
		}
		// Per-service bindings made in direct mode, or on demand by getSystemSettingsService, are
		// dropped before the global one.
		releaseServices();
		// Any unbind failure is logged instead of being thrown to the caller.
		if (null != serviceConnection && canBindToService) {
			try {
				context.unbindService(serviceConnection);
			} catch (Exception e) {
				Debug.printException(e, "UNBIND FAILED !");
			}
		}
		// From here on, any proxy method that touches context throws NullPointerException, so
		// nothing may be called on this object after release.
		context = null;
	}

	// =================================================================================================================
	// ------------------------- Listener notifications
	// -----------------------------------------------------------------------------------------
	// =================================================================================================================
	private void notifyError(int errorCode) {
		// Runs synchronously on the caller's thread, for example inside the constructor when
		// init's bind is refused.
		if (null != listeners)
			for (GarlezaGlobalSystemSettingsListener listener : listeners)
				listener.onGarlezaGlobalSystemSettingsError(errorCode);
	}

	// =================================================================================================================
	// ------------------------- Listeners
	// ---------------------------------------------------------------------------------------------------
	// =================================================================================================================
	public void addListener(GarlezaGlobalSystemSettingsListener listener) {
		// A null listener is ignored. Duplicates are allowed: a listener added twice is called
		// twice per event.
		if (null != listeners && null != listener)
			synchronized (listeners) {
				listeners.add(listener);
			}
	}

	public void removeListener(GarlezaGlobalSystemSettingsListener listener) {
		// ArrayList.remove drops only the first match, so a listener added twice must be removed
		// twice.
		if (null != listeners && null != listener)
			synchronized (listeners) {
				listeners.remove(listener);
			}
	}

	/**
	 * The copy is made under the list's lock so callers can iterate it without holding that lock.
	 */
	private ArrayList<GarlezaGlobalSystemSettingsListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<GarlezaGlobalSystemSettingsListener>(listeners);
		}
	}

	// =================================================================================================================
	// ------------------------- Services
	// ---------------------------------------------------------------------------------------------------
	// =================================================================================================================
	public IBinder getSystemSettingsService(String settingsServiceName) {
		// Resolves a per-feature binder by name. In bound mode it asks the global service. In
		// direct mode it serves from servicesMap and, on a miss, starts binding that service and
		// returns null. A null result means the caller must wait for
		// onGarlezaSystemSettingsServiceAvailable or give up.
		IBinder service = null;
		// For the build detected by UtilityBox.isClariaZoomPlaystore nothing is looked up:
		// listeners get -2 and null is returned.
		if (UtilityBox.isClariaZoomPlaystore(context))
			notifyError(-2);
		else if (!canBindToService) {
			if (null != servicesMap) {
				// Keys in servicesMap are lower-case enum names, as stored by
				// initService(GarlezaSystemSettingsType), so the lookup lowercases the request
				// first.
				settingsServiceName = settingsServiceName.toLowerCase();
				// For example, a request for "Apn" looks up "apn".
				if (servicesMap.containsKey(settingsServiceName)) {
					return servicesMap.get(settingsServiceName);
				}
				// Try to find SystemSetting Service
				final GarlezaSystemSettingsType settingService = GarlezaSystemSettingsType
						.getByName(settingsServiceName);
				if (settingService != null) {
					Log.w(TAG, "Requested service '" + settingsServiceName
							+ "' not binded, will be available soon ...");
					// In direct mode a missing binder triggers a bind and this call returns null;
					// the binder arrives later through onGarlezaSystemSettingsServiceAvailable.
					initService(settingService);
				} else {
					Log.e(TAG, "Requested service '" + settingsServiceName + "' does not exist ...");
				}
			}
		} else {
			// Only a RemoteException or a missing binder reports an error, always -1 in this
			// branch. A null binder returned by the remote service is passed back with no error.
			if (null != garlezaGlobalSystemSettings) {
				try {
					return garlezaGlobalSystemSettings.getSystemSettingsService(settingsServiceName);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}
			notifyError(canBindToService ? -1 : -2);
		}
		return service;
	}

	public IBinder getSystemSettingsService(GarlezaSystemSettingsType systemSettingService) {
		// Passes the enum constant name, for example "Apn". In bound mode the remote receives it
		// with that casing; in direct mode it is lowercased before lookup.
		return getSystemSettingsService(systemSettingService.name());
	}
	
	public IAPNRequest getApnSettingsService() {
		// Each typed getter wraps the binder with its AIDL Stub.asInterface. It returns null
		// whenever getSystemSettingsService does, for example while a direct-mode bind is still
		// pending.
		final IBinder service = getSystemSettingsService(GarlezaSystemSettingsType.Apn);
		return service != null ? IAPNRequest.Stub.asInterface(service) : null;
	}
	
	public IGarlezaKeyguardSettings getKeyguardSettingsService() {
		final IBinder service = getSystemSettingsService(GarlezaSystemSettingsType.Keyguard);
		return service != null ? IGarlezaKeyguardSettings.Stub.asInterface(service) : null;
	}
	
	public ITelorionNetworkSettings getNetworkSettingsService() {
		final IBinder service = getSystemSettingsService(GarlezaSystemSettingsType.Network);
		return service != null ? ITelorionNetworkSettings.Stub.asInterface(service) : null;
	}
	
	public ITelorionSimSettings getSimSettingsService() {
		final IBinder service = getSystemSettingsService(GarlezaSystemSettingsType.Sim);
		return service != null ? ITelorionSimSettings.Stub.asInterface(service) : null;
	}
	
	public IGarlezaSmsAppSettings getSmsAppSettingsService() {
		final IBinder service = getSystemSettingsService(GarlezaSystemSettingsType.SmsApp);
		return service != null ? IGarlezaSmsAppSettings.Stub.asInterface(service) : null;
	}
	
	public ITelorionTelephonySettings getTelephonySettingsService() {
		final IBinder service = getSystemSettingsService(GarlezaSystemSettingsType.Telephony);
		return service != null ? ITelorionTelephonySettings.Stub.asInterface(service) : null;
	}
	
	public IGarlezaTetheringSettings getTetheringSettingsService() {
		final IBinder service = getSystemSettingsService(GarlezaSystemSettingsType.Tethering);
		return service != null ? IGarlezaTetheringSettings.Stub.asInterface(service) : null;
	}
	
	public IGarlezaUsbSettings getUsbSettingsService() {
		final IBinder service = getSystemSettingsService(GarlezaSystemSettingsType.Usb);
		return service != null ? IGarlezaUsbSettings.Stub.asInterface(service) : null;
	}
	
	public IGarlezaVibratorSettings getVibratorSettingsService() {
		final IBinder service = getSystemSettingsService(GarlezaSystemSettingsType.Vibrator);
		return service != null ? IGarlezaVibratorSettings.Stub.asInterface(service) : null;
	}

	public ITelorionVoiceMailSettings getVoiceMailSettingsService() {
		final IBinder service = getSystemSettingsService(GarlezaSystemSettingsType.Voicemail);
		return service != null ? ITelorionVoiceMailSettings.Stub.asInterface(service) : null;
	}

	// =================================================================================================================
	// ------------------------- Private settings generator methods
	// ----------------------------------------------------------------------
	// =================================================================================================================
	private static ArrayList<ComponentName> settingStringToList(String settingString) {
		final ArrayList<ComponentName> accessServicesList = new ArrayList<ComponentName>();
		if (null != settingString) {
			String[] accessServices = settingString.split(":");
			if (null != accessServices) {
				for (String accessSerString : accessServices) {
					ComponentName accessServiceComponentName = ComponentName.unflattenFromString(accessSerString);
					if (null != accessServiceComponentName) {
						accessServicesList.add(accessServiceComponentName);
					}
				}
			}
		}
		return accessServicesList;
	}

	/**
	 * Inverse of settingStringToList. For example, two components give "com.a/.A:com.b/com.b.B:",
	 * and the trailing colon is cut; a null or empty list gives "".
	 */
	private static String listToSettingString(ArrayList<ComponentName> listComponents) {
		String settingString = "";
		if (null != listComponents) {
			for (ComponentName component : listComponents) {
				settingString += component.flattenToString() + ":";
			}
			if (settingString.length() > 0) {
				settingString = settingString.substring(0, settingString.length() - 1);
			}
		}
		return settingString;
	}

	// =================================================================================================================
	// ------------------------- Services map
	// ------------------------------------------------------------------------------------------------
	// =================================================================================================================
	private HashMap<String, IBinder> servicesMap = new HashMap<String, IBinder>();
	/**
	 * servicesMap holds connected binders and connectionsMap holds pending or held bindings, both
	 * keyed by lower-case enum names. Instance field initializers run before the constructor body,
	 * so both maps exist when the constructor's init() calls initServices.
	 */
	private HashMap<String, SettingsServiceConnection> connectionsMap = new HashMap<String, SettingsServiceConnection>();

	/**
	 * Binds every system settings service directly
	 */
	private void initServices() {
		// Called only from init's failure paths; each enum value gets its own binding attempt.
		for (GarlezaSystemSettingsType serviceType : GarlezaSystemSettingsType.values()) {
			initService(serviceType);
		}
	}

	/**
	 * Binds one system settings service, retrying without component name
	 * 
	 * @param systemSettings
	 */
	private boolean initService(GarlezaSystemSettingsType systemSettings) {
		// INIT services
		final String serviceName = systemSettings.name().toLowerCase();
		// Tries the binder intent that carries a component name, then the one without it, then for
		// Apn only a legacy action. Each try runs only if the previous one failed.
		boolean boundToService = initService(systemSettings.name().toLowerCase(),
				systemSettings.getBinderIntent(true));
		if (!boundToService) {
			Log.w(TAG, "Not succeeded in bind to service with componentName, let's try without");
			boundToService = initService(systemSettings.name().toLowerCase(), systemSettings.getBinderIntent(false));
		}
		if (!boundToService && systemSettings.equals(GarlezaSystemSettingsType.Apn)) {
			// Fall back to the old apn service action
			boundToService = initService(serviceName, new Intent("com.garleza.action.BIND_OLD_APN_SERVICE"));
		}
		return boundToService;
	}

	private boolean initService(String serviceName, Intent settingsServiceBinderIntent) {
		boolean boundToService = false;
		// An existing entry means a bind for this name is already pending or held, so nothing new
		// starts and false is returned. Repeated getSystemSettingsService misses therefore never
		// stack binds for the same service.
		if (connectionsMap.get(serviceName) == null) {
			SettingsServiceConnection serviceInitializer = new SettingsServiceConnection(serviceName);
			// An intent without a component is limited to this app's package.
			if (settingsServiceBinderIntent.getComponent() == null)
				settingsServiceBinderIntent.setPackage(context.getPackageName());
			// The entry is stored before bindService, so the name already counts as pending while
			// the bind is in flight.
			connectionsMap.put(serviceName, serviceInitializer);
			try {
				boundToService = context.bindService(settingsServiceBinderIntent, serviceInitializer,
						Context.BIND_AUTO_CREATE);
				if (!boundToService) {
					// A refused bind is still unbound to release the connection object, and the
					// name is freed so that a later request can try again.
					context.unbindService(serviceInitializer);
					connectionsMap.remove(serviceName);
				}
			} catch (IllegalArgumentException e) {
				boundToService = false;
				// An exception from bindService also frees the name for a later retry.
				connectionsMap.remove(serviceName);
			}
		}
		return boundToService;
	}

	/**
	 * Releases every services
	 */
	private void releaseServices() {
		// releaseService only reads the map, so iterating its key set here cannot fail with a
		// concurrent change.
		for (String name : connectionsMap.keySet()) {
			releaseService(name);
		}
	}

	/**
	 * Releases a service
	 */
	private void releaseService(String name) {
		SettingsServiceConnection serviceInitializer = connectionsMap.get(name);
		// Every accepted connection is unbound; their entries stay in connectionsMap.
		if (serviceInitializer != null) {
			context.unbindService(serviceInitializer);
		}
	}

	/**
	 * Service connection
	 * 
	 */
	class SettingsServiceConnection implements ServiceConnection {

		/**
		 * Lower-case key under which this connection's binder is stored in servicesMap and looked
		 * up by getSystemSettingsService.
		 */
		String serviceName = null;

		public SettingsServiceConnection(String serviceName) {
			super();
			this.serviceName = serviceName;
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			if (service != null) {
				// The binder is stored before listeners are told, so a listener that calls
				// getSystemSettingsService inside the callback already gets it.
				servicesMap.put(serviceName, service);
				if (null != listeners) {
					final GarlezaSystemSettingsType serviceType = GarlezaSystemSettingsType
							.getByName(serviceName);
					for (GarlezaGlobalSystemSettingsListener listener : listeners)
						listener.onGarlezaSystemSettingsServiceAvailable(serviceType);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// The connectionsMap entry stays, so the binder returns through onServiceConnected if
			// the system restarts the service. A getSystemSettingsService miss in the meantime
			// does not start a second bind.
			servicesMap.remove(serviceName);
			if (null != listeners) {
				final GarlezaSystemSettingsType serviceType = GarlezaSystemSettingsType
						.getByName(serviceName);
				for (GarlezaGlobalSystemSettingsListener listener : listeners)
					listener.onGarlezaSystemSettingsServiceDisconnected(serviceType);
			}
		}
	}

	// =================================================================================================================
	// ------------------------- System settings proxy objects
	// ----------------------------------------------------------------
	// =================================================================================================================
	/**
	 * MiscSettings : miscellaneous system actions
	 */
	public class MiscSettings {
		/**
		 * Only the outer class creates these, through its public final fields; the same holds for
		 * every proxy class below.
		 */
		private MiscSettings() {
		}

		/**
		 * Shared flow of most proxy setters. In direct mode an intent goes to a service, and a
		 * non-null ComponentName from startService counts as success, meaning only that a service
		 * took the request. Otherwise the global binder is used, and when there is none the method
		 * reports -1 or -2 and returns false.
		 */
		public boolean clearPackagePreferredActivities(String packageName) {
			if (!canBindToService) {
				final Intent intent = new Intent("com.garleza.action.CLEAR_PREFERED_ACTIVITY");
				intent.putExtra("com.garleza.extra.PACKAGE", packageName);
				if (null != context.startService(intent)) {
					return true;
				}
			}
			if (null != garlezaGlobalSystemSettings) {
				try {
					return garlezaGlobalSystemSettings.clearPackagePreferredActivities(packageName);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}
			notifyError(canBindToService ? -1 : -2);
			return false;
		}
	}

	/***************************************************************************
	 * PowerSettings : put/get access to power settings
	 * 
	 */
	public class PowerSettings {
		private PowerSettings() {
		}

		/**
		 * Same flow as clearPackagePreferredActivities, with an intent that carries no extras.
		 */
		public boolean goToSleep() {
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.SCREEN_GOTO_SLEEP");
				if (null != context.startService(intent)) {
					return true;
				}
			}
			if (null != garlezaGlobalSystemSettings) {
				try {
					return garlezaGlobalSystemSettings.goToSleep();
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}
			notifyError(canBindToService ? -1 : -2);
			return false;
		}
	}

	/***************************************************************************
	 * TextToSpeechSettings : put/get access to text to speech settings
	 * 
	 */
	public class TextToSpeechSettings {
		private TextToSpeechSettings() {
		}

		/**
		 * A getter that never reports errors: without the binder, or after a RemoteException, it
		 * reads the secure setting locally.
		 */
		public String getDefaultTtsEngine() {
			if (null != garlezaGlobalSystemSettings) {
				try {
					return garlezaGlobalSystemSettings.getDefaultTtsEngine();
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}

			// The fallback engine when tts_default_synth is unset depends on whether the device is
			// detected as ClariaVox.
			return GarlezaDeviceProperties.isDoroClariaVox(context) ? Secure_Settings.getString(
					"tts_default_synth", "com.google.android.tts")
					: Secure_Settings.getString("tts_default_synth",
							"com.svox.pico");
		}

		public boolean setDefaultTtsEngine(String engine) {
			if (null != garlezaGlobalSystemSettings) {
				try {
					return garlezaGlobalSystemSettings.setDefaultTtsEngine(engine);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}
			notifyError(canBindToService ? -1 : -2);
			return false;
		}

		/**
		 * A null engine skips every lookup and gives the default locale.
		 */
		public String getDefaultTtsLanguageForEngine(String engine) {
			if (null != engine) {
				if (null != garlezaGlobalSystemSettings) {
					try {
						return garlezaGlobalSystemSettings.getLocalePrefForEngine(engine);
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException", e);
					}
				}
				// The setting holds comma-separated "engine:locale" pairs. For example,
				// "com.svox.pico:fr_FR,com.google.android.tts:en_US" with engine
				// com.google.android.tts gives "en_US". When the setting is unset, the default
				// such as "en_US" has no colon, so the loop finds nothing.
				String prefValue = Secure_Settings.getString("tts_default_locale",
						Locale.getDefault().toString());
				if (prefValue != null) {
					String[] prefValues = prefValue.split(",");
					for (String value : prefValues) {
						int delimiter = value.indexOf(':');
						// A pair that starts with ':' (delimiter 0) or has no colon (-1) is
						// skipped.
						if (delimiter > 0) {
							if (engine.equals(value.substring(0, delimiter))) {
								return value.substring(delimiter + 1);
							}
						}
					}
				}
			}
			return Locale.getDefault().toString();
		}

		/**
		 * No direct-mode intent exists for this; in direct mode it always reports -2 and returns
		 * false.
		 */
		public boolean setDefaultTtsLanguageForEngine(String engine, String language) {
			if (null != garlezaGlobalSystemSettings) {
				try {
					return garlezaGlobalSystemSettings.updateLocalePrefForEngine(engine, language);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}
			notifyError(canBindToService ? -1 : -2);
			return false;
		}

		public boolean setDefaultTtsEngineAndLanguage(String engine, String language) {
			boolean success = true;
			// Direct mode sends engine and language in a single intent.
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.CHANGE_TALKBACK_TTS");
				intent.putExtra("com.garleza.extra.PACKAGE", engine);
				intent.putExtra("com.garleza.extra.LANGUAGE", language);
				if (null == context.startService(intent)) {
					success = false;
				}
			} else {
				// Bound mode makes two calls; if setting the engine fails, the language is not
				// attempted because || short-circuits.
				if (!setDefaultTtsEngine(engine) || !setDefaultTtsLanguageForEngine(engine, language)) {
					success = false;
				}
			}
			return success;
		}
	}

	/***************************************************************************
	 * InputMethodSettings : put/get access to input methods settings
	 * 
	 */
	public class InputMethodSettings {
		private InputMethodSettings() {
		}

		/**
		 * Direct mode sends the component name and the enable flag as a boolean extra.
		 */
		public boolean setImeEnabled(String componentName, boolean isEnabled) {
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.CHANGE_DEFAULT_INPUT");
				intent.putExtra("com.garleza.extra.COMPONENT_NAME", componentName);
				intent.putExtra("com.garleza.extra.ENABLE", isEnabled);
				if (null != context.startService(intent)) {
					return true;
				}
			}
			if (null != garlezaGlobalSystemSettings) {
				try {
					return garlezaGlobalSystemSettings.setImeEnabled(componentName, isEnabled);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}
			notifyError(canBindToService ? -1 : -2);
			return false;
		}

		public boolean setVoiceRecognitionLanguage(String languageBcp47) {
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.CHANGE_VOICE_RECOGNITION_LANGUAGE");
				intent.putExtra("com.garleza.extra.LANGUAGE", languageBcp47);
				if (null != context.startService(intent)) {
					return true;
				}
			}
			if (null != garlezaGlobalSystemSettings) {
				try {
					return garlezaGlobalSystemSettings.setVoiceRecognitionLanguage(languageBcp47);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}
			notifyError(canBindToService ? -1 : -2);
			return false;
		}
	}

	/***************************************************************************
	 * AccessibilitySettings : put/get access to accessibility settings,
	 * including TalkBack and Magnifer
	 * 
	 */
	public class AccessibilitySettings {
		private AccessibilitySettings() {
		}

		public boolean isDoubleTapHomeEnabled() {
			// An unset value counts as enabled because the default is 1.
			return System_Settings.getInt("garleza_exit_by_double_tap_home", 1) == 1;
		}

		public boolean setDoubleTapHomeEnabled(boolean isEnabled) {
			return System_Settings.putInt("garleza_exit_by_double_tap_home", isEnabled ? 1 : 0);
		}

		public boolean isAndroidMagnifierEnabled() {
			// An unset value counts as disabled because the default is 0.
			return System_Settings.getInt("garleza_magnification_gestures_state", 0) == 1;
		}

		public boolean setAndroidMagnifierEnabled(boolean isEnabled) {
			boolean success = true;
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.SET_ANDROID_MAGNIFIER_ENABLED");
				intent.putExtra("com.garleza.extra.ENABLE", isEnabled);
				if (null != context.startService(intent)) {
					return success;
				}
			}
			// Reached in bound mode, or when no service took the intent; System_Settings.putInt
			// then applies its own mode-dependent write chain.
			success = System_Settings.putInt("garleza_magnification_gestures_state", isEnabled ? 1 : 0);
			return success;
		}

		/**
		 * Builds and returns list of all installed accessibility services.
		 */
		public ArrayList<ComponentName> getInstalledAccessibilityServices() {
			// Lists installed services, not enabled ones; each ComponentName is rebuilt from the
			// resolve info's package and class name.
			final AccessibilityManager accessibilityManager = (AccessibilityManager) context
					.getSystemService(Context.ACCESSIBILITY_SERVICE);

			final ArrayList<ComponentName> installedServicesList = new ArrayList<ComponentName>();

			final List<AccessibilityServiceInfo> installedServiceInfos = accessibilityManager
					.getInstalledAccessibilityServiceList();
			for (AccessibilityServiceInfo serviceInfo : installedServiceInfos) {
				final String packageName = serviceInfo.getResolveInfo().serviceInfo.packageName;
				final String serviceClass = serviceInfo.getResolveInfo().serviceInfo.name;
				installedServicesList.add(new ComponentName(packageName, serviceClass));
			}
			return installedServicesList;
		}

		/**
		 * Builds and returns list of all enabled accessibility services.
		 * 
		 * @return list of ComponentName (may be empty but never null)
		 */
		public ArrayList<ComponentName> getEnabledAccessibilityServices() {
			String enabledAccessibilityServices;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				// Pre-KitKat implementation backed by settings
				enabledAccessibilityServices = Secure_Settings.getString(
						Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
			} else {
				// From KitKat on a preserved set of services in a system
				// setting
				enabledAccessibilityServices = System_Settings.getString("garleza_save_accessibility_list", "");
			}
			// Both settings hold colon-separated flattened names, so a missing setting, read as
			// "", yields an empty list.
			return settingStringToList(enabledAccessibilityServices);
		}

		/**
		 * Saves the list of accessibility services to be enabled.
		 */
		public boolean setEnabledAccessibilityServices(ArrayList<ComponentName> accessibilityServices) {
			// The argument must not be null, because the ArrayList copy constructor throws on
			// null. Copying keeps the caller's list unchanged by the removal below.
			boolean success = true;
			final ArrayList<ComponentName> savedAccessibilityServices = new ArrayList<ComponentName>(
					accessibilityServices);

			// Each index is -1 when absent. For example, [TalkBack, X, GarlezaVirtualization]
			// gives 0 and 2, so index 0 is removed and [X, GarlezaVirtualization] is saved.
			int indexOfTalkback = getIndexOfPackage(
					savedAccessibilityServices,
					new ComponentName("com.google.android.marvin.talkback",
							"com.google.android.marvin.talkback.TalkBackService"));
			int indexOfGarlezaVirtualization = getIndexOfPackage(
					savedAccessibilityServices,
					new ComponentName("com.garleza.virtualization",
							"com.garleza.virtualization.GarlezaVirtualizationService"));
			getIndexOfPackage(
					savedAccessibilityServices,
					new ComponentName("com.garleza.virtuoz",
							"com.garleza.virtuoz.service.VirtuozAccessibilityService"));

			if (indexOfTalkback > -1 && indexOfGarlezaVirtualization > -1) {
				// When both TalkBack and GarlezaVirtualization are present,
				// the first of them in the list is dropped
				savedAccessibilityServices.remove(Math.min(indexOfTalkback, indexOfGarlezaVirtualization));
			}

			final String enabledAccessibilityServices = listToSettingString(savedAccessibilityServices);

			// Direct mode sends the enabled flag first, 1 for a non-empty list and 0 otherwise.
			// The list itself is sent only if a service took that first intent, and the second
			// startService result is ignored.
			if (!canBindToService) {
				final Intent setAccessibilityEnabledIntent = new Intent();
				setAccessibilityEnabledIntent.setAction("com.garleza.action.ACCESSIBILITY_SAVE_STATE");
				setAccessibilityEnabledIntent.putExtra("com.garleza.extra.ACCESSIBILITY_SAVE_STATE",
						savedAccessibilityServices.size() > 0 ? 1 : 0);
				if (null != context.startService(setAccessibilityEnabledIntent)) {
					final Intent intent = new Intent("com.garleza.action.SET_ENABLED_ACCESSIBILITY_SERVICES");
					intent.putExtra("com.garleza.extra.PACKAGE", enabledAccessibilityServices);
					context.startService(intent);
				} else {
					success = false;
				}
			} else {
				// Bound mode writes the state flag and then the list; && skips the list when the
				// flag write fails.
				final boolean atLeastOneAccessibilityServiceEnabled = savedAccessibilityServices != null
						&& savedAccessibilityServices.size() > 0;
				success = System_Settings.putInt("garleza_save_accessibility_state",
						atLeastOneAccessibilityServiceEnabled ? 1 : 0)
						&& System_Settings.putString("garleza_save_accessibility_list",
								enabledAccessibilityServices);
			}
			return success;
		}

		/**
		 * Saves list of accessibility services after adding a new one to the
		 * enable-list. Returns false if the service is not installed.
		 */
		public boolean addEnabledAccessibilityService(ComponentName accessibilityService) {
			// First, update list of enabled accessibility services.
			final ArrayList<ComponentName> enabledServices = getEnabledAccessibilityServices();
			final ArrayList<ComponentName> installedServices = getInstalledAccessibilityServices();

			// ComponentName equality compares package and class, so an already enabled service
			// leads to re-saving the current list; a service that is not installed returns false
			// and saves nothing.
			if (enabledServices.contains(accessibilityService)) {
				// Already enabled: the current list is saved again as is
			} else if (!installedServices.contains(accessibilityService)) {
				// Cancel if accessibilityService is not installed.
				return false;
			} else {
				enabledServices.add(accessibilityService);
			}

			return setEnabledAccessibilityServices(enabledServices);
		}

		/**
		 * Saves list of accessibility services after removing an added service
		 * from the enable-list
		 */
		public boolean removeEnabledAccessibilityService(ComponentName accessibilityService) {
			final ArrayList<ComponentName> enabledServices = getEnabledAccessibilityServices();

			// The list is saved even if the service was not in it, which also re-applies the
			// TalkBack and virtualization rule.
			if (enabledServices.contains(accessibilityService)) {
				enabledServices.remove(accessibilityService);
			}

			return setEnabledAccessibilityServices(enabledServices);
		}

		/**
		 * Go through the list of installed accessibility services and returns
		 * the installed component matching the given package and class name.
		 */
		public ComponentName getAccessibilityServiceComponent(ComponentName cn) {
			// Returns the installed instance matching package and class, or null when no installed
			// service matches.
			for (ComponentName accessServiceComponentName : getInstalledAccessibilityServices()) {
				if (accessServiceComponentName.getPackageName().equals(cn.getPackageName())
						&& accessServiceComponentName.getClassName().equals(cn.getClassName())) {
					return accessServiceComponentName;
				}
			}
			return null;
		}

		/**
		 * Returns component name of the BrailleBack.
		 */
		public ComponentName getBraillebackComponent() {
			// Null when BrailleBack is not installed; isBraillebackInstalled builds on this.
			return getAccessibilityServiceComponent(new ComponentName("com.googlecode.eyesfree.brailleback",
					"com.googlecode.eyesfree.brailleback.BrailleBackService"));
		}

		/**
		 * Returns true if BrailleBack is installed on device.
		 */
		public boolean isBraillebackInstalled() {
			return getBraillebackComponent() != null;
		}

		/**
		 * Returns true if given accessibility service is included in the list
		 * of enabled services.
		 */
		public boolean isAccessibilityServiceEnabled(ComponentName cn) {
			// Checks the saved enable-list from getEnabledAccessibilityServices, not the live
			// state in AccessibilityManager.
			for (ComponentName enabledComponent : getEnabledAccessibilityServices()) {
				if (enabledComponent.getPackageName().equals(cn.getPackageName())
						&& enabledComponent.getClassName().equals(cn.getClassName())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns true if BrailleBack is included in the list of enabled
		 * services.
		 */
		public boolean isBraillebackEnabled() {
			return isAccessibilityServiceEnabled(new ComponentName("com.googlecode.eyesfree.brailleback",
					"com.googlecode.eyesfree.brailleback.BrailleBackService"));
		}

		/**
		 * Despite its name it matches package and class together and returns the first matching
		 * index, or -1.
		 */
		private int getIndexOfPackage(ArrayList<ComponentName> componentNames, ComponentName cn) {
			int size = componentNames.size();
			for (int i = 0; i < size; i++) {
				final ComponentName componentName = componentNames.get(i);
				if (cn.getPackageName().equals(componentName.getPackageName())
						&& cn.getClassName().equals(componentName.getClassName())) {
					return i;
				}
			}
			return -1;
		}
	}

	/***************************************************************************
	 * TelephonySettings : put/get access to telephony settings
	 * 
	 */
	public class TelephonySettings {
		private TelephonySettings() {
		}

		/**
		 * Same flow as clearPackagePreferredActivities, with an intent that carries no extras.
		 */
		public boolean launchInCallScreen() {
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.RETURN_TO_INCALL_SCREEN");
				if (null != context.startService(intent)) {
					return true;
				}
			}
			if (null != garlezaGlobalSystemSettings) {
				try {
					return garlezaGlobalSystemSettings.launchInCallScreen();
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}
			notifyError(canBindToService ? -1 : -2);
			return false;
		}

		public boolean isDataRoamingEnabled() {
			return Global_Settings.getInt(Settings.Global.DATA_ROAMING, 0) == 1;
		}

		public boolean setDataRoamingEnabled(boolean isEnabled) {
			boolean success = true;
			final int enable = isEnabled ? 1 : 0;

			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.SET_DATA_ROAMING");
				// This extra is an int (1 or 0), while the other telephony intents send booleans,
				// so receivers must read the matching type.
				intent.putExtra("com.garleza.extra.ENABLE", enable);
				if (null != context.startService(intent)) {
					return success;
				}
			}
			// Reached in bound mode, or when no service took the intent.
			success = Global_Settings.putInt(Settings.Global.DATA_ROAMING, enable);
			return success;
		}

		public boolean isVibrateWhenRingingEnabled() {
			return System_Settings.getInt(Settings.System.VIBRATE_WHEN_RINGING, 0) == 1;
		}

		public boolean setVibrateWhenRingingEnabled(boolean isEnabled) {
			boolean success = true;

			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.CHANGE_VIBRATE_WHEN_RINGING");
				intent.putExtra("com.garleza.extra.ENABLE", isEnabled);
				if (null != context.startService(intent)) {
					return success;
				}
			}
			success = System_Settings.putInt(Settings.System.VIBRATE_WHEN_RINGING, isEnabled ? 1 : 0);
			return success;
		}

		public boolean isPowerButtonToHangUpEnabled() {
			// The value 2 means the power button ends a call; an unset value reads as 1, so it
			// counts as disabled.
			return Secure_Settings.getInt("incall_power_button_behavior", 1) == 2;
		}

		public boolean setPowerButtonToHangUp(boolean isEnabled) {
			boolean success = true;
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.SET_INCALL_POWER_BUTTON_BEHAVIOUR");
				intent.putExtra("com.garleza.extra.ENABLE", isEnabled);
				if (null != context.startService(intent)) {
					return success;
				}
			}
			// Writes 2 to enable and 1 to disable, matching the check in
			// isPowerButtonToHangUpEnabled.
			success = Secure_Settings.putInt("incall_power_button_behavior", isEnabled ? 2 : 1);
			return success;
		}

		public boolean isHomeButtonToAnswerEnabled() {
			Log.d(TAG, "isHomeButtonToAnswerEnabled");
			Log.d(TAG,
					"isHomeButtonToAnswerEnabled ring_home_button_behavior="
							+ Secure_Settings.getInt("ring_home_button_behavior", 1));
			Log.d(TAG,
					"isHomeButtonToAnswerEnabled key_home_answer_ringing_call="
							+ System_Settings.getInt("key_home_answer_ringing_call", 0));
			// Enabled when either source says so: secure ring_home_button_behavior equal to 2, or
			// system key_home_answer_ringing_call equal to 1.
			return Secure_Settings.getInt("ring_home_button_behavior", 1) == 2
					|| System_Settings.getInt("key_home_answer_ringing_call", 0) == 1;
		}

		public boolean setHomeButtonToAnswer(boolean isEnabled) {
			boolean success = true;
			Log.d(TAG,
					"canBindToService=" + canBindToService + " key_home_answer_ringing_call="
							+ System_Settings.getInt("key_home_answer_ringing_call", -1));
			// In direct mode, success is returned only when a service takes the intent; otherwise
			// the method ends with false.
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.SET_RING_HOME_BUTTON_BEHAVIOR");
				intent.putExtra("com.garleza.extra.ENABLE", isEnabled);
				if (null != context.startService(intent)) {
					return success;
				}
			} else
			// Directly set the key used to answer ringing calls
			{
				// In bound mode only a device detected by isDoro8030 writes the system key; any
				// other device gets false, with no listener error.
				if (GarlezaDeviceProperties.isDoro8030()) {
					// Doro
					if (isEnabled)
						return System_Settings.putInt("key_home_answer_ringing_call", 1);
					else
						return System_Settings.putInt("key_home_answer_ringing_call", 0);
				}
			}
			return false;
		}

	}

	/***************************************************************************
	 * ConnectionSettings : put/get access to network settings
	 * 
	 */
	public class ConnectionSettings {
		private ConnectionSettings() {
		}

		public boolean isAirplaneMode() {
			// Unset counts as off because the default is 0.
			return Global_Settings.getInt(Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
		}

		public boolean setAirplaneMode(boolean isEnabled) {
			boolean success = true;
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.SET_AIRPLANE_MODE");
				intent.putExtra("com.garleza.extra.ENABLE", isEnabled);
				if (null == context.startService(intent)) {
					// In direct mode, when no service takes the intent, the value is written
					// through RomAccess and its result is returned; if a service took it, success
					// stays true.
					success = RomAccess.put_rom_parameter(context.getContentResolver(),
							Settings.Global.AIRPLANE_MODE_ON, isEnabled ? 1 : 0);
				}
			} else {
				// Bound mode delegates to the global binder or reports -1 and returns false.
				if (null != garlezaGlobalSystemSettings) {
					try {
						return garlezaGlobalSystemSettings.setAirplaneMode(isEnabled);
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException", e);
					}
				}
				notifyError(canBindToService ? -1 : -2);
				success = false;
			}
			return success;
		}

		/**
		 * Same flow as clearPackagePreferredActivities, with a boolean enable extra.
		 */
		public boolean setNfcEnabled(boolean isEnabled) {
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.SET_NFC_ENABLED");
				intent.putExtra("com.garleza.extra.ENABLE", isEnabled);
				if (null != context.startService(intent)) {
					return true;
				}
			}
			if (null != garlezaGlobalSystemSettings) {
				try {
					return garlezaGlobalSystemSettings.setNfcEnabled(isEnabled);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}
			notifyError(canBindToService ? -1 : -2);
			return false;
		}

	}

	/***************************************************************************
	 * LocaleSettings : put/get access to locale settings
	 * 
	 */
	public class LocaleSettings {
		private LocaleSettings() {
		}

		public boolean setDefaultLocale(Locale locale) {
			// A null locale returns false without notifying listeners.
			if (null != locale) {
				if (!canBindToService) {
					Intent intent = new Intent("com.garleza.action.CHANGE_SYSTEM_LANGUAGE");
					// Direct mode sends Locale.toString(), for example "fr_FR", while the binder
					// receives language, country and variant separately, for example "fr", "FR"
					// and "".
					intent.putExtra("com.garleza.extra.LANGUAGE", locale.toString());
					if (null != context.startService(intent)) {
						return true;
					}
				}
				if (null != garlezaGlobalSystemSettings) {
					try {
						return garlezaGlobalSystemSettings.setDefaultLocale(locale.getLanguage(),
								locale.getCountry(), locale.getVariant());
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException", e);
					}
				}
				notifyError(canBindToService ? -1 : -2);
			}
			return false;
		}
	}

	/***************************************************************************
	 * LocationSettings : put/get access to location settings
	 * 
	 */
	public class LocationSettings {
		private LocationSettings() {
		}

		public boolean isLocationProviderEnabled(String providerName) {
			// Asks LocationManager directly in both modes, so the answer reflects the live
			// provider state rather than a stored setting.
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return locationManager.isProviderEnabled(providerName);
		}

		@Deprecated
		public boolean setLocationProviderEnabled(String providerName, boolean isEnabled) {
			boolean success = true;
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.CHANGE_GPS_STATE");
				intent.putExtra("com.garleza.extra.EXTRA_CONSTANTE", providerName);
				intent.putExtra("com.garleza.extra.ENABLE", isEnabled);
				// The broadcast's outcome cannot be observed, so direct mode returns true
				// whichever path was taken. startService returns null (or throws on newer
				// platforms) when no service handles the action.
				ComponentName cn = null;
				try {
					cn = context.startService(intent);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "", e);
				}
				if (null == cn) {
					// Try with a broadcast
					intent.setAction("com.garleza.action.GPS");
					context.sendBroadcast(intent);
				}
			} else {
				// Bound mode delegates to the global binder or reports -1 and returns false.
				if (null != garlezaGlobalSystemSettings) {
					try {
						return garlezaGlobalSystemSettings.setLocationProviderEnabled(providerName, isEnabled);
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException", e);
					}
				}
				notifyError(canBindToService ? -1 : -2);
				success = false;
			}
			return success;
		}

		public int getLocationMode() {
			return Secure_Settings.getInt(Settings.Secure.LOCATION_MODE, 0);
		}

		public boolean setLocationMode(int locationMode) {
			// Goes through Secure_Settings.putInt, so the write path depends on the mode.
			return Secure_Settings.putInt(Settings.Secure.LOCATION_MODE, locationMode);
		}

		public boolean isGpsLocationEnabled() {
			return isLocationProviderEnabled(LocationManager.GPS_PROVIDER);
		}

		@Deprecated
		public boolean setGpsLocationEnabled(boolean isEnabled) {
			return setLocationProviderEnabled(LocationManager.GPS_PROVIDER, isEnabled);
		}

		public boolean isNetworkLocationEnabled() {
			return isLocationProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}

		@Deprecated
		public boolean setNetworkLocationEnabled(boolean isEnabled) {
			return setLocationProviderEnabled(LocationManager.NETWORK_PROVIDER, isEnabled);
		}
	}

	/***************************************************************************
	 * ScreenSettings put/get access to display settings
	 * 
	 */
	public class ScreenSettings {
		private ScreenSettings() {
		}

		public boolean isScreenBrightnessAuto() {
			// Unset counts as automatic because the default is 1.
			return System_Settings.getInt(Settings.System.SCREEN_BRIGHTNESS_MODE, 1) == 1;
		}

		public boolean setScreenBrightnessAuto(boolean isAuto) {
			// Writes 1 for automatic and 0 for manual through the mode-dependent
			// System_Settings.putInt.
			final int brightnessMode = isAuto ? 1 : 0;
			return System_Settings.putInt(Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
		}

		public int getScreenBrightness() {
			return System_Settings.getInt(Settings.System.SCREEN_BRIGHTNESS, 0);
		}

		public boolean setScreenBrightness(int val) {
			boolean success = false;
			// In direct mode there is no fallback write: true only if a service takes the intent,
			// whose extra key is the SCREEN_BRIGHTNESS setting name.
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.SET_BRIGHTNESS");
				intent.putExtra(Settings.System.SCREEN_BRIGHTNESS, val);
				if (null != context.startService(intent)) {
					success = true;
				}
			} else {
				// Bound mode delegates to the global binder or reports -1 and returns false.
				if (null != garlezaGlobalSystemSettings) {
					try {
						return garlezaGlobalSystemSettings.setScreenBrightness(val);
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException", e);
					}
				}
				notifyError(canBindToService ? -1 : -2);
			}
			return success;
		}

		public int getScreenTimeout() {
			// Returns 10 when the setting is unset.
			return System_Settings.getInt(Settings.System.SCREEN_OFF_TIMEOUT, 10);
		}

		public boolean setScreenTimeout(int val) {
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.SCREEN_TIMEOUT");
				intent.putExtra(Settings.System.SCREEN_OFF_TIMEOUT, val);
				if (null != context.startService(intent)) {
					return true;
				}
			}
			// Reached in bound mode, or when no service took the intent.
			return System_Settings.putInt(Settings.System.SCREEN_OFF_TIMEOUT, val);
		}
	}

	/***************************************************************************
	 * CalendarSettings put/get access to calendar settings
	 * 
	 */
	public class CalendarSettings {
		private CalendarSettings() {
		}

		/**
		 * Sends parallel arrays, each field constant paired with the value at the same index; it
		 * is only reached in bound mode.
		 */
		private boolean setCalendarFields(int[] fields, int[] values) {
			if (null != garlezaGlobalSystemSettings) {
				try {
					return garlezaGlobalSystemSettings.setCalendarFields(fields, values);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}
			notifyError(canBindToService ? -1 : -2);
			return false;
		}

		public boolean setTime(int hour, int minute, int second) {
			boolean success = true;

			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.SET_TIME");
				// Extra keys are the decimal text of Calendar constants: HOUR_OF_DAY and MINUTE
				// give "11" and "12". Seconds are not sent in direct mode.
				intent.putExtra(Calendar.HOUR_OF_DAY + "", hour);
				intent.putExtra(Calendar.MINUTE + "", minute);
				if (null == context.startService(intent)) {
					success = false;
				}
			} else {
				// Bound mode also sets SECOND, so for example (9, 30, 0) sets 09:30:00.
				success = setCalendarFields(new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND },
						new int[] { hour, minute, second });
			}
			return success;
		}

		public boolean setDate(int year, int month, int day) {
			boolean success = true;
			if (!canBindToService) {
				Intent intent = new Intent("com.garleza.action.SET_DATE");
				// Keys are "1", "2" and "5" for YEAR, MONTH and DAY_OF_MONTH; the caller's month
				// goes through unchanged under the Calendar.MONTH key.
				intent.putExtra(Calendar.YEAR + "", year);
				intent.putExtra(Calendar.MONTH + "", month);
				intent.putExtra(Calendar.DAY_OF_MONTH + "", day);
				if (null == context.startService(intent)) {
					success = false;
				}
			} else {
				// Bound mode forwards the same three fields to the global binder.
				success = setCalendarFields(new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH },
						new int[] { year, month, day });
			}
			return success;
		}

		public boolean isAutoDateAndTime() {
			return Global_Settings.getInt(Settings.Global.AUTO_TIME, 0) == 1;
		}

		public boolean setAutoDateAndTime(boolean isEnabled) {
			boolean success = true;
			int autoDateAndTime = isEnabled ? 1 : 0;
			if (!canBindToService) {
				// The intent carries no target value, so it is sent only when the current setting
				// differs from the request. When the setting already matches, or no service takes
				// the intent, the Global_Settings write below runs.
				final boolean hasChanged = (isAutoDateAndTime() != isEnabled);
				if (hasChanged) {
					Intent intent = new Intent("com.garleza.action.SET_AUTO_TIME_AND_DATE");
					if (null != context.startService(intent)) {
						return success;
					}
				}
			}
			success = Global_Settings.putInt(Settings.Global.AUTO_TIME, autoDateAndTime);
			return success;
		}

		public boolean isAutoTimezone() {
			return Global_Settings.getInt(Settings.Global.AUTO_TIME_ZONE, 0) == 1;
		}

		public boolean setAutoTimezone(final boolean isEnabled) {
			boolean success = true;
			int isAutoTimezone = isEnabled ? 1 : 0;
			if (!canBindToService) {
				// Same rule as setAutoDateAndTime: the valueless intent is sent only when the
				// current setting differs.
				final boolean hasChanged = (isAutoTimezone() != isEnabled);
				if (hasChanged) {
					Intent intent = new Intent("com.garleza.action.SET_AUTO_TIME_ZONE");
					if (null != context.startService(intent)) {
						return success;
					}
				}
			}
			success = Global_Settings.putInt(Settings.Global.AUTO_TIME_ZONE, isAutoTimezone);
			return success;
		}

		public boolean is24HoursTimeFormat() {
			// An unset setting counts as 24-hour, while "12" gives false.
			return "24".equals(System_Settings.getString(Settings.System.TIME_12_24, "24"));
		}

		public boolean set24HoursTimeFormat(boolean value) {
			boolean success = true;
			// As with the auto time setters, the intent carries no target format and is sent only
			// when the current format differs from the request.
			if (!canBindToService) {
				// Check if requested is different than current
				boolean currentFormat24h = is24HoursTimeFormat();
				if (currentFormat24h != value) {
					Intent intent = new Intent("com.garleza.action.SET_TIME_FORMAT");
					if (null != context.startService(intent)) {
					}
				}
			} else {
				// Bound mode delegates to the global binder or reports -1 and returns false.
				if (null != garlezaGlobalSystemSettings) {
					try {
						return garlezaGlobalSystemSettings.set24HoursTimeFormat(value);
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException", e);
					}
				}
				notifyError(canBindToService ? -1 : -2);
				success = false;
			}
			return success;
		}
	}

	/***************************************************************************
	 * SecureSettings put/get access to system secure settings
	 * 
	 */
	public class SecureSettings {
		private SecureSettings() {
		}

		public int getInt(String name, int def) {
			return Settings.Secure.getInt(context.getContentResolver(), name, def);
		}

		public String getString(String name, String def) {
			final String value = Settings.Secure.getString(context.getContentResolver(), name);
			// Returns def whenever the setting is absent, since Settings.Secure.getString gives
			// null then.
			return value != null ? value : def;
		}

		public boolean putInt(String name, int value) {
			boolean success;
			// In this branch canBindToService is true, so any failure reports -1.
			if (canBindToService) {
				if (garlezaGlobalSystemSettings != null) {
					try {
						return garlezaGlobalSystemSettings.putIntSecureSetting(name, value);
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException", e);
					}
				}
				notifyError(canBindToService ? -1 : -2);
				success = false;
			} else {
				// Direct mode tries three writes in turn, each only if the previous one failed: an
				// intent to a settings service, a direct Settings.Secure write, then RomAccess.
				final Intent intent = new Intent("com.garleza.action.SET_SETTING_SECURE_INT");
				intent.putExtra("com.garleza.extra.NAME", name);
				intent.putExtra("com.garleza.extra.VALUE", value);
				success = null != context.startService(intent);
				if (!success)
					try {
						// A direct secure write can throw for an app without the needed
						// permission; the exception is swallowed and the next step is tried.
						success = Settings.Secure.putInt(context.getContentResolver(), name, value);
					} catch (Exception e) {
					}
				if (!success)
					try {
						success = RomAccess.put_rom_parameter(context.getContentResolver(), name, value);
					} catch (Exception e) {
					}
			}
			return success;
		}
	}

	/***************************************************************************
	 * SystemSettings put/get access to system settings
	 * 
	 */
	public class SystemSettings {

		private SystemSettings() {
		}

		public int getInt(String name, int def) {
			// Like SecureSettings.getInt, it passes def to Settings, which returns it when the
			// setting is absent.
			return Settings.System.getInt(context.getContentResolver(), name, def);
		}

		public String getString(String name, String def) {
			final String value = Settings.System.getString(context.getContentResolver(), name);
			return value != null ? value : def;
		}

		public boolean putInt(String name, int value) {
			boolean success;
			// Same two-mode flow as SecureSettings.putInt, with the system-setting action and
			// binder method.
			if (canBindToService) {
				if (garlezaGlobalSystemSettings != null) {
					try {
						return garlezaGlobalSystemSettings.putIntSystemSetting(name, value);
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException", e);
					}
				}
				notifyError(canBindToService ? -1 : -2);
				success = false;
			} else {
				final Intent intent = new Intent("com.garleza.action.SET_SETTING_SYSTEM_INT");
				intent.putExtra("com.garleza.extra.NAME", name);
				intent.putExtra("com.garleza.extra.VALUE", value);
				success = null != context.startService(intent);
				if (!success)
					try {
						success = Settings.System.putInt(context.getContentResolver(), name, value);
					} catch (Exception e) {
					}
				if (!success)
					try {
						success = RomAccess.put_rom_parameter(context.getContentResolver(), name, value);
					} catch (Exception e) {
					}
			}
			return success;
		}

		public boolean putString(String name, String value) {
			boolean success;
			// Same flow as putInt, carrying a string value; in bound mode it goes to
			// putStringSystemSetting.
			if (canBindToService) {
				if (garlezaGlobalSystemSettings != null) {
					try {
						return garlezaGlobalSystemSettings.putStringSystemSetting(name, value);
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException", e);
					}
				}
				notifyError(canBindToService ? -1 : -2);
				success = false;
			} else {
				final Intent intent = new Intent("com.garleza.action.SET_SETTING_SYSTEM_STRING");
				intent.putExtra("com.garleza.extra.NAME", name);
				intent.putExtra("com.garleza.extra.VALUE", value);
				success = null != context.startService(intent);
				if (!success)
					try {
						success = Settings.System.putString(context.getContentResolver(), name, value);
					} catch (Exception e) {
					}
				if (!success)
					try {
						success = RomAccess.put_rom_parameter(context.getContentResolver(), name, value);
					} catch (Exception e) {
					}
			}
			return success;
		}
	}

	/***************************************************************************
	 * GlobalSettings put/get access to system global settings
	 * 
	 */
	public class GlobalSettings {
		private GlobalSettings() {
		}

		public int getInt(String name, int def) {
			// Global settings offer only integer access here; there is no getString.
			return Settings.Global.getInt(context.getContentResolver(), name, def);
		}

		public boolean putInt(String name, int value) {
			boolean success;
			// Same two-mode flow as SecureSettings.putInt, with the global-setting action, a
			// Settings.Global write and the binder's putIntGlobalSetting.
			if (canBindToService) {
				if (garlezaGlobalSystemSettings != null) {
					try {
						return garlezaGlobalSystemSettings.putIntGlobalSetting(name, value);
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException", e);
					}
				}
				notifyError(canBindToService ? -1 : -2);
				success = false;
			} else {
				final Intent intent = new Intent("com.garleza.action.SET_SETTING_GLOBAL_INT");
				intent.putExtra("com.garleza.extra.NAME", name);
				intent.putExtra("com.garleza.extra.VALUE", value);
				success = null != context.startService(intent);
				if (!success)
					try {
						success = Settings.Global.putInt(context.getContentResolver(), name, value);
					} catch (Exception e) {
					}
				if (!success)
					try {
						success = RomAccess.put_rom_parameter(context.getContentResolver(), name, value);
					} catch (Exception e) {
					}
			}
			return success;
		}
	}
}
