/*
 * Adapts a list of Category objects to the shared text-list view, one row per category name. The
 * list is filled through setCategories.
 */
package com.garleza.gps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.gps.R;
import com.garleza.gps.utils.models.Category;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends ListAbstractAdapter {
	
	/**
	 * Never reassigned, so it is never null.
	 */
	private List<Category> categories = new ArrayList<>();

	public CategoriesAdapter(Context context) {
		super(context, R.layout.garleza_gps_content_list_item);
	}

	@Override
	public String getItem(int position) {
		// Positions at or past the size give an empty string.
		return (categories == null || position >= getRealCount())?"":categories.get(position).getName();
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
			// holder.textSize is not assigned in this adapter, so reused rows are resized whenever
			// getTextSize(0) is non-zero.
			if(holder.textSize != TextSizeWrapper.getTextSize(0) ) {
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_gps_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				
				convertView.setTag(holder);
			}
		}
		if (position < getRealCount() ){
			holder.content.setText(categories.get(position).getName());
			setStatesOnItem(holder.content);
		} else {
			holder.content.setText("");
			removeStatesOnItem(holder.content);
		}
		
		return convertView;
	}

	@Override
	public int getRealCount() {
		return categories!=null?categories.size():0;
	}
	
	public Category getCategory(int position) {
		
		Category category = null;
		// Returns null for any position outside 0 to size-1, negative ones included.
		if (position >= 0 && position < getRealCount()) {
			category = categories.get(position);
		}
		
		return category;
	}
	
	public void setCategories(final List<Category> categories) {
		
		// Copies rather than keeping the caller's list, so later changes to that list do not show
		// here. A null argument makes addAll throw NullPointerException. This method does not
		// notify the list view.
		this.categories.clear();
		this.categories.addAll(categories);
	}
}
