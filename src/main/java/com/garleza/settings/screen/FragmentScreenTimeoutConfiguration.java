/*
 * Menu of six screen-timeout choices, from 15 seconds to 10 minutes. Each timeout method passes
 * its value in milliseconds to change_timeout, which writes it to the global screen settings, and
 * then closes the screen. These are exactly the six values that FragmentScreenAndSecurity labels
 * when it resumes.
 */
package com.garleza.settings.screen;

import com.garleza.display.screen.list.FragmentScreenListMenu;

public class FragmentScreenTimeoutConfiguration extends FragmentScreenListMenu{

	public FragmentScreenTimeoutConfiguration()
	{
	}
	
	public FragmentScreenTimeoutConfiguration( int menuID, int layoutListID, int titleID)
	{
		super(menuID, layoutListID, titleID);
	}
	
	public void timeout_15000()
	{
		change_timeout(15000);
		this.parent.finishCurrentFragment();
	}
	
	public void timeout_30000()
	{
		change_timeout(30000);
		this.parent.finishCurrentFragment();
	}
	
	public void timeout_60000()
	{
		change_timeout(60000);
		this.parent.finishCurrentFragment();
	}
	
	public void timeout_120000()
	{
		change_timeout(120000);
		this.parent.finishCurrentFragment();
	}
	
	public void timeout_300000()
	{
		change_timeout(300000);
		this.parent.finishCurrentFragment();
	}
	
	public void timeout_600000()
	{
		change_timeout(600000);
		this.parent.finishCurrentFragment();
	}
	
	/**
	 * The timeout is in milliseconds and is written as given; for example, 120000 means 2 minutes.
	 */
	public void change_timeout(int timeout)
	{
		getGarlezaGlobalSystemSettings().Screen_Settings.setScreenTimeout(timeout);
	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}
}
