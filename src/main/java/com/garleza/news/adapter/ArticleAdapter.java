/*
 * Feeds a list of NewsHelper.Article items to a list view, showing each title on at most two
 * lines. The reported count is the article count plus 30 blank rows. Positions past the real
 * articles return a null item and have their states removed, so only real rows are styled as
 * selectable. getRealCount, isEmpty and getArticle see the real articles only.
 */
package com.garleza.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.news.R;
import com.garleza.news.utils.NewsHelper;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class ArticleAdapter extends ListAbstractAdapter {
	
	ArrayList<NewsHelper.Article> articles;
	
	/**
	 * Caches the row's text view and the text size it was built with, so getView can tell when the
	 * size setting has changed.
	 */
	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}
	
	public ArticleAdapter(Context appContext, int itemLayout, ArrayList<NewsHelper.Article> articles){
		super(appContext, itemLayout);
		this.articles = articles;
	}
	
	/**
	 * With 5 articles this reports 35 rows, of which rows 5 to 34 are blank; a null list reports
	 * none.
	 */
	@Override
	public int getCount() {
				
		// 30 extra empty rows pad the list
		return articles!=null?articles.size()+30:0;
	}

	@Override
	public Object getItem(int position) {
		return articles != null && position < articles.size()?articles.get(position).title:null;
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
			
			// A recycled row built with an older text size is discarded and reinflated, so every
			// shown row uses the current TextSizeWrapper.getTextSize(0).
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
		
		holder.content.setMaxLines(2);
		holder.content.setText((String)getItem(position));
		if(position < getRealCount())
			setStatesOnItem(holder.content);
		else
			removeStatesOnItem(holder.content);
		
		return convertView;
	}
	
	public int getRealCount()
	{
		return articles!=null?articles.size():0;
	}
	
	public boolean isEmpty()
	{
		return this.getRealCount()==0;
	}
	
	public NewsHelper.Article getArticle(int position)
	{
		// Returns null for padding rows, so callers must check the result before using the
		// article.
		return (position < this.getRealCount()) ? articles.get(position) : null;
	}

}
