/*
 * Maps a prompt's "choiceMode" text onto how its list items may be selected.
 */
package com.garleza.browser.promptGeneric;

public enum ChoiceMode
{
    MULTIPLE("multiple"),
    NONE("none"),
    SINGLE("single");

    /**
     * The match is exact and case-sensitive, so null, unknown or differently cased text falls back
     * to NONE.
     */
    public static ChoiceMode obtainChoiceMode(String mode)
    {
        for (ChoiceMode value : ChoiceMode.values())
        {
            if (value.mode.equals(mode))
            {
                return value;
            }
        }

        return NONE;
    }

    private final String mode;

    ChoiceMode(String mode)
    {
        this.mode = mode;
    }
}
