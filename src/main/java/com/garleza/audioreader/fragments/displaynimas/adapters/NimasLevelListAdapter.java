/*
 * Feeds a list view with the title of each NIMAS level given to setContent, followed by 30 blank
 * padding rows. getCount, getTitle and getItem are all derived from getRealCount. getView draws
 * getTitle into a recycled row, and rebuilds the row whenever the global text size has changed
 * since that row was inflated.
 */
package com.garleza.audioreader.fragments.displaynimas.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.displaynimas.utilities.NimasLevels;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class NimasLevelListAdapter extends ListAbstractAdapter {
	private ArrayList<NimasLevels> nimasLevels = new ArrayList<NimasLevels>();

	public NimasLevelListAdapter(Context context, int itemLayout) {
		super(context,itemLayout);
	}


	public void setContent(ArrayList<NimasLevels> nimasLevels) {
		this.nimasLevels = nimasLevels;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// the list is padded with 30 blank rows after the real items
		return getRealCount() > 0 ? getRealCount() + 30 : 0;
	}
	
	public String getTitle(int position) {
		// Real rows get the level title, wrapped as "* title *" when the level's index is -1.
		// Positions at or past the real count are the padding rows and yield null.
		return position < getRealCount() ? 
				getRealCount() != 0 ? 
						(nimasLevels.get(position).getIndex() == -1 ? 
								"* " + nimasLevels.get(position).getTitle() + " *" :  
								nimasLevels.get(position).getTitle())	
						: ""
				: null;		
	}

	@Override
	public Object getItem(int position) {
		// Unlike getTitle, padding rows give an empty string here, and the title is never starred.
		return position < getRealCount() ?
				getRealCount() != 0 ?
						nimasLevels.get(position).getTitle()
						: "" 
				: "";		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.content = (TextViewList) convertView.findViewById(R.id.garleza_audioreader_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));

			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row keeps the text size it was built with, so if TextSizeWrapper now
			// reports a different size, a fresh row is inflated instead of reusing the old one.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_audioreader_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);

				convertView.setTag(holder);
			}
		}

		String display = getTitle(position);
		holder.content.setText(display);
		
		return convertView;
	}

	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}

	@Override
	public int getRealCount() {
		int size = 0;
		// Any Throwable reads as size 0, so after setContent(null) the adapter reports itself
		// empty, with no padding rows.
		try {
				size = nimasLevels.size();
		} catch (Throwable e) {}
		return size;
	}

	@Override
	public boolean isEmpty() {
		return getRealCount() == 0;
	}

}
