/*
 * Adapts geocoded android.location.Address results to the shared text-list view. Each row shows
 * the first three address lines joined by spaces.
 */
package com.garleza.gps.adapter;

import android.content.Context;
import android.location.Address;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.gps.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class AddressAdapter extends ListAbstractAdapter {

	/**
	 * The constructor replaces this with the caller's list by reference, which may be null.
	 * getItem and getRealCount treat null as empty.
	 */
	private ArrayList<Address>ad = new ArrayList<Address>();

	public AddressAdapter(Context context, int ItemLayout, ArrayList<Address> addr) {
		super(context, ItemLayout);
		ad = addr;
	}


	@Override
	public String getItem(int position) {
		String address;
		// A non-null but empty list yields the first string of the garleza_gps_fav_empty_address
		// array at position 0. Other out-of-range positions, and a null list, give an empty
		// string.
		if (ad == null || position >= getRealCount()){
			if (ad != null && position == 0 && getRealCount() == 0){
				address = mContext.getResources().getStringArray(R.array.garleza_gps_fav_empty_address)[0];
			}else {
				address="";
			}
		}
		else {
			if (ad.get(position) != null){
				address = ad.get(position).getAddressLine(0);
				if (ad.get(position).getAddressLine(1) != null){
					address += " " + ad.get(position).getAddressLine(1);
				}
				if (ad.get(position).getAddressLine(2) != null) {
					address += " " + ad.get(position).getAddressLine(2);
				}
			}  else
				address="";
		}
		return address;
	}

	static class ViewHolder {
		TextViewList content;
		float textSize=0f;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		

		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			
			holder.content = (TextViewList) convertView.findViewById(R.id.garleza_gps_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Nothing in this adapter assigns holder.textSize, so it stays 0f. A recycled row is
			// therefore looked up and resized again whenever getTextSize(0) is non-zero.
			if(holder.textSize != TextSizeWrapper.getTextSize(0) ) {
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_gps_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				
				convertView.setTag(holder);
			}
		}
		
		// Rows at or past getRealCount get blank text and have their item states removed.
		if (position < getRealCount() ){
			holder.content.setText(getItem(position).toString());
			setStatesOnItem(holder.content);
		} else {
			holder.content.setText("");
			removeStatesOnItem(holder.content);
		}
		
		return convertView;
	}

	@Override
	public int getRealCount() {
		return (ad != null) ? ad.size() : 0;
	}
	
	public Address getAddress(int position){
		Log.e("Addresse",""+ad.toString());
		// Logs the whole list at error level and does no bounds check, so an out-of-range position
		// throws IndexOutOfBoundsException.
		return ad.get(position);
	}
}
