/*
 * Shows the last onboarding message after the user declines at the popup screen, with a single YES
 * key. Pressing YES logs a decline event, records in preferences that onboarding was ignored, and
 * finishes the hosting activity. Once that flag is set, isHomeOnboardingPopupShouldBeDisplayed
 * returns false on every later launch, whatever the launch count.
 */
package com.garleza.launcher.utils.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.launcher.R;
import com.garleza.tracking.AnalyticsWrapper;

import java.util.List;

public class HomeOnboardingExitScreen extends FragmentScreenScrollTextView
{
	
	public HomeOnboardingExitScreen()
	{
		super();
	}
	
	public HomeOnboardingExitScreen(int _titleId)
	{
		super(_titleId);
	}

	public static HomeOnboardingExitScreen createInstance()
	{
		// Passes the same -2 title id as the other onboarding screens.
		return new HomeOnboardingExitScreen(-2);
	}	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);		
    	
 		// Log event in analytics 
		AnalyticsWrapper.trackEvent(parent, "[Home]", "Enable Home Exit ?");		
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
		setTextContent(R.string.garleza_launcher_home_onboarding_exit_message, "");
		return view;
	} 
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent)
	{
		// The base class handles the key first; only YES adds the decline action here.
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
	

	public void launchYesAction()
	{
		AnalyticsWrapper.trackEvent(parent, "[Home]", "Enable Home Declined");

		// Committed synchronously, so the flag is stored before the activity finishes.
		HomeOnboardingUtils.setHomeOnboardingIgnored(parent);
		
		parent.finish();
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
    	// Keeps the YES key visible while the message scrolls.
    	return false;
    }	    
}
