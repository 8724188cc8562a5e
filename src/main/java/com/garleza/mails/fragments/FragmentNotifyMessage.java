/*
 * Shows a notice as on-screen text and reads a separate, possibly different, string aloud, and
 * passes the YES key to the parent as NO.
 */
package com.garleza.mails.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentNotifyMessage extends FragmentScreenScrollTextView {

    private String messageToDisplay;
    private String messageToRead;

    /**
     * The empty-string default gives a notice with no text.
     */
    public FragmentNotifyMessage() {
        this("");
    }

    /**
     * Uses the same string for both display and speech.
     */
    public FragmentNotifyMessage(String aMessage) {
        this(aMessage, aMessage);
    }
    
    public FragmentNotifyMessage(String aMessageToDisplay, String aMessageToRead) {
    	super(-2);
        messageToDisplay = aMessageToDisplay;
        messageToRead = aMessageToRead;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set in paragraph mode once the parent has built the view.
        setTextContent(messageToDisplay, messageToRead, UtilityBox.READ_MODE.PARAGRAPH);
        return view;
    }
    
    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum aKeyboardEventEnum) {
        // YES is passed up as NO; every other key goes up unchanged.
        switch(aKeyboardEventEnum) {
            case YES:
                // the "Yes" hardware-button is handled like "No"
                super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
                break;
            default:
                super.handleKeyEvent(aKeyboardEventEnum);
                break;
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        // Offers the default yes/no key set.
        return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
    }
}
