/*
 * Adjusts the autoscroll speed factor in steps of 0.1 between 0.5 and 5, and shows it as a
 * percentage. onCreate loads the stored factor. onCreateView loads the message and percent-unit
 * string arrays, then shows the value without speaking it. Each UP or DOWN press clamps the new
 * factor, redraws the text and speaks the percentage. YES is the only path that persists the
 * value, and it closes the screen.
 */
package com.garleza.settings.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentHorizontalScrollSpeedChooser  extends FragmentScreenScrollTextView {

	private static final String	TAG	= FragmentHorizontalScrollSpeedChooser.class
			.getSimpleName();

	
	/**
	 * message and percent are filled only in onCreateView. updateDisplay indexes both, so it must
	 * not run before the view exists.
	 */
	private String[] message = null;
	private String[] percent = null;


	public FragmentHorizontalScrollSpeedChooser() {
	}

	public FragmentHorizontalScrollSpeedChooser(int title) {
		super(title);
	}

	public static FragmentHorizontalScrollSpeedChooser createInstance() {
		return new FragmentHorizontalScrollSpeedChooser(
				R.array.garleza_settings_setting_home_screen_hscroll_speed_title);
	}

	/**
	 * This default holds only until onCreate replaces it with the stored autoscroll speed.
	 */
	private float currentValue = 1.2f;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentValue = ParametersInstance.AUTOSCROLL_SPEED(parent);
	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        message = parent.getResources().
                getStringArray(R.array.garleza_settings_setting_home_screen_hscroll_speed_message);
        percent = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_percents);
        // Passing false means the initial display is not spoken; only the UP and DOWN steps pass
        // true.
        updateDisplay(false);
        return view;
    }

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
	    switch (event)
	    {
	    	case UP:
				vibrate();
				increaseSpeed();
	    		break;
	    	case DOWN:
				vibrate();
				decreaseSpeed();
	    		break;
	    	case YES:
				vibrate();
				// Only YES stores the value. Leaving the screen any other way keeps the previously
				// stored speed, although this field has already changed.
				ParametersInstance.AUTOSCROLL_SPEED(parent, currentValue);
				parent.finishCurrentFragment();
	    		break;
	        default:
	            super.handleKeyEvent(event);
	            break;
	    }
	}
	
	public void updateDisplay(boolean readMessage)
	{
        // Repeated float steps drift, and rounding hides the drift in what is shown. For example,
        // a factor of 1.1000001 displays as 110, and 1.2 as 120.
        int percentValue = Math.round(currentValue*100);
		// The first text puts the percentage with percent[0] on a line above message[0]. The
		// second uses percent[1] and message[1], joined by a comma.
		this.setTextContent(percentValue+" "+percent[0] + "\n" + message[0], percentValue+" "+percent[1] +", "+message[1],UtilityBox.READ_MODE.PARAGRAPH);

		if(readMessage)
			this.launchAudioTask(52, percentValue+" "+percent[1]);
	}
	

	public void decreaseSpeed()
	{
		// The factor cannot go below 0.5. For example, 0.55 - 0.1 = 0.45 is raised back to 0.5, so
		// presses at the floor leave the value unchanged but still redraw and speak it.
		this.currentValue = Math.max( currentValue-0.1f, 0.5f);
		updateDisplay(true);
	}
	
	public void increaseSpeed()
	{
		// The factor cannot go above 5. For example, 4.95 + 0.1 = 5.05 is capped at 5.
		this.currentValue =  Math.min( currentValue+0.1f, 5f);
		updateDisplay(true);
	}

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
    }

	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		return false;
	}
}
