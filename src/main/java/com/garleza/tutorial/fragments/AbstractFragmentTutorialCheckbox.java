package com.garleza.tutorial.fragments;

import com.garleza.tutorial.fragments.unused.CheckboxAdapter;
import com.garleza.tutorial.utils.TutorialStep;

import java.util.List;

/**
 * Super class to use as a checkbox list into the tutorial mechanics.
 * <p/>
 * This abstract class displays a message with a checkbox into tutorial mechanics.
 * <p/>
 * Child class must implement:
 * <ul>
 * 	<li>
 * 		{@link #onSubmit(boolean)} to validate the checkbox state before passing to the next step.
 * 	</li>
 * </ul>
 * </p>
 *
 */
public abstract class AbstractFragmentTutorialCheckbox extends AbstractFragmentTutorialList {

    // ///////////////////////////////////////////////////////////////////
    //	Java constructors Region
    // ///////////////////////////////////////////////////////////////////
    /**
     * Default constructor needed by Android framework.
     */
    public AbstractFragmentTutorialCheckbox() {
        super();
    }

    /**
     * Constructor of the fragment Screen
     *
     * @param adapter the adapter to display into the list view
     * @param title   the menu id used as title
     */
    public AbstractFragmentTutorialCheckbox(CheckboxAdapter adapter, int title,
                                            int currentStepIndex, List<TutorialStep> tutorialSteps, CheckboxInfo checkboxInfo) {
        super(adapter, title, currentStepIndex, tutorialSteps);
        // The checkbox message, label and initial state go into the adapter, so the adapter must
        // be non-null.
        adapter.setContent(checkboxInfo);
    }

    // ///////////////////////////////////////////////////////////////////
    //	Abstract members and function region
    // ///////////////////////////////////////////////////////////////////

    /**
     * Defines event to when the user click on Content Ok.
     *
     * @param isChecked the current state of the checkbox
     * @return true if validation has been done.
     */
    public abstract boolean onSubmit(boolean isChecked);

    // ///////////////////////////////////////////////////////////////////
    //	AbstractFragmentScreenContent members and function region
    // ///////////////////////////////////////////////////////////////////

    /**
     * ReInitialize contents into adapter.
     */
    @Override
    public void initContent() {
    }

    /**
     * Toggles the checkbox when its item is clicked.
     */
    @Override
    public void onItemClick(int menuId) {
        // The list superclass passes the clicked position as menuId, so only position 1 toggles
        // the checkbox. The cursor is then moved to row 0 before toggling. All other positions are
        // ignored.
        switch (menuId) {
            case 1:
                this.setIndexCursor(0);
                this.toggleCheckbox();
                break;
            default:
                break;
        }
    }
    /**
     * Submits the checkbox state and goes to the next step if it is accepted.
     */
    @Override
    public void onPressOk(int position) {
        // The step only advances when the subclass accepts the checkbox state. Returning false
        // keeps the user on this screen. The position argument is not used.
        if(this.onSubmit(this.getAdapter().isChecked())) {
            this.goToNextStep();
        }
    }

    /**
     * Default implementation does nothing
     */
    @Override
    public boolean onItemLongClick(int menuId) {
        return false;
    }

    public void toggleCheckbox() {
        this.getAdapter().toggleIsChecked();
    }

    /**
     * Gets the internal related adapter of this list.
     *
     * @return the related adapter into the Fragment ListView
     */
    @Override
    public CheckboxAdapter getAdapter() {
        // This cast requires the adapter to be a CheckboxAdapter; any other type throws
        // ClassCastException.
        return (CheckboxAdapter) super.getAdapter();
    }

    // ///////////////////////////////////////////////////////////////////
    //	CheckBoxInfo internal Class
    // ///////////////////////////////////////////////////////////////////
    public static class CheckboxInfo {
        public String message;
        public String checkboxLabel;
        public boolean isChecked;

        /**
         * Empty message and label, unchecked.
         */
        public CheckboxInfo() {
            this("", "", false);
        }

        public CheckboxInfo(String message, String checkboxLabel, boolean isChecked) {
            this.message = message;
            this.checkboxLabel = checkboxLabel;
            this.isChecked = isChecked;
        }
    }

}
