/*
 * Reads a numeric password and acts on it according to actionType. YES takes the typed text,
 * resets the text content and accepts only 4 to 16 digits. launchAction then does one of three
 * things: checks the password with the keyguard service and opens the settings menu, opens a
 * confirm screen that holds it, or compares it with the stored password and sets keyguard type 2
 * with the new and old passwords. A mismatch on confirm puts an error title on the target fragment
 * and closes this screen; a RemoteException is only logged.
 */
package com.garleza.settings.screen.keyguard;

import android.os.RemoteException;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.settings.R;

import java.util.Arrays;
import java.util.LinkedList;

public class FragmentNumericPasswordEditText extends FragmentScreenScrollEditText {
	
	private static boolean DEBUG = true;
	private static String TAG = FragmentNumericPasswordEditText.class.getSimpleName();
	
	/**
	 * Step this screen performs; it picks both the title and the launchAction branch.
	 */
	protected FragmentKeyguardSettingsMenu.ACTION_TYPE actionType = null;
	/**
	 * New password typed on the previous screen; only the INSERT_NEW_PASSWORD branch passes a
	 * non-null value here.
	 */
	protected String storedPasswordForConfirm = null;
	/**
	 * Current password checked on entry, forwarded unchanged to setKeyguardType as the second
	 * array element.
	 */
	protected String oldPassword = null;
	
	public FragmentNumericPasswordEditText(){
	}
	
	private FragmentNumericPasswordEditText(int title,
			FragmentKeyguardSettingsMenu.ACTION_TYPE actionType, String oldPassword, String storedPasswordForConfirm){
		super(title);
		this.actionType = actionType;
		this.storedPasswordForConfirm = storedPasswordForConfirm;
		this.oldPassword = oldPassword;
	}
	
	/**
	 * Picks the title array by step and passes every other argument through unchanged; the
	 * trailing null is reached by no current constant.
	 */
	public static FragmentNumericPasswordEditText createInstance(
			FragmentKeyguardSettingsMenu.ACTION_TYPE actionType,
			String oldPassword,
			String storedPasswordForConfirm){
		switch(actionType){
		case ENTER_LOCKSCREEN_SETTINGS:
			return new FragmentNumericPasswordEditText(R.array.garleza_settings_settings_security_keyguard_insert_password_title,
					actionType,
					oldPassword,
					storedPasswordForConfirm);
		case INSERT_NEW_PASSWORD:
			return new FragmentNumericPasswordEditText(R.array.garleza_settings_settings_security_keyguard_insert_new_password_title,
					actionType,
					oldPassword,
					storedPasswordForConfirm);
		case INSERT_NEW_PASSWORD_CONFIRM:
			return new FragmentNumericPasswordEditText(R.array.garleza_settings_settings_security_keyguard_confirm_new_password_title,
					actionType,
					oldPassword,
					storedPasswordForConfirm);
		}
		return null;
	}

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		// NUMERIC_HIDDEN comes first in the list, and handleKeyEvent treats the two keyboards
		// differently.
		return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.NUMERIC_HIDDEN, FragmentKeyboard.KeyboardType.NUMERIC));
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum){
		
		final FragmentKeyboard.KeyboardEventEnum event = keyboardEventEnum;
		
		// One key per keyboard is refused with only a vibration: STAR on any keyboard except
		// NUMERIC_HIDDEN, and NINE on NUMERIC_HIDDEN.
		if((this.getCurrentKeyBoardType()!=FragmentKeyboard.KeyboardType.NUMERIC_HIDDEN&&keyboardEventEnum==FragmentKeyboard.KeyboardEventEnum.STAR)||
			(this.getCurrentKeyBoardType()==FragmentKeyboard.KeyboardType.NUMERIC_HIDDEN&&keyboardEventEnum==FragmentKeyboard.KeyboardEventEnum.NINE)){
			
			vibrate();
			
		}else{
			// Every other key goes to the superclass first; YES is then also acted on here.
			super.handleKeyEvent(event);
			
			switch (event) {
			case YES:
				String password = this.getEditTextContent();
				// Text content is reset before validation, whether or not the entry passes.
				this.setTextContent("");
				// Exactly 4 to 16 ASCII digits over the whole string: "1234" passes, while "123"
				// and "12a4" fail.
				if(password.matches("[0-9]{4,16}")){
					launchAction(password);
				}else{
					String[] stringPool = parent.getResources().getStringArray(R.array.garleza_settings_settings_security_keyguard_insert_password_invalid_format);
					makeToastAutoResize(stringPool[0],stringPool[1]);
				}
				break;
			}
		}
	}
	

	public void launchAction(final String password){
		try{
			switch(actionType){
			case ENTER_LOCKSCREEN_SETTINGS:
				// On a correct password this screen finishes and the menu opens with
				// insertPassword false, so it does not ask again, and the checked password is kept
				// as oldPassword.
				if(getGarlezaGlobalSystemSettings().getKeyguardSettingsService().checkPassword(password)){
					parent.finishCurrentFragment();
					launchNewFragment(
							SkeletonActivity.FragmentScreenType.SCREEN, 
							FragmentKeyguardSettingsMenu.createInstance(parent,getGarlezaGlobalSystemSettings().getKeyguardSettingsService(),false,password), 
							true);
				}else{
					String[] stringPool = parent.getResources().getStringArray(R.array.garleza_settings_settings_security_keyguard_wrong_password);
					makeToastAutoResize(stringPool[0],stringPool[1]);
				}
				break;
			case INSERT_NEW_PASSWORD:
				// Opens the confirm screen with this entry as storedPasswordForConfirm; this
				// screen is not finished here.
				FragmentKeyguardSettingsMenu.ACTION_TYPE nextActionType = FragmentKeyguardSettingsMenu.ACTION_TYPE.INSERT_NEW_PASSWORD_CONFIRM;
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
						FragmentNumericPasswordEditText.createInstance(nextActionType, this.oldPassword, password), 
						true);
				break;
			case INSERT_NEW_PASSWORD_CONFIRM:
				if(password.equals(this.storedPasswordForConfirm)){
					
					// The new password goes first in the array and the old one second.
					if(!getGarlezaGlobalSystemSettings().getKeyguardSettingsService().setKeyguardType(
							2, 
							new String[]{password,oldPassword})){
						String[] stringPool = parent.getResources().getStringArray(R.array.garleza_settings_settings_security_keyguard_error_changing_lockscreen);
						launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(stringPool[0],
								stringPool[1],
								new Runnable(){
									@Override
									public void run() {
										parent.runOnUiThread(new Runnable(){
											@Override
											public void run() {
												// The same finishCurrentFragment(3) call ends the
												// flow on success, in the dialog's runnable and on
												// NO.
												parent.finishCurrentFragment(3);
											}
										});
									}}){
							@Override
							public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
								super.handleKeyEvent(keyboardEventEnum);
								if(keyboardEventEnum==FragmentKeyboard.KeyboardEventEnum.NO){
									parent.finishCurrentFragment(3);
								}
							}
						});
					}else{
						parent.finishCurrentFragment(3);
					}
				}else{
					// On a mismatch the target fragment is cast to this class and given an error
					// title, then this screen alone finishes.
					FragmentNumericPasswordEditText nextFragment = (FragmentNumericPasswordEditText)this.getTargetFragment();
					nextFragment.setTitle(R.array.garleza_settings_settings_security_keyguard_insert_new_password_error_title, false);
					parent.finishCurrentFragment();
				}
				break;
			}
		}catch(RemoteException e){
			// The message includes the step name; no screen is finished after the exception.
			Log.e(TAG, "RemoteException in launchAction "+this.actionType, e);
		}
	}
	
}
