package com.garleza.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentScreenKeyboardPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ParametersInstanceTest {
	/** Creates a shell on the keyboard picker screen, whose parameters binds reach ParametersService. */
	public static ActivityController<ShellActivity> createScreen() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.garleza.action.BIND_PARAMETERS_SERVICE").setComponent(new ComponentName(app, ParametersService.class));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				Robolectric.buildService(ParametersService.class).create().get().onBind(bind));
		ShellActivity.firstScreen = FragmentScreenKeyboardPicker.createInstance();
		return Robolectric.buildActivity(ShellActivity.class).create();
	}

	/**
	 * A screen binds ParametersService through ParametersInstance; a write made before the service
	 * answers is queued and replayed at init; later reads and writes go to the service's store.
	 */
	@Test
	public void screenReadsAndWritesThroughTheParametersService() {
		ActivityController<ShellActivity> controller = createScreen();
		ShellActivity activity = controller.get();

		assertFalse(ParametersInstance.isBound(activity));
		assertTrue(ParametersInstance.setIntParameter(activity, GarlezaParameters.VIBRATE_DURATION, 42));
		assertEquals("queued value is read back", 42, ParametersInstance.VIBRATE_DURATION(activity));

		controller.start().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(ParametersInstance.isBound(activity));
		SharedPreferences store = activity.getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE);
		assertEquals(42, store.getInt("VIBRATE_DURATION", 0));

		ParametersInstance.THEME(activity, "main.YellowBlue");
		assertEquals("main.YellowBlue", store.getString("THEME", null));
		assertEquals("main.YellowBlue", ParametersInstance.THEME(activity));
		// This build (com.garleza.main) is the Play Store one: its own defaults replace the enum's.
		assertFalse(ParametersInstance.T2S_ACTIVATED(activity));
	}
}
