package com.garleza.launcher.utils;

import android.content.Intent;
import android.content.res.Configuration;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.GarlezaLauncher;
import com.garleza.launcher.utils.onboarding.HomeOnboardingUtils;

/**
 * The home's extra steps in the zoom (Play Store) version: each start from the launcher is counted,
 * and every fifth one offers to make this app the default home.
 */
public class HomeLegacyCodeZoom extends HomeLegacyCodeAbstract {

	public HomeLegacyCodeZoom(GarlezaLauncher activity) {
		super(activity);
	}

	@Override
	public FragmentScreen getFragmentForIntent(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		homeStarted(activity.getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		homeStarted(intent);
	}

	private void homeStarted(Intent intent) {
		HomeOnboardingUtils.notifyHomeStarted(activity.getApplicationContext(), intent);
		if (HomeOnboardingUtils.isHomeOnboardingPopupShouldBeDisplayed(activity.getApplicationContext())) {
			HomeOnboardingUtils.launchHomeOnboardingScreen(activity);
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
}
