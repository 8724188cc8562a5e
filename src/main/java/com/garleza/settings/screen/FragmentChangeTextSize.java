/*
 * Lets the user pick a text size with UP and DOWN, previews it live, and on YES saves it for both
 * portrait and landscape before closing. onCreate loads the stored portrait size. onCreateView
 * fills the scrolling text, resets the static TextSizeWrapper to a zoom of 1 with the stored size
 * as its base, and draws the first preview. Each UP or DOWN step passes a scale factor to
 * TextSizeWrapper and calls saveAndResetTextSize. updatePreview then reads the resulting size back
 * into currentTextSize and applies it to the preview text.
 */
package com.garleza.settings.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentChangeTextSize  extends FragmentScreenScrollTextView {

	private static final String	TAG	= FragmentChangeTextSize.class
			.getSimpleName();

	public FragmentChangeTextSize() {
	}

	public FragmentChangeTextSize(int title) {
		super(title);
	}

	public static FragmentChangeTextSize createInstance() {
	    
		return new FragmentChangeTextSize(
				R.array.garleza_settings_setting_home_screen_text_size_all_title);
	}

	/**
	 * This default holds only until onCreate loads the stored portrait size. After that, each
	 * updatePreview overwrites it, and YES persists whatever it holds at that moment.
	 */
	private float currentTextSize = 25;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentTextSize = ParametersInstance.TEXTSIZE_PORTRAIT(parent);
	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        String[] message = parent.getResources().
                getStringArray(R.array.garleza_settings_setting_home_screen_text_size_message);
        setTextContent(message[0], message[1], UtilityBox.READ_MODE.PARAGRAPH);
        // TextSizeWrapper is static shared state, so it is reset here before the first preview:
        // zoom to 1 and base size to the stored value. Without this, values left by another screen
        // could leak into the preview.
        TextSizeWrapper.changeZoomCoefficient(1);
        TextSizeWrapper.changeOriginalTextSize(currentTextSize);
        updatePreview();
        return view;
    }


	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
	    switch (event)
	    {
	    	case UP:
				vibrate();
				increaseSize();
	    		break;
	    	case DOWN:
				vibrate();
				decreaseSize();
	    		break;
	    	case YES:
				vibrate();
				// The same size is written for both orientations, even though only the portrait
				// value was read in onCreate.
				ParametersInstance.TEXTSIZE_PORTRAIT(parent, currentTextSize);
				ParametersInstance.TEXTSIZE_LANDSCAPE(parent, currentTextSize);
				parent.finishCurrentFragment();
	    		break;
	        default:
	            super.handleKeyEvent(event);
	            break;
	    }

	}
	

	public void decreaseSize()
	{
	    // This is the factor for one step down. The new size is not computed here; updatePreview
	    // reads it back from TextSizeWrapper after saveAndResetTextSize.
	    TextSizeWrapper.changeZoomCoefficient((float)0.85);
	    TextSizeWrapper.saveAndResetTextSize();
		updatePreview();
	}
	
	public void increaseSize()
	{
	    // This is the factor for one step up. It goes through the same save-and-reset sequence as
	    // decreaseSize, so both steps act on the latest saved size.
	    TextSizeWrapper.changeZoomCoefficient((float)1.15);
	    TextSizeWrapper.saveAndResetTextSize();
		updatePreview();
	}
	
	public void updatePreview()
	{
		// The first child of scrollView must be a TextView, or the cast throws.
		// TextView.setTextSize(float) interprets the value in scaled pixels.
		currentTextSize = TextSizeWrapper.getTextSize();
		((TextView)this.scrollView.getChildAt(0)).setTextSize(currentTextSize);
	}

	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		return false;
	}

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        // UP and DOWN adjust the value here instead of moving through a list, which matches the
        // ADJUST keyboard set.
        return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
    }

}
