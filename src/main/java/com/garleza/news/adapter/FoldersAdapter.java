/*
 * Lists folder names for a list view, showing each one as a readable country and language label on
 * a single line. The raw name stays available through getRealItem. Like the other list adapters,
 * it pads the list with 30 blank rows past the real entries. It rebuilds a recycled row whenever
 * the TextSizeWrapper size differs from the size that row was built with.
 */
package com.garleza.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.news.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.Locale;

public class FoldersAdapter extends ListAbstractAdapter {
	
	ArrayList<String> elements;
	private Context context = null;
	
	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}
	
	public FoldersAdapter(Context appContext, int itemLayout, ArrayList<String> elements){
		super(appContext, itemLayout);
		context = appContext;
		this.elements = elements;
	}
	
	@Override
	public int getCount() {
				
		// 30 extra empty rows pad the list
		return elements!=null?elements.size()+30:0;
	}

	
	
	/**
	 * Turns a name like "fr_FR" into a Locale with language "fr" (the first two characters) and
	 * country "FR" (from the fourth character on), then renders it as "country (language)" in the
	 * device's default locale. The name must have at least three characters. The favorites folder,
	 * matched against the first entry of garleza_news_my_favorite_string, is returned unchanged.
	 */
	private String convertToHuman(String folderName)
	{
		
		if(folderName.equals(	context.getResources().getStringArray(R.array.garleza_news_my_favorite_string)[0] ))
			return folderName;
		
		Locale locale = new Locale(folderName.substring(0,2),folderName.substring(3));
		
		
		return locale.getDisplayCountry()+" ("+locale.getDisplayLanguage()+")";
		
	}
	@Override
	public Object getItem(int position) {
		
		// Padding positions yield null, so those rows get no text.
		return elements != null && position < elements.size()?convertToHuman(elements.get(position)):null;
	}
	
	/**
	 * Returns the stored name rather than the display label, for callers that need the raw folder
	 * key; padding rows give null.
	 */
	public String getRealItem(int position) {
		
		return elements != null && position < elements.size()?elements.get(position):null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			
			holder = new ViewHolder();
			holder.content = (TextViewList)convertView.findViewById(R.id.garleza_news_content_list_body);	
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
			
			// Reinflates when the text size setting has changed since this row was built.
			if(holder.textSize != TextSizeWrapper.getTextSize(0))
			{
				convertView = mInflater.inflate(mItemLayout, null);
				
				holder = new ViewHolder();
				holder.content = (TextViewList)convertView.findViewById(R.id.garleza_news_content_list_body);	
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}
		
		holder.content.setSingleLine();
		holder.content.setText((String)getItem(position));
		if(position < getRealCount())
			setStatesOnItem(holder.content);
		else
			removeStatesOnItem(holder.content);
		
		
		return convertView;
	}
	
	public int getRealCount()
	{
		return elements!=null?elements.size():0;
	}
	
	public boolean isEmpty()
	{
		return this.getRealCount()==0;
	}

}
