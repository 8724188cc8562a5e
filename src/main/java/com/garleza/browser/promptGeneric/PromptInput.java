/*
 * Base of every prompt field. obtainPromptInput reads "type", picks the matching subclass, and
 * returns null for unknown names. The constructor reads label, type, id and value for all
 * subclasses before their own constructors run, so subclasses can branch on the type. Subclasses
 * supply getSpeak for spoken output and obtainValue, which Prompt stores under getId.
 */
package com.garleza.browser.promptGeneric;

import android.content.Context;

import com.garleza.utilities.Debug;

import org.json.JSONObject;

public abstract class PromptInput
{
    static PromptInput obtainPromptInput(JSONObject jsonObject)
    {
        PromptInput result = null;

        String name = jsonObject.optString("type");
        PromptInputType promptInputType = PromptInputType.obtainPromptInputType(name);

        if (null == promptInputType)
        {
            // Unknown type names are logged and give null, which Prompt skips.
            Debug.printWarning("Don't know type : ", name);
        }
        else
        {
            switch (promptInputType)
            {
                case CHECKBOX:
                    result = new CheckboxInput(jsonObject);
                    break;
                case DATE:
                case DATE_TIME:
                case DATE_TIME_LOCAL:
                case MONTH:
                case TIME:
                case WEEK:
                    result = new DateTimeInput(jsonObject);
                    break;
                case EDIT_TEXT:
                case NUMBER:
                case PASSWORD:
                    result = new EditInput(jsonObject);
                    break;
                case LABEL:
                    result = new LabelInput(jsonObject);
                    break;
                case MENU_LIST:
                    result = new MenuListInput(jsonObject);
                    break;
                default:
                    // Every PromptInputType constant has a case above, so this runs only for a
                    // constant added without one.
                    Debug.printTodo("Implements obtainPromptInput in PromptInput : manage type : ", name);
            }
        }

        return result;
    }

    private final PromptInputType promptInputType;
    private final String label;
    private final String value;
    /**
     * Not final because it may be replaced by the type name after being read.
     */
    private String id;

    PromptInput(JSONObject jsonObject)
    {
        this.label = jsonObject.optString("label");
        this.promptInputType = PromptInputType.obtainPromptInputType(jsonObject.optString("type"));
        this.id = jsonObject.optString("id");

        // optString never returns null, so the test that matters is the empty one; a missing id
        // becomes the type name, for example "checkbox".
        if ((null == this.id)
                || (this.id.length() == 0))
        {
            // The type is non-null here when the object was built through obtainPromptInput, which
            // constructs only for known types.
            this.id = this.promptInputType.getTypeName();
        }

        // Raw "value" text, "" when absent; DateTimeInput and EditInput interpret it.
        this.value = jsonObject.optString("value");
    }

    public String getId()
    {
        return this.id;
    }

    public String getLabel()
    {
        return this.label;
    }

    public abstract String getSpeak(Context context);

    public PromptInputType getPromptInputType()
    {
        return this.promptInputType;
    }

    public String getValue()
    {
        return this.value;
    }

    /**
     * Value that Prompt puts into the reply under getId; LabelInput returns null.
     */
    public abstract Object obtainValue();
}
