package com.garleza.ime;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentZoomKeyboardSuggestionError;

/**
 * Activity to display info to the user about the suggestions requirements.
 */
public class ImeSuggestionsErrorActivity extends SkeletonActivity {

    @Override
    public void initializeContentFragments() {
        // Shows only the screen that explains what suggestions need.
        setupFragments(FragmentZoomKeyboardSuggestionError.createInstance(this));
    }

    @Override
    public String getTrackedAppName() {
        return null;
    }
}
