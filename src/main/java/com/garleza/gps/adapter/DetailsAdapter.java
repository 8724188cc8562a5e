/*
 * Turns one PlaceDetails into display rows and records which rows stand for an address, phone,
 * website or reviews entry. A caller can then look up a selected row's kind through getTypeFor.
 * The rows are built once, by the constructor.
 */
package com.garleza.gps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.gps.R;
import com.garleza.gps.utils.models.PlaceDetails;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class DetailsAdapter extends ListAbstractAdapter {

	private ArrayList<String> lines;
	private PlaceDetails details;
	/**
	 * Row index to field type. The name and opening-hours rows get no entry, so getTypeFor returns
	 * null for them.
	 */
	private SparseArray<FIELD> map = new SparseArray<>();

	public DetailsAdapter(Context context, PlaceDetails details) {
		super(context, R.layout.garleza_gps_content_list_item);
		this.details = details;
		this.lines = new ArrayList<>();
		this.extractDetails();
	}

	private void extractDetails(){
		//adding the target name or address
		int cpt = 0 ;
		lines.clear();
		map.clear();
		if (!TextUtils.isEmpty(details.getName())){
			lines.add(details.getName());
			cpt++;
		}

		if (!TextUtils.isEmpty(details.getAddress())){
			lines.add(details.getAddress());
			map.put(cpt, FIELD.ADDRESS);
			cpt++;
		}
		if (!TextUtils.isEmpty(details.getPhone())){
			lines.add(details.getPhone());
			map.put(cpt, FIELD.PHONE);
			cpt++;
		}
		if (!TextUtils.isEmpty(details.getWebsite())){
			lines.add(details.getWebsite());
			map.put(cpt, FIELD.WEBSITE);
			cpt++;
		}
		// Each opening-hours string becomes its own row and advances cpt without a map entry.
		// Example: no name, plus address, phone, two weekday lines and reviews, gives rows 0 to 4
		// with map {0: ADDRESS, 1: PHONE, 4: REVIEWS}.
		if (details.getOpening_weekdays() != null && details.getOpening_weekdays().length > 0){
			for (String line : details.getOpening_weekdays()){
				lines.add(line);
				cpt++;
			}
		}
		if (details.getReviews() != null && details.getReviews().length > 0){
			// The reviews row shows a fixed label string, not review text.
			lines.add(mContext.getString(R.string.garleza_gps_reviews));
			map.put(cpt, FIELD.REVIEWS);
			cpt++;
		}


	}
	@Override
	public String getItem(int position) {
		return (lines == null || position >= getRealCount())?"":lines.get(position);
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
			// holder.textSize is never set here, so a reused row is resized whenever
			// getTextSize(0) is non-zero.
			if(holder.textSize != TextSizeWrapper.getTextSize(0) ) {
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_gps_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));

				convertView.setTag(holder);
			}
		}
		if (position < getRealCount() ){
			holder.content.setText(lines.get(position));
			setStatesOnItem(holder.content);
		} else {
			holder.content.setText("");
			removeStatesOnItem(holder.content);
		}

		return convertView;
	}

	@Override
	public int getRealCount() {
		return (lines!=null)?lines.size():0;
	}

	public FIELD getTypeFor (int pos){
		// Returns null for any position with no recorded field, including positions out of range.
		return map.get(pos, null);
	}

	public enum FIELD{
		ADDRESS,
		PHONE,
		WEBSITE,
		REVIEWS
	}
}
