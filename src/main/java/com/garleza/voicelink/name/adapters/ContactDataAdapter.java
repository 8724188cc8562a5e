/*
 * Shows a list of contacts with one name per row in the shared list screen. setContent swaps in
 * the whole list and asks the list to redraw. getCount adds 30 blank rows after the real ones, and
 * getView draws those with empty text and item states removed. A row view is inflated again,
 * instead of reused, when the global text size has changed since it was built.
 */
package com.garleza.voicelink.name.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.voicelink.R;
import com.garleza.voicelink.name.helpers.VoiceLinkHelper;

import java.util.ArrayList;

public class ContactDataAdapter extends ListAbstractAdapter {


	/**
	 * setContent replaces this list outright by keeping the caller's list, so later changes the
	 * caller makes to that list show on the next redraw.
	 */
	private ArrayList<VoiceLinkHelper.ContactData> contactsList = new ArrayList<VoiceLinkHelper.ContactData>();
	
	public ContactDataAdapter(Context context, int mItemLayout) {
		super(context, mItemLayout);
	}
	
	
	public void setContent(ArrayList<VoiceLinkHelper.ContactData> newList) {
		contactsList = newList;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		if (getRealCount() > 0) {
			// Pads the list with 30 blank rows. For example, 4 contacts give 34 rows, and
			// positions 4 to 33 are blank. An empty list gives 0, so no blank rows appear either.
			return getRealCount() + 30;
		} else {
			return 0;
		}
	}
	
	
	public VoiceLinkHelper.ContactData get(int index) {
		// Only the upper bound is checked, so a blank padding position returns null here.
		if (index < getRealCount()) {
			return contactsList.get(index);
		}
		return null;
	}

	@Override
	public Object getItem(int i) {
		String messageRead = "";
		// Blank padding positions and negative positions give an empty string.
		if (i >= 0 && i < getRealCount()) {
			messageRead = contactsList.get(i).contactName;
		}
		return messageRead;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		
		if (view == null) {
			// holder.textSize records the size this view was built with, so a later recycle can
			// tell if the global size has moved on.
			view = mInflater.inflate(mItemLayout, null);
			
			holder = new ViewHolder();
			holder.content = (TextViewList) view.findViewById(R.id.garleza_voicelink_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.textSize = TextSizeWrapper.getTextSize(0);
			view.setTag(holder);
		} else {
			// Force the text to be recreated
			holder = (ViewHolder) view.getTag();
			// A recycled view built at an older text size is dropped and a fresh one is inflated,
			// so the new size takes effect. Otherwise the tagged holder is reused as is.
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
			messageDisplay = contactsList.get(i).contactName; 
			// Real rows get the item states. Blank rows have them removed so that a recycled view
			// does not carry them over.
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
			returnValue = contactsList.size();
		} catch (Throwable t) {
			;
		}
		
		return returnValue;
	}

	
	@Override
	public boolean isEmpty() {
		// Emptiness follows the real count, not the padded getCount.
		return getRealCount() == 0;
	}
}
