/*
 * Names of prompt field types as they appear in the "type" key. The lookup maps a name to its
 * constant, and getTypeName returns the name, which PromptInput also uses as the default id.
 */
package com.garleza.browser.promptGeneric;

public enum PromptInputType
{
    CHECKBOX("checkbox"),
    DATE("date"),
    DATE_TIME("datetime"),
    DATE_TIME_LOCAL("datetime-local"),
    EDIT_TEXT("textbox"),
    LABEL("label"),
    MENU_LIST("menulist"),
    MONTH("month"),
    NUMBER("number"),
    PASSWORD("password"),
    TIME("time"),
    WEEK("week");

    /**
     * The match is exact and case-sensitive. Unlike ChoiceMode, an unknown or null name gives
     * null, so callers must check the result.
     */
    public static PromptInputType obtainPromptInputType(String typeName)
    {
        for (PromptInputType type : PromptInputType.values())
        {
            if (type.typeName.equals(typeName))
            {
                return type;
            }
        }

        return null;
    }

    private final String typeName;

    PromptInputType(String typeName)
    {
        this.typeName = typeName;
    }

    public String getTypeName()
    {
        return this.typeName;
    }
}
