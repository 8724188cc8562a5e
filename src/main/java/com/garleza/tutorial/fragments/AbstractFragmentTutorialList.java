package com.garleza.tutorial.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.tutorial.utils.PostTutorialUtils;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.tutorial.utils.TutorialUtils;
import com.garleza.utilities.tutorial.TutorialManager;

import java.util.List;

/**
 * Super class to use as a list into the tutorial mechanics.
 * <p/>
 * This abstract class contain the tools to display the multiple screen of a list into tutorial mechanics.
 * <p/>
 * The content can contains multiple fro tutorial steps before passing to the next screen.
 * <p/>
 * Child class may reimplement:
 * <ul>
 * 	<li>
 * 		{@link #handleKeyEvent(com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum)} to handle any specific key.
 * 		Remark : should always call super function at the end of keyboard event.
 * 	</li>
 * 	<li>
 * 		{@link #onItemLongClick(int)}, {@link #onItemClick(int)} to handle interactive use.
 * 	</li>
 * </ul>
 * </p>
 *
 */
public abstract class AbstractFragmentTutorialList extends FragmentScreenListDynamic {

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
    public AbstractFragmentTutorialList() { }
    /**
     * Constructor of the fragment Screen
     * @param title the menu id used as title
     */
    public AbstractFragmentTutorialList(ListAbstractAdapter adapter,
                                        int title, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        super(adapter, title);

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
        // Content is filled after the superclass onCreate. Tracking then reads the current step,
        // so currentStepIndex must be a valid index into tutorialSteps.
        initContent();

        TutorialUtils.trackTutorialEvent(parent, getCurrentTutorialStep());
    }

    // ///////////////////////////////////////////////////////////////////
    //	AbstractFragmentScreenList members and function region
    // ///////////////////////////////////////////////////////////////////
    /**
     * Reinitialize the list of item into menu.
     */
    public abstract void initContent();

    // ///////////////////////////////////////////////////////////////////
    //	Listeners
    // ///////////////////////////////////////////////////////////////////

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Clicks are ignored in blind mode and outside 0..getRealCount()-1, so extra rows never
        // reach the subclass. The cursor moves to the clicked row before the subclass handler
        // runs, and the position is passed on as menuId.
        if(!this.parent.isBlindMode && position >= 0 && position < this.getRealCount()) {
            vibrate();
            this.setIndexCursor(position);
            onItemClick(position);
        }
    }
    /**
     * Event occurring when element of this list is clicked in interactive mode.
     *
     * @param menuId the menu id associated with this
     */
    public abstract void onItemClick(int menuId);

    // ///////////////////////////////////////////////////////////////////
    //	KeyBoard methods
    // ///////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
        // NO on the first step (index 0 or below) skips the whole tutorial and never reaches the
        // superclass handler. On later steps NO is handled by the superclass like any other key.
        if (keyboardEvent == FragmentKeyboard.KeyboardEventEnum.NO && this.currentStepIndex <= 0) {
            vibrate();
            handleSkipTutorial();
        } else {
            // The superclass handles the key first. YES then submits the row under the cursor, so
            // cursor moves done by the superclass are already applied.
            super.handleKeyEvent(keyboardEvent);

            switch (keyboardEvent) {
                case YES:
                    this.onPressOk(this.getIndexCursor());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handle the skip tutorial action for a part of a tutorial screen.
     */
    public void handleSkipTutorial() {
        // Order: the skip is tracked, the manager is initialized with the activity, the ignored
        // state is saved, and only then does the screen leave.
        TutorialUtils.trackTutorialEvent(parent, "Skipped");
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

    /**
     * Default implementation of validation key does nothing by default.
     *
     * @param menuId the menu id associated with this
     */
    public abstract void onPressOk(int menuId);

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Same filtering as onItemClick. Filtered events are reported as not consumed, so the
        // default long-click handling still applies.
        return !this.parent.isBlindMode && position >= 0 && position < this.getRealCount() ? this.onItemLongClick(position) : false;
    }
    /**
     * Event occurring when element of this list is clicked in interactive mode.
     *
     * @param menuId the menu id associated with this number
     * @return true if the event has been consumed
     */
    public abstract boolean onItemLongClick(int menuId);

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
        // Throws IndexOutOfBoundsException when the index is outside the list. Throws
        // NullPointerException when the list was never set, as after the default constructor.
        return this.getTutorialSteps().get(this.getCurrentStepIndex());
    }

    /**
     * Goes to the next tutorial step, or ends the tutorial after the last one.
     */
    public void goToNextStep() {
        // The next screen is built for index + 1. A null result means there is no further step, so
        // the tutorial ends through a post-tutorial action or by finishing the activity.
        FragmentScreen nextScreen = TutorialUtils.createTutorialScreens(parent, currentStepIndex + 1, tutorialSteps);
        if (nextScreen != null) {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, nextScreen, true);
        } else {
            boolean isPostTutorialActionHandled = PostTutorialUtils.doPostTutorialActionsIfNeeded(parent, this);
            if (!isPostTutorialActionHandled) {
                parent.finish();
            }
        }
    }

    @Override
    public boolean isHideKeyboardOnScrollEnabled() {
        // The keyboard stays visible while the list scrolls.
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

    /** {@inheritDoc} */
    @Override
    public boolean isScrollToTopOnCreateViewEnabled() {
        return true;
    }
}
