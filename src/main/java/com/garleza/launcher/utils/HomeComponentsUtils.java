/*
 * Picks which activity components serve as home and launcher, using the Play Store variant flag
 * from UtilityBox. It reads and writes their enabled state through PackageManager and checks this
 * package's preferred activities to decide whether the app is, or was, the default home. It also
 * builds the intents for the system home settings screen and for a home press. Outside the Play
 * Store variant, the state methods do not query PackageManager: enabled checks give true and
 * setters do nothing.
 */
package com.garleza.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.garleza.launcher.GarlezaHome;
import com.garleza.launcher.GarlezaLauncher;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.GarlezaConstantes;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;

public class HomeComponentsUtils
{
	private static ComponentName getGarlezaHomeComponent(Context context)
	{
		return new ComponentName(context, GarlezaHome.class);
	}

	private static ComponentName getGarlezaLauncherComponent(Context context)
	{
		return new ComponentName(context, GarlezaLauncher.class);
	}
	
	public static ComponentName getHomeActivityComponent(Context context)
	{
		// In the Play Store variant the home activity is GarlezaHome; otherwise home and launcher
		// are both GarlezaLauncher.
		return UtilityBox.isClariaZoomPlaystore(context)?getGarlezaHomeComponent(context):getGarlezaLauncherComponent(context);
	}

	public static ComponentName getLauncherActivityComponent(Context context)
	{
		return getGarlezaLauncherComponent(context);
	}
	
	private static int getActivityState(Context context, ComponentName componentName)
	{
		PackageManager packageManager = context.getPackageManager();
		// Returns one of the COMPONENT_ENABLED_STATE constants; DEFAULT means the manifest value
		// applies.
		return packageManager.getComponentEnabledSetting(componentName);
	}
	
	private static void setActivityState(Context context, ComponentName componentName, int newState)
	{
		PackageManager packageManager = context.getPackageManager();
		// DONT_KILL_APP keeps the app's process running while the change takes effect.
		packageManager.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
	}
	
	private static boolean isActivityEnabled(Context context, ComponentName componentName)
	{
		boolean isEnabled = true;

		if (UtilityBox.isClariaZoomPlaystore(context))
		{
			int state = getActivityState(context, componentName);
			switch (state)
			{
				case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
				case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
				case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
					isEnabled = false;
					break;
				case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
					isEnabled = true;
					break;
				// This branch runs only in the Play Store variant, so a component still at its
				// default counts as enabled unless it is GarlezaHome; the home component there is
				// GarlezaHome, so it reads as disabled.
				case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
				default:
					boolean isComponentHome = componentName.getClassName().equals(GarlezaHome.class.getName());
					if (UtilityBox.isClariaZoomPlaystore(context))
						isEnabled = !isComponentHome;
					else isEnabled = isComponentHome;
					break;
			}
		}

		return isEnabled;
	}

	private static boolean isDefaultComponent(Context context, ComponentName componentName)
	{
		PackageManager packageManager = context.getPackageManager();
		ArrayList<IntentFilter> intentFilters = new ArrayList<IntentFilter>();
		ArrayList<ComponentName> preferredActivities = new ArrayList<ComponentName>();
		// Collects preferred activities registered for that package; contains then compares the
		// full component name.
		packageManager.getPreferredActivities(intentFilters, preferredActivities, GarlezaConstantes.CLARIA_ZOOM_PACKAGE);

		return preferredActivities.contains(componentName);
	}

	public static boolean isHomeActivityEnabled(Context context)
	{
		return isActivityEnabled(context, getHomeActivityComponent(context));
	}

	public static boolean isLauncherActivityEnabled(Context context)
	{
		return isActivityEnabled(context, getLauncherActivityComponent(context));
	}

	private static void setActivityEnabled(Context context, ComponentName componentName, boolean isEnabled)
	{
		if (UtilityBox.isClariaZoomPlaystore(context)) {
			// Passing false sets DISABLED, not DEFAULT, so the manifest value no longer applies
			// afterwards.
			int newState = (isEnabled == true) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			setActivityState(context, componentName, newState);			
		}
	}

	public static void setHomeActivityEnabled(Context context, boolean isEnabled)
	{
		setActivityEnabled(context, getHomeActivityComponent(context), isEnabled);
	}

	public static void setLauncherActivityEnabled(Context context, boolean isEnabled)
	{
		setActivityEnabled(context, getLauncherActivityComponent(context), isEnabled);
	}

    public static boolean isDefaultHome(Context context)
    {
		boolean isDefaultHome = false;
		// A disabled home component always gives false.
		if (isHomeActivityEnabled(context))
		{
			isDefaultHome = isDefaultComponent(context, getHomeActivityComponent(context));
			if (!isDefaultHome)
			{
				// The setting defaults to -1 when it is absent, and only a value of 1 counts as
				// default home.
				int garlezaPhoneMode = Settings.System.getInt(context.getContentResolver(), "garleza_phone_mode", -1);
				switch (garlezaPhoneMode)
				{
					case 1:
						isDefaultHome = true;
						break;
				}
			}
		}
		
		return isDefaultHome;
    }

	public static boolean wasDefaultHome(Context context)
	{
		boolean wasDefaultHome = true;

		// Outside the Play Store variant the answer is always true.
		if (!UtilityBox.isClariaZoomPlaystore(context)){
			return wasDefaultHome;
		}

		// If the home activity is disabled and is still a preferred activity, the answer stays
		// true; otherwise the launcher's preferred status decides.
		if (isHomeActivityEnabled(context) || !isDefaultComponent(context, getHomeActivityComponent(context))) {
			wasDefaultHome = isDefaultComponent(context, getLauncherActivityComponent(context));
			if (!wasDefaultHome) {
				// Falls back to a stored string; parseBoolean gives true only for "true" in any
				// letter case.
				String isDefaultHomeCache = AnalyticsWrapper.getLocalProperty(context, AnalyticsWrapper.LocalProperty.WasDefaultHomeBeforeVersion40OrHigher);
				if (isDefaultHomeCache != null) {
					try {
						wasDefaultHome = Boolean.parseBoolean(isDefaultHomeCache);
					}
					catch (Exception ignored) {
					}
				}
			}
		}

		return wasDefaultHome;
	}

	public static Intent getHomeSelectorIntent()
	{
		// Opens the system screen where the user chooses the home app.
		return new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);
	}

	public static Intent getHomePressIntent()
	{
		// MAIN plus HOME is the intent the system sends for a home press.
		final Intent launchHomeSelectorIntent = new Intent(Intent.ACTION_MAIN);
		launchHomeSelectorIntent.addCategory(Intent.CATEGORY_HOME);
		return launchHomeSelectorIntent;
	}

	public static boolean isHomeSelectorAvailable(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		Intent launchHomeSelectorIntent = getHomeSelectorIntent();
		// Flags of 0 mean any activity that matches counts, so true means the device has a home
		// settings screen.
		ResolveInfo resolveInfo = packageManager.resolveActivity(launchHomeSelectorIntent, 0);
		if (resolveInfo != null) {
			return true;
		}
		return false;
	}
}
