/*
 * Shows the APN list as single-line rows, putting "* " before the row whose id equals the selected
 * id. The list screen fills it by calling setAPNArray with the manager's APN list and setId with
 * the selected id, then refreshes the view, because neither setter does that. Positions at or
 * beyond getRealCount render as empty rows with their item states removed. getItem gives the same
 * row as text, with an enabled or disabled label in place of the star.
 */
package com.garleza.settings.connection.telephony.apn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.apn.InformationAPN;
import com.garleza.apn.GarlezaManagerAPN;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class APNAdapter extends ListAbstractAdapter {
	private ArrayList<InformationAPN> apns;
	private GarlezaManagerAPN manager;
	/**
	 * Id of the selected APN, where null marks no row. It is compared with equals, so a row whose
	 * own id is null never counts as selected.
	 */
	private String selectedId;
	
	public APNAdapter(Context parent, int layout, GarlezaManagerAPN manager){
		super(parent, layout);
		apns = new ArrayList<InformationAPN>();
		selectedId = null;
		this.manager = manager;
	}
	
	@Override
	public Object getItem(int position) {
		// Yields "" for positions at or beyond getRealCount. For example, with selectedId "3" and
		// row id "3" named "web", the result is the enabled string followed by "web".
		String item = "";
		if(position < getRealCount()){
			item += (selectedId != null && apns.get(position).getId()!=null && apns.get(position).getId().equals(selectedId) ? mContext.getString(R.string.garleza_settings_string_enabled) : mContext.getString(R.string.garleza_settings_string_disabled));
			item+= apns.get(position).getName();
		}
		return item;
	}
	
	/**
	 * Keeps the row's text view and the text size it was inflated with, so a recycled row can be
	 * spotted as stale once the global text size changes.
	 */
	static class ViewHolder{
		TextViewList content;
		float textSize = 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		
		
		if(convertView==null){
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.content = (TextViewList) convertView.findViewById(R.id.garleza_settings_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// When the global text size has changed since this row was built, the recycled view is
			// thrown away and a new one is inflated and tagged. Only fresh rows get the current
			// size and holder.
			if(holder.textSize != TextSizeWrapper.getTextSize(0)){
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_settings_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}
		holder.content.setSingleLine();
		if(apns != null && position < getRealCount()){
			String text = "";
			// the selected APN is marked with a leading star
			if(selectedId != null && apns.get(position).getId()!=null && apns.get(position).getId().equals(selectedId)){
				text = "* ";
			}
				
			text+= apns.get(position).getName();
			holder.content.setText(text);
		}else{
			holder.content.setText("");
		}
		
		// Real rows get item states and padding rows lose them, so rows past the list don't act
		// like selectable items.
		if(position < getRealCount()){
			setStatesOnItem(holder.content);
		}else{
			removeStatesOnItem(holder.content);
		}
		return convertView;
	}

	@Override
	public int getRealCount() {
		return ((apns!=null) ? apns.size() : 0);
	}
	
	/**
	 * Stores the given list by reference and does not notify the view. The list screen posts a
	 * refresh message after calling this.
	 */
	public void setAPNArray(ArrayList<InformationAPN> values){
		apns = values;
	}
	
	public ArrayList<InformationAPN> getAPNArray(){
		return (apns);
	}
	
	public void setId(String id) {
		selectedId = id;
	}

	

}
