/*
 * Builds read-only text lines describing one calendar event and shows them through a private
 * adapter. The lines are computed once in onCreate from EventModel.load, so later changes to the
 * event appear only when the screen is created again. The global menu opens the event menu with a
 * callback that forwards refresh and delete to this screen's callback. After a delete it also
 * closes this screen on the UI thread.
 */
package com.garleza.calendar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.calendar.R;
import com.garleza.calendar.fragments.menu.FragmentListEventsMenu;
import com.garleza.calendar.utilities.DateCalendar;
import com.garleza.calendar.utilities.EventRecurrence;
import com.garleza.calendar.utilities.EventRecurrenceFormatter;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.calendar.v2.utils.Utils;
import com.garleza.calendar.v2.view.FragmentListEvents.ListEventCallback;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

/** One event's details, a line each: title, when, where, description, reminders, repetition. */
public class FragmentDisplayEvent extends FragmentScreenListDynamic {

	/**
	 * The event and calendar ids are handed on to the menu; the callback may be null.
	 */
	private long eventId;
	private long calId;
	private ListEventCallback callback;

	public FragmentDisplayEvent() {
	}

	public FragmentDisplayEvent(long eventId, long calId, ListEventCallback callback) {
		super(null, R.array.garleza_calendar_event_details);
		this.eventId = eventId;
		this.calId = calId;
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The constructor passed a null adapter, so mAdapter is filled here, before the base
		// onCreate runs.
		mAdapter = new LinesAdapter(parent, lines(parent));
		super.onCreate(savedInstanceState);
	}

	private ArrayList<String> lines(Context c) {
		ArrayList<String> l = new ArrayList<String>();
		EventModel e = EventModel.load(c, eventId);
		// An event that does not load gives a single line with the unknown-event text.
		if (e == null) {
			l.add(c.getResources().getStringArray(R.array.garleza_calendar_event_unknown)[0]);
			return l;
		}
		// Lines come in this order: title (empty if null), time, location and description only
		// when present, one line per matching reminder, then the repeat rule.
		l.add(e.title == null ? "" : e.title);
		long begin = e.getBegin(), end = e.getEnd();
		// All-day times are converted from UTC to local time with the event's time zone before
		// formatting, so the shown date is the local day.
		if (e.all_day) {
			begin = Utils.convertAlldayUtcToLocal(null, begin, e.event_timezone);
			end = Utils.convertAlldayUtcToLocal(null, end, e.event_timezone);
		}
		String when = DateUtils.formatDateTime(c, begin, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
		// Timed events show a 24-hour range such as 09:30-10:15; kk counts hours from 01 to 24, so
		// midnight prints as 24.
		when += ", " + (e.all_day ? c.getResources().getStringArray(R.array.garleza_calendar_all_day)[0]
				: DateFormat.format("kk:mm", begin) + "-" + DateFormat.format("kk:mm", end));
		// Extra day text from DateCalendar, when not empty, is added after a comma.
		String days = DateCalendar.getExtraDay(c, begin, end, e.all_day);
		l.add(TextUtils.isEmpty(days) ? when : when + ", " + days);
		if (!TextUtils.isEmpty(e.location))
			l.add(e.location);
		if (!TextUtils.isEmpty(e.description))
			l.add(e.description);
		int[] values = c.getResources().getIntArray(R.array.garleza_calendar_reminder_minutes_values);
		String[] labels = c.getResources().getStringArray(R.array.garleza_calendar_reminder_minutes_labels_read);
		// Each reminder's minutes are matched against the values array and named by the label at
		// the same index; a reminder missing from the array adds no line, and a value listed twice
		// would add two.
		for (EventModel.ReminderEntry r : e.reminders)
			for (int i = 0; i < values.length; i++)
				if (values[i] == r.reminder)
					l.add(c.getResources().getStringArray(R.array.garleza_calendar_event_reminder)[0] + ", " + labels[i]);
		// The rule string is parsed into an EventRecurrence and turned into readable text.
		if (!TextUtils.isEmpty(e.rrule)) {
			EventRecurrence rec = new EventRecurrence();
			rec.parse(e.rrule);
			l.add(EventRecurrenceFormatter.getRepeatString(c.getResources(), rec));
		}
		return l;
	}

	/** The lines are read as they are scrolled; a tap does nothing more. */
	@Override
	public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {
		// The wrapper forwards to the caller's callback only when it is not null.
		return new FragmentListEventsMenu(R.array.garleza_calendar_menu_display_event_menu_box, eventId, calId, new ListEventCallback() {
			@Override
			public void refresh() {
				if (callback != null)
					callback.refresh();
			}

			@Override
			public void delete(long id) {
				if (callback != null)
					callback.delete(id);
				// Closing is posted to the UI thread, so it runs there whichever thread calls
				// delete.
				parent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						parent.finishCurrentFragment();
					}
				});
			}
		});
	}

	private static class LinesAdapter extends ListAbstractAdapter {
		private final ArrayList<String> lines;

		LinesAdapter(Context context, ArrayList<String> lines) {
			super(context, R.layout.garleza_calendar_content_list_item_simple);
			this.lines = lines;
		}

		@Override
		public int getRealCount() {
			return lines.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows past the real count show empty text.
			return position < getRealCount() ? lines.get(position) : "";
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused, and a new one is inflated only when none is given.
			if (convertView == null)
				convertView = mInflater.inflate(mItemLayout, null);
			TextViewList content = (TextViewList) convertView.findViewById(R.id.garleza_calendar_content_list_body);
			content.setTextSize(TextSizeWrapper.getTextSize(0));
			content.setText((String) getItem(position));
			// Only real rows get the item states; other rows have them removed, because a recycled
			// view may still carry the states of a real row.
			if (position < getRealCount())
				setStatesOnItem(content);
			else
				removeStatesOnItem(content);
			return convertView;
		}
	}
}
