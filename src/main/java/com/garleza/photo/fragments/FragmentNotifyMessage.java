/*
 * Keeps a text to show and a text to speak, which may differ, and hands both to the scroll text
 * view once its view exists, using paragraph reading. Key presses go to the base class, with YES
 * swapped before forwarding, and the screen offers the default yes/no navigation keys.
 */
package com.garleza.photo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.utilities.UtilityBox;

import java.util.List;

/**
 * Displays and reads a message; the YES key closes it like the NO key.
 */
public class FragmentNotifyMessage extends FragmentScreenScrollTextView {
    private String messageToDisplay;
    private String messageToRead = null;

    public FragmentNotifyMessage() {
        // Both texts default to the empty string.
        this("");
    }

    public FragmentNotifyMessage(final String aMessage) {
        super(-2);

        messageToDisplay = aMessage;
        messageToRead = aMessage;
    }

    public FragmentNotifyMessage(final String aMessageToDisplay, final String aMessageToRead) {
        super(-2);
        messageToDisplay = aMessageToDisplay;
        messageToRead = aMessageToRead;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container,
                savedInstanceState);

        // Set after super.onCreateView so the text view it fills has been created.
        setTextContent(messageToDisplay, messageToRead, UtilityBox.READ_MODE.PARAGRAPH);
        return view;

    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event) {
        switch (event) {
            case YES:
                super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
                break;
            default:
                super.handleKeyEvent(event);
                break;
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        // This yes/no key list matches the YES and NO handling above.
        return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
    }
}
