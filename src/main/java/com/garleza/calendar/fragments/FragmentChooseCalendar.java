/*
 * Shows the calendars an event can be saved to, writes the chosen calendar's id into the
 * EventModel that was passed in, then closes itself. A touch and the keyboard YES both lead to
 * launchAction. A touch does nothing in blind mode, where the cursor and YES are used instead.
 */
package com.garleza.calendar.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.calendar.R;
import com.garleza.calendar.adapter.CalendarsAdapterChoice;
import com.garleza.calendar.utilities.Utilities;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

/** Lists the calendars a new event can go to; choosing one sets the event's calendar. */
public class FragmentChooseCalendar extends FragmentScreenListDynamic {

	/**
	 * Shared with the caller, which sees the changed calendar_id after this screen finishes; null
	 * when made with the empty constructor.
	 */
	private EventModel event;

	public FragmentChooseCalendar() {
	}

	public FragmentChooseCalendar(CalendarsAdapterChoice adapter, EventModel event) {
		super(adapter, R.array.garleza_calendar_event_calendar);
		this.event = event;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter's cursor is filled after the base onCreate, from the calendars Utilities
		// returns as usable.
		getAdapter().setCursorCalendar(Utilities.getUsableCalendar(parent));
	}

	@Override
	public CalendarsAdapterChoice getAdapter() {
		return (CalendarsAdapterChoice) super.getAdapter();
	}

	private void launchAction(int position) {
		// Positions at or past the real count are rows without a calendar and do nothing.
		if (position < getRealCount()) {
			// The adapter returns the id as text, so it is parsed to a long; a non-numeric id
			// would throw NumberFormatException.
			event.calendar_id = Long.parseLong(getAdapter().getCalendarID(position));
			parent.finishCurrentFragment();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (!parent.isBlindMode) {
			vibrate();
			launchAction(position);
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		if (event == FragmentKeyboard.KeyboardEventEnum.YES)
			launchAction(getIndexCursor());
	}
}
