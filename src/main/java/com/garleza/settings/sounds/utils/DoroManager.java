/*
 * Binds to a remote IPartnerSound service when constructed and forwards audio-mode get and set
 * calls to it once the binder arrives. The constructor starts the bind and records whether the
 * system accepted the request. The inner ConnectionManager stores the interface on connection,
 * notifies the registered callbacks once and then clears them, and drops the interface on
 * disconnection. Calls made while no interface is held are logged and ignored, and destroy
 * releases the binding.
 */
package com.garleza.settings.sounds.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.doro.partner.sound.IPartnerSound;

import java.util.ArrayList;

public class DoroManager {
	/**
	 * Set by onServiceConnected and reset by onServiceDisconnected; while null, every audio-mode
	 * call is skipped.
	 */
	private IPartnerSound iDoroInterface;
	
	private final String ACTION_BIND_DORO_SERVICE = "com.doro.partner.sound.IPartnerSound";
	
	/**
	 * Holds the bindService result, so true means the bind request was accepted, not that the
	 * service is connected yet.
	 */
	private boolean status = false;
	
	private final Context mContext;
	
	private ConnectionManager iCManager = new ConnectionManager();
	
	/**
	 * Holds only the constructor's callback and is emptied after the first connection, so a later
	 * reconnection notifies no one.
	 */
	private ArrayList<DoroManagerCallback> callbacks = new ArrayList<>();
	
	public interface DoroManagerCallback {
		void onServiceConnected();
	}

    public DoroManager(final Context context, DoroManagerCallback doroManagerCallback) {
        Log.e("DoroSoundManager", "DoroSoundManager: constructor");
    	mContext = context;
    	callbacks.add(doroManagerCallback);
    	// Binding is asynchronous, so iDoroInterface stays null until onServiceConnected runs,
    	// even when this call returns true.
    	setStatus(mContext.bindService(new Intent(ACTION_BIND_DORO_SERVICE), iCManager, Context.BIND_AUTO_CREATE));
    	
    }
    
    public void destroy() {
    	Log.e("DoroSoundManager", "DoroSoundManager: destroy");
    	mContext.unbindService(iCManager);
    }
    
    public void setAudioMode(int mode) {
    	if(iDoroInterface != null)
    	{
			Log.e("DoroSoundManager", "setAudioMode");
			try {
				iDoroInterface.setAudioMode(mode);
			} catch (RemoteException e) {
				Log.e("DoroSoundManager", "", e);
			}
    	} else {
            Log.e("DoroSoundManager", "trying to launch setAudioMode too quickly");
        }
    }
    
    public int getAudioMode() {
    	if(iDoroInterface != null)
    	{
			Log.e("DoroSoundManager", "getAudioMode");
			try {
				return iDoroInterface.getAudioMode();
			} catch (RemoteException e) {
				Log.e("DoroSoundManager", "", e);
			}
    	} else {
            Log.e("DoroSoundManager", "trying to launch getAudioMode too quickly");
        }
    	// -1 is returned both when no service is connected and when the remote call fails, so
    	// callers cannot tell the two apart.
    	return -1;
    } 
    
    public boolean exists() {
    	return status;
    }
    
    private void setStatus(boolean status) {
    	this.status = status;
    }
    
    private class ConnectionManager implements ServiceConnection {  
    	public void onServiceConnected(ComponentName cname, IBinder ibinder) {  
    		Log.e("DoroSoundManager", "DoroSoundManager: onServiceConnected");
    		iDoroInterface = IPartnerSound.Stub.asInterface(ibinder);
    		if(callbacks != null && !callbacks.isEmpty()) {
    			for(DoroManagerCallback callback: callbacks) {
    				callback.onServiceConnected();
    			}
    			callbacks.clear();
    		}
    		
    	}  
    	public void onServiceDisconnected(ComponentName name) { 
    		Log.e("DoroSoundManager", "DoroSoundManager: onServiceDisconnected");
    		iDoroInterface = null; 
    	}  
    }  
}
