/*
 * Client-side proxy that binds to the sound service in this app's own package and forwards
 * playback commands over its binder. Binding is asynchronous: the constructor only requests it,
 * and iSoundGarleza stays null until onServiceConnected runs. Until then commands are silently
 * dropped and the getters return zero. ConnectionManager is both the ServiceConnection and the
 * listener registered with the service, relaying soundFinished and soundInitialized to the current
 * AudioCallback.
 */
package com.garleza.audioreader.sonic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.garleza.audioreader.utils.AudioSequence;

public class AudioWrapper {

	private final Context context;
	/**
	 * Set and cleared by the connection callbacks; null means there is no live connection, and
	 * every forwarding method checks for it.
	 */
	IGarlezaSound iSoundGarleza;
	private static final String ACTION_BIND_AUDIO_READER_GARLEZA = "com.garleza.action.BIND_AUDIO_READER_GARLEZA";
	private ConnectionManager iCManager = new ConnectionManager();
	private AudioCallback callback = null;
	public static interface AudioCallback
	{
		public abstract void soundFinished();
		public abstract void soundInitialized();
	}
	
	
	/**
	 * The listener methods read callback at the moment each event arrives, so a callback
	 * registered after connecting still receives events.
	 */
	class ConnectionManager extends IGarlezaSoundListener.Stub implements ServiceConnection
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e("AudioWrapper", "iSoundGarleza: onServiceConnected");
			iSoundGarleza = IGarlezaSound.Stub.asInterface(service);
			try {
				// This same object registers itself as the service's listener as soon as the
				// binder arrives, so clients never register with the service directly.
				iSoundGarleza.registerListener(iCManager);
			} catch (RemoteException e1) {
				Log.e("AudioWrapper", "", e1);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e("AudioWrapper", "iSoundGarleza: onServiceDisconnected");
			// From here until the service reconnects, commands become no-ops and the getters
			// return zero.
			iSoundGarleza = null;
		}

		@Override
		public void soundFinished() throws RemoteException {
			Log.e("AudioWrapper", "soundFinished");
			if (callback != null) {
				callback.soundFinished();
			}
		}

		@Override
		public void soundInitialized() throws RemoteException {
			Log.e("AudioWrapper", "soundInitialized callback="+callback);
			if (callback != null) {
				callback.soundInitialized();
			}
		}
		
	}
	
	public AudioWrapper(Context c)
	{
		this.context = c;
		// setPackage keeps the intent from resolving outside this app, and BIND_AUTO_CREATE starts
		// the service if it is not already running.
		this.context.bindService(new Intent(ACTION_BIND_AUDIO_READER_GARLEZA).setPackage(c.getPackageName()), iCManager, Context.BIND_AUTO_CREATE);
	}
	
	private void destroy()
	{
		Log.e("AudioWrapper", "iSoundGarleza: destroy");
		// The callback is cleared first so that events arriving during teardown no longer reach
		// the client.
		callback = null;
		if(iSoundGarleza!=null)
		{
			try
			{
				// Null makes the service pass null to the player's listener registration,
				// detaching this object before the unbind.
				iSoundGarleza.registerListener(null);				
			}
			catch (RemoteException e) {
				Log.e("AudioWrapper", "", e);
			}
		}

		this.context.unbindService(iCManager);		
	}

	public void onDestroy() {
		destroy();
	}
	
	public void pause()
	{
		if(iSoundGarleza!=null)
		{
			try {
				iSoundGarleza.pause();
			} catch (RemoteException e) {
				Log.e("AudioWrapper", "", e);
			}
		}
	}
	
	public void play()
	{
		if(iSoundGarleza!=null)
		{
			try {
				iSoundGarleza.play();
			} catch (RemoteException e) {
				Log.e("AudioWrapper", "", e);
			}
		}
	}
	
	public void stop()
	{
		if(iSoundGarleza!=null)
		{
			try {
				iSoundGarleza.stop();
			} catch (RemoteException e) {
				Log.e("AudioWrapper", "", e);
			}
		}
	}
	
	public void launchSound(AudioSequence seq, float t, long time) {
		Log.d("AudioWrapper", "launchSound: iSoundGarleza="+iSoundGarleza);
		if(iSoundGarleza!=null)
		{
			try {
				iSoundGarleza.launchSound(seq,t,time);
			} catch (RemoteException e) {
				Log.e("AudioWrapper", "", e);
			}
		}
	}

	public int getPlayerState() {
		// Zero is also returned after a RemoteException, not just when disconnected.
		int state = 0;
		if (iSoundGarleza != null) {
			try {
				state = iSoundGarleza.getState();
			} catch (RemoteException e) {
				Log.e("AudioWrapper", "", e);
			}
		}
		return state;
	}

	public long getTime() {
		long result = 0L;
		if (iSoundGarleza != null) {
			try {
				result = iSoundGarleza.getTime();
			} catch (RemoteException e) {
				Log.e("AudioWrapper", "", e);
			}
		}
		return result;
	}

    public void registerListener(AudioCallback callback) {
        // Only stored here; on the service side the registered listener remains the
        // ConnectionManager.
        this.callback = callback;
    }

    public void setSpeed(float speed) {
        if (iSoundGarleza != null) {
            try {
                iSoundGarleza.setSpeed(speed);
            } catch (RemoteException e) {
                Log.e("AudioWrapper", "", e);
            }
        }
    }
}
