package com.garleza.launcher.utils.onboarding;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.launcher.R;
import com.garleza.launcher.utils.HomeComponentsUtils;
import com.garleza.tracking.AnalyticsWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown when this app's Home activity is already enabled but another app is still the preferred
 * Home and no Home selector exists. YES opens that app's settings page so the user can clear its
 * defaults.
 */
public class HomeOnboardingClearDefaultsScreen extends FragmentScreenScrollTextView
{
	
	public HomeOnboardingClearDefaultsScreen()
	{
		super();
	}
	
	public HomeOnboardingClearDefaultsScreen(int _titleId)
	{
		super(_titleId);
	}

	public static HomeOnboardingClearDefaultsScreen createInstance()
	{
		return new HomeOnboardingClearDefaultsScreen(-2);
	}	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);		
    	
 		// Log event in analytics 
		AnalyticsWrapper.trackEvent(parent, "[Home]", "Enable Home clear defaults");		
    }	

	/**
	 * The Lifecycle method called when view needs to be created
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setTextContent(R.string.garleza_launcher_home_onboarding_clear_defaults_message, "");
		
		// Quick check that a preferred Home is still set
		String currentHomePackageName = getCurrentHomePackageName();
		// The view is still returned so creation completes while the parent activity finishes.
		if (currentHomePackageName == null)
		{
			// No preferred Home: nothing to clear, return directly to HOME
			Intent homePressIntent = HomeComponentsUtils.getHomePressIntent();
			startActivity(homePressIntent);
			parent.finish();
		}
		
		return view;
	} 
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent)
	{
		super.handleKeyEvent(keyEvent);
    	switch (keyEvent)
    	{
    		case YES:
    			launchYesAction();
    			break;
			default:
				// Do nothing, already handled
				break;
    	}
	}
	
	/**
	 * The preferred Home is read again at key press because it can change after the view was
	 * built. With none set, YES does nothing.
	 */
	public void launchYesAction()
	{
		// Open the application details settings of the current Home so user can clear defaults
		String currentHomePackageName = getCurrentHomePackageName();
		if (currentHomePackageName != null)
		{
			Intent appDetails = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			// The settings screen takes the target as a "package:" URI, e.g. package:<current Home
			// package name>.
			appDetails.setData(Uri.parse("package:"+currentHomePackageName));
			startActivity(appDetails);
		}
	}
	
	/**
	 * Get the package name of the current preferred HOME activity
	 * @return the package name, or null if no preferred HOME activity is set
	 */
	protected String getCurrentHomePackageName()
	{
		String homeApplication = null;  
		
		PackageManager packageManager = parent.getPackageManager();
		ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>();
		ArrayList<ComponentName> activities = new ArrayList<ComponentName>();
		// A null package name asks for preferred activities of all packages. The two lists are
		// filled in parallel, so index i pairs a filter with its component.
		packageManager.getPreferredActivities(filters, activities, null);
		if ((filters != null) && (activities != null))
		{
			int activitiesSize = activities.size();
			for (int i = 0; i < activitiesSize; ++i)
			{
				IntentFilter filter = filters.get(i);
				// Stops at the first filter with the HOME category; only that entry's package is
				// returned.
				if ((filter != null) && (filter.hasCategory(Intent.CATEGORY_HOME)))
				{
					if (i < activities.size())
						homeApplication = activities.get(i).getPackageName();
					break;
				}
			}
		}
		
		return homeApplication;		
	}
	
    /**
     * The Lifecycle method called to get the keyboard types.
     * @return The adapted keyboards.
     */
    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes()
    {
        return new FragmentKeyboard.NavigationKeyboardBuilder()
			.addKey(FragmentKeyboard.KeyboardEventEnum.YES)
			.buildAsList();		        
    }  
    
    @Override
    public boolean isHideKeyboardOnScrollEnabled()
    {
    	return false;
    }
}
