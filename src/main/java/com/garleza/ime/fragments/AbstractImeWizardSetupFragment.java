/*
 * Base screen for one step of the keyboard setup wizard: the YES key runs the step's action, and
 * subclasses report whether the step is done and which creator builds the following screen.
 * goToNextStep uses that creator to launch the next screen, or finishes the hosting activity when
 * there is none. The steps therefore form a chain that ends where a subclass returns null.
 */
package com.garleza.ime.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public abstract class AbstractImeWizardSetupFragment extends FragmentScreenScrollTextView {

    public AbstractImeWizardSetupFragment() {
        super();
    }

    /**
     * Stays -1 when the no-argument constructor is used, and onCreateView shows text only for a
     * positive id.
     */
    protected int messageStringId = -1;

    public AbstractImeWizardSetupFragment(int titleId, int messageStringId) {
        super(titleId);
        this.messageStringId = messageStringId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        if(messageStringId>0) {
            String message = getString(messageStringId);
            setTextContent(message, message, UtilityBox.READ_MODE.PARAGRAPH);
        }
        return parentView;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
        super.handleKeyEvent(keyboardEvent);
        // Only YES is acted on here; every other key is left to the superclass handling above.
        switch(keyboardEvent) {
            case YES:
                performCurrentSetupStep();
                break;
            default: break;
        }
    }

    public void goToNextStep() {
        ImeWizardSetupFragmentCreator nextSetupStepScreenCreator = getNextSetupStepScreen();
        if(nextSetupStepScreenCreator != null) {
            // parent serves as the Context handed to the creator, and the built screen is launched
            // as a SCREEN fragment.
            FragmentScreen nextScreen = nextSetupStepScreenCreator.buildWizardSetupScreen(parent);
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, nextScreen, false);
        } else {
            parent.finish();
        }
    }

    public void goToNextStepIfCompleted() {
        // Unboxes the abstract method's result, so an incomplete step leaves this screen showing
        // unchanged.
        Boolean setupStepCompleted = checkCurrentSetupStepCompleted();
        if(setupStepCompleted) {
            goToNextStep();
        }
    }



    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        // A single YES key makes up the navigation keyboard, matching the only event that
        // handleKeyEvent acts on.
        return new FragmentKeyboard.NavigationKeyboardBuilder()
                .addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040")
                .buildAsList();
    }

    @Override
    public boolean isHideKeyboardOnScrollEnabled() {
        return false;
    }


    protected abstract void performCurrentSetupStep();
    protected abstract boolean checkCurrentSetupStepCompleted();
    protected abstract ImeWizardSetupFragmentCreator getNextSetupStepScreen();
}
