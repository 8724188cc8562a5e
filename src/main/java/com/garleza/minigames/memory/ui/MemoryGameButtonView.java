/*
 * Wraps a bold Button in a padded, centred vertical LinearLayout and restyles it from theme
 * colours. The font size is given in pixels and stored, so setTextSizeRatio always scales from
 * that base. updateTheme derives a highlight theme whose gradient colours are the inverse of the
 * ones passed in. It then installs state-dependent background and text colours, so a selected or
 * pressed button shows the inverted look. setPressed lets callers show that highlight from code,
 * and until updateTheme runs the button keeps the platform's default styling.
 */
package com.garleza.minigames.memory.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garleza.minigames.memory.ButtonTheme;
import com.garleza.utilities.GarlezaThemeUtils;

public class MemoryGameButtonView {
    protected LinearLayout viewContainer = null;
    protected Button button = null;
    protected ButtonTheme neutralTheme = null;
    protected ButtonTheme highlightTheme = null;
    /**
     * Pixel size from the constructor, kept as the fixed base for ratio scaling.
     */
    protected float textSize = 0;

    public MemoryGameButtonView(Context context, ButtonTheme neutralTheme, float textSize){
        this.neutralTheme = neutralTheme;
        this.textSize = textSize;

        viewContainer = new LinearLayout(context);
        viewContainer.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not density-independent units, so it looks smaller on dense
        // screens.
        viewContainer.setPadding(10, 10, 10, 10);
        viewContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewContainer.setGravity(Gravity.CENTER);

        button = new Button(context);
        // COMPLEX_UNIT_PX applies the value as given, with no scaled-density conversion.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        // setTextAlignment exists only from API 17, so centring is skipped on older devices.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            button.setGravity(Gravity.CENTER);
            button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        viewContainer.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getView(){ return viewContainer; }
    public Button getButtonView(){ return button; }

    public void updateTheme(DisplayMetrics displayMetrics, int fontColor, int gradientStartColor, int gradientEndColor){

        // Mutates the neutral theme object passed to the constructor, so its border colour changes
        // for every holder of that object.
        neutralTheme.setBorderColor(fontColor);

        // A new highlight theme replaces the old one on every call.
        highlightTheme = new ButtonTheme(
                GarlezaThemeUtils.invertColor(gradientStartColor),
                GarlezaThemeUtils.invertColor(gradientEndColor),
                fontColor
        );

        Drawable neutralState = neutralTheme.buildDrawable(displayMetrics);
        Drawable highlightedState = highlightTheme.buildDrawable(displayMetrics);
        // StateListDrawable uses the first matching entry, so the empty fallback state must come
        // last or the highlight would never appear.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, highlightedState);
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, highlightedState);
        stateListDrawable.addState(new int[]{}, neutralState);
        button.setBackground(stateListDrawable);

        int invertedFontColor = GarlezaThemeUtils.invertColor(fontColor);

        // Also first-match: selected and pressed both show the inverted font color, while the
        // default shows fontColor.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        invertedFontColor,
                        invertedFontColor,
                        fontColor
                }
        );
        button.setTextColor(colorStateList);
    }

    public void setLabel(String label){
        if(button != null){
            button.setText(label);
        }
    }

    /**
     * Pressing the button from code selects the highlight background and the inverted text colour
     * set up in updateTheme.
     */
    public void setPressed(boolean pressed){
        if(button != null){
            button.setPressed(pressed);
        }
    }

    public void setOnClickListener(View.OnClickListener listener){
        if(button != null){
            button.setOnClickListener(listener);
        }
    }

    /**
     * The ratio scales the size given to the constructor, not the current size, so calls don't
     * compound; 20 with ratio 0.5 gives 10 px.
     */
    public void setTextSizeRatio(float ratio){
        if(button != null){
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * ratio);
        }
    }
}
