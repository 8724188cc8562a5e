/*
 * One entry of a prompt list: label, group and disabled flags, JSON id and selection state. Items
 * carrying a "showAsActions" object also keep a uri and type and always count as parents.
 * Selection changes go through setSelected. In SINGLE mode, selecting an item clears every other
 * item, and an item cannot be deselected on its own.
 */
package com.garleza.browser.promptGeneric;

import android.content.Context;

import com.garleza.browser.R;
import com.garleza.browser.utilities.UtilJSON;
import com.garleza.utilities.Debug;

import org.json.JSONObject;

public class PromptListItem
{
    private final PromptList promptList;
    private final String label;
    private final boolean showAsActions;
    private final boolean isParent;
    private final boolean isGroup;
    private final boolean inGroup;
    private final boolean disabled;
    private final int id;
    private final String uri;
    private final String type;
    /**
     * Package-private so PromptList.unSelectAll can clear it without going through the SINGLE-mode
     * rule.
     */
    boolean selected;

    PromptListItem(PromptList promptList, JSONObject jsonObject)
    {
        super();

        this.promptList = promptList;

        this.label = UtilJSON.obtainNonNullString(jsonObject, "label", "");
        this.isGroup = jsonObject.optBoolean("isGroup");
        this.inGroup = jsonObject.optBoolean("inGroup");
        this.disabled = jsonObject.optBoolean("disabled");
        this.id = jsonObject.optInt("id");
        this.selected = jsonObject.optBoolean("selected");

        // Only the presence of a showAsActions object is tested; the uri and type are read from
        // the item's own keys.
        JSONObject action = jsonObject.optJSONObject("showAsActions");
        if (null != action)
        {
            this.showAsActions = true;
            this.uri = UtilJSON.obtainNonNullString(jsonObject,
                    "uri",
                    "");
            this.type = UtilJSON.obtainNonNullString(jsonObject,
                    "type",
                    "text/plain");
            this.isParent = true;
        }
        else
        {
            this.showAsActions = false;
            this.uri = null;
            this.type = null;
            // Either "isParent" or "menu" being true marks the item as a parent.
            this.isParent = jsonObject.optBoolean("isParent") || jsonObject.optBoolean("menu");
        }
    }

    public String getLabel()
    {
        return this.label;
    }

    public String getSpeak(Context context)
    {
        String selectionText;
        if (this.selected)
            selectionText = context.getResources().getString(R.string.garlezaSelected);
        else
            selectionText = context.getResources().getString(R.string.garlezaUnselected);

        return Debug.createMessage(this.label, " ", selectionText);
    }

    public boolean isSelected()
    {
        return this.selected;
    }

    /**
     * A call with the current value does nothing. In SINGLE mode with A selected,
     * B.setSelected(true) clears A and then selects B, while A.setSelected(false) leaves A
     * selected. In the other modes the flag is simply set.
     */
    public void setSelected(boolean selected)
    {
        if (this.selected != selected)
        {
            if (this.promptList.getChoiceMode() == ChoiceMode.SINGLE)
            {
                if (!selected)
                {
                    return;
                }
                else
                {
                    this.promptList.unSelectAll(this);
                }
            }

            this.selected = selected;
        }
    }

    public void switchSelected()
    {
        // In SINGLE mode, toggling a selected item does nothing, because deselecting is refused.
        this.setSelected(!this.selected);
    }
}
