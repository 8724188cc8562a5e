package com.garleza.launcher.utils.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.launcher.R;
import com.garleza.launcher.utils.HomeComponentsUtils;
import com.garleza.tracking.AnalyticsWrapper;

import java.util.List;

/**
 * This view is the first screen we ask to user to enable HOME mode.
 * 
 * The user confirmation from this screen leads to the Home selection OR to the screen to clear the default Home application.
 */
public class HomeOnboardingPopupScreen extends FragmentScreenScrollTextView
{

	/**
	 * Set only by createInstance; both constructors leave them empty.
	 */
	private String yesButtonLabel;
	private String noButtonLabel;
	
	public HomeOnboardingPopupScreen()
	{
		super();
		yesButtonLabel = "";
		noButtonLabel = "";		
	}
	
	public HomeOnboardingPopupScreen(int _titleId)
	{
		super(_titleId);
		yesButtonLabel = "";
		noButtonLabel = "";		
	}

	public static HomeOnboardingPopupScreen createInstance(Context context)
	{
		HomeOnboardingPopupScreen instance = new HomeOnboardingPopupScreen(-2);
		instance.yesButtonLabel = context.getResources().getString(R.string.garleza_launcher_home_onboarding_enable_button);
		instance.noButtonLabel = context.getResources().getString(R.string.garleza_launcher_gridlauncher_welcome_extrazoom_button_no_thanks);
		return instance;
	}	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);		
    	
 		// Log event in analytics 
		AnalyticsWrapper.trackEvent(parent, "[Home]", "Enable Home ?");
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
		
		// Text is different if Home Selector is available or not...
		int messageContentId = R.string.garleza_launcher_home_onboarding_popup_message;
		// This choice mirrors launchYesAction: without a selector, an already enabled Home
		// activity leads to the clear defaults screen.
		if (HomeComponentsUtils.isHomeSelectorAvailable(parent) == false)
			messageContentId = R.string.garleza_launcher_home_onboarding_popup_message_nohome_selector;
		setTextContent(messageContentId, "");
		
		return view;
	} 
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent)
	{
		// NO is handled before the base class, so its default key handling never runs for NO;
		// vibrate gives the feedback instead.
		if (keyEvent == FragmentKeyboard.KeyboardEventEnum.NO)
		{
			// Move to Next page without the default key handling
			vibrate();
			launchNoAction();
		}
		else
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
	}	
	

	public void launchYesAction()
	{
		// Three cases. If the Home activity is disabled, enable it, show the selector or simulate
		// a Home press, then finish. If it is enabled and a selector exists, show the selector.
		// Otherwise the user must clear the other Home's defaults.
		if (HomeComponentsUtils.isHomeActivityEnabled(parent) == false)
		{
			// Home activity not enabled => Enable HomeActivity in order to set it default Home
	 		AnalyticsWrapper.trackEvent(parent, "[Home]", "Enable Home");
	
			// Enabling the Home activity also makes isHomeActivityEnabled true, which keeps the
			// popup from showing again.
			HomeComponentsUtils.setHomeActivityEnabled(parent, true);
			
			// Launch System Home selector if possible
			if (HomeComponentsUtils.isHomeSelectorAvailable(parent) == true)
			{
				// Support selector, launch the intent...
				Intent selectorIntent = HomeComponentsUtils.getHomeSelectorIntent();
				startActivity(selectorIntent);
			}
			else					
			{
				// No Home Selector, simulate a Home press
				Intent intent = HomeComponentsUtils.getHomePressIntent();
				startActivity(intent);
			}
			
			// Disable the Launcher activity
			HomeComponentsUtils.setLauncherActivityEnabled(parent, false);
			parent.finish();
		}
		else if (HomeComponentsUtils.isHomeSelectorAvailable(parent) == true)
		{
			Intent selectorIntent = HomeComponentsUtils.getHomeSelectorIntent();
			startActivity(selectorIntent);
			
			parent.finish();
		}
		else
		{
			// Home activity already enabled but not default, so the defaults must be cleared in system
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, HomeOnboardingClearDefaultsScreen.createInstance(), true);			
		}
	}
	
	public void launchNoAction()
	{
		boolean disableScreenIndication = false;
		// A missing extra, or one set to false, leads to the exit screen.
		if ((parent.getIntent() != null) && (parent.getIntent().hasExtra("com.garleza.extra.SKIP_SETTINGS_INDICATION")))
		{
			disableScreenIndication = parent.getIntent().getBooleanExtra("com.garleza.extra.SKIP_SETTINGS_INDICATION", false);
		}
		
		// Skip the exit screen if requested by the launching intent
		if (disableScreenIndication == true)
		{
			// Finishing here records no refusal, so the popup can appear again at a later multiple
			// of five launches.
			parent.finish();
		}
		else
		{		
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, HomeOnboardingExitScreen.createInstance(), true);
		}
	}
	

    /**
     * The Lifecycle method called to get the keyboard types.
     * @return The adapted keyboards.
     */
    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes()
    {
        return new FragmentKeyboard.NavigationKeyboardBuilder()
			.addKey(FragmentKeyboard.KeyboardEventEnum.YES, yesButtonLabel)
			.addKey(FragmentKeyboard.KeyboardEventEnum.NO, noButtonLabel)
		    .setNbColumns(1)
			.buildAsList();		        
    }  
    
    @Override
    public boolean isHideKeyboardOnScrollEnabled()
    {
    	return false;
    }
}
