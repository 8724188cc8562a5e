/*
 * Checks the volume screens of the sound menu against AudioManager. UP followed by YES must keep
 * the raised volume, while UP followed by NO must put back the level the stream had when the
 * screen opened.
 */
package com.garleza.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

	/** A volume raised and confirmed stays raised, one raised and cancelled goes back. */
	@Test
	public void volumeKeptOnYesRestoredOnNo() {
		GarlezaParametersActivity activity = SettingsApp.start();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Starting each stream at 3 makes the expected values exact: 3 + 1 = 4 when confirmed, and
		// 3 when cancelled.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		SettingsApp.tap(activity, "setting_home_sound");

		FragmentScreen media = SettingsApp.tap(activity, "settings_sounds_volumemedia");
		media.handleKeyEvent(KeyboardEventEnum.UP);
		media.handleKeyEvent(KeyboardEventEnum.YES);
		// settle lets the confirmed change reach the audio service before it is read.
		SettingsApp.settle();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
		FragmentScreen alarm = SettingsApp.tap(activity, "settings_sounds_volumealarm");
		alarm.handleKeyEvent(KeyboardEventEnum.UP);
		alarm.handleKeyEvent(KeyboardEventEnum.NO);
		SettingsApp.settle();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}
}
