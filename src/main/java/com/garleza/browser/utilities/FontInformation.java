package com.garleza.browser.utilities;

import com.garleza.utilities.HashCode;

/**
 * Entity storing information about the font to be used inside the page
 */
public class FontInformation {
    /**
     * The font name
     */
    private String familly = "arial";
    /**
     * Is the font is a serif or not
     */
    private boolean serif = false;
    /**
     * The size of the font to use
     */
    private int size = 32;

    @Override
    public boolean equals(Object obj) {
        // Equal when size, serif flag and family all match. familly is never null because it is
        // initialised and has no setter.
        boolean result = true;
        if (obj != this)
            if (obj == null)
                result = false;
            else if (!(obj instanceof FontInformation))
                result = false;
            else {
                FontInformation other = (FontInformation) obj;
                if (size != other.size || serif != other.serif
                        || !familly.equals(other.familly))
                    result = false;
            }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal fonts hash alike.
        return HashCode.computeHashCode(size, serif, familly);
    }

    @Override
    public String toString() {
        // Produces text such as "32px arial, sans-serif" for the defaults.
        StringBuilder stb = new StringBuilder();
        stb.append(size);
        stb.append("px ");
        stb.append(familly);
        stb.append(", ");
        if (serif)
            stb.append("serif");
        else
            stb.append("sans-serif");
        return stb.toString();
    }
}
