/*
 * A yes/no screen warning that suggestions were turned on while the Android input method is not
 * enabled. createInstance loads the message from resources and passes it as both text arguments,
 * with title id -2 and null as the last argument. yesAction only delegates to the base class.
 */
package com.garleza.display.keyboard;

import android.content.Context;

import com.garleza.R;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;

/** Warning shown when suggestions are enabled while the Android input method is not enabled */
public class FragmentZoomKeyboardSuggestionError extends FragmentScreenScrollYesNoSynchronous {

    public FragmentZoomKeyboardSuggestionError() {
        super();
    }

    protected FragmentZoomKeyboardSuggestionError(int titleId, String warningMessage) {
        super(titleId, warningMessage, warningMessage, null);
    }
    
    public static FragmentZoomKeyboardSuggestionError createInstance(Context context) {
        String warningMessage = context.getString(R.string.zoomkeyboard_suggestions_error_message);
        return new FragmentZoomKeyboardSuggestionError(-2, warningMessage);
    }
    
    @Override
    public void yesAction() {
        super.yesAction();
    }
    
}
