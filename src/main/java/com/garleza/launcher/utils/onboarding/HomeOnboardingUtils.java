package com.garleza.launcher.utils.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garleza.SkeletonActivity;
import com.garleza.launcher.utils.HomeComponentsUtils;
import com.garleza.utilities.UtilityBox;

/**
 * Keeps the launch count and the ignore flag in the private "HomeOnboarding" preferences file.
 */
public class HomeOnboardingUtils
{
	private static final String PREFERENCE_FILE_NAME 	= "HomeOnboarding";
	
	private static final String HOME_LAUNCH_COUNT		= "HomeLaunchCount";
	private static final String HOME_ONBOARDING_IGNORE 	= "HomeOnboardingIgnore";
	
	/**
	 * Count the launches whose intent has the LAUNCHER category.
	 */
	public static void notifyHomeStarted(Context applicationContext, Intent intent)
	{
        // Only launches with the LAUNCHER category are counted. A null intent, or one without
        // categories, counts nothing.
        if ((intent != null) && (intent.getCategories() != null) && (intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)))
        {
			SharedPreferences preferences = getSharedPreferences(applicationContext);
			incrementHomeLaunchedCount(preferences);
		}
	}
	
	/**
	 * Check if Popup must be displayed or not, depending on the number of launches and whether it has been ignored...
	 */
	public static boolean isHomeOnboardingPopupShouldBeDisplayed(Context applicationContext)
	{
		boolean popupDisplayed = false;

		// Display the popup only for ClariaZoom Playstore.
		//	Display only if Home activity is not already enabled
		//	Display only if Home onboarding has not been ignored
		// 	Display every 5 launches, never before the first launch
		if (UtilityBox.isClariaZoomPlaystore(applicationContext) && HomeComponentsUtils.isHomeActivityEnabled(applicationContext) == false)
		{
			SharedPreferences preferences = getSharedPreferences(applicationContext);
			
			// Display only if Home onboarding has not been ignored
			if (isHomeOnboardingIgnored(preferences) == false)
			{
				// Display every 5 launches
				int count = getHomeLaunchedCount(preferences);
				// Shows on launches 5, 10, 15 and so on; a count of 0 or 7 shows nothing.
				if ((count > 0) && (count % 5 == 0))
					popupDisplayed = true;
			}
		}
		
		return popupDisplayed;
	}	
	
	/**
	 * Display the Home Onboarding Popup Screen...
	 */
	public static void launchHomeOnboardingScreen(SkeletonActivity parentActivity)
	{	
		if (UtilityBox.isClariaZoomPlaystore(parentActivity))
		{
			Intent intent = new Intent(parentActivity, HomeOnboardingActivity.class);
			
			// Clear the task before starting the onboarding (CLEAR_TASK needs NEW_TASK)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);			
			parentActivity.startActivity(intent);
		}
	}
	
	// Utility methods	
	private static SharedPreferences getSharedPreferences(Context applicationContext)
    {
		return applicationContext.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }		

	private static int getHomeLaunchedCount(SharedPreferences preferences)
	{
		return preferences.getInt(HOME_LAUNCH_COUNT, 0);
	}

	
	private static void incrementHomeLaunchedCount(SharedPreferences preferences)
	{
		SharedPreferences.Editor editor = preferences.edit();
		// commit writes synchronously, so the new count is stored before this returns.
		editor.putInt(HOME_LAUNCH_COUNT, getHomeLaunchedCount(preferences) + 1);
		editor.commit();
	}
	
	private static boolean isHomeOnboardingIgnored(SharedPreferences preferences)
	{
		return preferences.getBoolean(HOME_ONBOARDING_IGNORE, false);
	}
	
	/**
	 * Only ever sets the flag to true; nothing here resets it.
	 */
	static void setHomeOnboardingIgnored(Context applicationContext)
	{
		SharedPreferences preferences = getSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(HOME_ONBOARDING_IGNORE, true);
		editor.commit();
	}	
}
