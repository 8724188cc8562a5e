/*
 * List adapter that shows locales, displaying each through LocaleUtils and marking the rows that
 * hold a locale. setContent replaces the list and current locale and refreshes the rows. Positions
 * at or past the list size yield empty text and null locales.
 */
package com.garleza.launcher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.launcher.R;
import com.garleza.launcher.utils.locale.LocaleUtils;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleAdapter extends ListAbstractAdapter {
	private ArrayList<Locale> localesList = null;
	private Locale currentLocale = null;

	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}


	public LocaleAdapter(Context context, int layoutItem) {
		super(context, layoutItem);
	}
	
	public void setContent(ArrayList<Locale> localesList, Locale currentLocale) {
		this.localesList = localesList;
		this.currentLocale = currentLocale;
		notifyDataSetChanged();
	}
	
	public Locale getLocale(int position) {
		return localesList != null && position < getRealCount() ? localesList.get(position) : null;
	}

	/**
	 * Gives the visible text (localeToDisplay), whereas getItem returns the localeToRead form of
	 * the same locale.
	 */
	public String getDisplay(int position) {
		String display = "";
		if (localesList != null && position < getRealCount()) {
			Locale currentString = getLocale(position);
			display = LocaleUtils.localeToDisplay(currentString);
		}
		return display;
	}
	@Override
	public Object getItem(int position) {
		String display = "";
		if (localesList != null && position < getRealCount()) {
			Locale currentString = getLocale(position);
			display = LocaleUtils.localeToRead(currentString);
		}
		return display;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each row is inflated fresh and always picks up the
		// current text size.
		View view = mInflater.inflate(mItemLayout, null);
		ViewHolder holder = new ViewHolder();
		holder.content = (TextViewList) view.findViewById(R.id.listScreenItem);
		holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
		view.setTag(holder);
		holder.content.setText(getDisplay(position));
		// Rows past the real count get blank text and have their states removed.
		if (position < getRealCount()) {
			setStatesOnItem(holder.content);
		}
		else {
			removeStatesOnItem(holder.content);
		}
		
		return view;
	}
	
	@Override
	public int getRealCount() {
		return localesList != null ? localesList.size() : 0;
	}

}
