/*
 * Base adapter for single-text lists: subclasses give the real count and, for each index, the text
 * to display and the text to read aloud. getView builds or resizes the row, sets the display text
 * and pressed-state colours on real rows, and blanks the padding rows that the inherited getCount
 * adds after them.
 */
package com.garleza.display.screen.list.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.R;
import com.garleza.textsize.TextSizeWrapper;

/**
 * The ListAbstractAdapterBasic.
 * 
 */
public abstract class ListAbstractAdapterBasic extends ListAbstractAdapter {

    public ListAbstractAdapterBasic(Context context) {
        super(context, R.layout.layout_list_item);
    }

    @Override
    public Object getItem(int index) {
        String toRead = null;

        String content = null;
        if (index < getRealCount()) {
            // A null read text becomes "" in the return below, so callers never receive null.
            content = (getReadText(index) != null ? getReadText(index).toString() : null);
            toRead = content;
        }
        return toRead != null ? toRead : "";
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayout, null);
            holder = new ViewHolder();
            // The layout's listScreenItem view must be a TextViewList, or this cast throws.
            holder.content = (TextViewList) convertView.findViewById(R.id.listScreenItem);
            holder.content.setTextSize(TextSizeWrapper.getTextSize());
            holder.textSize = TextSizeWrapper.getTextSize();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row whose size no longer matches is resized in place rather than inflated
            // again.
            if (holder.textSize != TextSizeWrapper.getTextSize()) {
                holder.content.setTextSize(TextSizeWrapper.getTextSize());
                holder.textSize = TextSizeWrapper.getTextSize();
            }
        }

        if (position < getRealCount()) {

            holder.content.setText(getDisplayText(position, holder));
            setStatesOnItem(holder.content);
        } else {
            holder.content.setText("");
            removeStatesOnItem(holder.content);
        }

        return convertView;
    }

    @Override
    public abstract int getRealCount();

    @Override
    public int getCount() {
        return super.getCount();
    }

    protected abstract CharSequence getDisplayText(int index, ViewHolder holder);
    
    protected abstract CharSequence getReadText(int index);

    public static class ViewHolder {

        public TextView content;

        /**
         * Size last applied to the row's text; 0 until the row is first built.
         */
        float textSize = 0;
    }

}
