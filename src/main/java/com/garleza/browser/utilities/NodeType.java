package com.garleza.browser.utilities;

/**
 * Permit to store type CONSTANT linked to HTML element
 */
public enum NodeType {

    /**
     * If it's a link (if the node have a string link).
     */
    LINK("link"),
    /**
     * If it's a list.
     */
    LIST("list"),
    /**
     * If the type match an entry.
     */
    ENTRY("entry"),
    /**
     * If the node is collapsed.
     */
    COLLAPSED("collapsed"),
    /**
     * If the node is a button.
     */
    BUTTON("button"),
    /**
     * If the node represent a TEXT AREA
     */
    TEXT_AREA("text area"),
    /**
     * If the node represent a password input
     */
    PASSWORD_TEXT("password text"),

    /**
     * If the type match an H1 title.
     */
    HEADING_LEVEL_1("heading level 1"),

    /**
     * If the type match an H2 title.
     */
    HEADING_LEVEL_2("heading level 2"),
    /**
     * If the type match an H3 title.
     */
    HEADING_LEVEL_3("heading level 3");

    /**
     * The description name
     */
    private final String name;

    /**
     * Create a description enumeration.
     *
     * @param name The enumeration name.
     */
    NodeType(String name) {
        // The label is lower case with spaces, so TEXT_AREA holds "text area".
        this.name = name;
    }

    /**
     * @return A string describing the current enumeration name.
     */
    public String getName() {
        // Returns the readable label, not the constant's name(). TEXT_AREA gives "text area", not
        // "TEXT_AREA".
        return name;
    }
}
