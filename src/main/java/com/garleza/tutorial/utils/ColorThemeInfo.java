/*
 * Holds a colour theme choice, its name, text and background colours plus a display label, and
 * turns the two colours into pressed-state resources. When pressed, the text takes the background
 * colour and the fill takes the text colour, so the pair inverts under the finger.
 */
package com.garleza.tutorial.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ColorThemeInfo {

    public String themeName;
    public int textColor;
    public int backgroundColor;
    public String label;

    public ColorThemeInfo(String themeName, int textColor, int backgroundColor, String label) {
        this.themeName = themeName;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.label = label;
    }

    /**
     * ColorStateList takes the first state set that matches, so the pressed entry must come before
     * the empty set, which matches everything.
     */
    public ColorStateList buildTextColor() {

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{} // empty = default
        };

        int[] colors = new int[]{
                backgroundColor,
                textColor
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Uses state_pressed and its negation, so exactly one entry matches at any time; the colours
     * are the inverse of buildTextColor.
     */
    public Drawable buildBackground() {
        StateListDrawable background = new StateListDrawable();

        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(textColor));
        background.addState(new int[]{-android.R.attr.state_pressed},
                new ColorDrawable(backgroundColor));

        return background;
    }

    /**
     * Two entries are equal when their theme names and both colours match; the label is not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        boolean res = false;

        if (o!= null && o instanceof ColorThemeInfo) {
            ColorThemeInfo otherThemeColor = (ColorThemeInfo) o;
            res = textColor == otherThemeColor.textColor
                    && backgroundColor == otherThemeColor.backgroundColor
                    && themeName.equals(otherThemeColor.themeName);
        }
        return res;
    }
}
