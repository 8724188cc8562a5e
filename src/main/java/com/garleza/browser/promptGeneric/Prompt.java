/*
 * Parses a prompt description, given as JSON text, into buttons, typed inputs and a list, and
 * builds the reply JSON. The constructor logs parse errors instead of throwing, so a prompt may be
 * only partly filled. computeResult writes the pressed button, the selected list positions, each
 * input's value under its id, and the guid. computeCancel writes button -1, the input values and
 * the guid, but no list. Both return whatever was put before any error.
 */
package com.garleza.browser.promptGeneric;

import com.garleza.browser.utilities.UtilJSON;
import com.garleza.utilities.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prompt
{
    /**
     * Buttons are kept in JSON order and their ID equals their position, so
     * getButton(i).getButtonID() is i.
     */
    private final List<PromptButton> buttons = new ArrayList<>();
    private final List<PromptInput> inputs = new ArrayList<>();
    private String guid;
    private String title;
    private String text;
    private PromptList promptList;

    /**
     * Bad JSON, or a failure while parsing, is logged, so the caller always gets an object.
     */
    public Prompt(String description)
    {
        try
        {
            this.parse(new JSONObject(description));
        }
        catch (Exception e)
        {
            Debug.printException(e,
                    "Failed to parse : ",
                    description);
        }
    }

    private void collectButtons(
            JSONObject whereCollect,
            PromptButton promptButton) throws JSONException
    {
        // A null button means none was pressed and is reported as -1, the same value computeCancel
        // writes.
        int button = -1;
        if (null != promptButton)
        {
            button = promptButton.getButtonID();
        }

        whereCollect.put("button", button);
    }

    private void collectInputValues(JSONObject whereCollect) throws JSONException
    {
        for (PromptInput promptInput : this.inputs)
        {
            // Keys are input ids, so a later input with the same id overwrites an earlier one; two
            // checkboxes without ids both use "checkbox".
            whereCollect.put(promptInput.getId(),
                    promptInput.obtainValue());
        }
    }

    private void collectListItems(JSONObject whereCollect) throws JSONException
    {
        int[] selectedIndex = this.promptList.getSelectedItems();
        JSONArray array = new JSONArray();
        for (int index : selectedIndex)
        {
            array.put(index);
        }

        // A single-choice list with no buttons acts as the buttons. The first selected position
        // overwrites the "button" that collectButtons wrote earlier, so selecting item 2 reports
        // button 2.
        if ((this.promptList.getChoiceMode() == ChoiceMode.SINGLE)
                && (this.buttons.isEmpty())
                && (selectedIndex.length > 0))
        {
            whereCollect.put("button", selectedIndex[0]);
        }

        whereCollect.put("list", array);
    }

    private void collectMain(JSONObject whereCollect) throws JSONException
    {
        whereCollect.put("guid", this.guid);
        // The guid is written under both keys that parse accepts.
        whereCollect.put("__guid__", this.guid);
    }

    private void parse(JSONObject jsonObject) throws JSONException
    {
        // optString gives "" when "guid" is missing, which triggers the fallback to "__guid__".
        this.guid = jsonObject.optString("guid");
        if (this.guid.length() == 0)
        {
            this.guid = jsonObject.optString("__guid__");
        }

        this.title = jsonObject.optString("title");
        this.text = jsonObject.optString("text");

        // IDs start at 0, leaving -1 free to mean no button or cancel.
        int buttonID = 0;
        for (String value : UtilJSON.getStringArray(
                jsonObject,
                "buttons"))
        {
            this.buttons.add(new PromptButton(buttonID++, value));
        }

        JSONArray inputs = UtilJSON.getSafeArray(jsonObject, "inputs");
        int size = inputs.length();
        for (int index = 0; index < size; index++)
        {
            // getJSONObject throws when an entry is not an object, which stops parsing. Unknown
            // types make obtainPromptInput return null, and those entries are skipped.
            PromptInput promptInput = PromptInput.obtainPromptInput(inputs.getJSONObject(index));

            if (null != promptInput)
            {
                this.inputs.add(promptInput);
            }
        }

        // The list reads "choiceMode" and "listitems" from the same top-level object.
        this.promptList = new PromptList(jsonObject);
    }

    public JSONObject computeCancel()
    {
        JSONObject result = new JSONObject();

        try
        {
            // Cancel writes -1 directly and leaves out the list selection.
            result.put("button", -1);
            this.collectInputValues(result);
            this.collectMain(result);
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public JSONObject computeResult(PromptButton promptButton)
    {
        JSONObject result = new JSONObject();

        try
        {
            this.collectButtons(result, promptButton);
            this.collectListItems(result);
            this.collectInputValues(result);
            this.collectMain(result);
        }
        catch (Exception e)
        {
            Debug.printException(e,
                    "Failed to compute result : ",
                    this.guid);
        }

        return result;
    }

    public PromptButton getButton(int index)
    {
        return this.buttons.get(index);
    }

    public PromptInput getPromptInput(int index)
    {
        return this.inputs.get(index);
    }

    public PromptList getPromptList()
    {
        return this.promptList;
    }

    public String getText()
    {
        return this.text;
    }

    public int numberOfButtons()
    {
        return this.buttons.size();
    }

    public int numberOfInputs()
    {
        return this.inputs.size();
    }

}
