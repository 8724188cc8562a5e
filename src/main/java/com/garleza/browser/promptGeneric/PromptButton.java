/*
 * Immutable prompt button holding its position-based ID and label. It is spoken as the label, a
 * comma, then the localized button-type word.
 */
package com.garleza.browser.promptGeneric;

import android.content.Context;

import com.garleza.browser.R;

public class PromptButton
{
    private final int buttonID;
    private final String text;

    public PromptButton(int buttonID, String text)
    {
        this.buttonID = buttonID;
        this.text = text;
    }

    public int getButtonID()
    {
        return this.buttonID;
    }

    public String getSpeak(Context context)
    {
        return this.text + ", " + context.getResources().getString(R.string.garlezaElementTypeButton);
    }

    public String getText()
    {
        return this.text;
    }
}
