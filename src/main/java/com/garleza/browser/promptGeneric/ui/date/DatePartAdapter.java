/*
 * List adapter over a contiguous range of integers, used by FragmentDatePart to offer the values
 * one date part can take. Each position maps to minumum plus position. getText, getValue and
 * getItem share that mapping and the same bounds check, and getView renders the text as a bold,
 * themed TextView.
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

public class DatePartAdapter extends ListAbstractAdapter {
	private final int count;
	private final int minumum;

	public DatePartAdapter(Context context, int minumum, int maximum) {
		super(context, 0);
		// Both bounds are inclusive: minimum 1 and maximum 31 give 31 rows, with position 0
		// showing 1 and position 30 showing 31.
		count = maximum - minumum + 1;
		this.minumum = minumum;
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= count) {
			return null;
		}
		return minumum + position;
	}
	
	@Override
	public int getRealCount() {
		return count;
	}

	public String getText(int position){
		if (position < 0 || position >= count) {
			return null;
		}
		return String.valueOf(minumum + position);
	}
	
	public int getValue(int position){
		if (position < 0 || position >= count) {
			// -1 marks a position outside the list, and FragmentDatePart.clickOn ignores any
			// negative value.
			return -1;
		}
		return minumum + position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
