/*
 * Setup wizard activity that, whenever its content fragments are initialized, checks the
 * input-method state and gives the skeleton activity the screen for the first unfinished step. It
 * reports no tracked app name.
 */
package com.garleza.ime;

import com.garleza.SkeletonActivity;
import com.garleza.ime.fragments.FragmentWizardSetupEnableIME;
import com.garleza.ime.fragments.FragmentWizardSetupFinished;
import com.garleza.ime.fragments.FragmentWizardSetupSelectDefaultIME;
import com.garleza.utilities.UtilityBox;

public class ImeWizardSetupActivity extends SkeletonActivity {

    @Override
    public void initializeContentFragments() {
        // Enabling is checked before default selection, so an IME that is not enabled always gets
        // the enable step first.
        if (!UtilityBox.isClariaImeEnabled(this)) {
            setupFragments(new FragmentWizardSetupEnableIME.Creator().buildWizardSetupScreen(this));
        } else if (!UtilityBox.isClariaDefaultIme(this)) {
            setupFragments(new FragmentWizardSetupSelectDefaultIME.Creator().buildWizardSetupScreen(this));
        } else {
            setupFragments(new FragmentWizardSetupFinished.Creator().buildWizardSetupScreen(this));
        }
    }

    @Override
    public String getTrackedAppName() {
        return null;
    }
}
