/*
 * Checks two interaction menus by tapping rows through SettingsApp. The screen reader row must
 * open a list screen with at least one entry. The zoom rows must make the activity start intents
 * with the app's own actions, which are read back from Robolectric's record of started activities.
 */
package com.garleza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.settings.interactions.FragmentListScreenReaderAccessibilityServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InteractionsTest {

	/** The screen reader row lists the screen readers to choose from, starting with "none". */
	@Test
	public void screenReaderList() {
		GarlezaParametersActivity activity = SettingsApp.start();
		SettingsApp.tap(activity, "setting_home_interactions");
		// tap returns the screen shown after the click, so the cast below tests which fragment the
		// row opened.
		FragmentScreen readers = SettingsApp.tap(activity, "setting_interaction_screenreader");
		assertTrue(readers instanceof FragmentListScreenReaderAccessibilityServices);
		assertTrue(((FragmentListScreenReaderAccessibilityServices) readers).getAdapter().getRealCount() >= 1);
	}

	/** The zoom interactions open the zoom setup and the default-home screen of the app. */
	@Test
	public void zoomSetupAndDefaultHome() {
		GarlezaParametersActivity activity = SettingsApp.start();
		SettingsApp.tap(activity, "setting_home_zoom_android_interactions");
		SettingsApp.tap(activity, "zoom_android_interactions_defaulthome");
		// getNextStartedActivity hands out the started intents in the order they were started, so
		// this reads the default-home intent and a later call reads the extra-zoom setup intent.
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.garleza.action.LAUNCH_HOME_ONBOARDING", home.getAction());
		// The extra defaults to false here, so the assertion passes only when the app put true
		// into the intent.
		assertTrue(home.getBooleanExtra("com.garleza.extra.SKIP_SETTINGS_INDICATION", false));

		SettingsApp.tap(activity, "zoom_android_interactions_extrazoom");
		SettingsApp.tap(activity, "zoom_android_interactions_extrazoom_state");
		assertEquals("com.garleza.action.LAUNCH_EXTRAZOOM_SETUP", shadowOf(activity).getNextStartedActivity().getAction());
	}
}
