package com.garleza.display.screen.list.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.Debug;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

/**
 * This class is the abstract list adapter.
 * 
 */
public abstract class ListAbstractAdapter extends BaseAdapter {

    /** The m inflater. */
    protected LayoutInflater mInflater;

    /** The m item layout. */
    protected int mItemLayout;

    /** The fore ground. */
    protected int foreGround;

    /** The back ground. */
    protected int backGround;

    /** The back ground special. */
    protected int backGroundSpecial;

    /** The top color. */
    protected int topColor;

    /** The m context. */
    protected Context mContext;

    /** The fake rows number. */
    protected final int fakeRowsNumber = 30;

    /** The apply padding. */
    protected boolean applyPadding = false;

    protected boolean isDisplayNumberEnabled = true;

    /** The padding. */
    public int padding = 0;

    /**
     * Instantiates a new list abstract adapter.
     * 
     * @param context
     *            the context
     * @param textViewResourceId
     *            the text view resource id
     */
    public ListAbstractAdapter(Context context, int textViewResourceId) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayout = textViewResourceId;
        mContext = context;
        if (UtilityBox.isLandscape(context)) {
            TextSizeWrapper.changeOriginalTextSize(ParametersInstance
                    .TEXTSIZE_LANDSCAPE(context));
        } else {
            TextSizeWrapper.changeOriginalTextSize(ParametersInstance
                    .TEXTSIZE_PORTRAIT(context));
        }
        updateStateColors();
    }

    /**
     * Instantiates a new list abstract adapter.
     * 
     * @param context
     *            the context
     * @param textViewResourceId
     *            the text view resource id
     * @param applyPadding
     *            the apply padding
     */
    public ListAbstractAdapter(Context context, int textViewResourceId,
            boolean applyPadding) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayout = textViewResourceId;
        mContext = context;
        if (UtilityBox.isLandscape(context)) {
            TextSizeWrapper.changeOriginalTextSize(ParametersInstance
                    .TEXTSIZE_LANDSCAPE(context));
        } else {
            TextSizeWrapper.changeOriginalTextSize(ParametersInstance
                    .TEXTSIZE_PORTRAIT(context));
        }

        if (applyPadding) {
            try {
                padding = ParametersInstance
                        .getIntParameter(mContext,
                                GarlezaParameters.PADDING_LIST_SIZE, 5);
            } catch (Throwable t) {
                Log.e("ListAbstractAdapter", "", t);
            }
        }
        updateStateColors();

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the zoom.
     * 
     * @param mScaleFactor
     *            the new zoom
     */
    public void setZoom(float mScaleFactor) {
        TextSizeWrapper.changeZoomCoefficient(mScaleFactor);
        notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return getRealCount() > 0 ? getRealCount() + fakeRowsNumber : 0;
    }


    public int getRealCount() {
        return 0;
    }

    /**
     * Sets the new layout inflater.
     * 
     * @param currentContext
     *            the new new layout inflater
     */
    public void setNewLayoutInflater(Context currentContext) {

        mInflater = (LayoutInflater) currentContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sets the states on item.
     * 
     * @param v
     *            the v
     */
    public void setStatesOnItem(View v) {
        StateListDrawable states = new StateListDrawable();
        ColorDrawable pressed = new ColorDrawable(foreGround);
        ColorDrawable normal = new ColorDrawable(backGround);
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        states.addState(new int[] { -android.R.attr.state_pressed }, normal);
        v.setBackgroundDrawable(states);
        if (v instanceof TextView) {
            ColorStateList csl = new ColorStateList(new int[][] {
                    new int[] { android.R.attr.state_pressed }, new int[] {} },
                    new int[] { backGround, foreGround });
            ((TextView) v).setTextColor(csl);
        }
    }

    /**
     * Sets the special states on item.
     * 
     * @param v
     *            the new special states on item
     */
    public void setSpecialStatesOnItem(View v) {
        StateListDrawable states = new StateListDrawable();
        ColorDrawable pressed = new ColorDrawable(foreGround);
        ColorDrawable normal = new ColorDrawable(backGroundSpecial);
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        states.addState(new int[] { -android.R.attr.state_pressed }, normal);
        v.setBackgroundDrawable(states);
        if (v instanceof TextView) {
            ColorStateList csl = new ColorStateList(new int[][] {
                    new int[] { android.R.attr.state_pressed }, new int[] {} },
                    new int[] { backGround, foreGround });
            ((TextView) v).setTextColor(csl);
        }
    }

    /**
     * Removes the states on item.
     * 
     * @param v
     *            the v
     */
    public void removeStatesOnItem(View v) {
        v.setBackground(null);
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(foreGround);
        }
    }

    /**
     * Update state colors.
     */
    public void updateStateColors() {
        foreGround = GarlezaThemeUtils.getForegroundColor(mContext);
        backGround = GarlezaThemeUtils.getBackgroundColor(mContext);
        topColor = GarlezaThemeUtils.getTopColor(mContext);
        backGroundSpecial = GarlezaThemeUtils.getHintColor(mContext);
    }

    public void updateDisplayMenuNumbersStatus() {
        isDisplayNumberEnabled = ParametersInstance.BLIND_MODE(mContext);
        Debug.println("isBlindMode=", isDisplayNumberEnabled);
        if (!isDisplayNumberEnabled) {
            isDisplayNumberEnabled = !(ParametersInstance.VI_KEYBOARD_MODE(mContext)==2);
        }
    }

    public boolean isDisplayNumberEnabled() {
        return isDisplayNumberEnabled;
    }

}
