/*
 * Shows saved voice links as "name (formatted number)" rows. It can put an extra "add" row at
 * position 0, and every data lookup subtracts addRow from the list position to skip it.
 * getRealCount includes that row, and getCount adds 30 blank rows after it. getView picks between
 * the add row, a data row and a blank row, and rebuilds views when the global text size has
 * changed.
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
import com.garleza.voicelink.name.helpers.VoiceLinkHelper;

import java.util.ArrayList;

public class VoiceLinkAdapter extends ListAbstractAdapter {


	private ArrayList<VoiceLinkHelper.VoiceLinkData> voiceLinkData = new ArrayList<VoiceLinkHelper.VoiceLinkData>();
	/**
	 * This is 1 when an add row takes position 0 and 0 otherwise. It is both the row count it adds
	 * and the offset taken off every position before reading voiceLinkData.
	 */
	public int addRow = 1;
	
	public VoiceLinkAdapter(Context context, int mItemLayout) {
		super(context, mItemLayout);
	}

    public VoiceLinkAdapter(Context context, int mItemLayout, boolean isMoveAddRow) {
        super(context, mItemLayout);
        // Only this constructor can clear the add row. The two-argument one keeps addRow at 1.
        addRow = isMoveAddRow ? 1 : 0;
    }

	
	public void setContent(ArrayList<VoiceLinkHelper.VoiceLinkData> newList) {
		voiceLinkData = newList;
		notifyDataSetChanged();
	}



	@Override
	public int getCount() {
		if (getRealCount() > 0) {
			return getRealCount() + 30;
		} else {
			return 0;
		}
	}
	
	
	public VoiceLinkHelper.VoiceLinkData get(int index) {
		if (index < getRealCount()) {
			// Converts a list position into a data index. For example, with addRow 1, position 3
			// reads voiceLinkData element 2.
			return voiceLinkData.get(index - addRow);
		}
		return null;
	}

	@Override
	public Object getItem(int i) {
		String messageRead = "";
        if (i >= 0 && i < addRow) {
            // The add row's text here comes from entry 1 of the string array, while getView shows
            // entry 0 with a "> " prefix.
            messageRead = mContext.getResources().getStringArray(R.array.garleza_voicelink_voicelink_namelist_add)[1];
        } else if (i < getRealCount()) {
			// Name and formatted number are joined by a space here, whereas getView wraps the
			// number in parentheses.
			messageRead = voiceLinkData.get(i - addRow).contactName + " " + UtilityBox.getFormattedNumberToDisplay(mContext, voiceLinkData.get(i - addRow).phoneNumber);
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
			// A recycled view built at a different text size is replaced by a fresh inflation so
			// the new size applies.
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
		// The add row gets item states like a data row, so it can be selected.
		if (i >= 0 && i < addRow) {
			messageDisplay = "> " + mContext.getResources().getStringArray(R.array.garleza_voicelink_voicelink_namelist_add)[0];
			setStatesOnItem(holder.content);
		} else if (i >= 0 && i < getRealCount()) {
			messageDisplay = voiceLinkData.get(i - addRow).contactName + " (" + UtilityBox.getFormattedNumberToDisplay(mContext, voiceLinkData.get(i - addRow).phoneNumber) + ")";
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
			// The add row counts as a real row. For example, 2 voice links with addRow 1 give 3,
			// so getCount gives 33. With no links and addRow 1 this is still 1, and the add row
			// shows on its own.
			returnValue = voiceLinkData.size() + addRow;
		} catch (Throwable t) {
			;
		}
		
		return returnValue;
	}

}
