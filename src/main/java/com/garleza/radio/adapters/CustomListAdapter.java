package com.garleza.radio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.radio.R;
import com.garleza.radio.utils.CountryComparator;
import com.garleza.radio.utils.CountryItem;
import com.garleza.radio.utils.PreferencesUtils;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * A bridge holding the link between a data model and the display.
 */
public class CustomListAdapter extends ListAbstractAdapter {

	/**
	 * Comments in this file follow the document's own style for each line.
	 */
	private static final String TAG = CustomListAdapter.class.getSimpleName();

	protected ArrayList<CountryItem> listLanguages = null;
	/**
	 * Cached number of visible items; -1 means it must be recounted. Only notifyDataSetChanged
	 * resets it.
	 */
	private int count = -1;
	private Context context = null;
	/**
	 * ViewHolder store data.
	 */
	static class ViewHolder
	{
		/**
		 * Text size the row was built with, so getView can tell when the global size has changed.
		 */
		TextViewList content;
		float textSize = 0;
	}
	/**
	 * Apadter constructor
	 * @param appContext
	 * @param layout
	 * @param cInfos
	 */
	public CustomListAdapter(Context appContext, int layout, ArrayList<CountryItem> cInfos) {
		//Constructor of the superclass;
		super(appContext, layout);
		//Assign data 
		this.listLanguages = cInfos;
		context = appContext;
		//ordonate it to evaluate if there are popularcountries at the end of list
		Collections.sort(this.listLanguages, new CountryComparator());
		// The placeholder goes in at index 0 only after sorting and formatting, so it stays first;
		// onFilter relies on that slot.
		formatListLanguages();
		//add one element with a specific locale (not specific locale loaded)
		this.listLanguages.add(0,new CountryItem());
	}
	/**
	 * Init list with countries
	 */
	private void initList()
	{
		listLanguages  = PreferencesUtils.PREFS_UTILS.getDB().getDisplayLanguages();
		formatListLanguages();
	}
	/**
	 * Evalute the possibility to create popular packs 
	 * 
	 */
	private void formatListLanguages()
	{
		// Walks backward so an insert at cpt shifts only the items already visited. For example,
		// [A, B] with popular radios for B becomes [A, popular B, B] at cpt=1, and then A is
		// checked at cpt=0.
		for(int cpt = listLanguages.size() -1;cpt>=0 ;cpt--)
		{
			// Popular and specific entries are skipped, so a country never gets a second popular
			// entry.
			if(!listLanguages.get(cpt).isPopularCountry() && !listLanguages.get(cpt).isSpecific())
			{  
				//if the country has popular radios, add a popular country item before it
				if( PreferencesUtils.PREFS_UTILS.getDB().getCountPopularsRadios(listLanguages.get(cpt).getLocale()) > 0)
				{
					// The popular entry takes the same locale and lands just before its normal
					// entry.
					listLanguages.add(cpt,new CountryItem(listLanguages.get(cpt).getLocale(),true));
				}	
			}
		}
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	// number of rows
	public int getCount() {
		//dirty way to add height 
		return getRealCount() > 0  ? getRealCount()+30 : 0; 
	}
	/**
	 * give string data of country item
	 */
	public Object getItem(int position) {
		// Positions from getRealCount() up to getCount() are the 30 padding rows and give an empty
		// string.
		if(position<getRealCount())
		{
			//Get element in the list because visible
			CountryItem item = getElementAtRealList(position);
			// getItem reads index 1 of this array, while getView shows index 0.
			if(item.isSpecific())
				return mContext.getResources().getStringArray(R.array.garleza_radio_text_init_pref)[1];
			else if(item.isPopularCountry())
				return item.getLocale().getDisplayCountry()+context.getResources().getString(R.string.garleza_radio_t2s_popular_country);
			else
				return item.getLocale().getDisplayCountry()+context.getResources().getString(R.string.garleza_radio_t2s_normal_country);
		}
		else 
			return "";
	}
	/**
	 * Build the row showing the country at the given position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// will hold UI elements per row
		ViewHolder holder;

		// inflate android layout
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);

			holder = new ViewHolder();
			
			//The view 
			holder.content = (TextViewList)convertView.findViewById(R.id.garleza_radio_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			if(holder.textSize != TextSizeWrapper.getTextSize(0))
			{
				//inflate android drawable.
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				//////////////////////////////////////////////////
				// setup UI elements
				///////////////////////////////////////////////
				//The textview with item 
				holder.content = (TextViewList)convertView.findViewById(R.id.garleza_radio_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
			
		}

		// For padding rows and filtered-out positions the item is null, and the row is left blank.
		CountryItem item = null;
		item = getElementAtRealList(position);
		
		if(item != null && item.isPopularCountry() && !item.isSpecific())
			holder.content.setText(item.getLocale().getDisplayCountry() +" ("+context.getResources().getString(R.string.garleza_radio_popular_country)+")");
		else if(item != null && !item.isSpecific())
			holder.content.setText(item.getLocale().getDisplayCountry() +" ("+context.getResources().getString(R.string.garleza_radio_normal_country)+")");
		else if(item != null && item.isSpecific())
			holder.content.setText(mContext.getResources().getStringArray(R.array.garleza_radio_text_init_pref)[0]);
		else
			holder.content.setText("");

		return convertView;
	}
	/**
	 * Return the visible item at the given position, or null if there is none.
	 * @param position
	 * @return
	 */
	public CountryItem getElementAtRealList(int position) {
		CountryItem item = null;
		int positionReal = 0;
		// The position counts visible items only, so it is not an index into listLanguages. This
		// is a linear scan on every call.
		for(CountryItem itemCurrent : listLanguages)
		{
			if(itemCurrent != null && itemCurrent.isVisible()){
				if(positionReal == position)
				{
					item = itemCurrent;
					break;
				}
				else
					positionReal++;
			}
		}
		return item;
	}

	/**
	 * Return real count of the list 
	 */
	public int getRealCount() {
		// Counts visible items once and reuses the result until notifyDataSetChanged.
		if(count < 0)
		{
			count = 0;
			for(CountryItem item : listLanguages)
			{
				if(item.isVisible())
					count++;
			}
		}

		return count;
	}

	/**
	 * Test if the list is empty
	 */
	public boolean isEmpty() {
		return getRealCount() == 0;
	}

	/**
	 * Call when element is changed 
	 */
	public void notifyDataSetChanged()
	{
		// Cleared before the superclass call, so views refreshed by it see the new count.
		count = -1;
		super.notifyDataSetChanged();
	}
	
	/**
	 * Show only the countries whose name starts with the filter.
	 * @param filter
	 */
	public void onFilter(String filter)
	{

		// With no list yet, this only loads it from the database; the filter takes effect on the
		// next call.
		if(listLanguages == null)
		{
			initList();
		}
		else{
			if(listLanguages != null && filter!= null && !filter.equals(""))
			{
				int cpt = 0;
				for(CountryItem radioItem : listLanguages)
				{
					// Index 0 is the placeholder added by the constructor. It is hidden while any
					// filter is active.
					if(cpt > 0)
					{
						// Case-insensitive prefix match on the display country name, using the
						// default locale for lowercasing.
						if(radioItem.getLocale().getDisplayCountry().toLowerCase().startsWith(filter.toLowerCase()))
							radioItem.setVisible(true);
						else
							radioItem.setVisible(false);
					}

					cpt++;
				}
				listLanguages.get(0).setVisible(false);
				
			}
			// A null or empty filter makes every item visible again, the placeholder included.
			if(filter == null || filter.equals(""))
			{
				for(CountryItem radioItem : listLanguages)
				{
					radioItem.setVisible(true);
				}
			}

			for(CountryItem radioItem : listLanguages)
			{
				if(radioItem.isVisible() && radioItem.getLocale() != null)
					{}
			}
			
			notifyDataSetChanged();
		}
	}

}
