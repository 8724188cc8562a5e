/*
 * Exercises the screen menu. Brightness and timeout choices must reach Settings.System, and the
 * colour theme and zoom lock must reach the app's parameters. The lock-screen menu must toggle
 * Robolectric's keyguard lock. With UtilityBox's cached Play Store flag forced to false, it must
 * instead drive the keyguard settings service to set a numeric password and then change it.
 */
package com.garleza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.ParametersService;
import com.garleza.utilities.UtilityBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

	private static int system(GarlezaParametersActivity activity, String name) {
		// Returns -1 when the setting was never written, so a missing write fails the equality
		// checks instead of throwing.
		return Settings.System.getInt(activity.getContentResolver(), name, -1);
	}

	/** Brightness, timeout, colour theme and zoom lock chosen in the screen menu reach their settings. */
	@Test
	public void brightnessTimeoutThemeAndZoomLock() {
		GarlezaParametersActivity activity = SettingsApp.start();
		SettingsApp.tap(activity, "setting_home_screen");
		SettingsApp.tap(activity, "setting_home_screen_brightness_mode");
		SettingsApp.tap(activity, "brightness_max");
		// The max row must write both the level 255 and manual brightness mode; the test checks
		// the pair.
		assertEquals(255, system(activity, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(activity, Settings.System.SCREEN_BRIGHTNESS_MODE));

		SettingsApp.tap(activity, "setting_home_screen_timeout_config");
		SettingsApp.tap(activity, "timeout_2_min");
		// Two minutes is stored in milliseconds: 2 × 60 × 1000 = 120000.
		assertEquals(120000, system(activity, Settings.System.SCREEN_OFF_TIMEOUT));

		// tap returns the screen the row opened; YES on it, followed by settle, leads to the menu
		// whose yellow-on-blue row is tapped next.
		SettingsApp.tap(activity, "setting_home_screen_colortheme").handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		SettingsApp.tap(activity, "screen_colortheme_yellowonblue");
		assertEquals("main.YellowBlue", ParametersInstance.THEME(activity));

		// Reading the lock first lets the test expect the opposite value whatever state it starts
		// in.
		boolean locked = ParametersInstance.ZOOM_LOCK(activity);
		SettingsApp.tap(activity, "setting_home_zoom_lock").handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		assertEquals(!locked, ParametersInstance.ZOOM_LOCK(activity));
	}

	/** Without the ROM keyguard service, the old lock-screen menu switches the lock screen off and on again. */
	@Test
	public void lockScreenOffAndOn() {
		GarlezaParametersActivity activity = SettingsApp.start();
		KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		// Shadow.extract gives the Robolectric shadow of the lock, whose isEnabled is read after
		// each lock-screen choice.
		ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
		SettingsApp.tap(activity, "setting_home_screen");
		SettingsApp.tap(activity, "setting_home_screen_lockscreen");
		SettingsApp.tap(activity, "setting_lockscreen_none");
		assertEquals(false, lock.isEnabled());
		SettingsApp.tap(activity, "setting_home_screen_lockscreen");
		SettingsApp.tap(activity, "setting_lockscreen_normal");
		assertEquals(true, lock.isEnabled());
	}

	private static void type(GarlezaParametersActivity activity, String digits) {
		FragmentScreenScrollEditText entry = (FragmentScreenScrollEditText) SettingsApp.screen(activity);
		// The digits go straight into the edit text and YES submits them, as a typed entry would.
		entry.setTextContent(digits);
		entry.handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
	}

	/** The ROM build's keyguard service: a numeric lock-screen password is set, then changed after the current one is checked. */
	@Test
	public void lockScreenPasswordSetThenChanged() throws Exception {
		// The private static cache in UtilityBox is set to false through reflection, which sends
		// the app down the keyguard-service path exercised below.
		Field playstore = UtilityBox.class.getDeclaredField("clariaZoomPlayStoreCache");
		playstore.setAccessible(true);
		playstore.set(null, false);
		try {
			lockScreenPasswordSetThenChangedOnTheRom();
		} finally {
			// The finally block resets the cache to null, so later tests in the same JVM do not
			// inherit the forced false.
			playstore.set(null, null);
		}
	}

	/**
	 * Binds the parameters service under the settings app's package and switches off blind mode.
	 * It then walks the lock-screen menu twice, once to set 1234 and once to change it to 5678.
	 */
	private static void lockScreenPasswordSetThenChangedOnTheRom() throws Exception {
		// The ROM build reads its parameters from the settings app's service.
		SettingsApp.bind(new Intent("com.garleza.action.BIND_PARAMETERS_SERVICE"), "com.garleza.settings", ParametersService.class);
		// The sighted mode is chosen, then the settings are opened again.
		ParametersInstance.BLIND_MODE(SettingsApp.start(), false);
		GarlezaParametersActivity activity = SettingsApp.start();
		SettingsApp.tap(activity, "setting_home_screen");
		// The screen menu is kept so its global system settings object can still be reached after
		// later taps replace the screen.
		FragmentScreen screenMenu = SettingsApp.screen(activity);
		SettingsApp.tap(activity, "setting_home_screen_lockscreen");
		SettingsApp.tap(activity, "settings_security_keyguard_type_password");
		type(activity, "1234");
		// The password is typed twice; the second entry is the confirmation.
		type(activity, "1234");
		assertTrue(screenMenu.getGarlezaGlobalSystemSettings().getKeyguardSettingsService().checkPassword("1234"));

		SettingsApp.tap(activity, "setting_home_screen_lockscreen");
		// Changing a password that is already set first asks for the current one, so 1234 is typed
		// before the password type is chosen again.
		type(activity, "1234");
		SettingsApp.tap(activity, "settings_security_keyguard_type_password");
		type(activity, "5678");
		type(activity, "5678");
		assertTrue(screenMenu.getGarlezaGlobalSystemSettings().getKeyguardSettingsService().checkPassword("5678"));
	}
}
