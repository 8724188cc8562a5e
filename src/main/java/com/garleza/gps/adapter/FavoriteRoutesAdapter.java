/*
 * Turns a list of saved favorite routes into one-line text rows for a list screen. getItem builds
 * each label from the route's travel mode, description and offline flag, and getView reuses
 * recycled rows through a holder to show that label. getRealCount, taken from the current list,
 * bounds both. setFavoriteList swaps the list and asks the list view to redraw.
 */
package com.garleza.gps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.gps.R;
import com.garleza.gps.fragments.favorite.FavoriteRoute;
import com.garleza.textsize.TextSizeWrapper;

import java.util.List;

public class FavoriteRoutesAdapter extends ListAbstractAdapter  {
	private List<FavoriteRoute> fav;
	
	/**
	 * Keeps the row's text view in the row's tag so a recycled row skips the lookup; textSize is
	 * compared with the current global size to decide whether to look the view up and resize it
	 * again.
	 */
	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}
	
	public FavoriteRoutesAdapter(Context context, int layoutRes,List<FavoriteRoute> f) {
		super(context, layoutRes);
		fav = f;
	}

	@Override
	public String getItem(int position) {
		// Example: a "driving" route described as "Home" with a kmlpath gives "<driving label>,
		// Home (<offline label>)". Any mode other than "walking" or "driving" gets the transit
		// label, and travel_mode must not be null.
		if (fav != null && position < getRealCount()){
			String value = "";
			if (fav.get(position).travel_mode.equals("walking")){
				value = mContext.getResources().getStringArray(R.array.garleza_gps_gps_main_parameters_travel_mode_walking)[0]+", ";
			}
			else if (fav.get(position).travel_mode.equals("driving")){
				value = mContext.getResources().getStringArray(R.array.garleza_gps_gps_main_parameters_travel_mode_driving)[0]+", ";
			}
			else{
				value = mContext.getResources().getStringArray(R.array.garleza_gps_gps_main_parameters_travel_mode_transit)[0]+", ";
			}
			
			return value +fav.get(position).mDescription+(fav.get(position).kmlpath!=null?" ("+mContext.getResources().getStringArray(R.array.garleza_gps_string_offline)[0]+")" : "");
		}
		else if (getRealCount() == 0){
			return mContext.getResources().getStringArray(R.array.garleza_gps_fav_empty_routes)[0];
		}


		return ""; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			
			holder = new ViewHolder();
			
			holder.content = (TextViewList)convertView.findViewById(R.id.garleza_gps_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
			if (holder.textSize != TextSizeWrapper.getTextSize(0)){
				holder.content = (TextViewList)convertView.findViewById(R.id.garleza_gps_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				
				convertView.setTag(holder);
			}
		}
		
		// Positions past the list are blanked and lose their item states, so a recycled row shows
		// nothing stale.
		if (position < getRealCount()) {
		
			holder.content.setText(getItem(position).toString());
			
			setStatesOnItem(holder.content);
		}
		else {
			holder.content.setText("");
			
			removeStatesOnItem(holder.content);
		}
		
		return convertView;	
	}


	@Override
	public int getRealCount() {
		return (fav!=null ? fav.size() : 0);
	}
	
	public FavoriteRoute getFavoriteRoute(int position){
		return position < getRealCount() ? fav.get(position) : null;
	}
	
	public void setFavoriteList(List<FavoriteRoute> list){
		// A null list is ignored, which keeps the previous routes and skips the redraw.
		if (list!=null){
			fav = list;
			notifyDataSetChanged();
		}
	}
	

}
