package com.garleza.settings;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.InAppBillingStandIn;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersService;
import com.garleza.systemmanip.RomHost;
import com.garleza.topbar.TopbarService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the settings app from its launcher intent and taps menu rows by name.
 * The tests beside it belong in src/test/java/com/garleza/settings once GarlezaParametersActivity is in the build (it waits
 * for core's display.screen.sound.ringtone.FragmentSoundsPickRingtoneSimple); they pass there against a build that has it.
 */
final class SettingsApp {
	static RomHost rom;

	private SettingsApp() {
	}

	/** The system's part: the app's own services and the ROM and Play Store stand-ins answer its binds. */
	static GarlezaParametersActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		bind(new Intent("com.garleza.action.BIND_PARAMETERS_SERVICE"), pkg, ParametersService.class);
		bind(new Intent("com.garleza.action.BIND_TOPBAR_SERVICE"), pkg, TopbarService.class);
		bind(new Intent(InAppBillingStandIn.ACTION_BIND), InAppBillingStandIn.PACKAGE, InAppBillingStandIn.class);
		try {
			rom = new RomHost().bindable(new Intent("com.garleza.action.BIND_GARLEZA_GLOBAL_SYSTEM_SETTINGS").setPackage(pkg))
					.bindable(new Intent("com.garleza.action.BIND_BLUETOOTH_GARLEZA").setPackage(pkg));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, GarlezaParametersActivity.class.getName());
		GarlezaParametersActivity activity = Robolectric.buildActivity(GarlezaParametersActivity.class, main).setup().get();
		settle();
		return activity;
	}

	/** Runs the services the app started and lets the main looper and the app's background threads settle. */
	static void settle() {
		try {
			for (int i = 0; i < 10; i++) {
				rom.settle();
				Thread.sleep(5);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** What the app binds with this intent gets the service's own binder. */
	static void bind(Intent intent, String pkg, Class<? extends Service> service) {
		ComponentName name = new ComponentName(pkg, service.getName());
		Intent explicit = new Intent(intent).setComponent(name);
		IBinder binder = Robolectric.buildService(service).create().get().onBind(explicit);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(explicit, name, binder);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent.setPackage(pkg), name, binder);
	}

	static FragmentScreen screen(SkeletonActivity activity) {
		return (FragmentScreen) activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
	}

	/** The text shown after the row's label. */
	static String extra(SkeletonActivity activity, String row) {
		FragmentScreenListMenu menu = (FragmentScreenListMenu) screen(activity);
		return menu.getAdapter().extraElements[index(activity, menu, row)];
	}

	private static int index(SkeletonActivity activity, FragmentScreenListMenu menu, String row) {
		int id = activity.getResources().getIdentifier("garleza_settings_" + row, "array", activity.getPackageName());
		int[] rows = menu.getAdapter().listElements;
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] == id) {
				return i;
			}
		}
		fail("no row " + row + " on " + menu.getClass().getSimpleName());
		return -1;
	}

	/** Taps the row "garleza_settings_" + row of the menu on screen, as a finger would; returns the screen then shown. */
	static FragmentScreen tap(SkeletonActivity activity, String row) {
		FragmentScreenListMenu menu = (FragmentScreenListMenu) screen(activity);
		int i = index(activity, menu, row);
		menu.onItemClick(null, null, i, i);
		settle();
		return screen(activity);
	}
}
