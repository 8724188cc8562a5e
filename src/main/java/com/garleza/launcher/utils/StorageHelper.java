/*
 * Tracks whether USB mass storage is connected, usable and shared, and switches it on or off,
 * telling registered listeners each time the derived state may have changed. init() tries to start
 * a remote USB service and picks one of two paths from the result. If the service starts, state
 * comes from a settings-service binder and its callback stub; otherwise it comes from platform
 * broadcast receivers and reflective StorageManager calls. Both paths write the same volatile
 * flags, which getUsbStorageState() folds into one value. release() reads the same
 * usbServiceAvailable flag, so it undoes whichever path init() chose.
 */
package com.garleza.launcher.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.util.Log;

import com.garleza.systemmanip.GarlezaGlobalSystemSettings;
import com.garleza.systemmanip.GarlezaGlobalSystemSettingsConstants;
import com.garleza.systemmanip.usb.IGarlezaUsbListener;
import com.garleza.systemmanip.usb.IGarlezaUsbSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class StorageHelper implements GarlezaGlobalSystemSettings.GarlezaGlobalSystemSettingsListener {
	private static final String TAG = StorageHelper.class.getSimpleName();
	
	/**
	 * Result of getUsbStorageState(); UNUSABLE covers both "not connected" and "unmountable", so
	 * listeners cannot tell those two apart.
	 */
	public enum UsbStorageState{
		UNUSABLE,
		DISABLED,
		ENABLED
	}
	
	private Context mContext = null;
	/**
	 * Guarded by synchronizing on the list itself in register, remove and notifyListeners;
	 * duplicates are allowed, so a listener added twice is called twice.
	 */
	private ArrayList<UsbStorageListener> listeners = new ArrayList<UsbStorageListener>();
	/** True if usb service has been started */
	private boolean usbServiceAvailable = false;
	/** True if usb is connected */
	private volatile boolean isUsbConnected = false;
	/**
	 * Written only by the broadcast path; on the service path it keeps its initial false.
	 */
	private volatile boolean isUnmountable = false;
	private volatile boolean isUsbStorageEnabled = false;
	
	/** Garleza system settings service manager */
	private GarlezaGlobalSystemSettings systemSettings = null;
	/**
	 * Binder to the USB settings service. It is null until that service is reported available, and
	 * null again after a disconnect or release, so every user checks it or copies it to a local
	 * first.
	 */
	private volatile IGarlezaUsbSettings usbSettings = null;
	
	
	
	public interface UsbStorageListener{
		public void onUsbStorageChangeState(UsbStorageState newState);
	}
	
	public StorageHelper(Context context, GarlezaGlobalSystemSettings systemSettings) {
		mContext = context;
		this.systemSettings = systemSettings;
		// Registers for settings-service events at construction, before init() is called.
		// release() removes it again on either path.
		this.systemSettings.addListener(this);
	}
	
	/**
	 * Calls the new listener straight away with the current state, outside the lock and on the
	 * caller's thread, so it never has to poll for an initial value.
	 */
	public void registerListener(UsbStorageListener listener) {
		synchronized(listeners) {
			listeners.add(listener);
		}
		listener.onUsbStorageChangeState(getUsbStorageState());
	}
	
	public void removeListener(UsbStorageListener listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Copies the list under the lock so callbacks may add or remove listeners without disturbing
	 * the loop. The state is recomputed for each listener, so a flag change mid-loop can give
	 * later listeners a different value.
	 */
	private void notifyListeners() {
		ArrayList<UsbStorageListener> copy;
		synchronized(listeners) {
			copy = new ArrayList<UsbStorageListener>(listeners);
		}
		for(UsbStorageListener l : copy) {
			l.onUsbStorageChangeState(getUsbStorageState());
		}
	}
	
	public void init() {
		Log.e(TAG, "Init StorageHelper");
		Intent intent = new Intent("com.garleza.action.TEST_USB_SERVICE");
		intent.setComponent(new ComponentName(
			"com.garleza.systemmanip",
			"com.garleza.systemmanip.usb.UsbService"));
		// startService returns the started component or null when no such service exists; null
		// selects the broadcast path for the rest of this object's life.
		usbServiceAvailable = (mContext.startService(intent) != null);
		
		if(usbServiceAvailable) {
			init_v4_2();
		}else {
			init_v4_1();
		}
	}
	
	public void release() {
		Log.e(TAG, "Release StorageHelper");
		if(usbServiceAvailable) {
			release_v4_2();
		} else {
			release_v4_1();
		}
	}
	
	/**
	 * Connection gates everything. For example, connected=true, unmountable=false, enabled=false
	 * gives DISABLED, while connected=false gives UNUSABLE whatever the enabled flag holds.
	 */
	public UsbStorageState getUsbStorageState() {
		if(isUsbConnected && !isUnmountable)	
			return isUsbStorageEnabled ?
					UsbStorageState.ENABLED : UsbStorageState.DISABLED;
		else
			return UsbStorageState.UNUSABLE;
	}
	
	/**
	 * Only flips between ENABLED and DISABLED; UNUSABLE does nothing. The flags are not updated
	 * here; the new state arrives later through the stub callbacks or the broadcasts. On the
	 * service path a null binder also makes this a silent no-op.
	 */
	public void toggleMount() {
		if(usbServiceAvailable) {
			if(usbSettings != null) {
				if(getUsbStorageState() == UsbStorageState.ENABLED) {
					try {
						Log.e(TAG, "disableUsbMassStorage");
						usbSettings.disableUsbMassStorage();
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException in disableUsbMassStorage", e);
					}
				} else if (getUsbStorageState() == UsbStorageState.DISABLED) {
					try {
						Log.e(TAG, "enableUsbMassStorage");
						usbSettings.enableUsbMassStorage();
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException in enableUsbMassStorage", e);
					}
				}
			}
		} else {
			if(getUsbStorageState() == UsbStorageState.ENABLED) {
				disableUsbStorage(mContext);
			} else if (getUsbStorageState() == UsbStorageState.DISABLED) {
				enableUsbStorage(mContext);
			}
		}
	}
	
	/**
	 * Unsubscribes from settings events and drops the binder, after which toggleMount does
	 * nothing.
	 */
	private void release_v4_2() {
		systemSettings.removeListener(this);
		if(usbSettings != null) {
			usbSettings = null;
		}
	}
	
	/**
	 * Only fetches the binder; usbListener is registered and the flags are seeded in
	 * onGarlezaSystemSettingsServiceAvailable.
	 */
	private void init_v4_2() {
		if(usbSettings == null) {
			// May still be null if the settings service is not yet up.
			// onGarlezaSystemSettingsServiceAvailable fills it in later.
			usbSettings = systemSettings.getUsbSettingsService();
		}
	}
	
	@Override
	public void onGarlezaGlobalSystemSettingsConnected() {
		
	}
	
	/**
	 * Reacts only to the Usb service type. It re-fetches the binder, registers the callback stub,
	 * then seeds both flags. If registration throws, the flag reads are skipped and the previous
	 * values stay, but listeners are still notified.
	 */
	@Override
	public void onGarlezaSystemSettingsServiceAvailable(GarlezaGlobalSystemSettingsConstants.GarlezaSystemSettingsType service) {
		if(GarlezaGlobalSystemSettingsConstants.GarlezaSystemSettingsType.Usb == service) {
			Log.d(TAG, "Connected to GarlezaUsbService");
			usbSettings = systemSettings.getUsbSettingsService();
			try {
				usbSettings.registerListener(usbListener);
				isUsbConnected = usbSettings.isUsbMassStorageConnected();
				isUsbStorageEnabled = usbSettings.isUsbMassStorageEnabled();
			} catch (RemoteException e) {
				Log.e(TAG, "RemoteException in UsbSettingsConnexion.onServiceConnected", e);
			}
			for(UsbStorageListener l : listeners) {
				l.onUsbStorageChangeState(getUsbStorageState());
			}
			Log.e(TAG, "getUsbStorageState() = " + getUsbStorageState());
		}
	}


	@Override
	public void onGarlezaSystemSettingsServiceDisconnected(GarlezaGlobalSystemSettingsConstants.GarlezaSystemSettingsType service) {
		if(GarlezaGlobalSystemSettingsConstants.GarlezaSystemSettingsType.Usb == service) {
			Log.d(TAG, "Disconnected from GarlezaUsbService");
			// Flags keep their last values until the service comes back; meanwhile toggleMount is
			// a no-op.
			usbSettings = null;
		}
	}

	@Override
	public void onGarlezaGlobalSystemSettingsDisconnected() {

	}
	
	@Override
	public void onGarlezaGlobalSystemSettingsError(int status) {

	}
	
	/**
	 * Callback stub handed to the remote service. Each callback ignores its arguments for state
	 * and re-queries both flags. usbSettings is copied to a local first because another thread may
	 * null it between the check and the calls.
	 */
	private IGarlezaUsbListener usbListener = new IGarlezaUsbListener.Stub() {
		@Override
		public void onUsbMassStorageConnectionChanged(boolean connected) throws RemoteException {
			Log.d(TAG, "onUsbMassStorageConnectionChanged("+connected+")");
			IGarlezaUsbSettings settings = usbSettings;
			try {
				if(settings != null) {
					isUsbConnected = settings.isUsbMassStorageConnected();
					isUsbStorageEnabled = settings.isUsbMassStorageEnabled();
				}
			} catch (RemoteException e) {
				Log.e(TAG, "RemoteException in onUsbMassStorageConnectionChanged("+connected+")", e);
			}
			// Runs even when the binder was null or the query failed, so listeners may simply
			// receive the previous state again.
			notifyListeners();
			Log.e(TAG, "getUsbStorageState() = " + getUsbStorageState());
		}

		@Override
		public void onStorageStateChanged(String path,
										  String oldState,
										  String newState) throws RemoteException {
			Log.d(TAG, "onStorageStateChanged("+path+", "+oldState+", "+newState+")");
			IGarlezaUsbSettings settings = usbSettings;
			try {
				if(settings != null) {
					isUsbConnected = settings.isUsbMassStorageConnected();
					isUsbStorageEnabled = settings.isUsbMassStorageEnabled();
				}
			} catch (RemoteException e) {
				Log.e(TAG, "RemoteException in onStorageStateChanged("+path+", "+oldState+", "+newState+")", e);
			}
			notifyListeners();
		}
	};
	
	/* *********************************************************************************
	 * SYSTEM v4.1 WITHOUT USB SERVICE
	 * ********************************************************************************* */
	
	private BroadcastReceiver usbReceiver = null;
	private BroadcastReceiver mediaReceiver = null;
	
	/**
	 * Meant to pair with init_v4_1: it removes the two receivers registered there and nulls the
	 * fields.
	 */
	private void release_v4_1() {
		systemSettings.removeListener(this);
		mContext.unregisterReceiver(usbReceiver);
		usbReceiver = null;
		mContext.unregisterReceiver(mediaReceiver);
		mediaReceiver = null;
	}
	
	/**
	 * Seeds the flags through reflection. Any reflective failure returns false for both, so the
	 * state starts as UNUSABLE until a broadcast arrives.
	 */
	private void init_v4_1() {
		isUsbConnected = isUsbMassStorageConnected(mContext);
		isUsbStorageEnabled = isUsbMassStorageEnabled(mContext);
		if(isUsbStorageEnabled)
			isUnmountable = false;
		
		usbReceiver = new BroadcastReceiver(){
			 public void onReceive(Context context, Intent intent) {
			   String action = intent.getAction();
			   // Connect and disconnect both clear isUnmountable, so a new cable event undoes an
			   // earlier unmountable report.
			   if (action.equals(android.content.Intent.ACTION_UMS_CONNECTED)) {
			    isUsbConnected = true;
			    isUnmountable = false;
			    for(UsbStorageListener l : listeners) {
	    			l.onUsbStorageChangeState(getUsbStorageState());
	    		}
			   } else if (action.equals(android.content.Intent.ACTION_UMS_DISCONNECTED)) {
			    isUsbConnected = false;
			    isUnmountable = false;
	    		for(UsbStorageListener l : listeners) {
	    			l.onUsbStorageChangeState(getUsbStorageState());
	    		}
			   }
			 }
		};
		
		IntentFilter usbFilter = new IntentFilter();
		usbFilter.addAction(android.content.Intent.ACTION_UMS_CONNECTED);
		usbFilter.addAction(android.content.Intent.ACTION_UMS_DISCONNECTED);
		
		mContext.registerReceiver(usbReceiver, usbFilter);
		
		mediaReceiver = new BroadcastReceiver(){
			 public void onReceive(Context context, Intent intent) {
			   String action = intent.getAction();
			   // Maps media events onto the enabled flag. UNMOUNTABLE sets unmountable, giving
			   // UNUSABLE. MOUNTED counts as not shared, giving DISABLED when connected. UNMOUNTED
			   // counts as shared, giving ENABLED when connected.
			   if (action.equals(android.content.Intent.ACTION_MEDIA_UNMOUNTABLE)) {
				isUsbStorageEnabled = false;
			    isUnmountable = true;
				for(UsbStorageListener l : listeners) {
					l.onUsbStorageChangeState(getUsbStorageState());
				}
		   } else if (action.equals(android.content.Intent.ACTION_MEDIA_MOUNTED)) {
			   isUsbStorageEnabled = false;
			    isUnmountable = false;
	    		for(UsbStorageListener l : listeners) {
	    			l.onUsbStorageChangeState(getUsbStorageState());
	    		}
		   } else if (action.equals(android.content.Intent.ACTION_MEDIA_UNMOUNTED)) {
			   isUsbStorageEnabled = true;
			    isUnmountable = false;
	    		for(UsbStorageListener l : listeners) {
	    			l.onUsbStorageChangeState(getUsbStorageState());
	    		}
		   }
			 }
		};
		
		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(android.content.Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(android.content.Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addAction(android.content.Intent.ACTION_MEDIA_UNMOUNTABLE);
		// Media broadcasts carry a file: URI as data, and a filter with no data scheme would not
		// match them.
		mediaFilter.addDataScheme("file");
		
		mContext.registerReceiver(mediaReceiver, mediaFilter);
	}
	
	/**
	 * Looks up the public no-argument method by name on StorageManager and invokes it on the
	 * context's instance. Every reflective failure is logged and swallowed, so the caller never
	 * learns whether the switch happened. InvocationTargetException wraps anything the method
	 * itself throws.
	 */
	public static void enableUsbStorage(Context ctx){
	     try {
	      Class<?> amnClass = Class.forName("android.os.storage.StorageManager");
	      Method enableUsbMassStorage = amnClass.getMethod("enableUsbMassStorage");
	      enableUsbMassStorage.setAccessible(true);
	      enableUsbMassStorage.invoke((StorageManager) ctx.getSystemService(ctx.STORAGE_SERVICE));
	     } catch (ClassNotFoundException e) {
	      Log.e("usb storage enable", "ClassNotFoundException");
	      e.printStackTrace();
	     } catch (NoSuchMethodException e) {
	     Log.e("usb storage enable", "NoSuchMethodException");
	     } catch (IllegalArgumentException e) {
	      Log.e("usb storage enable", "IllegalArgumentException");
	     } catch (IllegalAccessException e) {
	      Log.e("usb storage enable", "IllegalAccessException");
	     } catch (InvocationTargetException e) {
	      Log.e("usb storage enable", "InvocationTargetException");
	     }
	}

	/**
	 * Mirrors enableUsbStorage, and also logs the resolved method signature before invoking it.
	 */
	public static void disableUsbStorage(Context ctx) {
	     try {
	      Class<?> amnClass = Class.forName("android.os.storage.StorageManager");
	      Method disableUsbMassStorage = amnClass.getMethod("disableUsbMassStorage");
	      disableUsbMassStorage.setAccessible(true);
	      Log.e("disableUsbMassStorage method", disableUsbMassStorage.toGenericString());
	      disableUsbMassStorage.invoke((StorageManager) ctx.getSystemService(ctx.STORAGE_SERVICE));
	     } catch (ClassNotFoundException e) {
	      Log.e("usb storage disable", "ClassNotFoundException");
	      e.printStackTrace();
	     } catch (NoSuchMethodException e) {
	     Log.e("usb storage disable", "NoSuchMethodException");
	     } catch (IllegalArgumentException e) {
	      Log.e("usb storage disable", "IllegalArgumentException");
	     } catch (IllegalAccessException e) {
	      Log.e("usb storage disable", "IllegalAccessException");
	     } catch (InvocationTargetException e) {
	      Log.e("usb storage disable", "InvocationTargetException");
	     }
	}
	
	/**
	 * The same reflective lookup as enableUsbStorage, but it returns the boxed result. When any
	 * step fails it returns false, so "could not ask" looks the same as "not connected".
	 */
	public static boolean isUsbMassStorageConnected(Context ctx) {
	     try {
	      Class<?> amnClass = Class.forName("android.os.storage.StorageManager");
	      Method isUsbMassStorageConnected = amnClass.getMethod("isUsbMassStorageConnected");
	      isUsbMassStorageConnected.setAccessible(true);
	      return (Boolean) isUsbMassStorageConnected.invoke((StorageManager) ctx.getSystemService(ctx.STORAGE_SERVICE));
	     } catch (ClassNotFoundException e) {
	      Log.e("usb storage enable", "ClassNotFoundException");
	      e.printStackTrace();
	     } catch (NoSuchMethodException e) {
	     Log.e("usb storage enable", "NoSuchMethodException");
	     } catch (IllegalArgumentException e) {
	      Log.e("usb storage enable", "IllegalArgumentException");
	     } catch (IllegalAccessException e) {
	      Log.e("usb storage enable", "IllegalAccessException");
	     } catch (InvocationTargetException e) {
	      Log.e("usb storage enable", "InvocationTargetException");
	     }
		return false;
	}
	
	/**
	 * Same pattern as isUsbMassStorageConnected, but it queries isUsbMassStorageEnabled; a failure
	 * likewise reads as not enabled.
	 */
	public static boolean isUsbMassStorageEnabled(Context ctx) {
	     try {
	      Class<?> amnClass = Class.forName("android.os.storage.StorageManager");
	      Method isUsbMassStorageConnected = amnClass.getMethod("isUsbMassStorageEnabled");
	      isUsbMassStorageConnected.setAccessible(true);
	      return (Boolean) isUsbMassStorageConnected.invoke((StorageManager) ctx.getSystemService(ctx.STORAGE_SERVICE));
	     } catch (ClassNotFoundException e) {
	      Log.e("usb storage enable", "ClassNotFoundException");
	      e.printStackTrace();
	     } catch (NoSuchMethodException e) {
	     Log.e("usb storage enable", "NoSuchMethodException");
	     } catch (IllegalArgumentException e) {
	      Log.e("usb storage enable", "IllegalArgumentException");
	     } catch (IllegalAccessException e) {
	      Log.e("usb storage enable", "IllegalAccessException");
	     } catch (InvocationTargetException e) {
	      Log.e("usb storage enable", "InvocationTargetException");
	     }
	     return false;
	}
}
