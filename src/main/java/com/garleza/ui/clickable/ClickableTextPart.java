/*
 * A clickable span over one recognised part of a text. It forwards clicks, with the part's id,
 * text and attached information, to a listener, and paints the part in a theme-derived color,
 * underlined. The context is required because both the click callback and the color lookup use it.
 */
package com.garleza.ui.clickable;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garleza.utilities.GarlezaThemeUtils;

public final class ClickableTextPart extends ClickableSpan {

    private final Context context;
    private final int id;
    private final String textPart;
    private final Object information;
    private int textColor;
    private boolean underline;
    private final ClickableTextPartListener clickableTextPartListener;

    public ClickableTextPart(Context context, int id, String textPart, Object information, ClickableTextPartListener clickableTextPartListener) {
        if(context == null) throw new NullPointerException("context musn't be null !");
        this.context = context;
        this.id = id;
        this.textPart = textPart;
        this.information = information;
        this.clickableTextPartListener = clickableTextPartListener;
        // Defaults: the theme's link color, with underlining.
        this.textColor = 0;
        this.underline = true;
    }

    @Override
    public void onClick(View widget) {
        // Without a listener, a click does nothing.
        if(clickableTextPartListener != null)
            clickableTextPartListener.textPartClicked(context, id, textPart, information);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        int color = textColor;
        // 0 selects the theme's link color, 1 the theme's foreground color
        if(color == 0)
            color = GarlezaThemeUtils.getLinkColor(context);
        else if(color == 1)
            color = GarlezaThemeUtils.getForegroundColor(context);
        // Any value other than 0 or 1 is applied as a color as it stands.
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
