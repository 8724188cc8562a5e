/*
 * Drives the settings activity through SettingsApp, which binds the app's services and taps menu
 * rows by their resource name. It then checks what two rows of the home list do: one flips a
 * stored parameter, the other makes the activity start an intent.
 */
package com.garleza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.garleza.providers.GarlezaParameters;
import com.garleza.providers.ParametersInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {

	/** The settings app opens on its home list (the app build's menu); the voice row toggles the voice, another opens Android's settings. */
	@Test
	public void homeListTogglesVoiceAndOpensAndroidSettings() {
		GarlezaParametersActivity activity = SettingsApp.start();
		FragmentHomeSettings home = (FragmentHomeSettings) SettingsApp.screen(activity);
		assertEquals(12, home.getAdapter().listElements.length);
		// The voice flag is read before the tap, so the check holds whatever value the stored
		// parameter starts with.
		boolean blocked = ParametersInstance.getBooleanParameter(activity, GarlezaParameters.T2S_BLOCKED, false);

		SettingsApp.tap(activity, "setting_home_switchvoca");
		assertEquals(!blocked, ParametersInstance.getBooleanParameter(activity, GarlezaParameters.T2S_BLOCKED, false));

		SettingsApp.tap(activity, "setting_home_open_android_setting");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_SETTINGS, started.getAction());
		// Besides the action, the started intent must carry FLAG_ACTIVITY_NEW_TASK; the bitwise
		// AND is non-zero only when that flag is set.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
