/*
 * Edit screen for a text value. It shows a starting text in the scrollable edit field. On a YES or
 * NO key it passes the fixed original text and the current field content to an IEditTextResult
 * listener, and then lets the base class handle the key. The listener and both texts are set once
 * at construction, and the view only reads them afterwards.
 */
package com.garleza.photo.fragments.qrcode.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.photo.database.DBPhoto;
import com.garleza.photo.fragments.qrcode.menu.FragmentQRCodeMenu;
import com.garleza.photo.util.IEditTextResult;

public class FragmentEditTitle extends FragmentScreenScrollEditText {
    private static final String TAG = FragmentEditTitle.class.getSimpleName();

    DBPhoto.ItemDBPhoto item = null;
    IEditTextResult listenerResult = null;
    String textOriginal = null;
    String textUser = null;
    String prefixDirectory = null;

    /**
     * The caller supplies the reference text that is reported back unchanged and the text first
     * placed in the field for editing.
     */
    public  FragmentEditTitle(final String original, final String user,final IEditTextResult listener)
    {
        textOriginal = original;
        textUser = user;
        listenerResult = listener;
    }

    /**
     * In the prefix form the prefix serves as the original text reported back and the field starts
     * empty. The QR-code menu fragment is stored as the listener, so the result goes back to it.
     */
    public  FragmentEditTitle(final String prefix,final FragmentQRCodeMenu fragmentQRCodeMenu)
    {
        prefixDirectory = prefix;
        textOriginal = prefix;
        textUser = "";
        listenerResult = fragmentQRCodeMenu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The initial text is set only after the base class has built the view.
        setTextContent( textUser);
        return v;
    }

    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event)
    {
        switch (event)
        {
            case YES:
            {
                // The listener receives the constructor's original text next to whatever the field
                // holds now, so it gets both values in one call.
                listenerResult.actionOK(textOriginal,getEditTextContent());
            }
            break;

            case NO:
            {
                listenerResult.actionOK(textOriginal,getEditTextContent());
            }
            break;

            default:
            {
            }break;
        }

        // The base class sees every key, including YES and NO, after the listener has been called.
        super.handleKeyEvent(event);
    }
}
