/*
 * Lets the user choose one of three audio setup modes (normal, high, hac) and marks the active one
 * in the list. The active mode is read from an AudioManager parameter string, then replaced by
 * mManager's reported mode when that value is 0 to 2. Choosing a mode goes through mManager when
 * it exists, closing the screen 100 ms later. Otherwise an AsyncTask writes the parameter off the
 * UI thread and refreshes the marks once it finishes. onServiceConnected refreshes the marks again
 * once mManager connects, and isAlive keeps that callback from acting after onDestroy.
 */
package com.garleza.settings.sounds;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;
import com.garleza.settings.sounds.utils.DoroManager;

public class FragmentDoroAudioProfiles extends FragmentScreenListMenu implements DoroManager.DoroManagerCallback {

	/**
	 * Non-null while a parameter write is running; the mode methods ignore new choices until
	 * onPostExecute clears it, so only one write runs at a time.
	 */
	private SetAudioProfileAsync audioProfileAsync = null;
	
	private DoroManager mManager = null;
	private Handler mHandler = null;
	private boolean isAlive = false;
	
	public FragmentDoroAudioProfiles()
	{
		super(R.array.garleza_settings_list_audio_profiles, R.layout.layout_list_item, R.array.garleza_settings_fragment_audio_profiles_title);
	}
	
	private void modifyArraysForSelectedValue()
	{
		AudioManager audioManager = (AudioManager)getCurrentContext().getSystemService(Context.AUDIO_SERVICE);
		String audioProfile = audioManager.getParameters("DoroAudioSetupMode");
		
		// All three marks are cleared first so at most one entry is marked; a parameter value
		// other than the three listed modes leaves none marked.
		setExtra(R.array.garleza_settings_list_audio_profiles_mode_hac, "");
		setExtra(R.array.garleza_settings_list_audio_profiles_mode_normal, "");
		setExtra(R.array.garleza_settings_list_audio_profiles_mode_high, "");
	
		if (audioProfile.equals("DoroAudioSetupMode=0"))
		{
			// Both entries of the selected array, [0] and [1], are passed as the item's two extra
			// strings.
			setExtra(R.array.garleza_settings_list_audio_profiles_mode_normal, getCurrentContext().getResources().getStringArray(R.array.garleza_settings_selected)[0], getCurrentContext().getResources().getStringArray(R.array.garleza_settings_selected)[1]);
		}
		else if (audioProfile.equals("DoroAudioSetupMode=1"))
		{
			setExtra(R.array.garleza_settings_list_audio_profiles_mode_high, getCurrentContext().getResources().getStringArray(R.array.garleza_settings_selected)[0], getCurrentContext().getResources().getStringArray(R.array.garleza_settings_selected)[1]);
		}
		else if (audioProfile.equals("DoroAudioSetupMode=2"))
		{
			setExtra(R.array.garleza_settings_list_audio_profiles_mode_hac, getCurrentContext().getResources().getStringArray(R.array.garleza_settings_selected)[0], getCurrentContext().getResources().getStringArray(R.array.garleza_settings_selected)[1]);
		}

		if(mManager!=null)
		{
		    int status = mManager.getAudioMode();
		    Log.d("FragmentDoroAudioProfiles", "Status="+status);
		    // The marks are cleared only for a status of 0 to 2, so any other status, for example
		    // -1, keeps the marks taken from the parameter string.
		    if (status >= 0 && status <= 2)
		    {
		        setExtra(R.array.garleza_settings_list_audio_profiles_mode_hac, "");
		        setExtra(R.array.garleza_settings_list_audio_profiles_mode_normal, "");
		        setExtra(R.array.garleza_settings_list_audio_profiles_mode_high, "");
		    }
		    switch(status)
		    {
		    case 0:  
		         setExtra(R.array.garleza_settings_list_audio_profiles_mode_normal, getCurrentContext().getResources().getStringArray(R.array.garleza_settings_selected)[0], getCurrentContext().getResources().getStringArray(R.array.garleza_settings_selected)[1]);
		         break;
		    case 1:
		    	 setExtra(R.array.garleza_settings_list_audio_profiles_mode_high, getCurrentContext().getResources().getStringArray(R.array.garleza_settings_selected)[0], getCurrentContext().getResources().getStringArray(R.array.garleza_settings_selected)[1]);
		         break;
		    case 2:
		    	 setExtra(R.array.garleza_settings_list_audio_profiles_mode_hac, getCurrentContext().getResources().getStringArray(R.array.garleza_settings_selected)[0], getCurrentContext().getResources().getStringArray(R.array.garleza_settings_selected)[1]);
		         break;
		    }
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		isAlive=true;
		// The fragment registers itself as the manager's callback, which is how onServiceConnected
		// reaches it.
		mManager = new DoroManager(parent, this);
		mHandler = new Handler();
		// Runs after mManager is created so its mode can be read; onServiceConnected repeats this
		// once the manager has connected.
		modifyArraysForSelectedValue();
	}

	@Override
	public void onDestroy() 
	{
		isAlive=false;
		if (mHandler != null)
		{
			// Drops any pending finishCurrentFragment posted by the mode methods so it cannot run
			// after the fragment is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mManager != null)
		{
			mManager.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}
	
	private class SetAudioProfileAsync extends AsyncTask<String, Void, Void>
	{
		final Context context;
		public SetAudioProfileAsync(Context context)
		{
			this.context = context;
		}
		private void setAudioProfile(String text)
		{
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setParameters(text);
		}
		@Override
		protected Void doInBackground(String... params) {
			setAudioProfile(params[0]);
			return null;
		}
		@Override
		protected void onPostExecute(final Void unused) {
			// Runs on the UI thread after the parameter write, so the marks show the mode that was
			// just set.
			modifyArraysForSelectedValue();
			audioProfileAsync = null;
		}
	}
	
	public void modeNormal()
	{
		if(mManager!=null && mManager.exists())
		{
		    mManager.setAudioMode(0);
		    // Relies on mHandler having been created in onCreate; the 100 ms delay runs before the
		    // screen closes.
		    mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					parent.finishCurrentFragment();		
				}
			}, 100);
		}
		else
		{
		  // Without the manager the screen stays open and only the marks change once the task
		  // finishes.
		  if (audioProfileAsync == null)
		  {
		    audioProfileAsync = new SetAudioProfileAsync(getCurrentContext());
		    audioProfileAsync.execute(new String[] {"DoroAudioSetupMode=0"});
		  }
		}
	}

	public void modeHigh()
	{
		if(mManager!=null && mManager.exists())
		{
		    mManager.setAudioMode(1);
		    mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					parent.finishCurrentFragment();		
				}
			}, 100);
		}
		else
		{
		  if (audioProfileAsync == null)
		  {
		    audioProfileAsync = new SetAudioProfileAsync(getCurrentContext());
		    audioProfileAsync.execute(new String[] {"DoroAudioSetupMode=1"});
		  }
		}
	}

	public void modeHac()
	{
		if(mManager!=null && mManager.exists())
		{
		    mManager.setAudioMode(2);
		    mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					parent.finishCurrentFragment();		
				}
			}, 100);
		}
		else
		{
		  if (audioProfileAsync == null)
		  {
		    audioProfileAsync = new SetAudioProfileAsync(getCurrentContext());
		    audioProfileAsync.execute(new String[] {"DoroAudioSetupMode=2"});
		  }
		}
	}

	@Override
	public void onServiceConnected() {
		Log.d("FragmentDoroAudioProfiles", "onServiceConnected: isAlive="+isAlive);
		// Callbacks that arrive after onDestroy are ignored, because isAlive has been set to
		// false.
		if(isAlive)
		{
		    modifyArraysForSelectedValue();
		    launchAudioTask(52, getAudioToReadOnScroll());
		}
	}
}
