/*
 * Lists device calendars from a CalendarContract.Calendars cursor supplied through
 * setCursorCalendar, showing each row's display name and letting a row's visibility be toggled.
 * getItem, getView, getCalendarID and swapVisible all share that one cursor. Each moves the cursor
 * to the requested position before reading, so it reads the row it was asked for. swapVisible
 * writes the flipped VISIBLE value back through the content resolver; the cursor held here is not
 * reloaded by this class.
 */
package com.garleza.calendar.adapter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.calendar.R;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

public class CalendarsAdapter extends ListAbstractAdapter {

	/**
	 * Shared by every row read and repositioned by each of them; it is null until
	 * setCursorCalendar is called.
	 */
	protected Cursor cursorCalendar;
	

	public CalendarsAdapter(Context context, int rowLayout) {
		super(context, rowLayout);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		// Any failure, including a null cursor or a missing column, leaves this empty string as
		// the result.
		String name = "";
		try {
			if (position < cursorCalendar.getCount()) {
				if (cursorCalendar.getPosition() != position)
					cursorCalendar.moveToPosition(position);
				String visible="";
				// VISIBLE is compared with 1, so a visible "Work" yields "Work" plus a space and
				// the shown string, and any other value yields the hidden string instead.
				if (cursorCalendar.getInt(cursorCalendar.getColumnIndex(CalendarContract.Calendars.VISIBLE))==1)
				{
					visible=" "+this.mContext.getString(R.string.garleza_calendar_string_is_shown);
				}
				else
				{
					visible=" "+this.mContext.getString(R.string.garleza_calendar_string_is_hidden);
				}
				name = cursorCalendar.getString(cursorCalendar
						.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME))+visible;
			}
		} catch (Throwable t) {

		}
		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// When convertView is null, there is no cached View to
		// reuse, so we need to create a View object
		if (convertView == null) {

			// A new View is created from a predefined XML layout file
			convertView = mInflater.inflate(mItemLayout, null);

			holder = new ViewHolder();

			holder.content = (TextViewList) convertView
					.findViewById(R.id.garleza_calendar_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A holder built under an older text size is not reused: a new row is inflated so that
			// a changed size takes effect. The sizes are compared as floats for exact equality.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);

				holder = new ViewHolder();
				holder.content = (TextViewList) convertView
						.findViewById(R.id.garleza_calendar_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);

				convertView.setTag(holder);
			}
		}

		try {
			if (position < cursorCalendar.getCount()) {
				if (cursorCalendar.getPosition() != position)
					cursorCalendar.moveToPosition(position);
				String visible = "";
				if (cursorCalendar.getInt(cursorCalendar
						.getColumnIndex(CalendarContract.Calendars.VISIBLE)) == 1) {
					// Visible calendars get a "* " prefix, so a visible "Work" shows as "* Work"
					// and a hidden one as "Work".
					visible = "* ";
				}

				holder.content.setText(visible
						+ cursorCalendar.getString(cursorCalendar
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)));
			} else
				holder.content.setText("");
		} catch (Throwable t) {
			holder.content.setText("");
		}

		// Rows at or past the cursor's count have blank text and their states removed.
		if (position < getRealCount())
		{
			this.setStatesOnItem(holder.content);
		}
		else
		{
			this.removeStatesOnItem(holder.content);
		}

		return convertView;
	}

	public void setCursorCalendar(Cursor cursorCalendar) {
		this.cursorCalendar = cursorCalendar;

		this.checkCursorsLoaded();
	}

	/**
	 * Refreshes the list only once a cursor exists, so passing null to setCursorCalendar triggers
	 * no refresh.
	 */
	public void checkCursorsLoaded() {
		if (this.cursorCalendar != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getRealCount() {
		// Zero when the cursor is null or its count cannot be read.
		int ret = 0;
		try
		{
			ret= cursorCalendar.getCount();
		}
		catch(Throwable t)
		{
			
		}
		return ret;
	}

	/**
	 * Returns the row's _ID column as a string, or null when position is not below the row count,
	 * and leaves the cursor on that row.
	 */
	public String getCalendarID(int position)
	{
		String calendarID = null;

		if (position < cursorCalendar.getCount()) {
			if (cursorCalendar.getPosition() != position)
				cursorCalendar.moveToPosition(position);

			calendarID = cursorCalendar.getString(cursorCalendar
					.getColumnIndex(CalendarContract.Calendars._ID));
		}
		
		return calendarID ;
	}

	public void swapVisible(int position) {

		if (position < cursorCalendar.getCount()) {
			

			// getCalendarID leaves the cursor on this row, so the VISIBLE value read below belongs
			// to the calendar being updated.
			String calendarID = getCalendarID(position);
			if (calendarID != null) {
				ContentValues values = new ContentValues();
				// Flips the flag: 1 becomes 0, and any other value becomes 1.
				values.put(
						CalendarContract.Calendars.VISIBLE,
						(cursorCalendar.getInt(cursorCalendar
								.getColumnIndex(CalendarContract.Calendars.VISIBLE)) == 1) ? 0
								: 1);
				Uri updateUri = null;

				updateUri = ContentUris.withAppendedId(
						CalendarContract.Calendars.CONTENT_URI, Long.parseLong(calendarID));

				// The update targets a single calendar by its appended id with no selection; the
				// number of changed rows is only logged.
				int rows = mContext.getContentResolver().update(updateUri,
						values, null, null);
				Log.i("CalendarsAdapter", "Rows updated: " + rows);
			}
		}

	}

	static class ViewHolder {
		TextViewList content;
		float textSize;

		public ViewHolder() {
			textSize = 0;
		}
	}
}
