/*
 * A checkbox tutorial step that asks whether to turn voice output on. onSubmit writes the voice
 * parameters from the box. When the box is checked, it opens a yes/no confirmation, and the step
 * only advances from that screen's Yes action. When the box is unchecked, it logs an event and
 * returns true. Choosing No on the confirmation sets voice off again through
 * setVoiceEnabled(false).
 */
package com.garleza.tutorial.fragments.unused;

import android.content.Context;
import android.os.Bundle;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.tutorial.fragments.AbstractFragmentTutorialCheckbox;
import com.garleza.tutorial.utils.TutorialScreenCreator;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.tutorial.utils.TutorialUtils;

import java.util.List;

public class FragmentEnableVoiceTutorial extends AbstractFragmentTutorialCheckbox {

    public FragmentEnableVoiceTutorial() {
        super();
    }

    public FragmentEnableVoiceTutorial(CheckboxAdapter adapter, int currentStepIndex, List<TutorialStep> tutorialSteps,
            AbstractFragmentTutorialCheckbox.CheckboxInfo checkboxInfo) {
        super(adapter, R.array.garleza_settings_tutorial_vocalize_title, currentStepIndex, tutorialSteps, checkboxInfo);
    }

    public static FragmentEnableVoiceTutorial createInstance(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {

        CheckboxAdapter adapter = new CheckboxAdapter(context);

        // Message and label strings come from resources, and false is passed as the initial flag.
        AbstractFragmentTutorialCheckbox.CheckboxInfo checkboxInfo = new AbstractFragmentTutorialCheckbox.CheckboxInfo(context.getResources().getString(
                R.string.garleza_settings_tutorial_enable_voice_message), context.getResources().getString(
                R.string.garleza_settings_tutorial_checkbox_label), false);

        return new FragmentEnableVoiceTutorial(adapter, currentStepIndex, tutorialSteps, checkboxInfo);
    }

    @Override
    public boolean onSubmit(boolean isChecked) {
        // Stays false when the confirmation screen is opened. Only the unchecked path returns
        // true.
        boolean result = false;
        setVoiceEnabled(isChecked);
        if (isChecked) {
            // Entry 0 goes to the display text and entry 1 to the read text, so the array needs at
            // least two items.
            String[] messageConfirm = getResources().getStringArray(R.array.garleza_settings_tutorial_confirm_voice);
            launchContextualMenuScreen(new FragmentConfirmVocalization(messageConfirm[0], messageConfirm[1]));
        } else {
            TutorialUtils.trackTutorialEvent(parent, "Voice not Enabled");
            result = true;
        }
        return result;
    }

    protected void setVoiceEnabled(boolean isEnabled) {
        // Mute is always cleared. The blocked and activated flags both follow isEnabled.
        ParametersInstance.T2S_MUTE(parent, false);
        ParametersInstance.T2S_BLOCKED(parent, isEnabled);
        ParametersInstance.T2S_ACTIVATED(parent, isEnabled);
    }

    private class FragmentConfirmVocalization extends FragmentScreenScrollYesNoSynchronous {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Voice is set on again each time this screen is created, apart from the onSubmit call
            // that opened it.
            FragmentEnableVoiceTutorial.this.setVoiceEnabled(true);
        }

        public FragmentConfirmVocalization(String messageDisplay, String messageRead) {
            // The -2 is passed through unchanged. The Yes and No runnables are the outer-class
            // actions below.
            super(-2, messageDisplay, messageRead, new ConfirmYesActionRunnable(), new ConfirmNoActionRunnable());
        }

        @Override
        public void yesAction() {
            // The event is logged before the superclass's yes handling runs.
            TutorialUtils.trackTutorialEvent(parent, "Voice Enabled");
            super.yesAction();
        }
    }

    private class ConfirmYesActionRunnable implements Runnable {

        @Override
        public void run() {
            goToNextStep();
        }
    }

    private class ConfirmNoActionRunnable implements Runnable {

        @Override
        public void run() {
            // Reverts voice to off: mute cleared, blocked and activated set to false.
            setVoiceEnabled(false);
        }
    }

    public static class Creator implements TutorialScreenCreator {
        @Override
        public FragmentScreen buildTutorialScreen(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {
            return createInstance(context, currentStepIndex, tutorialSteps);
        }
    }

}
