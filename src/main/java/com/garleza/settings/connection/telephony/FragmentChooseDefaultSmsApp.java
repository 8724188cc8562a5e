/*
 * Shows the installed SMS applications and, once one is picked, asks the SMS settings service to
 * make it the default, then closes the screen. onCreate loads the list and the current default
 * package into the adapter. A touch outside blind mode, the YES key on the cursor, or a digit key
 * can pick an entry, and all of them go through launchAction. Braille digit characters are turned
 * into the matching digit key events on the UI thread, so they reach the same shortcut path as
 * keyboard digits.
 */
package com.garleza.settings.connection.telephony;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Telephony;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.braille.BrailleInputEvent;
import com.garleza.braille.BrailleWrapper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.settings.R;
import com.garleza.systemmanip.smsapp.SmsAppInfos;

import java.util.Arrays;

public class FragmentChooseDefaultSmsApp extends FragmentScreenListDynamic {

	/**
	 * Empty construct for external calls.
	 */
	public FragmentChooseDefaultSmsApp(){
		super();
	}
	
	/**
	 * Dynamic list construct for internal calls.
	 * @param adapter Dynamic list adapter used by this instance.
	 * @param titleId String array resource identifier used to a read the title of this view.
	 */
	public FragmentChooseDefaultSmsApp(AdapterSmsAppInfos adapter, int titleId){
		super(adapter, titleId);
	}
	
	/**
	 * Public construct. Creates a FragmentChooseDefaultSmsApp instance.
	 * No call to {@link FragmentChooseDefaultSmsApp#FragmentChooseDefaultSmsApp()} or 
	 * {@link FragmentChooseDefaultSmsApp#FragmentChooseDefaultSmsApp(AdapterSmsAppInfos, int)}
	 * are permitted.
	 * @param context Context used to create the adapter.
	 */
	public static FragmentChooseDefaultSmsApp createInstance(Context context){
		// Each adapter row inflates the layout passed here.
		AdapterSmsAppInfos adapter = new AdapterSmsAppInfos(context, R.layout.garleza_settings_content_list_item);
		
		return new FragmentChooseDefaultSmsApp(adapter, R.array.garleza_settings_telephony_default_smsapp_title);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without the service the adapter gets no content, so the list stays empty and every
		// selection is ignored.
		if(getGarlezaGlobalSystemSettings().getSmsAppSettingsService() != null){
			try {
				// A RemoteException leaves the adapter without content. The current default is
				// read through the platform Telephony API, not through the service.
				getAdapter().setContent(Arrays.asList(getGarlezaGlobalSystemSettings().getSmsAppSettingsService().getApplicationCollection()), Telephony.Sms.getDefaultSmsPackage(parent));
			} catch (RemoteException e) {}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Touch selection is ignored in blind mode, and taps on the blank padding rows past the
		// real entries are ignored as well.
		if(!parent.isBlindMode && 
				position >= 0 && position < getRealCount()){
			vibrate();
			setIndexCursor(position);
			launchAction(position);
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
		// The base class handles the key first; only YES and the digits then act on the list.
		super.handleKeyEvent(keyboardEvent);

		switch(keyboardEvent){
		case YES:
			launchAction(getIndexCursor());
			break;
		case ZERO:
		case ONE:
		case TWO:
		case THREE:
		case FOUR:
		case FIVE:
		case SIX:
		case SEVEN:
		case EIGHT:
		case NINE:
			vibrate();
			int shortcutNumber = FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(keyboardEvent, parent);

			// Key 0 selects the tenth item
			if(shortcutNumber == 0)
				shortcutNumber = 10;

			// Digits map to zero-based indexes: key 3 selects index 2, and key 0 becomes 10 and
			// then index 9, which only acts when there are at least 10 entries.
			shortcutNumber = shortcutNumber - 1;

			if(getRealCount() != 0){
				if(shortcutNumber < getRealCount()){
					setIndexCursor(shortcutNumber);
					launchAction(shortcutNumber);
				}
			}
			break;
		default:
			break;
		}
	}

	public void launchAction(int position){
		// A cursor outside the list gives null here, so nothing happens.
		SmsAppInfos smsAppInfo = getAdapter().getSmsAppInfos(position);
		
		if(smsAppInfo != null &&
				getGarlezaGlobalSystemSettings().getSmsAppSettingsService() != null){			
			try {
				getGarlezaGlobalSystemSettings().getSmsAppSettingsService().setDefaultApplication(smsAppInfo.packageName);
			} catch (RemoteException e) {}
			// The screen closes even when the remote call failed, because the exception is
			// swallowed.
			parent.finishCurrentFragment();
		}
	}

	@Override
	public AdapterSmsAppInfos getAdapter() {
		return (AdapterSmsAppInfos) super.getAdapter();
	}

	@Override
	public void handleBrailleEvent(BrailleInputEvent inputEvent) {
		switch(inputEvent.getCommand()){
		// Character input command
		case 60:
			// When no braille wrapper is available, the event goes on to the base handler below.
			if(BrailleWrapper.getInstance(parent) != null){
				String input = BrailleWrapper.getInstance(parent).extractCharInput(inputEvent);
				// A digit is replayed as the matching keyboard event on the UI thread. Any other
				// character goes to the base handler and returns at once, so it is handled only
				// once.
				if(input.matches("[0-9]")){
					switch(Integer.parseInt(input)){
					case 0:
						parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.ZERO));
						break;
					case 1:
						parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.ONE));
						break;
					case 2:
						parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.TWO));
						break;
					case 3:
						parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.THREE));
						break;
					case 4:
						parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.FOUR));
						break;
					case 5:
						parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.FIVE));
						break;
					case 6:
						parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.SIX));
						break;
					case 7:
						parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.SEVEN));
						break;
					case 8:
						parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.EIGHT));
						break;
					case 9:
						parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.NINE));
						break;
					default:
						super.handleBrailleEvent(inputEvent);
						break;
					}
				}else{
					super.handleBrailleEvent(inputEvent);
					return;
				}
			}
			break;
		default:
			break;
		}
		// Every other command reaches the base handler here, after any digit dispatch above.
		super.handleBrailleEvent(inputEvent);
	}

}
