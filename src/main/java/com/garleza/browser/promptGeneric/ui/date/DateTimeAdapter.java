/*
 * List adapter with one row per part of a DateTimeInput, showing only the parts that the input
 * says it has. The constructor's count, getDateElementType and getText all walk the parts in the
 * same fixed order: year, month, day, week, hour, minute. A position therefore means the same part
 * in each, so a change to one walk must be copied to the others. refreshDate posts to an inner
 * Handler so the list redraws after a child screen edits the shared input.
 */
package com.garleza.browser.promptGeneric.ui.date;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.browser.promptGeneric.DateTimeInput;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

public class DateTimeAdapter extends ListAbstractAdapter {
	private int count;
	private final DateTimeInput dateTimeInput;
	
	/**
	 * Handler bound to the looper of the thread that builds the adapter; refreshDate sends its
	 * notifications through it.
	 */
	private final EventManager eventManager = new EventManager();
	
	public DateTimeAdapter(Context context, DateTimeInput dateTimeInput) {
		super(context, 0);
		this.dateTimeInput = dateTimeInput;
		count = 0;
		if(this.dateTimeInput.hasYear()){count++;}
		if(this.dateTimeInput.hasMounth()){count++;}
		if(this.dateTimeInput.hasDay()){count++;}
		if(this.dateTimeInput.hasWeek()){count++;}
		if(this.dateTimeInput.hasHour()){count++;}
		if(this.dateTimeInput.hasMinute()){count++;}
	}

	public DateElementType getDateElementType(int position){
		// Each present part either claims position 0 or uses one step of it. With only month and
		// day present, position 1 passes month (becoming 0) and returns DAY. Negative positions,
		// and positions at or past count, fall through to null.
		if(position >= 0){
			if(dateTimeInput.hasYear()){if(position == 0){return DateElementType.YEAR;}else{--position;}}
			if(dateTimeInput.hasMounth()){if(position == 0){return DateElementType.MOUNTH;}else{--position;}}
			if(dateTimeInput.hasDay()){if(position == 0){return DateElementType.DAY;}else{--position;}}
			if(dateTimeInput.hasWeek()){if(position == 0){return DateElementType.WEEK;}else{--position;}}
			if(dateTimeInput.hasHour()){if(position == 0){return DateElementType.HOUR;}else{--position;}}
			if(dateTimeInput.hasMinute()){if(position == 0){return DateElementType.MINUTE;}else{--position;}}
		}
		return null;
	}
	
	@Override
	public Object getItem(int position) {
		return getText(position);
	}
	
	@Override
	public int getRealCount() {
		return count;
	}

	public String getText(int position){
		if(position >= 0){
			if(dateTimeInput.hasYear()){if(position == 0){return String.valueOf(dateTimeInput.getYear());}else{--position;}}
			// The month is shown by its name rather than by a number, unlike the other parts.
			if(dateTimeInput.hasMounth()){if(position == 0){return dateTimeInput.getMounthName();}else{--position;}}
			if(dateTimeInput.hasDay()){if(position == 0){return String.valueOf(dateTimeInput.getDay());}else{--position;}}
			if(dateTimeInput.hasWeek()){if(position == 0){return String.valueOf(dateTimeInput.getWeek());}else{--position;}}
			if(dateTimeInput.hasHour()){if(position == 0){return String.valueOf(dateTimeInput.getHour());}else{--position;}}
			if(dateTimeInput.hasMinute()){if(position == 0){return String.valueOf(dateTimeInput.getMinute());}else{--position;}}
		}
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = new TextView(mContext);
		}
		// The cast relies on recycled views coming from this method, which only creates TextViews.
		// Styling is reapplied on each call so recycled rows follow the current theme and text
		// size.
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
	
	public void refreshDate(){
		// Posting message 0 makes notifyDataSetChanged run later on the handler's thread, not
		// inside the caller.
		eventManager.sendMessage(eventManager.obtainMessage(0));
	}
	
	class EventManager extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					notifyDataSetChanged();
					break;
				case 1:
					notifyDataSetInvalidated();
					break;
			}
		}
	}
}
