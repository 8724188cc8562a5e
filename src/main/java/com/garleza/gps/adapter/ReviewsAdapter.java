/*
 * Lists a place's reviews, each row showing the review text and, when the review has one, a
 * read-only star rating. Rows come directly from the array passed to the constructor, and its
 * length is getRealCount. getView recycles rows through a holder kept in the view's tag, and
 * getItem builds a text form that puts the rating before the message.
 */
package com.garleza.gps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.gps.R;
import com.garleza.gps.utils.models.Review;
import com.garleza.textsize.TextSizeWrapper;

public class ReviewsAdapter extends ListAbstractAdapter {
	private Review[] reviews;
	
	/**
	 * Row views kept in the tag; textSize is compared with the current global size to decide
	 * whether to look them up and resize again.
	 */
	static class ViewHolder {
		TextViewList content;
		RatingBar rating;
		float textSize = 0;
	}
	
	public ReviewsAdapter(Context context, Review[] r) {
		super(context, R.layout.review_item);
		
		reviews = r;
	}

	@Override
	public String getItem(int position) {
		if (reviews != null && position < getRealCount()){
			String rating = "";
			if (reviews[position].getRating() != null){
				// Any comma in the rating becomes a dot, so "4,5" becomes "4.5". The rating is
				// then formatted against a maximum of 5 and followed by a comma before the
				// message.
				rating = mContext.getString(R.string.garleza_gps_rated, (""+reviews[position].getRating()).replace(",", "."),5) +",";
			}
			
			return rating+reviews[position].getMessage();
		}
		

		return ""; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			
			holder = new ViewHolder();
			
			holder.content = (TextViewList) convertView.findViewById(R.id.garleza_gps_review_message);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			
			holder.rating = (RatingBar) convertView.findViewById(R.id.garleza_gps_review_rating);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
			if (holder.textSize != TextSizeWrapper.getTextSize(0)){
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_gps_review_message);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				
				holder.rating = (RatingBar) convertView.findViewById(R.id.garleza_gps_review_rating);
				
				convertView.setTag(holder);
			}
		}
		

		
		if (position < getRealCount()) {
			holder.content.setText(reviews[position].getMessage());
			
			// Rating visibility is set in both branches because a recycled row may still show the
			// previous review's stars.
			if (reviews[position].getRating() != null){
				holder.rating.setRating(Float.valueOf(reviews[position].getRating()));
				holder.rating.setIsIndicator(true);
				holder.rating.setVisibility(View.VISIBLE);
			}
			else{
				holder.rating.setVisibility(View.GONE);
				
			}
			
			setStatesOnItem(holder.content);
		}
		else {
			// Positions past the array blank the text, hide the stars and drop the item states.
			holder.content.setText("");
			holder.rating.setVisibility(View.GONE);
			
			removeStatesOnItem(holder.content);
		}
		
		return convertView;	
	}


	

	@Override
	public int getRealCount() {
		return (reviews!=null ? reviews.length : 0);
	}
	
	public Review getReview(int position){
		// A negative or out-of-range position, or a null array, gives null.
		return (position >= 0 && position < getRealCount()) ? reviews[position] : null;
	}
}
