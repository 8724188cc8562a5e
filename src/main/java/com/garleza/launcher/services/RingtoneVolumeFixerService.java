/*
 * Keeps the ring volume from being left at level 2 when the first change to it is a drop to 2.
 * onCreate caches the ring volume and ringer mode, raising a starting volume of 2 to 3, and then
 * watches every change under Settings.System. Each ring volume change, and each ringer-mode
 * broadcast that moves between quiet and audible, goes to onVolumeChanged, which refreshes the
 * cache. The first time the volume becomes 2, that method may start the vibrate action, puts the
 * cached volume back unless it had been raised from 2, and stops the service.
 */
package com.garleza.launcher.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

public class RingtoneVolumeFixerService extends Service
{
	private AudioManager audioManager = null;
	/**
	 * Last ring volume seen; the observer compares against it to detect changes.
	 */
	private int currentVolume = -1;
	private int currentRingerMode = -1;
	/**
	 * Starts true and is cleared on the first restore, so the restore runs at most once per
	 * service instance.
	 */
	private boolean volumeChangedByROM = true;
	/**
	 * True only while the first change after a raise from 2 is still pending; any call to
	 * onVolumeChanged clears it.
	 */
	private boolean volumeWas2 = false;
	private SystemVolumeContentObserver systemVolumeContentObserver = null;
	RingerModeReceiver ringerModeReceiver = new RingerModeReceiver();
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		 
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		currentRingerMode = audioManager.getRingerMode();
		if (currentVolume==2)
		{
			volumeWas2 = true;
			// Example: a ring volume of 2 at start becomes 3 and is cached as 3.
			audioManager.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
			// The cache is set before the observer is registered, so the raise above never reads
			// as a change.
			currentVolume = 3;
		}
		systemVolumeContentObserver = new SystemVolumeContentObserver(new Handler());
		getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, systemVolumeContentObserver);
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // If the system kills the service it recreates it, and onCreate reads fresh values again.
        return START_STICKY;
    }
	
	@Override
	public void onDestroy()
	{
		// Without this the observer would keep calling into the destroyed service.
		getContentResolver().unregisterContentObserver(systemVolumeContentObserver);

		super.onDestroy();
	}

	public void onVolumeChanged(int prevVol, int newVol)
	{
		// Example: start at 5 and normal mode; the volume drops to 2, so 5 is written back and the
		// service stops.
		boolean restoreOnBootValues = volumeChangedByROM&&newVol==2;
		if (restoreOnBootValues)
		{
			volumeChangedByROM = false;			
			int newRingerMode = audioManager.getRingerMode();

			// Vibrate and silent both count as quiet, so a switch between those two is not a
			// change here.
			boolean prevMode = currentRingerMode==AudioManager.RINGER_MODE_VIBRATE||currentRingerMode==AudioManager.RINGER_MODE_SILENT;
			boolean newMode = newRingerMode==AudioManager.RINGER_MODE_VIBRATE||newRingerMode==AudioManager.RINGER_MODE_SILENT;
			
			if (prevMode!=newMode)
			{
				// setPackage keeps the action inside this app.
				Intent intent = new Intent("com.garleza.action.VIBRATE").setPackage(getPackageName());
				startService(intent);
			}
			
			// If the start volume was 2 and the first change is back to 2, the volume stays at 2
			// rather than returning to 3.
			if (!volumeWas2)
				audioManager.setStreamVolume(AudioManager.STREAM_RING, currentVolume, 0);
			// stopSelf only asks for the stop, so the cache updates below still run; onDestroy
			// then unregisters the observer.
			stopSelf();
		}
		volumeWas2 = false;
		currentVolume = newVol;
		currentRingerMode = audioManager.getRingerMode();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	class SystemVolumeContentObserver extends ContentObserver
	{
	    public SystemVolumeContentObserver(Handler handler)
	    {
	        super(handler);
	    }
	
	    @Override
	    public void onChange(boolean selfChange)
	    {
	        super.onChange(selfChange);
	        
	        // Any Settings.System change lands here, so comparing ring volumes filters out
	        // unrelated settings.
	        int newStreamSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			if (currentVolume != newStreamSystemVolume)
			{
				onVolumeChanged(currentVolume, newStreamSystemVolume);
			}
	    }
	}
	
	class RingerModeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
			    if (bundle.containsKey(AudioManager.EXTRA_RINGER_MODE)) {
			    	int newRingerMode = bundle.getInt(AudioManager.EXTRA_RINGER_MODE);
			    	
			    	// Uses the same quiet rule as onVolumeChanged, measured against the cached
			    	// mode.
			    	boolean oldModeIsSilent = currentRingerMode==AudioManager.RINGER_MODE_VIBRATE||currentRingerMode==AudioManager.RINGER_MODE_SILENT;
			    	boolean newModeIsSilent = newRingerMode==AudioManager.RINGER_MODE_VIBRATE||newRingerMode==AudioManager.RINGER_MODE_SILENT;

			    	if (oldModeIsSilent!=newModeIsSilent) {
						// The volume passed may equal the cached one; onVolumeChanged still
						// refreshes the cached mode and runs the restore if the volume is 2.
						onVolumeChanged(currentVolume, audioManager.getStreamVolume(AudioManager.STREAM_RING));
					}
			    }
			}
		}
	}	
}
