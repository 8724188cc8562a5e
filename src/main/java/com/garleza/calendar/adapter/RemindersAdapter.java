/*
 * Lists reminder choices taken from two string-array resources that are loaded once in the
 * constructor. One array supplies the text shown in each row, and the other supplies the value
 * getItem returns at the same index. The row count comes from the displayed array's length.
 * Because both arrays are read by the same position, the read array needs at least as many entries
 * as the displayed one.
 */
package com.garleza.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.calendar.R;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

public class RemindersAdapter extends ListAbstractAdapter {

	
	/**
	 * Value returned by getItem for each row, indexed like remindersDisplayed.
	 */
	private String[] remindersRead;
	/**
	 * Row labels; their count is what getRealCount reports.
	 */
	private String[] remindersDisplayed;
	
	public RemindersAdapter(Context context) {
		super(context, R.layout.garleza_calendar_content_list_item_simple);		
		
		remindersRead=this.mContext.getResources().getStringArray(R.array.garleza_calendar_reminder_minutes_labels_read);
		remindersDisplayed=this.mContext.getResources().getStringArray(R.array.garleza_calendar_reminder_minutes_labels_displayed);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		// Positions past the list yield an empty string rather than an index error.
		if (position < getRealCount())
			return remindersRead[position];
		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// When convertView is null, there is no cached View to
		// reuse, so we need to create a View object
		if (convertView == null) {

			// A new View is created from a predefined XML layout file
			convertView = mInflater.inflate(mItemLayout, null);

			holder = new ViewHolder();

			holder.content = (TextViewList) convertView
					.findViewById(R.id.garleza_calendar_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// If the current text size differs from the one the holder was built with, a new row
			// is inflated instead of reusing this one.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);

				holder = new ViewHolder();
				holder.content = (TextViewList) convertView
						.findViewById(R.id.garleza_calendar_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);

				convertView.setTag(holder);
			}
		}

		// Each label is forced onto a single line.
		holder.content.setSingleLine();
		// Rows past the label count, or a missing array, show blank text.
		if (remindersDisplayed!=null && position < getRealCount())
			holder.content.setText(remindersDisplayed[position]);
		else
			holder.content.setText("");
	    
		if (position < getRealCount())
		{
			this.setStatesOnItem(holder.content);
		}
		else
		{
			this.removeStatesOnItem(holder.content);
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextViewList content;
		float textSize;

		public ViewHolder() {
			textSize = 0;
		}
	}

	/* (non-Javadoc)
	 * @see com.garleza.display.screen.list.adapters.ListAbstractAdapter#getRealCount()
	 */
	@Override
	public int getRealCount() {
		// Zero rows when the displayed array is missing.
		if (remindersDisplayed!=null)
			return remindersDisplayed.length;
		else
			return 0;
		
	}

	
}
