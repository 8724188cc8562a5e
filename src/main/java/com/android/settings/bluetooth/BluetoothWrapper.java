/*
 * Wraps the platform BluetoothAdapter for local adapter queries and forwards device operations
 * (pairing, connect, rename, scan mode, visibility timeouts) to a bound IBluetoothGarleza service.
 * One wrapper per application context is kept in a static map. The constructor starts an
 * asynchronous bind, and ConnectionManager both receives the binder and is passed back to the
 * service as the listener on enable and disable. Remote calls return false, null or -1 when the
 * binder is unset or a RemoteException is caught, and several also require the adapter to be
 * enabled. While unbound, setPin requests are recorded and then replayed in order by
 * onServiceConnected.
 */
package com.android.settings.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class BluetoothWrapper{

	/**
	 * Sent with the app's own package set on the Intent, so the bind can only resolve to a service
	 * inside this same package.
	 */
	private final String ACTION_BIND_BLUETOOTH_GARLEZA = "com.garleza.action.BIND_BLUETOOTH_GARLEZA";
	/**
	 * Used as the ServiceConnection for bindService and unbindService, and as the
	 * IBluetoothListener handed to enableBluetooth and disableBluetooth.
	 */
	private ConnectionManager iCManager;
    /**
     * Guards mCallback between addCallback and the replay in onServiceConnected; because it is
     * static, every wrapper instance shares this one lock.
     */
    private static final Object mStartingServiceSync = new Object();
    private BluetoothAdapter mAdapter;

    // Calls queued while the service is not yet bound
    private ArrayList<Pair<CALLBACK_TYPE, Intent>> mCallback;

    /**
     * Keys are always application contexts, because obtainBluetoothWrapper normalises them, so all
     * callers in one app share a single wrapper and a single bind.
     */
    private static final HashMap<Context, BluetoothWrapper> BLUETOOTH_WRAPPERS =
            new HashMap<Context, BluetoothWrapper>();


	private final Context context;
	/**
	 * Null before onServiceConnected and again after onServiceDisconnected; every remote call
	 * checks it before use.
	 */
	IBluetoothGarleza ibluetoothGarleza;
	
	private BluetoothWrapper(Context context) {
		Log.e("BluetoothGarleza", "mBluetoothWrapper: constructor");
		iCManager = new ConnectionManager();
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mCallback = new ArrayList<Pair<CALLBACK_TYPE, Intent>>();
		this.context = context;
        

		// Binding is asynchronous, so ibluetoothGarleza stays null until onServiceConnected runs.
		// Until then, calls either do nothing or are queued.
		this.context.bindService(new Intent(ACTION_BIND_BLUETOOTH_GARLEZA).setPackage(context.getPackageName()), iCManager,
			Context.BIND_AUTO_CREATE);
	}

	/**
	 * Only the first call for an app constructs the wrapper and starts binding, so remote calls
	 * made right after that first call still see a null binder.
	 */
	public static BluetoothWrapper obtainBluetoothWrapper(Context context) {
        // Using the application context keeps the key the same across activities and keeps no
        // activity referenced from the static map.
        Context bluetoothContext = context.getApplicationContext();
        BluetoothWrapper wrapper = BLUETOOTH_WRAPPERS.get(bluetoothContext);
        if (wrapper == null) {
            wrapper = new BluetoothWrapper(bluetoothContext);
            BLUETOOTH_WRAPPERS.put(bluetoothContext, wrapper);					
        }
        return wrapper;
    }

    /**
     * Unbinds first and then drops the map entry, so the next obtainBluetoothWrapper creates a new
     * wrapper and a new bind.
     */
    private void destroy()
    {
    	Log.e("BluetoothGarleza", "mBluetoothWrapper: destroy");
    	this.context.unbindService(iCManager);
        BLUETOOTH_WRAPPERS.remove(this.context);
    }

    public void onDestroy()
    {
    	destroy();
    }

	class ConnectionManager extends IBluetoothListener.Stub implements ServiceConnection {

		/**
		 * Listener callbacks from the service only log here; they change no state.
		 */
		@Override
		public void bluetoothEnabled() throws RemoteException{
			Log.e("BluetoothGarleza", "mBluetoothWrapper: bluetoothEnabled");

		}
		
		@Override
		public void bluetoothDisabled() throws RemoteException{
			Log.e("BluetoothGarleza", "mBluetoothWrapper: bluetoothDisabled");

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e("BluetoothGarleza", "mBluetoothWrapper: onServiceConnected");
			// Set before the queue is drained, so replayed calls see a non-null binder and go to
			// the service instead of being recorded again.
			ibluetoothGarleza = IBluetoothGarleza.Stub.asInterface(service);

            synchronized (mStartingServiceSync) {
                while ((mCallback != null) && !mCallback.isEmpty()) {
                    // Taking from index 0 replays requests in the order they were recorded; the
                    // loop stops once the list is empty.
                    Pair<CALLBACK_TYPE, Intent> chgPair = mCallback.remove(0);
                	launchCallback(chgPair);
                }
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e("BluetoothGarleza", "mBluetoothWrapper: onServiceDisconnected");
			ibluetoothGarleza = null;			
		}
	}

    /**
     * launchCallback handles only SET_PIN, SET_PASSKEY, SET_PAIRING_CONFIRMATION and
     * SET_REMOTE_OUT_OF_BAND_DATA; any other constant passes through its switch with no effect.
     */
    private enum CALLBACK_TYPE {
	    CALLBACK_SET_PIN,
	    CALLBACK_UNPAIR,
	    CALLBACK_START_PAIRING,
	    CALLBACK_CONNECT,
	    CALLBACK_DISCONNECT,
	    CALLBACK_RENAME_REMOTE_DEVICE,
	    CALLBACK_SET_SCAN_MODE,
	    CALLBACK_GET_ALIAS,
	    CALLBACK_ENABLE_BLUETOOTH,
	    CALLBACK_DISABLE_BLUETOOTH,
        CALLBACK_SET_PAIRING_CONFIRMATION,
        CALLBACK_IS_CONNECTEDH,
        CALLBACK_CANCEL_PAIRING_USER_INPUT,
        CALLBACK_SET_REMOTE_OUT_OF_BAND_DATA,
        CALLBACK_SET_PASSKEY;
    }

    /**
     * Stores an entry only for CALLBACK_SET_PIN; any other type is logged and nothing is stored.
     * For example, setPasskey while unbound logs "addCallback type=CALLBACK_SET_PASSKEY" and
     * nothing is replayed later.
     */
    private void addCallback(CALLBACK_TYPE type, Intent data) {
		Log.e("BluetoothGarleza", "addCallback type=" + type);
        synchronized (mStartingServiceSync) {
        	switch (type) {
    	    case CALLBACK_SET_PIN:
    	    	mCallback.add(new Pair<CALLBACK_TYPE, Intent>(type, data));
    	    	break;
        	}
        }
    }

    /**
     * Reads the payload back under the same "extra_value" key used when it was recorded; the
     * extra's type depends on the case, with -1 or false used when it is absent.
     */
    private void launchCallback(Pair<CALLBACK_TYPE, Intent> chgPair) {
    	switch (chgPair.first) {
	    case CALLBACK_SET_PIN:
	    	BluetoothDevice device1 = chgPair.second.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	    	byte[] pinCode = chgPair.second.getByteArrayExtra("extra_value");		    
		    // The boolean result of the replayed call is discarded, so a caller never learns
		    // whether a recorded request succeeded.
		    setPin(device1, pinCode);
	    	break;
        case CALLBACK_SET_PASSKEY:
	    	BluetoothDevice device = chgPair.second.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	    	int passkey = chgPair.second.getIntExtra("extra_value", -1);		    
		    setPasskey(device, passkey);
	    	break;
        case CALLBACK_SET_PAIRING_CONFIRMATION:
	    	BluetoothDevice device2 = chgPair.second.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	    	boolean conf = chgPair.second.getBooleanExtra("extra_value", false);		    
		    setPairingConfirmation(device2, conf);
	    	break;
        case CALLBACK_SET_REMOTE_OUT_OF_BAND_DATA:
	        BluetoothDevice device3 = chgPair.second.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);		    
		    setRemoteOutOfBandData(device3);
	    	break;

    	}
    }
    /**
     * Adapter-backed methods from here on check isEnabled first; when Bluetooth is off, setters do
     * nothing and getters return null or false.
     */
    public void setName(String name) {
        if (isEnabled()) {
            mAdapter.setName(name);
        }
    }

    public Set<BluetoothDevice> getBondedDevices() {
        // Returns null rather than an empty set when the adapter is off, so callers must check for
        // null.
        return isEnabled() ? mAdapter.getBondedDevices() : null;
    }

    public String getName() {
        return isEnabled() ? mAdapter.getName() : null;
    }

    public boolean isDiscovering() {
        return isEnabled() ? mAdapter.isDiscovering() : false;
    }

    public boolean startDiscovery() {
    	Log.e("BluetoothGarleza", "startDiscovery");
        return (isEnabled()) ? mAdapter.startDiscovery() : false;

    }

	public boolean isEnabled() {
		// Read fresh from the adapter on each call; nothing is cached.
		return (mAdapter.isEnabled());
	}

    public void stopScanning() {
        // Cancels only when discovery is running, so calling this while idle is a no-op.
        if (isEnabled() && mAdapter.isDiscovering()) {
            mAdapter.cancelDiscovery();
        }
    }

	public void unpair(BluetoothDevice device) {
		try {
	 		if((isEnabled())&&(ibluetoothGarleza != null))
	 		{
				ibluetoothGarleza.unpair(device);
	 		}			
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
			
	}
	 
	/**
	 * Stops any running discovery before asking the service to pair; when the binder is null
	 * nothing is recorded and false is returned.
	 */
	public boolean startPairing(BluetoothDevice device) {
		Log.e("BluetoothGarleza", "startPairing ibluetoothGarleza=" + ibluetoothGarleza);
		try {
	 		if(isEnabled())
			{
				if(isDiscovering())
				{
					stopScanning();
				}
				if(ibluetoothGarleza != null)
					return ibluetoothGarleza.startPairing(device);
			 }
   		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
		return false;
	}

	public void connect(BluetoothDevice device) {
		try {
	 		if((isEnabled())&&(ibluetoothGarleza != null))
	 		{
			ibluetoothGarleza.connect(device);
	 		}			
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
	}

	public void disconnect(BluetoothDevice device) {
		try {
	 		if((isEnabled())&&(ibluetoothGarleza != null))
	 		{
			ibluetoothGarleza.disconnect(device);
	 		}			
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}		
	}

	public void rename_remote_device(BluetoothDevice device, String name) {
		try {
	 		// The enabled check only controls logging; the rename goes to the service whenever the
	 		// binder is set, even with the adapter off.
	 		if(isEnabled())
	 		{
	 			Log.e("BluetoothGarleza", "ibluetoothGarleza=" + ibluetoothGarleza+" device=" + device);
	 		}			

	 		
	 		if((ibluetoothGarleza != null))
	 		{
			ibluetoothGarleza.rename(device, name);
	 		}			
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}		
	}

	public int getScanMode() {
		// Unlike the other adapter getters, this has no enabled check and passes through whatever
		// the adapter reports.
		return mAdapter.getScanMode();
	}

	public void setScanMode(int mode, int duration) {
		try {
	 		if((isEnabled())&&(ibluetoothGarleza != null))
	 		{
				ibluetoothGarleza.setScanMode(mode, duration);
	 		}		
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
	}

    public String getAlias(BluetoothDevice device) {
    	Log.e("BluetoothGarleza", "getAlias ibluetoothGarleza=" + ibluetoothGarleza);
		try {
	 		if((isEnabled())&&(ibluetoothGarleza != null))
	 		{
				return ibluetoothGarleza.getAlias(device);
	 		}		
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
		return null;
	}

	/**
	 * Has no enabled check and hands iCManager to the service as the listener, whose callbacks
	 * here only log.
	 */
	public void enable_bluetooth() {
		Log.e("BluetoothGarleza", "enable_bluetooth");
		try {
	 		if(ibluetoothGarleza != null)
	 		{
				ibluetoothGarleza.enableBluetooth(iCManager);
	 		}		
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
	}

	public void disable_bluetooth() {
		Log.e("BluetoothGarleza", "disable_bluetooth");
		try {
	 		if(ibluetoothGarleza != null)
	 		{
				ibluetoothGarleza.disableBluetooth(iCManager);
	 		}		
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
	}

	public boolean isConnected(BluetoothDevice device) {
		try {
	 		if((isEnabled())&&(ibluetoothGarleza != null))
	 		{
				return ibluetoothGarleza.isConnected(device);
	 		}		
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
		return false;	
	}

	/**
	 * Returns false both on failure and when unbound, so false does not mean the pairing was
	 * rejected.
	 */
	public boolean setPairingConfirmation(BluetoothDevice device, boolean confirm) {
		Log.e("BluetoothGarleza", "setPairingConfirmation ibluetoothGarleza=" + ibluetoothGarleza);
		try {
	 		if(ibluetoothGarleza != null)
	 		{
				return ibluetoothGarleza.setPairingConfirmation(device, confirm);
	 		}	
			else
			{
	           Intent i = new Intent();
	           i.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
	           i.putExtra("extra_value", confirm);
	           addCallback(CALLBACK_TYPE.CALLBACK_SET_PAIRING_CONFIRMATION, i);
			}
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
		return false;	
	}

	public boolean setPasskey(BluetoothDevice device, int passkey) {
		Log.e("BluetoothGarleza", "setPasskey ibluetoothGarleza=" + ibluetoothGarleza);
		try {
	 		if(ibluetoothGarleza != null)
	 		{
				return ibluetoothGarleza.setPasskey(device, passkey);
	 		}	
			else
			{
    	        Intent i = new Intent();
    	        i.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    	        i.putExtra("extra_value", passkey);
    	       	addCallback(CALLBACK_TYPE.CALLBACK_SET_PASSKEY, i);
			}
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
		return false;	
	}
	

	/**
	 * When unbound this records the PIN bytes with the device and returns false;
	 * onServiceConnected later calls this method again through launchCallback.
	 */
	public boolean setPin(BluetoothDevice device, byte[] pincode) {
		Log.e("BluetoothGarleza", "setPin ibluetoothGarleza=" + ibluetoothGarleza);
		try {
	 		if(ibluetoothGarleza != null)
	 		{
				return ibluetoothGarleza.setPin(device, pincode);
	 		}	
			else
			{
               Intent i = new Intent();
               i.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
               i.putExtra("extra_value", pincode);
               addCallback(CALLBACK_TYPE.CALLBACK_SET_PIN, i);
			}
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
		return false;	
	}

	/**
	 * Unlike the other pairing setters, nothing is recorded when unbound; the call returns false.
	 */
	public boolean cancelPairingUserInput(BluetoothDevice device) {
		try {
	 		if(ibluetoothGarleza != null)
	 		{
				return ibluetoothGarleza.cancelPairingUserInput(device);
	 		}	
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
		return false;	
	}

	/**
	 * Only the device is stored when unbound; there is no "extra_value" payload for this type.
	 */
	public boolean setRemoteOutOfBandData(BluetoothDevice device) {
		Log.e("BluetoothGarleza", "setRemoteOutOfBandData ibluetoothGarleza=" + ibluetoothGarleza);
		try {
	 		if(ibluetoothGarleza != null)
	 		{
				return ibluetoothGarleza.setRemoteOutOfBandData(device);
	 		}	
			else
			{
    	        Intent i = new Intent();
    	        i.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    	        addCallback(CALLBACK_TYPE.CALLBACK_SET_REMOTE_OUT_OF_BAND_DATA, i);
    	      
			}
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
		return false;	
	}

	public void setVisibilityTimeout(String className, String timeout) {
		try {
	 		if(ibluetoothGarleza != null)
	 		{
	 			// The first argument is the fixed name "com.android.settings_preferences",
	 			// matching the Android package-plus-"_preferences" naming pattern for default
	 			// shared preferences.
	 			ibluetoothGarleza.setVisibilityTimeout("com.android.settings"+"_preferences", className, timeout);
	 		}		
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
	}

	public int getDiscoverableTimeout(String className) {
		try {
	 		if(ibluetoothGarleza != null)
	 		{
	 			return ibluetoothGarleza.getDiscoverableTimeout("com.android.settings"+"_preferences", className);
	 		}		
		} catch (RemoteException rex) {
			Log.e("BluetoothGarleza", "", rex);

		}
		// -1 is returned when unbound or when the remote call fails.
		return -1;
	}

}
