/*
 * Asks a question whose answer the host ExtraZoomYesNoActivity handles: YES calls validateQuestion
 * and NO calls rejectQuestion. The activity comes from the constructor, or from getActivity on
 * first use, and is then cached. Every other key goes to the base scrolling-text handling. The
 * keyboard has one column and stays visible during scrolling.
 */
package com.garleza.extrazoom.fragments;

import android.content.res.Resources;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.extrazoom.ExtraZoomYesNoActivity;
import com.garleza.extrazoom.R;

import java.util.ArrayList;
import java.util.List;

public class ExtraZoomYesNoFragment extends FragmentScreenScrollTextView {

    private ExtraZoomYesNoActivity extraZoomYesNoActivity;

    /**
     * The activity stays null here; key handling and keyboard building take it from the host.
     */
    public ExtraZoomYesNoFragment() {

    }

    public ExtraZoomYesNoFragment(ExtraZoomYesNoActivity extraZoomYesNoActivity) {
        super(-2);
        this.extraZoomYesNoActivity = extraZoomYesNoActivity;
    }

    /**
     * When the constructor gave no activity, the fragment must already be attached, since
     * getActivity supplies the reference here and the result is kept for later calls.
     */
    private ExtraZoomYesNoActivity getExtraZoomYesNoActivity() {
        if (extraZoomYesNoActivity == null) {
            extraZoomYesNoActivity = (ExtraZoomYesNoActivity) getActivity();
        }
        return extraZoomYesNoActivity;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum whichEvent) {
        switch (whichEvent) {
            case YES:
                getExtraZoomYesNoActivity().validateQuestion();
                break;
            case NO:
                getExtraZoomYesNoActivity().rejectQuestion();
                break;
            default:
                super.handleKeyEvent(whichEvent);
                break;
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        Resources resource;
        List<FragmentKeyboard.NavigationKeyboard> navigationKeyboards;
        FragmentKeyboard.NavigationKeyboardBuilder navigationKeyboardBuilder;

        // Labels are read from the host's resources. YES and NO are stacked in a single column,
        // and NO is also given the ONE event in its addKey call.
        resource = getExtraZoomYesNoActivity().getResources();
        navigationKeyboards = new ArrayList<FragmentKeyboard.NavigationKeyboard>();
        navigationKeyboardBuilder = new FragmentKeyboard.NavigationKeyboardBuilder();
        navigationKeyboardBuilder.addKey(FragmentKeyboard.KeyboardEventEnum.YES,
                resource.getString(R.string.garlezaExtraZoomIMEQuestionEnable));
        navigationKeyboardBuilder.addKey(FragmentKeyboard.KeyboardEventEnum.NO,
                resource.getString(R.string.garlezaExtraZoomIMEQuestionNo), FragmentKeyboard.KeyboardEventEnum.ONE);
        navigationKeyboardBuilder.setNbColumns(1);

        navigationKeyboards.add(navigationKeyboardBuilder.build());
        return navigationKeyboards;
    }

    @Override
    public boolean isHideKeyboardOnScrollEnabled() {
        return false;
    }

}
