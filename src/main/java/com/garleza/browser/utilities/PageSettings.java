/*
 * Holds the background, foreground and link colors for a page and writes them out as JSON, either
 * as a JSONObject or as a hand-built string of the same shape. One static instance is refreshed
 * from the current theme colors by getSettingsWithCurrentUserChoice and handed to every caller, so
 * all callers share it and see each other's changes. The color setters force the alpha byte to
 * opaque. Equality and hashing look only at the three colors; the font field takes no part in them
 * or in either JSON form.
 */
package com.garleza.browser.utilities;

import android.content.Context;

import com.garleza.utilities.Debug;
import com.garleza.utilities.HashCode;
import com.garleza.utilities.GarlezaThemeUtils;

import org.json.JSONObject;

/**
 * Class permitting to store current prefered settings for the page
 */
public class PageSettings {
    /**
     * This content permit to load automatically the user configuration inside the page configuration
     */
    private static final PageSettings CURRENT_PAGE_SETTINGS = new PageSettings();

    /**
     * Overwrites the shared instance's three colors on each call and returns that same object, not
     * a copy.
     */
    public static PageSettings getSettingsWithCurrentUserChoice(Context context) {
        CURRENT_PAGE_SETTINGS.setForeground(GarlezaThemeUtils.getForegroundColor(context));
        CURRENT_PAGE_SETTINGS.setBackground(GarlezaThemeUtils.getBackgroundColor(context));
        CURRENT_PAGE_SETTINGS.setLinks(GarlezaThemeUtils.getLinkColor(context));

        return CURRENT_PAGE_SETTINGS;
    }

    /**
     * Default colors are ARGB values with the alpha byte already at 0xFF.
     */
    private int background = 0xFF0000FF;
    private int foreground = 0xFFFFFF00;
    private int links = 0xFFFF0000;
    private FontInformation fontInformation = new FontInformation();

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (obj != this)
            if (obj == null)
                result = false;
            else if (!(obj instanceof PageSettings))
                result = false;
            else {
                PageSettings other = (PageSettings) obj;
                if (background != other.background
                        || foreground != other.foreground
                        || links != other.links)
                    result = false;
            }
        return result;
    }

    @Override
    public int hashCode() {
        return HashCode.computeHashCode(background, foreground, links);
    }

    /**
     * @param background the background to set
     */
    public void setBackground(int background) {
        // OR-ing with 0xFF000000 sets alpha to 255 and keeps the RGB bits, so 0x00123456 is stored
        // as 0xFF123456.
        this.background = 0xFF000000 | background;
    }

    /**
     * @param foreground the foreground to set
     */
    public void setForeground(int foreground) {
        this.foreground = 0xFF000000 | foreground;
    }

    /**
     * @param links the links to set
     */
    public void setLinks(int links) {
        this.links = 0xFF000000 | links;
    }

    /**
     * Create The JSON representation of the current instance
     *
     * @return the JONObject representation or null if an exception occurs
     */
    public JSONObject toJSON() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            JSONObject settings = new JSONObject();
            settings.put("background", GarlezaUtilities.toHTMLColor(background));
            settings.put("foreground", GarlezaUtilities.toHTMLColor(foreground));
            settings.put("links", GarlezaUtilities.toHTMLColor(links));
            result.put("settings", settings);
        } catch (Exception e) {
            // Any failure yields null rather than a partly filled object, so callers must check
            // for null.
            Debug.printException(e, "Failed to create JSON object");
            result = null;
        }
        return result;
    }

    @Override
    public String toString() {
        // Same layout as toJSON, built by concatenation, so it cannot fail.
        return "{ \"settings\" : { \"background\":\""
                + GarlezaUtilities.toHTMLColor(background)
                + "\" , \"foreground\":\""
                + GarlezaUtilities.toHTMLColor(foreground)
                + "\" , \"links\":\"" + GarlezaUtilities.toHTMLColor(links)
                + "\"}}";
    }
}
