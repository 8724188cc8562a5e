package com.garleza.tutorial.fragments;

import android.os.Bundle;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.tutorial.utils.PostTutorialUtils;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.tutorial.utils.TutorialUtils;
import com.garleza.utilities.tutorial.TutorialManager;

import java.util.List;

/**
 * Super class to use as a scrolling text content into the tutorial mechanics.
 * <p/>
 * This abstract class contain the tools to display the multiple screen of a content into tutorial mechanics.
 * <p/>
 * The content can contains multiple fro tutorial steps before passing to the next screen.
 * <p/>
 * Child class may reimplement:
 * <ul>
 * 	<li>
 * 		{@link #handleKeyEvent(com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum)} to handle any specific key.
 * 		Remark : should always call super function at the end of keyboard event.
 * 	</li>
 * </ul>
 * </p>
 *
 */
public abstract class AbstractFragmentTutorialTextView extends FragmentScreenScrollTextView {

    // ///////////////////////////////////////////////////////////////////
    //	Java constructors Region
    // ///////////////////////////////////////////////////////////////////
    /**
     * Current step index of this tutorial
     */
    protected int currentStepIndex = 0;
    /**
     * List of all steps of this tuto.
     */
    protected List<TutorialStep> tutorialSteps = null;

    /** Default constructor needed by Android framework. */
    public AbstractFragmentTutorialTextView() { }
    /**
     * Constructor of the fragment Screen
     * @param title the menu id used as title
     */
    public AbstractFragmentTutorialTextView(int title, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        super(title);

        this.currentStepIndex = currentStepIndex;
        this.tutorialSteps = tutorialSteps;
    }

    // ///////////////////////////////////////////////////////////////////
    //	FragmentTitledScreen members and function region
    // ///////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracking reads the current step, so currentStepIndex must be a valid index into
        // tutorialSteps.
        TutorialUtils.trackTutorialEvent(parent, getCurrentTutorialStep());
    }

    // ///////////////////////////////////////////////////////////////////
    //	KeyBoard methods
    // ///////////////////////////////////////////////////////////////////
    /**
     * {@inheritDoc}
     */
    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
        // NO on the first step (index 0 or below) skips the whole tutorial and bypasses the
        // superclass handler. On later steps NO is handled by the superclass, which may use it for
        // scrolling or other navigation.
        if (keyboardEvent == FragmentKeyboard.KeyboardEventEnum.NO && this.currentStepIndex <= 0) {
            vibrate();
            handleSkipTutorial();
        } else {
            // The superclass handles the key first. YES then advances to the next step without any
            // validation.
            super.handleKeyEvent(keyboardEvent);

            switch (keyboardEvent) {
                case YES:
                    this.goToNextStep();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handle the skip tutorial action for a part of a tutorial screen.
     *
     */
    public void handleSkipTutorial() {
        TutorialUtils.trackTutorialEvent(parent, "Skipped");
        // The manager is initialized with the activity before the ignored state is saved. Leaving
        // the screen comes last, after tracking.
        TutorialManager.i().initialize(parent);
        TutorialManager.i().saveIgnoredState(true);
        this.onExit();
    }


    private void onExit() {
        // If no post-tutorial action takes over, the activity is closed.
        boolean isPostTutorialActionHandled = PostTutorialUtils.doPostTutorialActionsIfNeeded(parent, this);
        if (!isPostTutorialActionHandled) {
            parent.finish();
        }
    }

    // ///////////////////////////////////////////////////////////////////
    //	Tutorial mechanics members and function region
    // ///////////////////////////////////////////////////////////////////
    /**
     * Get the current index into list of tutorial actions.
     *
     * @return the current step index
     */
    public int getCurrentStepIndex() {
        return currentStepIndex;
    }
    /**
     * Get the list of all tutorial steps.
     *
     * @return the whole array of tutorial screen.
     */
    public List<TutorialStep> getTutorialSteps() {
        return tutorialSteps;
    }

    /**
     * Get the current step of tutorial flow.
     *
     * @return the current {@link TutorialStep}
     */
    public TutorialStep getCurrentTutorialStep() {
        // Throws IndexOutOfBoundsException for an index outside the list. Throws
        // NullPointerException if the list was never set, as after the default constructor.
        return this.getTutorialSteps().get(this.getCurrentStepIndex());
    }

    /**
     * Goes to the next tutorial step.
     */
    public void goToNextStep() {
        // Building the next screen and ending after the last step are left to TutorialUtils, which
        // receives this fragment, its index and the step list.
        TutorialUtils.goToNextStep(this, getCurrentStepIndex(), getTutorialSteps());
    }

    @Override
    public boolean isHideKeyboardOnScrollEnabled() {
        // The keyboard stays visible while the text scrolls.
        return false;
    }

    // ///////////////////////////////////////////////////////////////////
    //	IFragmentScreen members and function region
    // ///////////////////////////////////////////////////////////////////
    /** {@inheritDoc} */
    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
       // Only the YES key is offered on the navigation keyboard.
       return new FragmentKeyboard.NavigationKeyboardBuilder().
               addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040").
               buildAsList();
    }

    // ///////////////////////////////////////////////////////////////////
    //	FragmentScreenScrollTextView members and function region
    // ///////////////////////////////////////////////////////////////////

    /**
     * Disables auto-linking in tutorial texts.
     * @return no auto-link mask
     */
    @Override
    public int getAutoLinkMask() {
        // A mask of 0 matches no link type, so URLs, emails or numbers in tutorial text stay plain
        // text.
        return 0;
    }
}
