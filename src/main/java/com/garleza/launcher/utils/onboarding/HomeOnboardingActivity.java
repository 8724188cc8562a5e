package com.garleza.launcher.utils.onboarding;

import android.content.pm.PackageManager;

import com.garleza.SkeletonActivity;
import com.garleza.launcher.utils.HomeComponentsUtils;

/**
 * This activity class is the first page displayed to ask if user wants to define ClariaZoom as default Home application.
 * Some checks are performed before displaying the popup:
 * - ClariaZoom is not the default Home yet => otherwise, return to the Home
 * - Check if Home Selector is supported
 */
public class HomeOnboardingActivity extends SkeletonActivity
{
	/**
	 * The Lifecycle method called at initial create.
	 * Create the 1st view
	 */
	@Override
	public void initializeContentFragments()
	{
		// Perform some checks
		if (HomeComponentsUtils.isDefaultHome(this) == false)
			setupFragments(HomeOnboardingPopupScreen.createInstance(this));
		else
		{
			// Reached only when this app is already the default Home. Both branches start another
			// activity and finish, so no fragment is ever set up.
			if (HomeComponentsUtils.isHomeSelectorAvailable(this) == false)
			{	
				// Clear Home defaults before returning to Home
				PackageManager packageManager = getPackageManager();
				// Only this package's preferred activities are cleared, so the Home press that
				// follows is no longer bound to this app.
				packageManager.clearPackagePreferredActivities(getPackageName());
				startActivity(HomeComponentsUtils.getHomePressIntent());
				finish();
			}
			else
			{
				startActivity(HomeComponentsUtils.getHomeSelectorIntent());
				finish();
			}
		}
	}

	@Override
	public String getTrackedAppName()
	{
		// No Tracking for Home onboarding
		return null;
	}
}
