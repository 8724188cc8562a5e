/*
 * Shows a list of phone number strings, each formatted for display by UtilityBox, with the same
 * padding and recycling as the other list adapters. setContent swaps in the list and triggers a
 * redraw. getCount adds 30 blank rows past the real numbers, and getView draws them empty with
 * item states cleared. Views are rebuilt when the global text size differs from the one they were
 * inflated with.
 */
package com.garleza.voicelink.name.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.UtilityBox;
import com.garleza.voicelink.R;

import java.util.ArrayList;

public class ListStringAdapter extends ListAbstractAdapter {


	/**
	 * This holds the raw, unformatted numbers. Formatting happens only in getItem and getView, so
	 * get returns the raw string.
	 */
	private ArrayList<String> strings = new ArrayList<String>();
	
	
	public ListStringAdapter(Context context, int mItemLayout) {
		super(context, mItemLayout);
	}
	
	
	public void setContent(ArrayList<String> newList) {
		strings = newList;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		if (getRealCount() > 0) {
			// For example, 3 numbers give 33 rows. An empty list gives 0 rows, so no blank rows
			// appear.
			return getRealCount() + 30;
		} else {
			return 0;
		}
	}
	
	
	public String get(int index) {
		if (index < getRealCount()) {
			// Returns the raw number as stored. Blank padding positions give null.
			return strings.get(index);
		}
		return null;
	}

	@Override
	public Object getItem(int i) {
		String messageRead = "";
		if (i >= 0 && i < getRealCount()) {
			// The text for a row is the display-formatted number. Positions outside the real data
			// give an empty string.
			messageRead = UtilityBox.getFormattedNumberToDisplay(mContext, strings.get(i));
		}
		return messageRead;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		
		if (view == null) {
			view = mInflater.inflate(mItemLayout, null);
			
			holder = new ViewHolder();
			holder.content = (TextViewList) view.findViewById(R.id.garleza_voicelink_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.textSize = TextSizeWrapper.getTextSize(0);
			view.setTag(holder);
		} else {
			// Force the text to be recreated
			holder = (ViewHolder) view.getTag();
			// A recycled view whose recorded text size no longer matches the global size is
			// replaced by a newly inflated one.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				view = mInflater.inflate(mItemLayout, null);
				
				holder = new ViewHolder();
				holder.content = (TextViewList) view.findViewById(R.id.garleza_voicelink_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.textSize = TextSizeWrapper.getTextSize(0);
				view.setTag(holder);
			}
		}
		
		String messageDisplay = "";
		if (i >= 0 && i < getRealCount()) {
			messageDisplay = UtilityBox.getFormattedNumberToDisplay(mContext, strings.get(i)); 
			// Item states are set only on real rows and removed from blank ones, because recycled
			// views may still hold them.
			setStatesOnItem(holder.content);
		} else {
			removeStatesOnItem(holder.content);
		}
		
		
		holder.content.setText(messageDisplay);
		return view;
	}

    static class ViewHolder {
		TextViewList content;
        float textSize = 0;
	}


	@Override
	public int getRealCount() {
		int returnValue = 1;
		try {
			returnValue = strings.size();
		} catch (Throwable t) {
			;
		}
		
		return returnValue;
	}

	
	@Override
	public boolean isEmpty() {
		// This is true only when there are no numbers, whatever the padded count.
		return getRealCount() == 0;
	}
}
