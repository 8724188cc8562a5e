/*
 * Shows the music app's main menu list. Each onResume reads the Background_Enable preference and
 * appends an enabled or disabled word to that menu entry. The launch methods open artist, album
 * and track list screens, and launchChangeBooleanBackground asks for a yes/no confirmation before
 * flipping the preference.
 */
package com.garleza.music.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.music.R;

public class FragmentScreenMainMenu extends FragmentScreenListMenu
{
	public FragmentScreenMainMenu()
	{
		super(R.array.garleza_music_main_menu, R.layout.layout_list_item, R.array.garleza_music_main_menu_title);
	}

	@Override
	public void onResume()
	{
		SharedPreferences prefs = parent.getSharedPreferences("GarlezaMusic_SharedPreferences", Context.MODE_PRIVATE);
		// A missing preference reads as false, so the entry shows disabled until set.
		boolean backgroundEnable = prefs.getBoolean("Background_Enable", false);
		int backgroundEnableText;
		if (backgroundEnable)
		{
			backgroundEnableText = R.string.generic_word_enabled;
		}
		else
		{
			backgroundEnableText = R.string.generic_word_disabled;
		}
		// The same suffix, with a leading space, is passed for both extra arguments.
		setExtra(
				R.array.garleza_music_background_enable_navigation,
				" " + getResources().getString(backgroundEnableText),
				" " + getResources().getString(backgroundEnableText));

		super.onResume();
	}

	public void launchArtists()
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListArtists.getInstance(parent), true);
	}

	public void launchAlbums()
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListAlbums.getInstance(parent), true);
	}

	public void launchTracks()
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListTracks.getInstance(parent), true);
	}

	public void launchPlaylists()
	{
	}

	public void launchChangeBooleanBackground()
	{
		final SharedPreferences prefs = parent.getSharedPreferences("GarlezaMusic_SharedPreferences", Context.MODE_PRIVATE);
		// The Runnable stores the negation of this value as read when the confirmation opens, not
		// as read at confirmation time.
		final boolean backgroundEnable = prefs.getBoolean("Background_Enable", false);
		int stringArray;
		if (backgroundEnable)
		{
			stringArray = R.array.garleza_music_music_player_disable_background_validation;
		}
		else
		{
			stringArray = R.array.garleza_music_music_player_enable_background_validation;
		}
		// Elements [0] and [1] become the confirmation screen's two strings, so each array needs
		// at least two entries.
		String[] text = parent.getResources().getStringArray(stringArray);

		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentScreenScrollYesNoSynchronous(text[0], text[1], new Runnable()
				{
					@Override
					public void run()
					{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("Background_Enable", !backgroundEnable);
						// commit writes synchronously before the Runnable returns.
						editor.commit();
					}
				}),
				true);
	}
}
