package com.garleza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.providers.ParametersInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

	private static int system(GarlezaParametersActivity activity, String name) {
		return Settings.System.getInt(activity.getContentResolver(), name, -1);
	}

	/** Brightness, timeout, colour theme and zoom lock chosen in the screen menu reach their settings. */
	@Test
	public void brightnessTimeoutThemeAndZoomLock() {
		GarlezaParametersActivity activity = SettingsApp.start();
		SettingsApp.tap(activity, "setting_home_screen");
		SettingsApp.tap(activity, "setting_home_screen_brightness_mode");
		SettingsApp.tap(activity, "brightness_max");
		assertEquals(255, system(activity, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(activity, Settings.System.SCREEN_BRIGHTNESS_MODE));

		SettingsApp.tap(activity, "setting_home_screen_timeout_config");
		SettingsApp.tap(activity, "timeout_2_min");
		assertEquals(120000, system(activity, Settings.System.SCREEN_OFF_TIMEOUT));

		SettingsApp.tap(activity, "setting_home_screen_colortheme").handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		SettingsApp.tap(activity, "screen_colortheme_yellowonblue");
		assertEquals("main.YellowBlue", ParametersInstance.THEME(activity));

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
		ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
		SettingsApp.tap(activity, "setting_home_screen");
		SettingsApp.tap(activity, "setting_home_screen_lockscreen");
		SettingsApp.tap(activity, "setting_lockscreen_none");
		assertEquals(false, lock.isEnabled());
		SettingsApp.tap(activity, "setting_home_screen_lockscreen");
		SettingsApp.tap(activity, "setting_lockscreen_normal");
		assertEquals(true, lock.isEnabled());
	}
}
