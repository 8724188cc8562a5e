/*
 * Text-entry screen for typing a pairing PIN or passkey, opened from DialogFragment for variants 0
 * and 1. On YES it passes the edited text to the listener's positive callback and closes itself.
 * The keyboards offered are numeric first, then lowercase and uppercase letters.
 */
package com.garleza.settings.connection.bluetooth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.settings.connection.bluetooth.BluetoothDialogActivity;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Screen used to Create a pairingKey
 */
public class FragmentComposePassKey extends FragmentScreenScrollEditText {

    /**
     * Null after the no-argument constructor; YES then only closes the screen.
     */
    private BluetoothDialogActivity.onClickButtonListener listener = null;

    public FragmentComposePassKey() {
        super();
    }

    public FragmentComposePassKey(int title, int maxLength, BluetoothDialogActivity.onClickButtonListener listener) {
        super(title);
        this.listener = listener;
    }

    /**
     * Override keyboards type list
     */
    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {

        // Builds a fresh list on each call, with NUMERIC first so digits are offered before
        // letters.
        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.NUMERIC,
                FragmentKeyboard.KeyboardType.LETTER_LOWER,
                FragmentKeyboard.KeyboardType.LETTER_UPPER));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Text and a pending key event can arrive as extras; replaying the key here lets a key
        // delivered with the screen act once the view exists.
        setTextContent(this.getExtraContent());
        FragmentKeyboard.KeyboardEventEnum keyboardEventEnum = this.getExtraKeyEvent();
        if (keyboardEventEnum != null) {
            handleKeyEvent(keyboardEventEnum);
        }

        return view;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        // The base class sees every key first; only YES gets extra handling here.
        super.handleKeyEvent(event);
        switch (event) {
            case YES:
                String text = getEditTextContent();
                if (listener != null)
                    listener.onClickPositiveButton(text);
                parent.finishCurrentFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Indicates if the textView must automatically read its content when resumed
     *
     * @return return true if enabled else false
     */
    @Override
    public boolean isTextReadAtResume() {
        return true;
    }
}
