/*
 * Models a checkbox prompt field. Its checked state starts from the JSON "checked" flag and the UI
 * can set or toggle it. It is reported in two ways: spoken as the label followed by a localized
 * checked or unchecked word, and as a boolean in the result.
 */
package com.garleza.browser.promptGeneric;

import android.content.Context;

import com.garleza.browser.R;
import com.garleza.utilities.Debug;

import org.json.JSONObject;

public class CheckboxInput extends PromptInput
{
    private boolean checked;

    CheckboxInput(JSONObject jsonObject)
    {
        super(jsonObject);
        // optBoolean gives false when "checked" is absent, so a checkbox with no flag starts
        // unchecked.
        this.checked = jsonObject.optBoolean("checked");
    }

    @Override
    public String getSpeak(Context context)
    {
        String checkedText;
        if (this.checked)
            checkedText = context.getResources().getString(R.string.garlezaChecked);
        else
            checkedText = context.getResources().getString(R.string.garlezaUnchecked);

        // The spoken text is built by Debug.createMessage from the label, a space and the state
        // word.
        return Debug.createMessage(this.getLabel(), " ", checkedText);
    }

    public boolean isChecked()
    {
        return this.checked;
    }

    @Override
    public Object obtainValue()
    {
        return this.checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public void switchChecked()
    {
        this.checked = !this.checked;
    }
}
