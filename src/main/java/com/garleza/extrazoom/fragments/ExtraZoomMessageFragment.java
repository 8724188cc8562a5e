/*
 * Shows one message as scrollable text and uses the same string for display and for reading aloud
 * in paragraph mode. YES is passed to the base handler as NO, and the yes/no keyboard stays
 * visible while scrolling.
 */
package com.garleza.extrazoom.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class ExtraZoomMessageFragment extends FragmentScreenScrollTextView {

    private String messageToDisplay;

    private String messageToRead;

    /**
     * Leaves both strings null, so onCreateView then sets null text.
     */
    public ExtraZoomMessageFragment() {
        super(-2);
    }

    public ExtraZoomMessageFragment(String message) {
        super(-2);
        messageToDisplay = message;
        messageToRead = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        view = super.onCreateView(inflater, container, savedInstanceState);
        // The text is applied only after the base view has been created by super.onCreateView.
        setTextContent(messageToDisplay, messageToRead,
                UtilityBox.READ_MODE.PARAGRAPH);

        return view;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum whichEvent) {
        switch (whichEvent) {
            case YES:
                super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
                break;
            default:
                super.handleKeyEvent(whichEvent);
                break;
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
    }

    @Override
    public boolean isHideKeyboardOnScrollEnabled() {
        return false;
    }
}
