/*
 * Lists the accessibility services left after removing a fixed set of package names, and lets the
 * user switch one on or off through a yes/no screen. The list is rebuilt on each resume from
 * getOtherAccessibilityServices, which FragmentAndroidInteraction also uses to decide whether to
 * show its entry row. An item can be chosen by touch outside blind mode, by the confirm key on the
 * cursor item, by number keys 0 to 9, or by braille digits that are posted as number key events.
 */
package com.garleza.settings.interactions;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.braille.BrailleInputEvent;
import com.garleza.braille.BrailleWrapper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.settings.R;
import com.garleza.systemmanip.GarlezaGlobalSystemSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FragmentListAccessibilityServices extends FragmentScreenListDynamic {

	/**
	 * Services whose component package matches one of these names are removed by
	 * getOtherAccessibilityServices.
	 */
	public static final String[] BLACKLISTED_ACCESSIBILITY_SERVICES_PACKAGE_NAME = new String[]{
		"com.google.android.marvin.talkback",
		"com.garleza.virtualization",
		"com.garleza.virtuoz",
		"com.googlecode.eyesfree.brailleback"
	};

	public FragmentListAccessibilityServices() {}

	public FragmentListAccessibilityServices(AdapterAccessibilityService adapterList , int menuTitleID) {
		super(adapterList, menuTitleID);
	}

	public static FragmentListAccessibilityServices createInstance(Context context) {
		AdapterAccessibilityService adapterList = new AdapterAccessibilityService(context , R.layout.garleza_settings_content_list_item);
		return new FragmentListAccessibilityServices(adapterList, R.array.garleza_settings_setting_interaction_accessibilityservices_title);
	}

	@Override
	public void onResume() {
		getAdapter().setContent(buildAccessibilityServicesList());
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

		// Touch is ignored in blind mode and for positions outside the range of real items.
		if(!parent.isBlindMode && position>=0 && position<this.getRealCount()){
			vibrate();
			setIndexCursor(position);
			launchAction(position);
		}
	}


	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
		super.handleKeyEvent(keyboardEventEnum);
		int position;

		switch (keyboardEventEnum) {
		case YES:
			position = this.getIndexCursor();
			this.launchAction(position);
			break;
		case NO:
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
			position = FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(keyboardEventEnum , parent);
			// key 0 selects the tenth item, keys 1 to 9 the first nine
			if(position == 0){
				position = 10;
			}
			// Converts the one-based key number to an index, so key 3 gives index 2. With four
			// services, key 5 gives index 4, which fails the count check and is ignored.
			position --;

			if(this.getRealCount()!=0 && position < this.getRealCount()){
				setIndexCursor(position);
				launchAction(position);
			}
			break;
		}

	}


	/**
	 * Builds the confirmation from the disable or enable array according to the service's current
	 * state, replacing the $accessibilityServiceName placeholder in both texts with the service's
	 * friendly name. Confirming applies the opposite of the state captured here, then finishes the
	 * current fragment. A null info opens nothing.
	 */
	public void launchAction(int position){

		final AccessibilityServiceInfos info = this.getAdapter().getAccessibilityServiceInfo(position);

		if(info != null){
			final String[] message = getResources().getStringArray(info.isEnabled?
					R.array.garleza_settings_setting_interaction_accessibilityservices_disable:
						R.array.garleza_settings_setting_interaction_accessibilityservices_enable
					);
				
			message[0] = message[0].replace("$accessibilityServiceName", info.friendlyName);
			message[1] = message[1].replace("$accessibilityServiceName", info.friendlyName);

			this.launchContextualMenuScreen(new FragmentScreenScrollYesNo(message[0], message[1], new Runnable() {
					
					@Override
					public void run() {
						if(info.isEnabled){
							getGarlezaGlobalSystemSettings().Accessibility_Settings.removeEnabledAccessibilityService(info.componentName);
						}else{
							getGarlezaGlobalSystemSettings().Accessibility_Settings.addEnabledAccessibilityService(info.componentName);
						}
						parent.finishCurrentFragment();
					}
				}));
		}
	}

	@Override
	public AdapterAccessibilityService getAdapter() {
		return (AdapterAccessibilityService)super.getAdapter();
	}

    /**
     * Starts from all service infos and removes every entry whose component package is in the
     * blacklist, keeping the remaining order. values must return a non-null list here, since it is
     * iterated directly, and the returned object is that same list after filtering.
     */
    public static ArrayList<AccessibilityServiceInfos> getOtherAccessibilityServices(Context context, GarlezaGlobalSystemSettings systemSettings){

        ArrayList<AccessibilityServiceInfos> list = AccessibilityServiceInfos.values(context, systemSettings);
        List<String> blackList = Arrays.asList(BLACKLISTED_ACCESSIBILITY_SERVICES_PACKAGE_NAME);

        Iterator<AccessibilityServiceInfos> iterator = list.iterator();

        while(iterator.hasNext()){

            AccessibilityServiceInfos accessibilityServiceInfo = iterator.next();

            if(blackList.contains(accessibilityServiceInfo.componentName.getPackageName())){
                iterator.remove();
            }
        }

        return list;
    }



	public ArrayList<AccessibilityServiceInfos> buildAccessibilityServicesList(){

        return getOtherAccessibilityServices(parent, getGarlezaGlobalSystemSettings());
	}


	@Override
	public void handleBrailleEvent(BrailleInputEvent event) {
		// Only command 0x3c is examined in this switch. A digit character read from the braille
		// input is posted to the UI thread as a KeyboardEventRunnable carrying the matching number
		// key. A non-digit goes to the base handler and returns at once. When no braille wrapper
		// instance exists, nothing is posted.
		switch (event.getCommand()) {
			case 0x3c:
				if(BrailleWrapper.getInstance(parent) != null) {
					String comb = BrailleWrapper.getInstance(parent).extractCharInput(event);
					if (comb.matches("[0-9]")) {
						switch(Integer.parseInt(comb))
						{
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
								super.handleBrailleEvent(event);
						}
					} else{
						super.handleBrailleEvent(event);
						return;
					}
				}
			break;
		}
		// Every other event reaches the base handler here, including digits already posted above.
		super.handleBrailleEvent(event);
	}

}
