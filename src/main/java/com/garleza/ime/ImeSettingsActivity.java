/*
 * Settings activity for the input method: the skeleton activity shows the fragment from the
 * keyboard picker's IME-settings factory and reports no tracked app name.
 */
package com.garleza.ime;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentScreenKeyboardPicker;

public class ImeSettingsActivity extends SkeletonActivity {

    @Override
    public void initializeContentFragments() {
        setupFragments(FragmentScreenKeyboardPicker.createInstanceImeSettings());
    }

    @Override
    public String getTrackedAppName() {
        return null;
    }
}
