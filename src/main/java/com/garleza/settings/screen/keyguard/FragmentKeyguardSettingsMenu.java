/*
 * Builds the keyguard settings screen and guards access to it. createInstance returns a
 * not-available dialog when no settings service is given, a numeric password screen when the
 * current type is 2 and a password is still required, and the menu otherwise. The menu marks the
 * current keyguard type each time it resumes and offers three actions. Types 0 and 1 are set
 * directly on the service, while the password type hands off to a chain of password-entry screens
 * that carries the old password. A successful change closes the menu; a failed one shows an error
 * dialog whose answers also close it.
 */
package com.garleza.settings.screen.keyguard;

import android.os.RemoteException;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;
import com.garleza.systemmanip.keyguard.IGarlezaKeyguardSettings;

public class FragmentKeyguardSettingsMenu extends FragmentScreenListMenu {
	
	private static boolean DEBUG = true;
	private static String TAG = FragmentKeyguardSettingsMenu.class.getSimpleName();
	
	/**
	 * Password already checked on entry, or null when none was asked; it is passed to the
	 * new-password screens and, from there, to setKeyguardType.
	 */
	private String oldPassword = null;
	
	/**
	 * Sets no menu, layout or title resources; createInstance builds menus through the private
	 * constructor instead.
	 */
	public FragmentKeyguardSettingsMenu() {
	}
	
	private FragmentKeyguardSettingsMenu(String oldPassword) {
		super(	R.array.garleza_settings_settings_security_keyguard_menu, 
				R.layout.layout_list_item,
				R.array.garleza_settings_settings_security_keyguard_title);
		this.oldPassword = oldPassword;
	}
	
	/**
	 * Public entry point: asks for the password first whenever type 2 is set, and carries no old
	 * password.
	 */
	public static FragmentScreen createInstance(
			SkeletonActivity activity,
			IGarlezaKeyguardSettings keygurdSettings){
		return createInstance(activity,keygurdSettings, true, null);
	}
	static FragmentScreen createInstance(
			SkeletonActivity activity,
			IGarlezaKeyguardSettings keyguardSettings,
			boolean insertPassword,
			String oldPassword){
		FragmentScreen screen = null;
		if(keyguardSettings==null){
			String[] stringPool = activity.getResources().getStringArray(R.array.garleza_settings_settings_security_keyguard_not_available);
			screen = new FragmentScreenListYesNo(stringPool[0],
					stringPool[1],
					new Runnable(){
						@Override
						public void run() {
							activity.finishCurrentFragment();
						}});
		}else{
			// Stays 0 when the service call throws, so a failed query shows the menu without
			// asking for a password.
			int currentType = 0;
			try {
				currentType = keyguardSettings.getKeyguardType();
			} catch (RemoteException e) {}
			// a password keyguard asks for the current password before showing the settings
			if(	currentType==2&&
					insertPassword){
				  // That screen's launchAction later calls the four-argument createInstance with
				  // insertPassword false and the checked password, which reaches the menu branch.
				  screen =  (FragmentNumericPasswordEditText.createInstance(
						  	  ACTION_TYPE.ENTER_LOCKSCREEN_SETTINGS, 
						  	  null, 
						  	  null));
			}else{
				  screen =  new FragmentKeyguardSettingsMenu(oldPassword);
			}
		}
		return screen;
	}

	
	@Override
	public void onResume() {
		// Re-read on every resume so the marker follows changes made on screens opened from this
		// menu.
		refreshExtras();
		super.onResume();
	}
	
	/**
	 * Marks the menu entry that matches the service's current type with " *" and a second string
	 * built from element 1 of the selected array. Any other type marks nothing, and a
	 * RemoteException is dropped without a message.
	 */
	public void refreshExtras(){
		try {
			int currentLockscreenType;
			currentLockscreenType = getGarlezaGlobalSystemSettings().getKeyguardSettingsService().getKeyguardType();
		
			switch(currentLockscreenType){
			case 0:
				this.setExtra(R.array.garleza_settings_settings_security_keyguard_type_none," *", 
						" "+parent.getResources().getStringArray(R.array.garleza_settings_settings_security_keyguard_selected)[1]);
				break;
			case 1:
				this.setExtra(R.array.garleza_settings_settings_security_keyguard_type_slide," *", 
						" "+parent.getResources().getStringArray(R.array.garleza_settings_settings_security_keyguard_selected)[1]);
				break;
			case 2:
				this.setExtra(R.array.garleza_settings_settings_security_keyguard_type_password," *", 
						" "+parent.getResources().getStringArray(R.array.garleza_settings_settings_security_keyguard_selected)[1]);
				break;
			}
		} catch (RemoteException e) {
        }
	}
	
	public void setLockscreenNone(){
		// result stays false when the service is missing or throws, which leads to the error
		// dialog instead of closing.
		boolean result = false;
		if(getGarlezaGlobalSystemSettings().getKeyguardSettingsService()!=null){
			try {
				result = getGarlezaGlobalSystemSettings().getKeyguardSettingsService().setKeyguardType(
						0, null);
			} catch (RemoteException e) {
				Log.e(TAG, "RemoteException in setLockscreenNone", e);
			}
		}
		if(!result){
			String[] stringPool = parent.getResources().getStringArray(R.array.garleza_settings_settings_security_keyguard_error_changing_lockscreen);
			// The runnable posts finishCurrentFragment to the UI thread through runOnUiThread; the
			// NO override finishes right after the superclass has handled the key.
			launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(stringPool[0],
					stringPool[1],
					new Runnable(){
						@Override
						public void run() {
							parent.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									parent.finishCurrentFragment();
								}
							});
						}}){
				@Override
				public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
					super.handleKeyEvent(keyboardEventEnum);
					if(keyboardEventEnum==FragmentKeyboard.KeyboardEventEnum.NO){
						parent.finishCurrentFragment();
					}
				}
			});
		}else{
			parent.finishCurrentFragment();
		}
	}
	
	
	/**
	 * Same flow as setLockscreenNone, but asks the service for type 1.
	 */
	public void setLockscreenSlide(){
		boolean result = false;
		if(getGarlezaGlobalSystemSettings().getKeyguardSettingsService()!=null){
			try {
				result = getGarlezaGlobalSystemSettings().getKeyguardSettingsService().setKeyguardType(
						1, null);
			} catch (RemoteException e) {
				Log.e(TAG, "RemoteException in setLockscreenSlide", e);
			}
		}
		if(!result){
			String[] stringPool = parent.getResources().getStringArray(R.array.garleza_settings_settings_security_keyguard_error_changing_lockscreen);
			launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(stringPool[0],
					stringPool[1],
					new Runnable(){
						@Override
						public void run() {
							parent.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									parent.finishCurrentFragment();
								}
							});
						}}){
				@Override
				public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
					super.handleKeyEvent(keyboardEventEnum);
					if(keyboardEventEnum==FragmentKeyboard.KeyboardEventEnum.NO){
						parent.finishCurrentFragment();
					}
				}
			});
		}else{
			parent.finishCurrentFragment();
		}
	}
	
	
	/**
	 * Opens the new-password screen carrying oldPassword; when the service is missing nothing
	 * happens and no message is shown.
	 */
	public void setLockscreenPassword(){
		if(getGarlezaGlobalSystemSettings().getKeyguardSettingsService()!=null){
			launchNewFragment(
					SkeletonActivity.FragmentScreenType.SCREEN, 
					FragmentNumericPasswordEditText.createInstance(
							ACTION_TYPE.INSERT_NEW_PASSWORD, 
							oldPassword, 
							null), 
					true);
		}
	}
	
	
	/**
	 * Steps of the password flow: checking the current password, typing a new one, then typing the
	 * new one again to confirm it.
	 */
	enum ACTION_TYPE{
		ENTER_LOCKSCREEN_SETTINGS,
		INSERT_NEW_PASSWORD,
		INSERT_NEW_PASSWORD_CONFIRM;
	}
	

	@Override
	public boolean isAutoFillList() {
		return true;
	}
	
}
