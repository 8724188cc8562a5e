/*
 * Holds the newspaper elements shown in a list view, one name per single-line row, with 30 blank
 * padding rows after the real entries. Elements are added one at a time, and triListe re-sorts the
 * list after each addition by ordering the names with CompareNewspapers. getElement, getRealCount
 * and isEmpty see only the real entries. The constructor needs a non-null list, since it logs the
 * list's size.
 */
package com.garleza.news.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.news.R;
import com.garleza.news.utils.CompareNewspapers;
import com.garleza.news.utils.NewsHelper;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.Collections;

public class NewsAdapter extends ListAbstractAdapter {

	ArrayList<NewsHelper.Element> elements;
	private String locale = "";
	private Context context = null;
	
	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}
	
	public NewsAdapter(Context appContext, int itemLayout, ArrayList<NewsHelper.Element> elements, String loc){
		super(appContext, itemLayout);
		context = appContext;
		this.elements = elements;
		locale = loc;
		Log.d("adapter","NewsAdapter : "+locale+" size = "+elements.size());
	}
	
	/**
	 * Sorts the names, then rebuilds the element list by taking, for each sorted name, the first
	 * not-yet-used element with that name; removing matches from the working copy keeps duplicates
	 * distinct. For [B(1), A(2), B(3)], the sorted names A, B, B give [A(2), B(1), B(3)]. The
	 * field then points at a new list, so after the first sort the caller's list is no longer the
	 * adapter's list.
	 */
	public void triListe()
	{
		ArrayList<NewsHelper.Element> newListe = new ArrayList<NewsHelper.Element>();
		ArrayList<String> listString = new ArrayList<String>();
		
		
		for(NewsHelper.Element element : elements)
		{
			listString.add(element.name);
		}
		
		Collections.sort(listString,new CompareNewspapers(context));
		
		ArrayList<NewsHelper.Element> remaining = new ArrayList<NewsHelper.Element>(elements);
		for(String sortedName : listString)
		{
			for(int i = 0; i < remaining.size(); i++)
			{
				if(remaining.get(i).name.equals(sortedName))
				{
					newListe.add(remaining.remove(i));
					break;
				}
			}
		}
		
		elements = newListe;
		
		
		
	}
	
	public void addElement(int id,String name)
	{
		// Elements added by id and name get the country value "no".
		NewsHelper.Element element = new NewsHelper.Element(id,name,"no");
		
		elements.add(element);
		triListe();
	}
	
	public boolean contains(String name)
	{
		// Matches exact names only; a null name throws NullPointerException.
		for(NewsHelper.Element element : elements)
		{
			if(name.equals(element.name))
				return true;
		}
		
		return false;
	}
	
	public void addElement(NewsHelper.Element element)
	{
		elements.add(element);
		triListe();
	}
	
	/**
	 * Clears without re-sorting; getCount then still reports the 30 padding rows.
	 */
	public void deleteAll()
	{
		elements.clear();
	}
	
	@Override
	public int getCount() {
				
		// 30 extra empty rows pad the list
		return elements!=null?elements.size()+30:0;
	}

	@Override
	public Object getItem(int position) {
		return elements != null && position < elements.size()?elements.get(position).name:null;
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

	/**
	 * Returns null for padding positions.
	 */
	public NewsHelper.Element getElement(int position) {
		
		return position < getRealCount()?elements.get(position):null;
	}
	
}
