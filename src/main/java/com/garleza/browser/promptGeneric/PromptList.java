/*
 * The list part of a prompt, together with its choice mode. Items are built from "listitems", and
 * each gets a back-reference so that single-choice selection can clear the others through
 * unSelectAll. getSelectedItems returns the selected positions that Prompt writes into the reply.
 */
package com.garleza.browser.promptGeneric;

import com.garleza.browser.utilities.UtilJSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromptList
{
    private final List<PromptListItem> promptListItems = new ArrayList<>();
    private final ChoiceMode choiceMode;

    PromptList(JSONObject jsonObject)
    {
        super();

        this.choiceMode = ChoiceMode.obtainChoiceMode(
                jsonObject.optString("choiceMode"));

        JSONArray listItems = UtilJSON.getSafeArray(jsonObject, "listitems");
        int length = listItems.length();
        for (int index = 0; index < length; index++)
        {
            // An item's position in this list, not its JSON id, is what getSelectedItems reports.
            this.promptListItems.add(new PromptListItem(this,
                    listItems.optJSONObject(index)));
        }
    }

    /**
     * Writes the field directly rather than calling setSelected, which in SINGLE mode refuses to
     * deselect and would leave the other items selected.
     */
    void unSelectAll(PromptListItem except)
    {
        for (PromptListItem promptListItem : this.promptListItems)
        {
            if (promptListItem != except)
            {
                promptListItem.selected = false;
            }
        }
    }

    public ChoiceMode getChoiceMode()
    {
        return this.choiceMode;
    }

    public PromptListItem getPromptListItem(int i)
    {
        return this.promptListItems.get(i);
    }

    /**
     * Fills a full-size array, then trims it to the count found: with 5 items where 1 and 3 are
     * selected the result is [1, 3], and with none selected it is empty.
     */
    public int[] getSelectedItems()
    {
        int size = this.promptListItems.size();
        int[] result = new int[size];
        int index = 0;
        for (int i = 0; i < size; i++)
        {
            if (this.promptListItems.get(i).isSelected())
            {
                result[index++] = i;
            }
        }

        return Arrays.copyOf(result, index);
    }

    public int numberOfItems()
    {
        return this.promptListItems.size();
    }
}
