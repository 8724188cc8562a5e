/*
 * Menu list whose entries are string-array resource IDs, each shown by the first item of its
 * array. An optional extra string per entry is appended to the label, and setAutoFill adds a
 * number prefix that counts from 1, or from 0 when setHasElementZero is set. Rows after the
 * entries are blank padding rows. Every row except row 0 gets top and bottom padding taken from
 * the PADDING_LIST_SIZE parameter, which defaults to 5.
 */
package com.garleza.display.screen.list.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.R;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.textsize.TextSizeWrapper;

/**
 * The Class ListMenuAdapter.
 * 
 */
public class ListMenuAdapter extends ListAbstractAdapter {


    /** The list elements. */
    public int[] listElements;

    /**
     * Text appended to the label of the entry at the same index; a null slot appends nothing. The
     * array is sized to listElements when the adapter is built.
     */
    public String[] extraElements;

    public String[] extraElementsAudio;

    

    /** The auto fill. */
    private boolean autoFill = false;

    /** The has element zero. */
    private boolean hasElementZero = false;

    /**
     * Instantiates a new list menu adapter.
     *
     * @param context the context
     * @param textViewResourceId the text view resource id
     * @param ressourceArrayFromTag the ressource array from tag
     */
    public ListMenuAdapter(Context context, int textViewResourceId,
            int[] ressourceArrayFromTag) {
        // Passing true makes the base constructor read the padding parameter.
        super(context, textViewResourceId, true);
        listElements = ressourceArrayFromTag;
        extraElements = new String[listElements.length];
        extraElementsAudio = new String[listElements.length];
    }



    @Override
    public void setNewLayoutInflater(Context currentContext) {
        // Refreshes the padding from the parameters before the inflater is swapped, so a changed
        // setting reaches the next rows built or recycled.
        if (padding != ParametersInstance.getIntParameter(mContext,
                GarlezaParameters.PADDING_LIST_SIZE, 5)) {
            padding = ParametersInstance.getIntParameter(mContext,
                    GarlezaParameters.PADDING_LIST_SIZE, 5);
        }

        super.setNewLayoutInflater(currentContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayout, null);
            // Row 0 gets no vertical padding; every other row gets the configured amount above and
            // below.
            int paddingToApply = (position == 0) ? 0 : padding;
            int paddingLeft = 0;
            int paddingRight = 0;
            convertView.setPadding(paddingLeft, paddingToApply, paddingRight,
                    paddingToApply);
            holder = new ViewHolder();
            holder.text = (TextViewList) convertView
                    .findViewById(R.id.listScreenItem);
            holder.text.setTextSize(TextSizeWrapper.getTextSize());
            holder.textSize = TextSizeWrapper.getTextSize();
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (holder.textSize != TextSizeWrapper.getTextSize()) {
                convertView = mInflater.inflate(mItemLayout, null);
                int paddingToApply = (position == 0) ? 0 : padding;
                int paddingLeft = 0;
                int paddingRight = 0;
                convertView.setPadding(paddingLeft, paddingToApply,
                        paddingRight, paddingToApply);
                holder = new ViewHolder();
                holder.text = (TextViewList) convertView
                        .findViewById(R.id.listScreenItem);
                holder.text.setTextSize(TextSizeWrapper.getTextSize());
                holder.textSize = TextSizeWrapper.getTextSize();

            }
        }
        // The tag is set on every call so new and rebuilt rows carry their holder, and the padding
        // is applied again because a recycled view may come from another position, e.g. the
        // unpadded row 0 reused at position 5.
        convertView.setTag(holder);
        convertView.setPadding(0, (position == 0) ? 0 : padding, 0,
                (position == 0) ? 0 : padding);

        if (position < getRealCount()) {

            String extraAudioToDisplay;
            if (extraElements[position] == null)
                extraAudioToDisplay = "";
            else
                extraAudioToDisplay = extraElements[position];
            // With auto fill on, position 2 shows "3- ", or "2- " when the list has an element
            // zero; with auto fill off there is no prefix.
            String stringbegin = autoFill ? (!hasElementZero ? position + 1 : position)
                    + "- " : "";

            String displayedString = mContext.getResources()
                    .getStringArray(listElements[position])[0];

            holder.text
                    .setText(stringbegin + displayedString + extraAudioToDisplay);
            setStatesOnItem(holder.text);
        } else {
            holder.text.setText("");
            removeStatesOnItem(holder.text);
        }
        return convertView;
    }

    /* (non-Javadoc)
     * @see com.garleza.display.screen.list.adapters.ListAbstractAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Unlike the base count, this adds the padding rows even when there are no entries, so an
        // empty menu still reports 30 rows.
        return listElements.length + fakeRowsNumber;
    }
    

    public int getRealCount() {
        return listElements.length;
    }
    

    public Object getItem(int index) {

        if (index >= getRealCount())
            return null;
        // Returns the entry's string-array resource ID, or null for padding rows.
        return listElements[index];
    }

    /**
     * Sets the auto fill.
     *
     * @param autoFill the new auto fill
     */
    public void setAutoFill(boolean autoFill) {
       this.autoFill = autoFill;
    }


    /**
     * Sets the checks for element zero.
     *
     * @param b the new checks for element zero
     */
    public void setHasElementZero(boolean b) {
        hasElementZero = b;
    }



    /**
     * The Class ViewHolder.
     */
    static class ViewHolder {

        /** The text. */
        TextViewList text;

        /** The text size. */
        float textSize = 0;
    }


}
