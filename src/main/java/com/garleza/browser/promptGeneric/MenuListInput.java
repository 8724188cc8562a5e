/*
 * Drop-down prompt field. The option texts come from "values" and the starting index from
 * "selected", which defaults to 0. The result value is the chosen index, not the option text.
 */
package com.garleza.browser.promptGeneric;

import android.content.Context;

import com.garleza.browser.R;
import com.garleza.browser.utilities.UtilJSON;

import org.json.JSONObject;

public class MenuListInput extends PromptInput
{
    private final String[] values;
    private int selectedIndex;

    public MenuListInput(JSONObject jsonObject)
    {
        super(jsonObject);
        this.values = UtilJSON.getStringArray(jsonObject, "values");
        // The initial index is not clamped; getSpeak clamps when reading it, and setSelectedIndex
        // clamps when writing it.
        this.selectedIndex = jsonObject.optInt("selected", 0);
    }

    public int getSelectedIndex()
    {
        return this.selectedIndex;
    }

    @Override
    public String getSpeak(Context context)
    {
        String type = context.getResources().getString(R.string.garlezaElementTypeSelect);
        if (this.values.length == 0)
        {
            return type;
        }
        // Clamps into range: with 3 values, index 7 reads item 2 and index -1 reads item 0.
        int index = Math.max(0, Math.min(this.values.length - 1, this.selectedIndex));
        return this.values[index] + ", " + type;
    }

    public String getValue(int index)
    {
        return this.values[index];
    }

    public int numberOfValues()
    {
        return this.values.length;
    }

    @Override
    public Object obtainValue()
    {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int index)
    {
        // Clamps into 0 to length minus 1; with no values, min gives -1 and max lifts it to 0.
        this.selectedIndex = Math.max(0, Math.min(this.values.length - 1, index));
    }
}
