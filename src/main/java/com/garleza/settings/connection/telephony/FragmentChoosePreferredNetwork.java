/*
 * Lists the network types the telephony settings service reports as available, marks the one in
 * use, and sets the picked type as preferred before closing the screen. The current type arrives
 * through createInstance and the constructor and is handed to the adapter in onCreate, which
 * builds one PreferredNetworkType per available value. A touch outside blind mode, the YES key on
 * the cursor, or a digit shortcut selects an entry, and all three reach launchAction. Braille
 * digits are replayed as keyboard digit events on the UI thread and join the same shortcut path.
 */
package com.garleza.settings.connection.telephony;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.phone.ITelorionTelephonySettings;
import com.garleza.braille.BrailleInputEvent;
import com.garleza.braille.BrailleWrapper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.settings.R;

import java.util.ArrayList;

public class FragmentChoosePreferredNetwork extends FragmentScreenListDynamic {

	private static final String TAG = FragmentChoosePreferredNetwork.class.getSimpleName();

	/**
	 * Value of the current network type, -1 by default.
	 */
	private int currentPreferredNetworkType = -1;

	/**
	 * Empty construct for external calls.
	 */
	public FragmentChoosePreferredNetwork(){
		super();
	}

	/**
	 * Dynamic list construct for internal calls.
	 * @param adapter Dynamic list adapter used by this instance.
	 * @param titleId String array resource identifier used to a read the title of this view.
	 */
	public FragmentChoosePreferredNetwork(AdapterPreferredNetworkType adapter, int titleId, int currentPreferredNetworkType){
		super(adapter, titleId);

		// Kept until onCreate passes it to the adapter; the no-argument constructor leaves it at
		// -1, so no entry is marked.
		this.currentPreferredNetworkType = currentPreferredNetworkType;
	}

	/**
	 * Public construct. Creates a FragmentChoosePreferredNetwork instance.
	 * No call to {@link FragmentChoosePreferredNetwork#FragmentChoosePreferredNetwork()} or 
	 * {@link FragmentChoosePreferredNetwork#FragmentChoosePreferredNetwork(AdapterPreferredNetworkType, int, int)}
	 * are permitted.
	 * @param context Context used to create the adapter.
	 */
	public static FragmentChoosePreferredNetwork createInstance(Context context, int currentPreferredNetworkType){
		AdapterPreferredNetworkType adapter = new AdapterPreferredNetworkType(context, R.layout.garleza_settings_content_list_item);

		// The current type goes through the constructor because the adapter only receives it in
		// onCreate.
		return new FragmentChoosePreferredNetwork(adapter, R.array.garleza_settings_settings_connection_telephony_preferred_network_title, currentPreferredNetworkType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing settings object, service or available-type array leaves the adapter empty, and
		// a logged RemoteException has the same result.
		if(getGarlezaGlobalSystemSettings() != null){
			ITelorionTelephonySettings telephonySettingService = getGarlezaGlobalSystemSettings().getTelephonySettingsService();
			
			if(telephonySettingService != null){
				try {
					int[] avaibleNetworkTypes = telephonySettingService.getAvailableNetworkTypes();
					
					if(avaibleNetworkTypes != null){
						ArrayList<PreferredNetworkType> preferredNetworkTypeList = new ArrayList<PreferredNetworkType>();
						
						// Entries keep the order of the service's array, which sets both the row
						// order and the digit shortcuts.
						for(int i: avaibleNetworkTypes){
							preferredNetworkTypeList.add(PreferredNetworkType.createFromValue(parent, i));
						}
						
						getAdapter().setContent(preferredNetworkTypeList, currentPreferredNetworkType);	
					}
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Blind mode disables touch selection, and taps on padding rows past the real entries do
		// nothing.
		if(!parent.isBlindMode && 
				position >= 0 && position < getRealCount()){
			vibrate();
			setIndexCursor(position);
			launchAction(position);
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
		// The base class handles the key first; only YES and the digits are acted on here.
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

			// Example: key 1 gives index 0, key 9 gives index 8, and key 0 becomes 10 and then
			// index 9, so it acts only with 10 or more entries; indexes past the list are ignored.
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
		// Gives null for a cursor outside the list; then nothing is sent and the screen stays
		// open.
		PreferredNetworkType preferredNetworkType = getAdapter().getPreferredNetworkType(position);

		if(preferredNetworkType != null &&
				getGarlezaGlobalSystemSettings() != null){
			ITelorionTelephonySettings telephonySettingService = getGarlezaGlobalSystemSettings().getTelephonySettingsService();
			
			if(telephonySettingService != null){
				try {
					// Only the type's numeric value is sent, and the second argument is passed as
					// null.
					telephonySettingService.setPreferredNetworkType(preferredNetworkType.getValue(), null);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				}
				
				// The screen closes even after a logged RemoteException, but not when the service
				// is missing.
				parent.finishCurrentFragment();
			}	
		}
	}

	@Override
	public AdapterPreferredNetworkType getAdapter() {
		return (AdapterPreferredNetworkType) super.getAdapter();
	}

	@Override
	public void handleBrailleEvent(BrailleInputEvent inputEvent) {
		switch(inputEvent.getCommand()){
		// Character input command
		case 60:
			// Without a braille wrapper the event goes straight to the base handler below.
			if(BrailleWrapper.getInstance(parent) != null){
				String input = BrailleWrapper.getInstance(parent).extractCharInput(inputEvent);
				// Digits become the matching keyboard event on the UI thread. Other characters go
				// to the base handler and return, which skips the call below.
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
		// The base handler receives every other command here, after any dispatch above.
		super.handleBrailleEvent(inputEvent);
	}

}
