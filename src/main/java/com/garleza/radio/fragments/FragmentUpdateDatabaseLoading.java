/*
 * Runs a database update on an UpdateDatabaseNetwork thread started at the first resume, and
 * reports its progress through a Handler as shown and spoken text plus an audio cue. Message codes
 * 0 and 1 report progress. Codes 2, 3, 4, 6 and 7 end the update by setting allOK, which enables
 * navigation on YES. Once allOK is set, YES either closes the activity for a first-time run whose
 * update failed, or opens the station list. NO sets the thread's cancel flag and then takes the
 * same path.
 */
package com.garleza.radio.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.radio.R;
import com.garleza.radio.GarlezaRadioActivity;
import com.garleza.radio.adapters.RadioListAdapter;
import com.garleza.radio.utils.UpdateDatabaseNetwork;
import com.garleza.utilities.UtilityBox.READ_MODE;

import java.util.List;

public class FragmentUpdateDatabaseLoading extends FragmentScreenLoading {

	private static final String						TAG						= FragmentUpdateDatabaseLoading.class
																					.getSimpleName();
	/**
	 * Created once in onResume and kept, so returning to this screen does not start a second
	 * update.
	 */
	private UpdateDatabaseNetwork					thr						= null;
	private boolean									allOK					= false;
	private boolean									firstTime				= false;
	/**
	 * Set by codes 3, 4, 6 and 7 only when firstTime is true. Together with allOK it makes YES
	 * close the activity instead of opening the list.
	 */
	private boolean									updateFailedFirstTime	= false;
	public static boolean							debugDatabase			= false;

	public FragmentUpdateDatabaseLoading(boolean firstTime) {
		super(R.array.garleza_radio_fragment_update_database_title);
		this.firstTime = firstTime;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);

		return v;
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum event) {
		switch(event) {
		// NO requests cancellation and then runs the YES logic. If the update has already ended it
		// also navigates; before that it only cancels.
		case NO:
			thr.setCancel(true);
			vibrate();
			for(int i = 0; i < 30; i++)
				Log.e(TAG, "handleKeyEvent : CANCEL", null);
			// falls through
		case YES:
			if(allOK && firstTime && updateFailedFirstTime)
				parent.finish();
			else if(allOK) {
				final FragmentRadioList frag = new FragmentRadioList(new RadioListAdapter(parent));
				((GarlezaRadioActivity) getActivity()).radioList = frag;
				launchNewFragment(FragmentScreenType.SCREEN, frag, false);
			}
			break;
		default:
			break;
		}
		// NO skips the superclass, so only the handling above applies to it.
		if(event != KeyboardEventEnum.NO)
			super.handleKeyEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(thr == null) {
			// The handler is created here on the resuming thread, so the update thread's messages
			// are handled on that thread.
			thr = new UpdateDatabaseNetwork(parent, new HandlerFragmentUpdateDatabaseLoading(), firstTime);
			thr.start();
		}

	}

	public class HandlerFragmentUpdateDatabaseLoading extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Every case shows and speaks a two-entry message and starts the same audio task with
			// 50 and true.
			case 0:
				setTextContent(parent.getResources().getStringArray(R.array.garleza_radio_update_database_started)[0],
						parent.getResources().getStringArray(R.array.garleza_radio_update_database_started)[1],READ_MODE.SENTENCE);
				launchAudioTask(50, Boolean.valueOf(true));
				break;
			case 1:
				setTextContent(parent.getResources().getStringArray(R.array.garleza_radio_update_database_loading)[0],
						parent.getResources().getStringArray(R.array.garleza_radio_update_database_loading)[1],READ_MODE.SENTENCE);
				launchAudioTask(50, Boolean.valueOf(true));
				break;
			case 2:
				setTextContent(parent.getResources().getStringArray(R.array.garleza_radio_update_database_finished)[0],
						parent.getResources().getStringArray(R.array.garleza_radio_update_database_finished)[1],READ_MODE.SENTENCE);
				launchAudioTask(50, Boolean.valueOf(true));

				// Success leaves updateFailedFirstTime unchanged, so a first run that succeeds
				// opens the list on YES.
				allOK = true;
				break;
			case 3:
				setTextContent(parent.getResources().getStringArray(R.array.garleza_radio_update_database_failed)[0],
						parent.getResources().getStringArray(R.array.garleza_radio_update_database_failed)[1],READ_MODE.SENTENCE);
				launchAudioTask(50, Boolean.valueOf(true));

				allOK = true;
				if(firstTime)
					updateFailedFirstTime = true;

				break;
			case 4:
				setTextContent(parent.getResources().getStringArray(R.array.garleza_radio_update_database_network_error)[0],
						parent.getResources().getStringArray(R.array.garleza_radio_update_database_network_error)[1],READ_MODE.SENTENCE);
				
				launchAudioTask(50, Boolean.valueOf(true));

				allOK = true;
				if(firstTime)
					updateFailedFirstTime = true;
				break;
			// Shows the same failed text as code 3 and sets the same flags.
			case 6:
				setTextContent(parent.getResources().getStringArray(R.array.garleza_radio_update_database_failed)[0],
						parent.getResources().getStringArray(R.array.garleza_radio_update_database_failed)[1],READ_MODE.SENTENCE);
				
				launchAudioTask(50, Boolean.valueOf(true));

				allOK = true;
				if(firstTime)
					updateFailedFirstTime = true;
				break;
			case 7:
				setTextContent(parent.getResources().getStringArray(R.array.garleza_radio_update_database_useless)[0],
						parent.getResources().getStringArray(R.array.garleza_radio_update_database_useless)[1],READ_MODE.SENTENCE);
				launchAudioTask(50, Boolean.valueOf(true));

				allOK = true;
				if(firstTime)
					updateFailedFirstTime = true;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public List<NavigationKeyboard> getNavigationKeyboardTypes() {
		// A fixed yes/no layout that matches the two keys handled above.
		return NavigationKeyboard.Lists.DEFAULT_YESNO;
	}

}
