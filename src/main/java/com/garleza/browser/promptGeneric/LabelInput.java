/*
 * Read-only prompt field. Its "label" is parsed once as HTML into styled text, spoken as a plain
 * string, and contributes a null value to the result.
 */
package com.garleza.browser.promptGeneric;

import android.content.Context;
import android.text.Html;

import org.json.JSONObject;

public class LabelInput extends PromptInput
{
    private final CharSequence text;

    public LabelInput(JSONObject jsonObject)
    {
        super(jsonObject);

        // Tags become styling spans and entities such as &amp; become their characters.
        this.text = Html.fromHtml(this.getLabel());
    }

    @Override
    public String getSpeak(Context context)
    {
        return this.text.toString();
    }

    public CharSequence getText()
    {
        return this.text;
    }

    @Override
    public Object obtainValue()
    {
        // JSONObject.put with a null value removes the key, so a label adds nothing to the result
        // that Prompt builds.
        return null;
    }
}
