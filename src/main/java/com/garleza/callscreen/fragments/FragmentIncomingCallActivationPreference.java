/*
 * Shows a two-item list that switches the incoming-call screen on or off, a setting stored as the
 * boolean parameter INCOMING_CALL_SCREEN_ACTIVATED. createInstance reads the current value and
 * marks the matching item with a "* " prefix. The YES key, or a click when not in blind mode,
 * sends the selected index to onAction. Choosing "on" while the setting is off opens a yes/no
 * confirmation whose two runnables write the parameter. Choosing "off" writes false directly and
 * closes the fragment.
 */
package com.garleza.callscreen.fragments;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.callscreen.adapters.IncomingCallAdapter;
import com.garleza.callscreen.adapters.IncomingCallAdapter.IncomingCallAdapterItem;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.main.R;
import com.garleza.providers.ParametersInstance;

import java.util.ArrayList;

public class FragmentIncomingCallActivationPreference extends FragmentScreenListDynamic {

	/**
	 * Private, so instances come only from createInstance, whose adapter reflects the stored
	 * setting.
	 */
	private FragmentIncomingCallActivationPreference(IncomingCallAdapter adapter, int topTitle){
		super(adapter, topTitle);
	}
	
	public static FragmentIncomingCallActivationPreference createInstance(final Context mContext){
		final ArrayList<IncomingCallAdapterItem> adapterArray = new ArrayList<IncomingCallAdapterItem>();
		boolean clariaViewActivated = ParametersInstance.getBooleanParameter(mContext, "INCOMING_CALL_SCREEN_ACTIVATED", false);
		// The two conditions are opposites, so exactly one item carries the "* " marker.
		adapterArray.add(new IncomingCallAdapterItem(R.string.com_garleza_main_callscreen_preferences_claria_view_on, clariaViewActivated ? "* " : null));
		adapterArray.add(new IncomingCallAdapterItem(R.string.com_garleza_main_callscreen_preferences_claria_view_off, !clariaViewActivated ? "* " : null));
		
		final IncomingCallAdapter mListAdapter = new IncomingCallAdapter(mContext,adapterArray);
		return new FragmentIncomingCallActivationPreference(mListAdapter, R.array.com_garleza_main_callscreen_preferences);
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		
		if (event == KeyboardEventEnum.YES) {
			// Acts on the item under the cursor after the parent class has handled the key.
			onAction(getIndexCursor());
		}
	}
	private void onAction(int indexCursor) {
		IncomingCallAdapterItem item = ((IncomingCallAdapter)getAdapter()).getIncomingCallAdapterItem(indexCursor);
		if (item != null) {
			boolean currentOption = ParametersInstance.getBooleanParameter(parent, "INCOMING_CALL_SCREEN_ACTIVATED", false);
			if (item.resId == R.string.com_garleza_main_callscreen_preferences_claria_view_on) {
				// If the setting is already on there is nothing to confirm, so the screen just
				// closes.
				if (!currentOption) {
					FragmentScreenScrollYesNo screen = new 
						FragmentScreenScrollYesNo(
							getString(R.string.com_garleza_main_callscreen_preferences_confirm_text),
							getString(R.string.com_garleza_main_callscreen_preferences_confirm_text),
							yesActionConfirmClariaIncomingScreen,
							noActionConfirmClariaIncomingScreen);
					launchNewFragment(FragmentScreenType.SCREEN, screen, true);
				}
				else {
					parent.finishCurrentFragment();
				}
			}
			else if (item.resId == R.string.com_garleza_main_callscreen_preferences_claria_view_off) {
				ParametersInstance.setBooleanParameter(getCurrentContext(), "INCOMING_CALL_SCREEN_ACTIVATED", false);
				parent.finishCurrentFragment();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// In blind mode, clicks are ignored and selection goes through the YES key instead.
		if (!isBlindMode())
			onAction(position);
	}
		
	/**
	 * Confirming stores true and finishes the parent activity, not just this fragment.
	 */
	final Runnable yesActionConfirmClariaIncomingScreen = new Runnable() {
		public void run() {
			ParametersInstance.setBooleanParameter(getCurrentContext(), "INCOMING_CALL_SCREEN_ACTIVATED", true);
			parent.finish();
		};
	};
	/**
	 * Declining stores false and closes fragments through finishCurrentFragment(1).
	 */
	final Runnable noActionConfirmClariaIncomingScreen = new Runnable() {
		public void run() {
			ParametersInstance.setBooleanParameter(getCurrentContext(), "INCOMING_CALL_SCREEN_ACTIVATED", false);
			parent.finishCurrentFragment(1);
		};
	};
}
