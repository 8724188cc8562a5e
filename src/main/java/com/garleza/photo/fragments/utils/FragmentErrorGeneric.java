/*
 * Shows an error text picked from a mode code when the view is built, then starts the audio task.
 * A YES or NO key press vibrates and then either opens the welcome screen or finishes the parent
 * activity, depending on returnToExit. A message-only constructor uses mode 15 so that its text
 * survives view creation.
 */
package com.garleza.photo.fragments.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.photo.R;
import com.garleza.photo.fragments.FragmentWelcomeToPhoto;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentErrorGeneric extends FragmentScreenScrollTextView{

	/**
	 * 13, 14 and 15 have their own cases, and every other value, the default -1 included, gets the
	 * generic fallback text.
	 */
	private int mode = -1;
	/**
	 * The two entries are passed as separate texts and may differ, as the fallback shows with a
	 * line break only in the first.
	 */
	private String[] messages = null;
	/**
	 * Read at key-press time, so setReturnToExit takes effect whenever it is called before YES or
	 * NO.
	 */
	private boolean returnToExit = false;

	public FragmentErrorGeneric(int mode) {
		this.mode = mode;
	}

	public FragmentErrorGeneric(String message) {
		// 15: keep the given message as is
		mode = 15;
		
		messages = new String[2];
		messages[0] = message;
		messages[1] = message;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// Runs on every view creation, so for modes other than 15 the messages are rebuilt each
		// time.
		switch (mode) {
		
		case 13:
			messages = new String[2];
			// The resource array needs at least two entries, index 0 and index 1.
			messages[0] = getResources().getStringArray(R.array.garleza_photo_camera_error2)[0];
			messages[1] = getResources().getStringArray(R.array.garleza_photo_camera_error2)[1];
			break;
			
		case 14:
			messages = new String[2];
			messages[0] = "Unknow Error.";
			messages[1] = "Unknow Error.";
			break;
			
		case 15:
			break;
		
		default:
			messages = new String[2];
			messages[0] = "Uh !\n No comment in this error.";
			messages[1] = "Uh ! No comment in this error.";
			break;
		}

		setTextContent(messages[0],messages[1], UtilityBox.READ_MODE.SENTENCE);
		launchAudioTask(50, true);
		return v;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// YES and NO do the same thing here; all other events go to the parent class.
		switch (event){

		case YES:
			vibrate();
			if (!returnToExit){
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentWelcomeToPhoto(), false);
			}else{
				parent.finish();
			}
			break;
			
		case NO:
			vibrate();
			if (!returnToExit){
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentWelcomeToPhoto(), false);
			}else{
				parent.finish();
			}
			break;
			
		default:
			super.handleKeyEvent(event);
			break;
		}
	}

	public void setReturnToExit(boolean b){
		returnToExit  = b;
	}

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
    }

}
