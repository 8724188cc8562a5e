/*
 * Backs a text, number or password prompt field. The constructor maps the input type to an
 * EditInputType, reads the hint and autofocus flag, and seeds the text from "value".
 * getDisplayText and getSpeak follow the same rule. With empty text they use the hint unless the
 * field is a password with no hint. Password text is never shown or spoken: it is replaced by
 * fixed stars or by the localized password word.
 */
package com.garleza.browser.promptGeneric;

import android.content.Context;

import com.garleza.browser.R;

import org.json.JSONObject;

public class EditInput extends PromptInput
{
    private final EditInputType editInputType;
    private final String hint;
    private final boolean autoFocus;
    private String text;

    public EditInput(JSONObject jsonObject)
    {
        super(jsonObject);

        switch (this.getPromptInputType())
        {
            case EDIT_TEXT:
                this.editInputType = EditInputType.TEXT;
                break;
            case NUMBER:
                this.editInputType = EditInputType.NUMBER;
                break;
            case PASSWORD:
                this.editInputType = EditInputType.PASSWORD;
                break;
            default:
                // Other types make construction fail; obtainPromptInput only sends EDIT_TEXT,
                // NUMBER and PASSWORD here.
                throw new RuntimeException("Shoudn't goes here !");
        }

        this.hint = jsonObject.optString("hint");
        this.autoFocus = jsonObject.optBoolean("autofocus");
        // optString gives "" when "value" is absent, so the field starts empty rather than null.
        this.text = this.getValue();
    }

    public String getDisplayText()
    {
        if ((null == this.text)
                || (this.text.length() == 0))
        {
            // The && binds tighter than ||, so the hint is returned when it is non-empty or
            // whenever the field is not a password. A text field with neither text nor hint
            // therefore displays "".
            if ((null != this.hint)
                    && (this.hint.length() != 0)
                    || (this.editInputType != EditInputType.PASSWORD))
            {
                return this.hint;
            }
            else
            {
                // Reached only for a password field with empty text and no hint.
                return "********";
            }
        }

        if (this.editInputType == EditInputType.PASSWORD)
            return "********";

        return this.text;
    }

    public EditInputType getEditInputType()
    {
        return this.editInputType;
    }

    public String getHint()
    {
        return this.hint;
    }

    @Override
    public String getSpeak(Context context)
    {
        if ((null == this.text)
                || (this.text.length() == 0))
        {
            // Same grouping as in getDisplayText, so an empty text field with no hint speaks ", "
            // followed by the edit-text type word.
            if ((null != this.hint)
                    && (this.hint.length() != 0)
                    || (this.editInputType != EditInputType.PASSWORD))
            {
                return this.hint + ", " + context.getResources().getString(R.string.garlezaElementTypeEditText);
            }
            else
            {
                return context.getResources().getString(R.string.garlezaPassword);
            }
        }

        if (this.editInputType == EditInputType.PASSWORD)
            return context.getResources().getString(R.string.garlezaPassword);

        return this.text + ", " + context.getResources().getString(R.string.garlezaElementTypeEditText);
    }

    public String getText()
    {
        return this.text;
    }

    @Override
    public Object obtainValue()
    {
        return this.text;
    }

    public void setText(String text)
    {
        // Null is ignored and the old text kept; an empty string does clear the text.
        if (null != text)
        {
            this.text = text;
        }
    }
}
