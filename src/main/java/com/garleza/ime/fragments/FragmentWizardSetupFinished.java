/*
 * Last wizard step: it always counts as complete, and YES calls goToNextStep, which finds no
 * following creator and finishes the wizard activity.
 */
package com.garleza.ime.fragments;

import android.content.Context;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.main.R;

public class FragmentWizardSetupFinished extends AbstractImeWizardSetupFragment {

    public FragmentWizardSetupFinished() {
        super();
    }

    public FragmentWizardSetupFinished(int titleId) {
        super(titleId, R.string.claria_keyboard_setup_finished_message);
    }

    public static class Creator implements ImeWizardSetupFragmentCreator {
        @Override
        public FragmentScreen buildWizardSetupScreen(Context context) {
            return new FragmentWizardSetupFinished(-2);
        }
    }

    @Override
    protected boolean checkCurrentSetupStepCompleted() {
        return true;
    }

    @Override
    protected void performCurrentSetupStep() {
        goToNextStep();
    }

    @Override
    protected ImeWizardSetupFragmentCreator getNextSetupStepScreen() {
        // Returning null is what ends the chain in goToNextStep.
        return null;
    }

}
