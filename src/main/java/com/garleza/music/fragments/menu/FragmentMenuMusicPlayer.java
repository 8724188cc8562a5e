/*
 * Shows the music player's list menu, labels the repeat, shuffle and background entries with their
 * current state, and turns menu picks into MusicService intents or preference changes. Repeat and
 * shuffle states are read from static fields of MusicService when the view is built. Changes come
 * back through the listener callbacks, which refresh the list. The background flag is stored in
 * shared preferences under "Background_Enable". It is read again on each resume and flipped only
 * after a yes/no confirmation screen. Track info closes this menu and hands off to the target
 * player fragment.
 */
package com.garleza.music.fragments.menu;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.music.MusicService;
import com.garleza.music.MusicServiceListener;
import com.garleza.music.R;
import com.garleza.music.fragments.FragmentMusicPlayer;
import com.garleza.utilities.UtilityBox;

/**
 * The music player menu fragment.
 */
public class FragmentMenuMusicPlayer extends FragmentScreenListMenu implements MusicServiceListener
{

	/**
	 * Instantiates a new music player menu fragment.
	 */
	public FragmentMenuMusicPlayer()
	{
		super(R.array.garleza_music_music_player_menu, R.layout.layout_list_item, R.array.garleza_music_music_player_menu_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Each chosen string array holds two texts: index 0 goes into the label after ": " and
		// index 1 is the second extra text. NONE repeat and NEXT shuffle both map to the shared
		// "disabled" array.
		String[] currentRepeatMode = null, currentShuffleMode = null;
		switch (MusicService.mRepeatMode) {
			case NONE:
				currentRepeatMode = parent.getResources().getStringArray(R.array.garleza_music_music_player_menu_disabled);
				break;
			case REPEAT_ONE:
				currentRepeatMode = parent.getResources().getStringArray(R.array.garleza_music_music_player_menu_repeatone);
				break;
			case REPEAT_ALL:
				currentRepeatMode = parent.getResources().getStringArray(R.array.garleza_music_music_player_menu_repeatall);
				break;
		}
		switch (MusicService.mShuffleMode) {
			case NEXT:
				currentShuffleMode = parent.getResources().getStringArray(R.array.garleza_music_music_player_menu_disabled);
				break;
			case SHUFFLE:
				currentShuffleMode = parent.getResources().getStringArray(R.array.garleza_music_music_player_menu_enabled);
				break;
		}
		
		// The first menu id is the repeat entry and the second is the shuffle entry. The length
		// checks keep a shorter menu from being indexed past its end. For example, a one-entry
		// menu gets only the repeat extra.
		int[] menu = UtilityBox.getTypedResourceArrayFromId(parent, menuId);

		if (menu != null && menu.length > 0)
			setExtra(menu[0], ": " + currentRepeatMode[0], currentRepeatMode[1]);
		if (menu != null && menu.length > 1)
			setExtra(menu[1], ": " + currentShuffleMode[0], currentShuffleMode[1]);
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		// This is re-read on every resume, so a value changed on the confirmation screen shows up
		// when the menu comes back to the front.
		SharedPreferences prefs = parent.getSharedPreferences("GarlezaMusic_SharedPreferences", Context.MODE_PRIVATE);
		boolean backgroundEnable = prefs.getBoolean("Background_Enable", false);
		// Both extra texts get the same word, each with a leading space.
		int generic_word_enabled = backgroundEnable?R.string.generic_word_enabled:R.string.generic_word_disabled;
		setExtra(R.array.garleza_music_background_enable_navigation, " "+getResources().getString(generic_word_enabled), " "+getResources().getString(generic_word_enabled));
		super.onResume();
	}
	
	/**
	 * Toggle repeat.
	 */
	public void toggleRepeat()
	{
		// The service picks the next mode. The label changes only when repeatModeChanged fires,
		// not here.
		startService("com.garleza.music.action.REPEAT_MODE");
	}

	/**
	 * Toggle shuffle.
	 */
	public void toggleShuffle()
	{
		startService("com.garleza.music.action.SHUFFLE");
	}

	/**
	 * Start service.
	 *
	 * @param action
	 *            the action
	 */
	protected void startService(String action)
	{
		// An explicit intent aimed at MusicService that carries only the action string and no data
		// URI.
		parent.startService(new Intent(action, null, parent, MusicService.class));
	}

	@Override
	public void timerChanged(int timeMilis)
	{
		// Nothing
	}

	@Override
	public void stateChanged(MusicService.State oldState, MusicService.State newState)
	{
		// Nothing
	}
	
	@Override
	public void currentTrackChanged(long id, String title, String artist, String album, long duration)
	{
		// Nothing
	}
	
	@Override
	public void repeatModeChanged(MusicService.REPEAT_MODE oldMode, MusicService.REPEAT_MODE newMode)
	{
		// Redraws so the repeat label matches the service's new mode.
		refreshUi();
	}
	
	@Override
	public void shuffleModeChanged(MusicService.SHUFFLE_MODE oldMode, MusicService.SHUFFLE_MODE newMode)
	{
		refreshUi();
	}

	/*
	 * (non-Javadoc)
	 * @see com.garleza.music.MusicServiceListener#notifyError()
	 */
	@Override
	public void notifyError()
	{
		// nothing
	}
	
	public void launchTrackInfo()
	{
		Fragment fragment = getTargetFragment();
		// Acts only when the menu was opened with a FragmentMusicPlayer as its target; otherwise
		// the call does nothing.
		if (fragment != null && fragment instanceof FragmentMusicPlayer)
		{
			parent.finishCurrentFragment();
			FragmentMusicPlayer musicPlayer = ((FragmentMusicPlayer) fragment);
			musicPlayer.launchAudioTask(52, musicPlayer.buildDisplay(true));
		}
	}
	
	public void launchChangeBooleanBackground()
	{
		final SharedPreferences prefs = parent.getSharedPreferences("GarlezaMusic_SharedPreferences", Context.MODE_PRIVATE);
		// The current value is captured once, and the confirmation writes its negation. For
		// example, with false stored, the enable-validation texts are shown, and confirming stores
		// true.
		final boolean backgroundEnable = prefs.getBoolean("Background_Enable", false);
		// Ask for validation before toggling the background setting
		int validationArrayId = backgroundEnable?R.array.garleza_music_music_player_disable_background_validation:R.array.garleza_music_music_player_enable_background_validation;
		// Index 0 and index 1 of the chosen array are passed to the yes/no screen as its two
		// texts.
		String[] tmp = parent.getResources().getStringArray(validationArrayId);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(tmp[0], tmp[1], new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("Background_Enable", !backgroundEnable);
				// commit() writes synchronously, so the next onResume reads the new value.
				editor.commit();
			}
		}), true);
	}
}
