package com.garleza.display.screen.list.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of a list row (@id/listScreenItem in the list item layouts). A plain TextView:
 * the list screens set its text, size, colours and horizontal scrolling themselves.
 */
public class TextViewList extends TextView {

    public TextViewList(Context context) {
        super(context);
    }

    public TextViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
