package com.garleza.launcher.gridlauncher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon of a grid cell: a square ImageView whose side is set by the adapter from the column width.
 */
public class GridImageView extends ImageView {

    private int size = -1;

    public GridImageView(Context context) {
        super(context);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Side of the square icon in pixels; a negative size leaves the measured size. */
    public void setSize(int size) {
        if (this.size != size) {
            this.size = size;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (size >= 0) {
            setMeasuredDimension(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
