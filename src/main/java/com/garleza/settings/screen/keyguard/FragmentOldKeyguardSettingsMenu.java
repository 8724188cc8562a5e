/*
 * Older keyguard menu whose two actions each send a SET_LOCKSCREEN intent to a service in this
 * app's own package and then close the menu; the boolean extra under key "0" is false for the
 * normal lockscreen and true for none.
 */
package com.garleza.settings.screen.keyguard;

import android.content.Intent;

import com.garleza.display.screen.list.FragmentScreenListMenu;

public class FragmentOldKeyguardSettingsMenu extends FragmentScreenListMenu {

	public FragmentOldKeyguardSettingsMenu() {
		super();
	}
	
	public FragmentOldKeyguardSettingsMenu(int menuId, int layoutListItem, int title) {
		super(menuId, layoutListItem, title);
	}

	public void launch_setting_lockscreen_normal(){
		Intent intent = new Intent();
		intent.setAction("com.garleza.action.SET_LOCKSCREEN");
		// setPackage limits the intent to this app's package, so only a service declared there can
		// receive it.
		intent.setPackage(parent.getPackageName());
		intent.putExtra("0", false);
		
		parent.startService(intent);
		
		parent.finishCurrentFragment();
	}
	
	public void launch_setting_lockscreen_none(){
		Intent intent = new Intent();
		intent.setAction("com.garleza.action.SET_LOCKSCREEN");
		intent.setPackage(parent.getPackageName());
		intent.putExtra("0", true);
		
		parent.startService(intent);
		
		parent.finishCurrentFragment();
	}

	
	@Override
	public boolean isAutoFillList() {
		return true;
	}

}
