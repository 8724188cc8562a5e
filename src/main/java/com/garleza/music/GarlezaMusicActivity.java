/*
 * Hosts the music screens and relays a bound music service to them. onCreate binds the service,
 * and once it connects the activity registers a remote listener. That listener's callbacks turn
 * int ordinals back into MusicService enums and pass them to the current SCREEN fragment, but only
 * when that fragment implements MusicServiceListener. The getters at the bottom let fragments
 * query playback through the shared musicService field; they return fixed defaults while it is
 * null or a remote call fails. onPause may send a pause command to the service, depending on a
 * saved preference and whether the screen is on.
 */
package com.garleza.music;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.music.fragments.FragmentMusicPlayer;
import com.garleza.music.fragments.FragmentScreenMainMenu;
import com.garleza.music.services.MusicIntentReceiver;
import com.garleza.music.utils.MusicNotificationManager;

public class GarlezaMusicActivity extends SkeletonActivity
{	
	// Déclaration
	private IMusicServiceAccess musicService;
	/**
	 * On connection this wraps the binder, registers the listener, then checks whether to switch
	 * to the player. A failed register is swallowed, so the switch still runs.
	 */
	private final ServiceConnection mConnexion = new ServiceConnection()
		{  
			public void onServiceConnected(ComponentName name, IBinder service) 
			{  
				musicService = IMusicServiceAccess.Stub.asInterface(service);			     
				try {
					musicService.register(musicServiceListener);
				} catch (RemoteException e) 	{}
						
				onMusicServiceConnected();
			}  
		  
			public void onServiceDisconnected(ComponentName className) 
			{  
				// Cleared so that the getters and onDestroy stop calling a service that is gone
				// and fall back to their defaults.
				musicService = null;  
			} 
	};  
	
	
	/**
	 * Each callback looks up the current SCREEN fragment at call time, so events reach whichever
	 * screen is showing. Events are dropped when that screen does not implement
	 * MusicServiceListener.
	 */
	private final IMusicServiceListener.Stub musicServiceListener = new IMusicServiceListener.Stub() {
		@Override
		public void timerChanged(int timeMilis) throws RemoteException {					
			FragmentScreen fragment = (FragmentScreen) getFragmentForType(FragmentScreenType.SCREEN);
			if (fragment instanceof MusicServiceListener) {
				((MusicServiceListener)fragment).timerChanged(timeMilis);
			}		
		}
		
		@Override
		public void stateChanged(int oldMusicPlayerState, int newMusicPlayerState) throws RemoteException {
			// The service sends enum ordinals and values()[n] maps them back, so both sides must
			// declare the states in the same order. An ordinal out of range throws
			// ArrayIndexOutOfBoundsException.
			FragmentScreen fragment = (FragmentScreen) getFragmentForType(FragmentScreenType.SCREEN);
			if (fragment instanceof MusicServiceListener) {
				((MusicServiceListener)fragment).stateChanged(MusicService.State.values()[oldMusicPlayerState], MusicService.State.values()[newMusicPlayerState]);
			}		
		}
		
		@Override
		public void shuffleModeChanged(int oldMode, int newMode)
				throws RemoteException {
			FragmentScreen fragment = (FragmentScreen) getFragmentForType(FragmentScreenType.SCREEN);
			if (fragment instanceof MusicServiceListener) {
				((MusicServiceListener)fragment).shuffleModeChanged(MusicService.SHUFFLE_MODE.values()[oldMode], MusicService.SHUFFLE_MODE.values()[newMode]);
			}		
		}
		
		@Override
		public void repeatModeChanged(int oldMode, int newMode)
				throws RemoteException {
			FragmentScreen fragment = (FragmentScreen) getFragmentForType(FragmentScreenType.SCREEN);
			if (fragment instanceof MusicServiceListener) {
				((MusicServiceListener)fragment).repeatModeChanged(MusicService.REPEAT_MODE.values()[oldMode], MusicService.REPEAT_MODE.values()[newMode]);
			}
		}
		
		@Override
		public void notifyError() throws RemoteException {
			FragmentScreen fragment = (FragmentScreen) getFragmentForType(FragmentScreenType.SCREEN);
			if (fragment instanceof MusicServiceListener) {
				((MusicServiceListener)fragment).notifyError();
			}
		}
		
		@Override
		public void currentTrackChanged(long id, String title, String artist,
				String album, long duration) throws RemoteException {
			FragmentScreen fragment = (FragmentScreen) getFragmentForType(FragmentScreenType.SCREEN);
			if (fragment instanceof MusicServiceListener) {
				((MusicServiceListener)fragment).currentTrackChanged(id, title, artist, album, duration);
			}			
		}
	};
 
	
	// Event 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{   
		// Binding is requested before super.onCreate, so the connection is already pending when
		// the base setup runs. The connected callback comes later, and only then do the playback
		// getters return real values.
		bindService(new Intent(this, MusicService.class), mConnexion, BIND_AUTO_CREATE);
		
		super.onCreate(savedInstanceState);	
		
		// Register the media button receiver
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Paired with the unregister at the end of onDestroy, so media buttons reach
		// MusicIntentReceiver only while this activity exists.
		audioManager.registerMediaButtonEventReceiver(new ComponentName(this, MusicIntentReceiver.class));
	}
	
	@Override
	public void initializeContentFragments()
	{
		// The launching intent decides the first screen.
		setupOrLaunchFragment(getFragmentForIntent(getIntent()));
	}
	
	/**
	 * Runs from the connection callback. If music is already playing, it replaces whatever screen
	 * is shown with the player; nothing happens if the player is already there or nothing is
	 * playing.
	 */
	public void onMusicServiceConnected() {
		Fragment fragment = getFragmentForType(FragmentScreenType.SCREEN);
		if (isPlaying()) {
			if (fragment == null || fragment.getClass() != FragmentMusicPlayer.class)
				setupOrLaunchFragment(new FragmentMusicPlayer());
		}
	}
	
	/**
	 * Example: action LAUNCH_MP3_ON_FILE_ID with extra 42 opens the player on file 42, and the
	 * same action without the extra passes -1. Any other action, or a null intent, opens the main
	 * menu.
	 */
	public FragmentScreen getFragmentForIntent(Intent intent)
	{
		FragmentScreen fragment = null;
		if (intent != null && "com.garleza.action.LAUNCH_MP3_ON_FILE_ID".equals(intent.getAction()) ) {
			long currentID = intent.getLongExtra("com.garleza.extra.EXTRA_FILE_ID",-1);
			fragment = new FragmentMusicPlayer(currentID);	
		}		
		else {
			fragment = new FragmentScreenMainMenu();
		}
		
		return fragment;
	}

	@Override
	public String getTrackedAppName() {
		return "Music";
	}
	
	/**
	 * When a screen already exists, the new one is launched through it; otherwise the fragments
	 * are set up from scratch.
	 */
	protected void setupOrLaunchFragment(FragmentScreen fragmentScreen) {
		Fragment currentFragment = getFragmentForType(FragmentScreenType.SCREEN);
		if (currentFragment != null) {
			FragmentScreen currentFragmentScreen = (FragmentScreen) currentFragment;
			currentFragmentScreen.launchNewFragment(FragmentScreenType.SCREEN, fragmentScreen, true);
		}
		else {
			setupFragments(fragmentScreen);
		}
	}
	
	@Override
	protected void onDestroy()
	{ 
	    // The listener is unregistered only while connected; after onServiceDisconnected the field
	    // is null and the call is skipped.
	    if (musicService != null)
	    {
			try {
				musicService.unregister(musicServiceListener);
			} catch (RemoteException e) {}
	    }
	    
	    unbindService(mConnexion);    
	    
	    super.onDestroy();
	    
	    // Unregister the media button receiver
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this, MusicIntentReceiver.class));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Tells the notification manager through a static flag whether this activity is in front;
		// onPause clears it.
		MusicNotificationManager.setActivityOnTop(true);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		MusicNotificationManager.setActivityOnTop(false);

	    SharedPreferences appSettings = getSharedPreferences("GarlezaMusic_SharedPreferences", Context.MODE_PRIVATE);
		// Background_Enable defaults to false, so leaving the app pauses playback unless the user
		// turned background play on.
		boolean mBackgroungPlay = appSettings.getBoolean("Background_Enable",false); //by default => push play -> get out -> stop
	    
		// Check if we are really paused or not! => test if screen is not off 
	    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    // Pause is sent only when the screen is still on and background play is off. Example: with
	    // the preference false, pressing home leaves the screen on, so a PAUSE intent goes to the
	    // service. Turning the screen off also pauses the activity, but the music keeps playing.
	    if (powerManager.isScreenOn() && !mBackgroungPlay)
	    {
	    	Intent intent = new Intent("com.garleza.music.action.PAUSE", null, this, MusicService.class);
	    	startService(intent);
	    }
	}
	
	//////////// Doing service access stuff for fragment ! ///////////////
	
	public boolean isPlaying() {
		// Every getter below follows this pattern: forward to the service, or return a fixed
		// default (false, 0, -1 or an empty string) when it is not connected or throws
		// RemoteException.
		try {
			if (musicService != null) {
				return musicService.isPlaying();
			}
		}
		catch (RemoteException ignore) {
			
		}
	    
	    return false;
	}

	public int currentPosition() {
		try {
			if (musicService != null) {
				return musicService.currentPosition();
			}
		}
		catch (RemoteException ignore) {
			
		}
		return 0;
	}
	
	public long currentSongID() {
		try {
			if (musicService != null) {
				return musicService.currentSongID();
			}
		}
		catch (RemoteException ignore) {
			
		}
		// -1 matches MusicAdapter's "no current song" value, so no row gets marked while
		// disconnected.
		return -1;
	}
	
	public String currentSongTitle() {
		try {
			if (musicService != null) {
				return musicService.currentSongTitle();
			}
		}
		catch (RemoteException ignore) {
			
		}		
		return "";
	}
	
	public String currentSongAlbum()
	{
		try {
			if (musicService != null) {
				return musicService.currentSongAlbum();
			}
		}
		catch (RemoteException ignore) {
			
		}
		return "";
	}
	
	public String currentSongArtist() 
	{
		try {
			if (musicService != null) {
				return musicService.currentSongArtist();
			}
		}
		catch (RemoteException ignore) {
			
		}
		return "";
	}
	
	public int currentSongDuration() {
		try {
			if (musicService != null) {
				return musicService.currentSongDuration();
			}
		}
		catch (RemoteException ignore) {
			
		}
		return 0;
	}
	
}
