/*
 * Feeds a list screen with the preferred network types and marks the one currently in use.
 * setContent stores the list and the current value and refreshes the list. getView builds each
 * row's visible text and getItem builds the text to be read, and both add a selected marker when
 * an entry's value equals the current one. The reported count adds 30 blank rows after the real
 * entries, and any position outside the list is drawn empty with its item states removed.
 */
package com.garleza.settings.connection.telephony;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.List;

public class AdapterPreferredNetworkType extends ListAbstractAdapter {
	
	/**
	 * Value of the currently selected network type.
	 */
	private int currentPreferredNetworkType;

	/**
	 * Dynamic data list.
	 */
	private List<PreferredNetworkType> preferredNetworkTypeList;
	
	/**
	 * Dynamic list adapter constructor.
	 * @param context Context to use.
	 * @param layout Layout to display.
	 */
	public AdapterPreferredNetworkType(Context context, int layout){
		super(context, layout);
		
		// -1 means no row gets the selected marker until setContent supplies a value that matches
		// an entry.
		currentPreferredNetworkType = -1;
		preferredNetworkTypeList = null;
	}
		
	/**
	 * Set content of this adapter.
	 * @param preferredNetworkTypeList Content will be add on the adapter.
	 */
	public void setContent(List<PreferredNetworkType> preferredNetworkTypeList, int currentPreferredNetworkType){
		this.preferredNetworkTypeList = preferredNetworkTypeList;
		this.currentPreferredNetworkType = currentPreferredNetworkType;
		
		// Without this refresh the list keeps drawing the old rows.
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the item at the specific position.
	 * @param position Position of the item in the list.
	 * @return null if the position is out of bounds.
	 */
	public PreferredNetworkType getPreferredNetworkType(int position){
		// Guards both the padding rows and an unset list, since getRealCount returns 0 when no
		// content was set.
		if(position >= 0 && position < getRealCount())
			return preferredNetworkTypeList.get(position);
		
		return null;
	}
	
	@Override
	public int getCount() {
		// Example: 4 entries give a count of 34, with positions 4 to 33 as blank padding rows; an
		// empty or unset list gives 0 and no padding.
		return (getRealCount() > 0) ? getRealCount() + 30 : 0;
	}

	@Override
	public Object getItem(int position) {
		PreferredNetworkType preferredNetworkType = getPreferredNetworkType(position);
		String toRead = "";
		
		if(preferredNetworkType != null){
			toRead = preferredNetworkType.getReadName();
			
			// Index 1 of the selected marker array goes into this read text, while getView appends
			// index 0 to the displayed text.
			if(currentPreferredNetworkType == preferredNetworkType.getValue()){					
				String[] message = mContext.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_selected);
				toRead += " " + message[1];
			}	
		}
			
		return toRead;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			
			holder = new ViewHolder();
			
			holder.content = (TextViewList) convertView.findViewById(R.id.garleza_settings_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row built at an older text size is discarded and inflated again so that
			// the current size applies.
			if(holder.textSize != TextSizeWrapper.getTextSize(0)){
				convertView = mInflater.inflate(mItemLayout, null);

				holder = new ViewHolder();

				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_settings_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

		PreferredNetworkType preferredNetworkType = getPreferredNetworkType(position);
		
		if(preferredNetworkType != null){
			String toDisplay = preferredNetworkType.getDisplayName();

			// Numbers are one-based: position 0 shows as "1- " followed by the name.
			if(isDisplayNumberEnabled())
				toDisplay = (position + 1) + "- " + toDisplay;

			if(currentPreferredNetworkType == preferredNetworkType.getValue()){					
				String[] message = mContext.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_selected);
				toDisplay += " " + message[0];
			}
			
			holder.content.setText(toDisplay);
			setStatesOnItem(holder.content);
		}else{
			holder.content.setText("");
			removeStatesOnItem(holder.content);
		}

		return convertView;
	}

	@Override
	public int getRealCount() {
		return (preferredNetworkTypeList != null) ? preferredNetworkTypeList.size() : 0;
	}

	@Override
	public boolean isEmpty() {
		return getRealCount() == 0;
	}

	static class ViewHolder{		
		TextViewList content;
		
		float textSize = 0f;
	}

}
