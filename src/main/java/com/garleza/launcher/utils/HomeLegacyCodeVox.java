package com.garleza.launcher.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.GarlezaLauncher;
import com.garleza.launcher.fragments.FragmentLanguagesChooseLocale;

/**
 * The home's extra steps in the full (Vox) version: until a language has been chosen once, the home
 * opens on the language choice, which then opens the home.
 */
public class HomeLegacyCodeVox extends HomeLegacyCodeAbstract {

	public HomeLegacyCodeVox(GarlezaLauncher activity) {
		super(activity);
	}

	@Override
	public FragmentScreen getFragmentForIntent(Intent intent) {
		// Written by FragmentLanguagesChooseLocale once a language is chosen.
		boolean languageSet = activity.getSharedPreferences("claria_one_time_init", Context.MODE_PRIVATE)
				.getBoolean("language_set", false);
		if (!languageSet) {
			return FragmentLanguagesChooseLocale.createInstance(activity);
		}
		return null;
	}

	@Override
	public void onCreate() {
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

	@Override
	public void onNewIntent(Intent intent) {
	}
}
