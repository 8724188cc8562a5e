/*
 * Runs a sound player inside an Android bound service and gives clients a binder whose calls
 * forward to that player. Each binder method first copies the volatile player field into a local,
 * then checks and uses only that copy. A concurrent onDestroy therefore cannot null the field
 * between the check and the call. With no player, commands do nothing and the two queries return
 * zero.
 */
package com.garleza.audioreader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.garleza.audioreader.sonic.IGarlezaSound;
import com.garleza.audioreader.sonic.IGarlezaSoundListener;
import com.garleza.audioreader.sonic.GarlezaSoundPlayer;
import com.garleza.audioreader.utils.AudioSequence;

/**
 * Bound service that exposes one GarlezaSoundPlayer to clients through the SoundGarleza binder.
 * The player exists from onCreate until onDestroy.
 */
public class GarlezaSoundService extends Service {

	private static final String TAG = GarlezaSoundService.class.getSimpleName();
	/**
	 * Volatile so that binder threads see both the assignment made in onCreate and the null
	 * written in onDestroy.
	 */
	private volatile GarlezaSoundPlayer player;
	private final SoundGarleza iSound = new SoundGarleza();

	/**
	 * Reached through the binder's registerListener; the listener, null included, is handed to the
	 * player unchanged.
	 */
	public void setiListener ( IGarlezaSoundListener iListener ) {
		GarlezaSoundPlayer p = player;
		if (p != null) {
			p.registerListener(iListener);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns this same binder instance, so every bound client drives the one
		// player.
		return iSound;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new GarlezaSoundPlayer();
	}

	@Override
	public  void onDestroy() {
		if(player!=null)
		{
			try
			{
				// A player that was never initialised throws IllegalStateException here; it is
				// logged, and the field is still cleared below.
				player.terminate();
			}
			catch(IllegalStateException e)
			{
				Log.e(TAG, "player not initialized, do nothing");
			}
			player =null;
		}
		super.onDestroy();
	}


	public class SoundGarleza extends IGarlezaSound.Stub
	{
		@Override
		public void pause() throws RemoteException {
			GarlezaSoundPlayer p = player;
			if(p != null)
			{
				p.pause();
			}
		}

		@Override
		public void play() throws RemoteException {
			GarlezaSoundPlayer p = player;
			if(p != null)
			{
				p.play();
			}
		}

		@Override
		public void stop() throws RemoteException {
			GarlezaSoundPlayer p = player;
			if(p != null)
			{
				p.stop();
			}
		}

		@Override
		public void navigate(long position) throws RemoteException {
			GarlezaSoundPlayer p = player;
			if (p != null) {
				p.navigate(position);
			}
		}

		@Override
		public void registerListener ( IGarlezaSoundListener iListener ) throws RemoteException
		{
			setiListener(iListener);
		}

		@Override
		public void launchSound(AudioSequence seq, float t,
								long startTime) throws RemoteException {
			GarlezaSoundPlayer p = player;
			if(p != null)
			{
				try {
					p.launchSound(seq,t,startTime);
				} catch (Exception e) {
					// Any exception from the player, runtime ones included, is logged and
					// swallowed here rather than passed back to the calling client.
					Log.e(TAG, "", e);
				}
			}
		}

		@Override
		public int getState() throws RemoteException {
			// Zero is returned when no player exists, which callers cannot tell apart from a
			// player reporting state 0.
			int result = 0;
			GarlezaSoundPlayer p = player;
			if (p != null) {
				result = p.getCurrentState();
			}
			return result;
		}

		@Override
		public long getTime() throws RemoteException {
			long result = 0L;
			GarlezaSoundPlayer p = player;
			if (p != null) {
				result = p.getTime();
			}
			return result;
		}

		@Override
		public void setSpeed(float speed) throws RemoteException {
			GarlezaSoundPlayer p = player;
			if (p != null) {
				p.setSpeed(speed);
			}
		}
	}
}
