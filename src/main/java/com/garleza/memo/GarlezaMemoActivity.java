/*
 * Starts the memo app by choosing its first screen: the migration loading screen when the
 * "migration_done" preference is not set yet or the app's external music folder still holds files,
 * otherwise the memo list. On one device model it first unmutes the microphone. Back presses go to
 * the current screen fragment as a NO key event instead of the default activity handling.
 */
package com.garleza.memo;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Environment;

import com.garleza.SkeletonActivity;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.memo.ui.FragmentInitialization;
import com.garleza.memo.ui.FragmentListMemo;
import com.garleza.utilities.GarlezaDeviceProperties;

import java.io.File;

public class GarlezaMemoActivity extends SkeletonActivity
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeContentFragments ()
	{
		if (GarlezaDeviceProperties.isDoro820miniClariaVox (this))
		{
			//enable microphones
			AudioManager audioManager = (AudioManager) getSystemService (AUDIO_SERVICE);
			audioManager.setMicrophoneMute (false);
		}
		SharedPreferences memoSettings = getSharedPreferences ("memo_preferences", MODE_PRIVATE);
		boolean migrationDone = memoSettings.getBoolean ("migration_done", false);

		File oldFolder = getExternalFilesDir (Environment.DIRECTORY_MUSIC);

		boolean haveOldCacheFile = false;
		// Any file left in the old folder sends the user through migration again, even after
		// migration_done has been set.
		if (oldFolder.exists () && oldFolder.isDirectory ())
		{
			File [] files = oldFolder.listFiles ();
			if (null != files && files.length > 0)
			{
				haveOldCacheFile = true;
			}
		}

		if ((!migrationDone) || haveOldCacheFile)
		{
			setupFragments (
				new FragmentInitialization ());
		} else
			setupFragments (
				FragmentListMemo.getInstance (this));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed ()
	{
		// The default back behaviour is never called, so the screen fragment decides whether to
		// leave.
		FragmentSkeleton fragment = getFragmentForType (SkeletonActivity.FragmentScreenType.SCREEN);
		if (null != fragment)
		{
			FragmentScreen fragmentScreen = (FragmentScreen) fragment;
			fragmentScreen.handleKeyEvent (FragmentKeyboard.KeyboardEventEnum.NO);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTrackedAppName ()
	{
		return "Memo";
	}
}
