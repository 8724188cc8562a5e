/*
 * Feeds a list screen with SMS applications and marks the one whose package name equals the
 * current default. setContent stores both and refreshes the list. getView builds each row's
 * visible text and getItem builds the text to read, and each adds a selected marker for the
 * default entry. The count adds 30 blank rows after the real entries, and positions past the list
 * are drawn empty with their item states removed.
 */
package com.garleza.settings.connection.telephony;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.systemmanip.smsapp.SmsAppInfos;
import com.garleza.textsize.TextSizeWrapper;

import java.util.List;

public class AdapterSmsAppInfos extends ListAbstractAdapter {
	
	/**
	 * Package name of the current default SMS application.
	 */
	private String defaultSmsPackage;

	/**
	 * Dynamic data list.
	 */
	private List<SmsAppInfos> smsAppInfosList;
	
	/**
	 * Dynamic list adapter constructor.
	 * @param context Context to use.
	 * @param layout Layout to display.
	 */
	public AdapterSmsAppInfos(Context context, int layout){
		super(context, layout);
		
		// With a null default package no row is marked as selected, because the checks below test
		// for null before comparing.
		defaultSmsPackage = null;
		smsAppInfosList = null;
	}
		
	/**
	 * Set content of this adapter.
	 * @param smsAppInfosList Content will be used on the adapter.
	 */
	public void setContent(List<SmsAppInfos> smsAppInfosList, String defaultSmsPackage){
		this.smsAppInfosList = smsAppInfosList;
		this.defaultSmsPackage = defaultSmsPackage;
		
		// Refreshes the list so rows are rebuilt from the new list and default package.
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the item at the specific position.
	 * @param position Position of the item in the list.
	 * @return null if the position is out of bounds.
	 */
	public SmsAppInfos getSmsAppInfos(int position){
		// Out-of-range positions, including the padding rows, give null, as does any position
		// while the list is unset.
		if(position >= 0 && position < getRealCount())
			return smsAppInfosList.get(position);
		
		return null;
	}
	
	@Override
	public int getCount() {
		// Example: 2 applications give 32 rows; an empty or null list gives 0 and no padding rows.
		return (getRealCount() > 0) ? getRealCount() + 30 : 0;
	}

	@Override
	public Object getItem(int position) {
		SmsAppInfos smsAppInfos = getSmsAppInfos(position);
		String toRead = "";
		
		if(smsAppInfos != null){
			toRead = smsAppInfos.appName;
			
			// Package names are compared, not application names. Index 1 of the marker array goes
			// into the read text, while getView adds index 0 to what is displayed.
			if(defaultSmsPackage != null && defaultSmsPackage.equals(smsAppInfos.packageName)){					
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
			// A recycled row made at a different text size is replaced by a fresh inflation so
			// that the current size takes effect.
			if(holder.textSize != TextSizeWrapper.getTextSize(0)){
				convertView = mInflater.inflate(mItemLayout, null);

				holder = new ViewHolder();

				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_settings_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

		SmsAppInfos smsAppInfos = getSmsAppInfos(position);
		
		if(smsAppInfos != null){
			String toDisplay = smsAppInfos.appName;

			// Row numbers start at 1, so position 2 shows "3- " before the name.
			if(isDisplayNumberEnabled())
				toDisplay = (position + 1) + "- " + toDisplay;

			if(defaultSmsPackage != null && defaultSmsPackage.equals(smsAppInfos.packageName)){					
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
		return (smsAppInfosList != null) ? smsAppInfosList.size() : 0;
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
