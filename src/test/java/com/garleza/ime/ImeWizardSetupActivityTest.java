/*
 * Drives the input method setup wizard through its three screens, from turning the keyboard on to
 * picking it as the default, and checks that the wizard then finishes. The services the activity
 * binds to are created and registered with the application shadow first, so each bind finds a real
 * binder. Each step goes the same way: press YES on the current screen, act for the system (a
 * settings result, or a secure setting and its change notice), drain the main looper, and check
 * which fragment is shown.
 */
package com.garleza.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.vending.billing.InAppBillingStandIn;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.ime.fragments.FragmentWizardSetupEnableIME;
import com.garleza.ime.fragments.FragmentWizardSetupFinished;
import com.garleza.ime.fragments.FragmentWizardSetupSelectDefaultIME;
import com.garleza.providers.ParametersService;
import com.garleza.systemmanip.rom.GlobalSystemSettingsService;
import com.garleza.topbar.TopbarService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ImeWizardSetupActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Creates the service through Robolectric and registers its onBind binder for this exact
	 * intent. A later bindService with an equal intent connects to it; an intent that differs in
	 * action, component or package does not match.
	 */
	private void bind(Intent intent, Class<? extends Service> serviceClass, ComponentName name) {
		final Service service = Robolectric.buildService(serviceClass, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
	}

	/**
	 * Drains the main looper five times, so that work posted during a pass, such as a fragment
	 * change after a service reply, also runs before the test asserts.
	 */
	private void settle() {
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Returns the fragment in the activity's SCREEN slot, whose class the test checks.
	 */
	private Object screen(SkeletonActivity activity) {
		return activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
	}

	@Test
	public void enablesThenSelectsTheZoomKeyboard() throws Exception {
		final String pkg = app.getPackageName();
		// These binds are registered before setup() creates the activity, so any bind made during
		// creation already finds its binder.
		bind(new Intent("com.garleza.action.BIND_PARAMETERS_SERVICE").setComponent(new ComponentName(pkg, ParametersService.class.getName())),
				ParametersService.class, new ComponentName(app, ParametersService.class));
		bind(new Intent("com.garleza.action.BIND_TOPBAR_SERVICE").setComponent(new ComponentName(pkg, TopbarService.class.getName())),
				TopbarService.class, new ComponentName(app, TopbarService.class));
		bind(new Intent("com.garleza.action.BIND_GARLEZA_GLOBAL_SYSTEM_SETTINGS").setPackage(pkg),
				GlobalSystemSettingsService.class, new ComponentName(app, GlobalSystemSettingsService.class));
		bind(new Intent(InAppBillingStandIn.ACTION_BIND).setPackage(InAppBillingStandIn.PACKAGE),
				InAppBillingStandIn.class, new ComponentName(InAppBillingStandIn.PACKAGE, InAppBillingStandIn.class.getName()));
		final org.robolectric.android.controller.ActivityController<ImeWizardSetupActivity> controller = Robolectric
				.buildActivity(ImeWizardSetupActivity.class).setup();
		final SkeletonActivity activity = controller.get();
		settle();
		// The message names the fragment actually shown if the check fails.
		assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof FragmentWizardSetupEnableIME);

		activity.handleKeyEvent(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboard.KeyboardEventEnum.YES);
		// YES starts the system's input method settings for a result; the intent is kept so the
		// result can be answered below.
		final Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
		// the user turns the zoom keyboard on in Android's settings, which lists the app's input method
		final java.util.List<ResolveInfo> ims = app.getPackageManager().queryIntentServices(
				new Intent("android.view.InputMethod").setPackage(pkg), android.content.pm.PackageManager.GET_META_DATA);
		// Takes the first service in this package that answers the input method action.
		// GET_META_DATA lets InputMethodInfo read the settings activity the method declares, which
		// is checked next. An empty list would fail here with an index error.
		final InputMethodInfo zoomKeyboard = new InputMethodInfo(app, ims.get(0));
		assertEquals(ImeSettingsActivity.class.getName(), zoomKeyboard.getSettingsActivity());
		// Marks the keyboard as enabled before the result arrives, so the enabled list already
		// holds it when the wizard returns from settings.
		shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
				.setEnabledInputMethodInfoList(Collections.singletonList(zoomKeyboard));
		// The settings screen sends back no data, so the result arrives as canceled with a null
		// intent.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		// Waits 600 ms of real time before draining the looper. This covers work on other threads
		// or work timed by the wall clock, neither of which idling the main looper waits for.
		Thread.sleep(600);
		settle();
		assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof FragmentWizardSetupSelectDefaultIME);

		// YES on the second screen leads to the keyboard chooser; the user's choice is then acted
		// out by writing the default input method.
		activity.handleKeyEvent(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboard.KeyboardEventEnum.YES);
		// the user picks it in Android's keyboard chooser
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, zoomKeyboard.getId());
		// The change notice on the setting's URI is sent by hand, so that content observers of the
		// default input method run.
		app.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), null);
		settle();
		assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof FragmentWizardSetupFinished);

		activity.handleKeyEvent(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboard.KeyboardEventEnum.YES);
		settle();
		assertTrue(activity.isFinishing());
		// Takes the activity through pause, stop and destroy so that it is torn down at the end of
		// the test.
		controller.pause().stop().destroy();
	}
}
