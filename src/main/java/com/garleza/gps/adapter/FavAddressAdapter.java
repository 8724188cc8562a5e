/*
 * Lists saved favourite addresses sorted by lowercased alias plus description, and can narrow them
 * by prefix. fav is the source list. updateFavDisplay() rebuilds favDisplay, the sorted list that
 * every row accessor reads. setFavoriteList only swaps the source, so updateFavDisplay() must
 * follow it before the rows change.
 */
package com.garleza.gps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.gps.R;
import com.garleza.gps.fragments.favorite.FavoriteAddress;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.List;

public class FavAddressAdapter extends ListAbstractAdapter {

	private List<FavoriteAddress> fav, favDisplay;

	public FavAddressAdapter(Context context, int ItemLayout, List<FavoriteAddress> f) {
		super(context, ItemLayout);
		fav = f;
		updateFavDisplay();
	}



	/**
	 * Insertion sort on the key alias.toLowerCase()+description.toLowerCase(). i is the last index
	 * of favDisplay and favoriteToCompare is that entry's key. A key not below the last is
	 * appended. A smaller key counts the g entries greater than it and is inserted at i-g+1.
	 * Example: keys "b", "c", "a": "b" is added, "c" is appended, then "a" finds g=2 at i=1 and
	 * goes to index 0.
	 */
	public void updateFavDisplay(){
		try {
			favDisplay = new ArrayList<>();
			int i=-1;
			int position = 0;
			//build favDisplay ordered by alias and description

			String favoriteToCompare = "";

			for (FavoriteAddress fA : fav) {
				if (i>-1){

					String favoriteToAdd = fA.getAlias().toLowerCase() + fA.getDescription().toLowerCase();
					//if we need to go back
					position = i;
					if (favoriteToAdd.compareTo(favoriteToCompare) < 0){

						for (int j=i ; j>=0 ; j--){
							String favoriteToCompareReally = favDisplay.get(j).getAlias().toLowerCase() + favDisplay.get(j).getDescription().toLowerCase();

							// Only strictly greater keys are counted, so an entry equal to
							// existing ones lands after them and fav's order among equal keys is
							// kept.
							if (favoriteToAdd.compareTo(favoriteToCompareReally) < 0) {
								position--;
							}
						}

						favDisplay.add(position + 1, fA);
						position++;
					}

					else {
						favDisplay.add(i + 1, fA);
						position = favDisplay.size()-1;
					}

				} else {
					favDisplay.add(fA);
				}
				i++;
				favoriteToCompare = favDisplay.get(favDisplay.size() - 1).getAlias().toLowerCase() + favDisplay.get(favDisplay.size() - 1).getDescription().toLowerCase();
			}

		} catch (Exception e){
			// Any exception, such as from a null alias or description, is logged and leaves
			// favDisplay holding only the entries placed before it.
			Log.e("FavAddressAdapter", "lol",e);
		}
	}


	@Override
	public String getItem(int position) {
		String favoriteAddress;
		if (favDisplay == null || position >= getRealCount()){
			// A non-null but empty display list gives the first garleza_gps_fav_empty_address
			// string at position 0.
			if (favDisplay != null && position == 0 && getRealCount() == 0){
				favoriteAddress = mContext.getResources().getStringArray(R.array.garleza_gps_fav_empty_address)[0];
			}else {
				favoriteAddress ="";
			}
		}
		else {
			if (favDisplay.get(position) != null){
				// The text here is "alias, description", while getView shows "alias
				// (description)".
				if (!TextUtils.isEmpty(favDisplay.get(position).getAlias()))
					favoriteAddress = favDisplay.get(position).getAlias()+", "+favDisplay.get(position).getDescription();
				else
					favoriteAddress = favDisplay.get(position).getDescription();
			}  else
				favoriteAddress ="";
		}
		return favoriteAddress;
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
			if(holder.textSize != TextSizeWrapper.getTextSize(0) ) {
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_gps_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				
				convertView.setTag(holder);
			}
		}
		
		if (position < getRealCount() ){
			
			
			if (!TextUtils.isEmpty(favDisplay.get(position).getAlias()))
				holder.content.setText(favDisplay.get(position).getAlias()+" ("+favDisplay.get(position).getDescription()+")");
			else{
				holder.content.setText(favDisplay.get(position).getDescription());
			}
			setStatesOnItem(holder.content);
		} else {
			holder.content.setText("");
			removeStatesOnItem(holder.content);
		}
		
		return convertView;
	}

	@Override
	public int getRealCount() {
		return (favDisplay != null) ? favDisplay.size() : 0;
	}

	public FavoriteAddress getFavoriteAddress(int position){

		// Positions at or past the size give null.
		return (position < getRealCount()) ? favDisplay.get(position) : null;
	}
	
	public void setFavoriteList(List<FavoriteAddress> list) {
		if (list != null) {
			fav = list;
		}
	}

	public void updateFavDisplay(String filter){
		ArrayList<FavoriteAddress> favNewDisplay = new ArrayList<>();
		// Filters the current favDisplay rather than fav, so successive calls narrow the list
		// further; updateFavDisplay() restores the full sorted list. The key is lowercased but
		// filter is compared as given.
		for (FavoriteAddress fA : favDisplay) {
			if ((fA.getAlias().toLowerCase()+fA.getDescription().toLowerCase()).startsWith(filter)){
				favNewDisplay.add(fA);
			}
		}
		favDisplay = favNewDisplay;
	}
}
