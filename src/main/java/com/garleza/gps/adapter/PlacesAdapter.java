/*
 * Shows nearby places as list rows, with a trailing "More" row while another results page exists.
 * Each place row shows the name, the distance from a fixed reference location, an optional star
 * rating and an open or closed badge. The next-page token sets hasMore, and hasMore adds one to
 * getRealCount, so the constructor and setNextPageToken keep the two in step. addPlaces appends
 * each fetched page to the same list, and both getItem and getView read the unit preference to
 * format distances.
 */
package com.garleza.gps.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.gps.R;
import com.garleza.gps.utils.PlacesUtils;
import com.garleza.gps.utils.models.Place;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.List;

public class PlacesAdapter   extends ListAbstractAdapter {
	/**
	 * True whenever nextPageToken is non-empty; it turns the last row into a "More" entry instead
	 * of a place.
	 */
	private boolean hasMore = false;
	private String nextPageToken = null;
	
	private Location mLocationReference;
	
	/**
	 * Keeps the row's views in its tag so recycled rows skip the lookups; textSize is compared
	 * with the current global size to decide whether to look them up again.
	 */
	static class ViewHolder {
		TextViewList content;
		RatingBar rating;
		TextView open;
		float textSize = 0;
	}
	
	private List<Place> places;
	
	public PlacesAdapter(Context context,Location locationReference,String nextpageToken) {
		super(context, R.layout.place_item);
		
		mLocationReference = locationReference;
		nextPageToken = nextpageToken;
		
		if (!TextUtils.isEmpty(nextPageToken)){
			hasMore = true;
		}
		
		places = new ArrayList<Place>();
	}
	
	public boolean hasMore(){
		return hasMore;
	}
	
	public String getNextPageToken(){
		return nextPageToken;
	}
	
	public void setNextPageToken(String nextPageToken) {
		this.nextPageToken = nextPageToken;
		
		if (!TextUtils.isEmpty(nextPageToken)){
			hasMore = true;
		}
		else {
			hasMore = false;
		}
	}

	@Override
	public String getItem(int position) {
		// With hasMore the count is places.size()+1, so this last index equals places.size() and
		// no place lies behind it. For example, 20 places give 21 rows, and position 20 is "More".
		if (position == getRealCount()-1 && hasMore){
			return "More";
		}
		
		if (places != null && position < getRealCount()){
			// Units come from the "typeofunits" key of the "gps_preference" file, defaulting to
			// "metric", and go to the distance formatter together with the reference and place
			// coordinates.
			SharedPreferences settingsPrefs = mContext.getSharedPreferences("gps_preference", Context.MODE_PRIVATE);
			String typeofunits = settingsPrefs.getString("typeofunits", "metric");
			String distance = PlacesUtils.getDistance(mLocationReference.getLatitude(),mLocationReference.getLongitude(), places.get(position).getLatitude(), places.get(position).getLongitude(), typeofunits);
			
			String rating = "";
			String open = "";
			
			if (places.get(position).getRating() != null){
				// The decimal point of the rating is shown as a comma, so 4.5 becomes "4,5", and
				// the text is formatted against a maximum of 5.
				rating = "," +mContext.getString(R.string.garleza_gps_rated,(""+places.get(position).getRating()).replace(".", ","),5) ; 
			}
			
			if (places.get(position).isOpenStatusFilled()){
				if (places.get(position).isOpenNow()){
					open = ","+mContext.getString(R.string.garleza_gps_place_opened);
				}
				else{
					open = ","+mContext.getString(R.string.garleza_gps_place_closed);
				}
				
			}
			// The row view shows only name and distance as text and draws rating and open state as
			// widgets, whereas this string joins open state and rating with commas.
			return places.get(position).getName()+distance+open+rating;
		}

		return ""; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			
			holder = new ViewHolder();
			
			holder.content = (TextViewList) convertView.findViewById(R.id.garleza_gps_place_description);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			
			holder.rating = (RatingBar) convertView.findViewById(R.id.garleza_gps_place_rating);
			
			holder.open = (TextView) convertView.findViewById(R.id.garleza_gps_place_openNow);
			holder.open.setTextSize(TextSizeWrapper.getTextSize(0));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
			if (holder.textSize != TextSizeWrapper.getTextSize(0)){
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_gps_place_description);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				
				holder.rating = (RatingBar) convertView.findViewById(R.id.garleza_gps_place_rating);
				
				holder.open = (TextView) convertView.findViewById(R.id.garleza_gps_place_openNow);
				
				convertView.setTag(holder);
			}
		}
		
		// The "More" row gets the special item states and hides any rating and badge that a
		// recycled place row left visible.
		if (position == getRealCount()-1 && hasMore){
			holder.content.setText("More");
			
			setSpecialStatesOnItem(holder.content);
			
			holder.rating.setVisibility(View.GONE);
			holder.open.setVisibility(View.GONE);
		}
		else if (position < getRealCount()) {
			SharedPreferences settingsPrefs = mContext.getSharedPreferences("gps_preference", Context.MODE_PRIVATE);
			String typeofunits = settingsPrefs.getString("typeofunits", "metric");
			holder.content.setText(places.get(position).getName() +" "+PlacesUtils.getDistance(mLocationReference.getLatitude(),mLocationReference.getLongitude(), places.get(position).getLatitude(), places.get(position).getLongitude(), typeofunits));
			setStatesOnItem(holder.content);
			
			// Rating and badge visibility are set in every branch because a recycled row may come
			// from a place with a different rating or open state.
			if (places.get(position).getRating() != null){
				holder.rating.setRating(Float.valueOf(places.get(position).getRating()));
				holder.rating.setIsIndicator(true);
				holder.rating.setVisibility(View.VISIBLE);
			}
			else{
				holder.rating.setVisibility(View.GONE);
			}
			
			if (places.get(position).isOpenStatusFilled()){
				holder.open.setVisibility(View.VISIBLE);
				
				if (places.get(position).isOpenNow()){
					// Open places get a green background and closed ones a red background; this
					// code sets only the background.
					holder.open.setBackground(mContext.getResources().getDrawable(R.drawable.circle_textview_green));
				}
				else{
					holder.open.setBackground(mContext.getResources().getDrawable(R.drawable.circle_textview_red));
				}
				
			}
			else{
				holder.open.setVisibility(View.GONE);
			}
		}
		else {
			holder.content.setText("");
			holder.rating.setVisibility(View.GONE);
			holder.open.setVisibility(View.GONE);
			
			removeStatesOnItem(holder.content);
		}
		
		return convertView;	
	}


	

	@Override
	public int getRealCount() {
		// Zero when there is no list; otherwise one extra row while hasMore holds.
		return (places!=null ? (hasMore ? places.size()+1 : places.size()) : 0);
	}
	
	public Place getPlace(int position){
		// The size check excludes the "More" row, so that row and any out-of-range position give
		// null.
		return (position >= 0 && position < getRealCount() && position < places.size()) ? places.get(position) : null;
	}
	
	
	public void addPlaces(List<Place> p){
		// The list is only appended to, and the adapter does not redraw here; hasMore changes only
		// through setNextPageToken.
		places.addAll(p);
		
	}
	
	public Location getLocationReference(){
		return mLocationReference;
	}
}
