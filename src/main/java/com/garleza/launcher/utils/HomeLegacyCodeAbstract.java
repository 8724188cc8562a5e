/*
 * Holds the GarlezaLauncher whose lifecycle calls a subclass receives, and maps intents to
 * screens.
 */
package com.garleza.launcher.utils;

import android.content.Intent;
import android.content.res.Configuration;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.GarlezaLauncher;

/**
 * Base for logic that receives the lifecycle calls of a GarlezaLauncher.
 */
public abstract class HomeLegacyCodeAbstract
{
    /**
     * Set by the constructor and nulled by release.
     */
    protected GarlezaLauncher activity = null;

    public HomeLegacyCodeAbstract(GarlezaLauncher activity)
    {
        this.activity = activity;
    }

    /**
     * After this call activity is null, so subclass code must not use it.
     */
    public void release()
    {
        this.activity = null;
    }

	/**
	 * Chooses the FragmentScreen to show for an incoming intent.
	 */
	public abstract FragmentScreen getFragmentForIntent(Intent intent);
	public abstract void onCreate();
	public abstract void onDestroy();
	public abstract void onResume();
	public abstract void onConfigurationChanged(Configuration newConfig);
	public abstract void onNewIntent(Intent intent);
}
