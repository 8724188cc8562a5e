/*
 * Builds the sounds settings menu and keeps each entry's extra text in step with the device's
 * current state. createInstance chooses one of three entry arrays, depending on a device check and
 * on whether telephony exists. refreshExtras runs on every resume and after the vibrate toggle. It
 * writes the four stream volumes, the ringtone and notification sound titles, and the
 * vibrate-when-ringing state into the extras. The action methods open the volume, ringtone or
 * profile screens, or toggle vibration in place.
 */
package com.garleza.settings.sounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.display.screen.sound.ringtone.FragmentSoundsPickRingtoneSimple;
import com.garleza.settings.R;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.UtilityBox;

/**
 * Shows the sounds settings menu.
 */
public class FragmentSoundsMainMenu extends FragmentScreenListMenu {
	
	/**
	 * Android recreates fragments through a public no-argument constructor; this one passes no
	 * menu arrays to the superclass.
	 */
	public FragmentSoundsMainMenu()
	{
	}
	
	public FragmentSoundsMainMenu(int soundsEntries, int layout, int title)
	{
		super(soundsEntries, layout, title);
	}
	
	public static FragmentSoundsMainMenu createInstance(Context context)
	{
		// The device check comes first, so that device gets its own menu even without telephony;
		// other devices without telephony get the reduced menu.
		return GarlezaDeviceProperties.isDoroClariaVox(context) ? new FragmentSoundsMainMenu(R.array.garleza_settings_settings_sounds_menu_doro, R.layout.layout_list_item, R.array.garleza_settings_settings_sounds_title) :
			!UtilityBox.hasTelephony(context) ?  new FragmentSoundsMainMenu(R.array.garleza_settings_settings_sounds_menu_no_telephony, R.layout.layout_list_item, R.array.garleza_settings_settings_sounds_title) :
				new FragmentSoundsMainMenu(R.array.garleza_settings_settings_sounds_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_sounds_title);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAutoFillList() {
		return true;
	}
	
	@Override
	public void onResume() {
		// Runs before super.onResume so the extras are already current when the superclass resume
		// handling runs.
		refreshExtras();
		super.onResume();
	}

	public void refreshExtras() {
		
		int volume = parent.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Each extra has two forms; a volume of 7 gives " : 7" and " 7, ".
		setExtra(R.array.garleza_settings_settings_sounds_volumemedia, " : "+volume, " "+volume+", ");
		
		volume = parent.audioManager.getStreamVolume(AudioManager.STREAM_RING);
		setExtra(R.array.garleza_settings_settings_sounds_volumeringtone, " : "+volume, " "+volume+", ");
		
		volume = parent.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		setExtra(R.array.garleza_settings_settings_sounds_volumenotification, " : "+volume, " "+volume+", ");
		
		volume = parent.audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		setExtra(R.array.garleza_settings_settings_sounds_volumealarm, " : "+volume, " "+volume+", ");
		
		// Each ringtone lookup has its own try block, so an IllegalStateException in one still
		// lets the next lookup and the vibrate extra update.
		try {
			Uri url = RingtoneManager.getActualDefaultRingtoneUri(getActivity().getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
			
			Ringtone ring = RingtoneManager.getRingtone(getActivity(), url);
			// When no Ringtone is returned, the item keeps whatever extra it had before.
			if (ring != null)
			{
				setExtra(R.array.garleza_settings_settings_sounds_ringtone, " : "+ring.getTitle(parent), " : "+ring.getTitle(parent));
			}
		} catch (IllegalStateException e) { Log.e("FragmentSoundsMainMenu", "", e); }
		try {
			Uri url = RingtoneManager.getActualDefaultRingtoneUri(getActivity().getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ring = RingtoneManager.getRingtone(getActivity(), url);
			if (ring != null)
			{
				setExtra(R.array.garleza_settings_settings_sounds_notifringtone, " : "+ring.getTitle(parent), " : "+ring.getTitle(parent));
			}
		} catch (IllegalStateException e) { Log.e("FragmentSoundsMainMenu", "", e); }
		
		boolean vibrate = getGarlezaGlobalSystemSettings().Telephony_Settings.isVibrateWhenRingingEnabled();
		// Index 0 of the chosen array fills the " : " form and index 1 the second form.
		String[] extra = parent.getResources().getStringArray(vibrate ? R.array.garleza_settings_settings_sounds_extra_enabled : R.array.garleza_settings_settings_sounds_extra_disabled);
		
		setExtra(R.array.garleza_settings_settings_sounds_vibratewhenringing, " : "+extra[0], " "+extra[1]);
	}
	
	public void launchVolume(int audioStream)
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentSoundsVolumeLevel(audioStream), true);
	}
	
	public void launchRingtonesList(int type)
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSoundsPickRingtoneSimple.createInstance(parent, type), true);
	}
	
	public void launchProfile() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDoroAudioProfiles(), true);
		
	}

	public void changeProfile() {
		launchProfile();
	}
	
	public void changeVolumeMedia()
	{
		launchVolume(AudioManager.STREAM_MUSIC);
	}
	
	public void changeVolumeRingtone()
	{
		launchVolume(AudioManager.STREAM_RING);
	}
	
	public void changeVolumeNotification()
	{
		launchVolume(AudioManager.STREAM_NOTIFICATION);
	}
	
	public void changeVolumeAlarm()
	{
		launchVolume(AudioManager.STREAM_ALARM);
	}
	
	public void changeRingtone()
	{
		launchRingtonesList(RingtoneManager.TYPE_RINGTONE);
	}
	
	public void changeNotificationRingtone()
	{
		launchRingtonesList(RingtoneManager.TYPE_NOTIFICATION);
	}
	
	public void changeVibrateWhenRinging()
	{
		// Flips the stored setting by writing back the negation of its current value.
		getGarlezaGlobalSystemSettings().Telephony_Settings.setVibrateWhenRingingEnabled(!getGarlezaGlobalSystemSettings().Telephony_Settings.isVibrateWhenRingingEnabled());
		
		//Stop any current audio output
		parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
		
		try {
			// Blocks the calling thread for 500 ms after speech is stopped, then refreshes the
			// extras and starts reading again.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		refreshExtras();
		launchAudioTaskScroll();
	}
}
