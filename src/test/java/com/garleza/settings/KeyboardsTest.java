/*
 * Walks the keyboard settings menu by tapping rows through SettingsApp. It checks that the key
 * press feedback, vibration duration and keyboard design choices reach the stored parameters read
 * through ParametersInstance.
 */
package com.garleza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.providers.ParametersInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardsTest {

	/** Key press feedback and vibration duration (capped at 200 ms) are stored; the design choice marks its row. */
	@Test
	public void feedbackDurationAndDesign() {
		GarlezaParametersActivity activity = SettingsApp.start();
		SettingsApp.tap(activity, "setting_home_keyboard");
		SettingsApp.tap(activity, "settings_keyboards_keypressfeedback");
		SettingsApp.tap(activity, "settings_keyboards_keypressfeedback_both");
		// The assertion pins the stored code for the "both" choice to 3.
		assertEquals(3, ParametersInstance.VIBRATE_MODE(activity));

		// Starting just below the 200 ms cap means one UP step followed by YES must end at exactly
		// 200, so a step that overshoots the cap would fail the check.
		ParametersInstance.VIBRATE_DURATION(activity, 195);
		FragmentScreen duration = SettingsApp.tap(activity, "settings_keyboards_vibrationduration");
		duration.handleKeyEvent(KeyboardEventEnum.UP);
		duration.handleKeyEvent(KeyboardEventEnum.YES);
		// settle lets the main looper and background threads apply the confirmed value before it
		// is read back.
		SettingsApp.settle();
		assertEquals(200, ParametersInstance.VIBRATE_DURATION(activity));

		SettingsApp.tap(activity, "settings_keyboards_design");
		SettingsApp.tap(activity, "settings_keyboards_design_classic");
		assertTrue(ParametersInstance.PREFERRED_KEYBOARD_THEME(activity).contains("classic"));
	}
}
