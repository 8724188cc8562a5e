/*
 * Variant of the calendar list on a fixed simple row layout that shows each calendar's plain
 * display name, without the visibility marker or the shown/hidden suffix. It relies on the parent
 * for the cursor, the ViewHolder type, setCursorCalendar and getRealCount, so rows stay empty
 * until a cursor is supplied. Row positioning and text-size-aware view reuse follow the same steps
 * as the parent.
 */
package com.garleza.calendar.adapter;

import android.content.Context;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.calendar.R;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

public class CalendarsAdapterChoice extends CalendarsAdapter {

	public CalendarsAdapterChoice(Context context) {
		super(context, R.layout.garleza_calendar_content_list_item_simple);
	}

	@Override
	public Object getItem(int position) {
		// Plain display name only; any failure, such as a null cursor, gives an empty string.
		String name = "";
		try {
			if (position < cursorCalendar.getCount()) {
				if (cursorCalendar.getPosition() != position)
					cursorCalendar.moveToPosition(position);
				name = cursorCalendar.getString(cursorCalendar
						.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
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
			// Same rule as the parent: a holder created under a different text size forces a fresh
			// inflate instead of reusing the row.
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
			// Past the cursor's end, or on any error, the row is cleared so a recycled view keeps
			// no old name.
			if (position < cursorCalendar.getCount()) {
				if (cursorCalendar.getPosition() != position)
					cursorCalendar.moveToPosition(position);
				holder.content.setText(cursorCalendar.getString(cursorCalendar
						.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)));
			} else
				holder.content.setText("");
		} catch (Throwable t) {
			holder.content.setText("");
		}

		// Only positions backed by a cursor row keep their item states; the rest have them
		// removed.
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
}
