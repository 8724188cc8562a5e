package com.garleza.settings;

import static org.junit.Assert.assertEquals;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.providers.ParametersInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {

	/** S13: the speech rate (one rate for all voices in this build) raised one step and confirmed is kept; one
	 * changed and cancelled is restored. */
	@Test
	public void speechRateKeptOrRestored() {
		GarlezaParametersActivity activity = SettingsApp.start();
		ParametersInstance.MENU_RATE(activity, 1.0f);
		SettingsApp.tap(activity, "setting_home_languages_and_voc");
		FragmentScreen rate = SettingsApp.tap(activity, "settings_languages_speechrate");
		rate.handleKeyEvent(KeyboardEventEnum.UP);
		rate.handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		assertEquals(1.2f, ParametersInstance.MENU_RATE(activity), 0.001f);
		assertEquals(1.2f, ParametersInstance.DYNAMIC_RATE(activity), 0.001f);

		rate = SettingsApp.tap(activity, "settings_languages_speechrate");
		rate.handleKeyEvent(KeyboardEventEnum.DOWN);
		rate.handleKeyEvent(KeyboardEventEnum.NO);
		SettingsApp.settle();
		assertEquals(1.2f, ParametersInstance.MENU_RATE(activity), 0.001f);
	}
}
