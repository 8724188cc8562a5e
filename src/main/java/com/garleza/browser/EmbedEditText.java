package com.garleza.browser;

import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

/**
 * Keyboard-driven text editor shown inside the browser activity; its parent must be a
 * GarlezaBrowserActivity or the YES and NO casts fail.
 */
public class EmbedEditText extends FragmentScreenScrollEditText {

    public EmbedEditText() {
        super(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {

        // YES hands the typed text back to the page, NO returns to the browser without it, and
        // other keys keep normal editing.
        switch (event) {

        case YES:
            ((GarlezaBrowserActivity) parent).returnFromEditText(getEditTextContent());
            break;

        case NO:
            ((GarlezaBrowserActivity) parent).showBrowser();
            break;

        default:
            super.handleKeyEvent(event);
            break;

        }

    }

}
