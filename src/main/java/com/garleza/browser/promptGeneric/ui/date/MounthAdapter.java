/*
 * Adapter that lists the twelve month names as bold, themed text rows, in the default locale's
 * long form, with row i holding month index i.
 */
package com.garleza.browser.promptGeneric.ui.date;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

import java.util.GregorianCalendar;
import java.util.Locale;

public class MounthAdapter extends ListAbstractAdapter {
	private final String[] mounths;
	
	public MounthAdapter(Context context) {
		super(context, 0);
		mounths = new String[12];
		final Locale locale = Locale.getDefault();
		final GregorianCalendar gc = new GregorianCalendar(locale);
		// Day 1 is fixed first so that setting a shorter month cannot roll over: on day 31,
		// setting February would otherwise give March's name.
		gc.set(GregorianCalendar.DAY_OF_MONTH, 1);
		for(int i = 0;i<12;++i){
			gc.set(GregorianCalendar.MONTH, i);
			mounths[i] = gc.getDisplayName(GregorianCalendar.MONTH, GregorianCalendar.LONG, locale);
		}
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0 to 11 give null, which getView shows as empty text.
		return position >= 0&&position<=11?mounths[position]:null;
	}
	
	@Override
	public int getRealCount() {
		return 12;
	}

	public String getText(int position){
		return position >= 0&&position<=11?mounths[position]:null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to be a TextView made by this method, and its styling is
		// reapplied on each call.
		if(convertView == null){
			convertView = new TextView(mContext);
		}
		final TextView textView = (TextView)convertView;
		String string = getText(position);
		if(string == null){
			textView.setText("");
		}else{
			textView.setText(string);
		}
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextSize(TextSizeWrapper.getTextSize(0));
		textView.setTextColor(GarlezaThemeUtils.getForegroundColor(mContext));
		textView.setBackgroundColor(GarlezaThemeUtils.getBackgroundColor(mContext));
		textView.invalidate();
		return convertView;
	}
}
