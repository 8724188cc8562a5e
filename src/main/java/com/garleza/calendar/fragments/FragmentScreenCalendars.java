/*
 * Lists every calendar from the calendar provider with its name and visibility, and toggles a
 * calendar's visibility when it is chosen by touch (outside blind mode) or by the YES key. After
 * each toggle the provider is queried again, so the list shows the new flag, and playAtResume(0)
 * is called.
 */
package com.garleza.calendar.fragments;

import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.calendar.adapter.CalendarsAdapter;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

/** Lists every calendar; choosing one shows or hides its events. */
public class FragmentScreenCalendars extends FragmentScreenListDynamic {

	public FragmentScreenCalendars() {
	}

	public FragmentScreenCalendars(CalendarsAdapter adapter, int titleArray) {
		super(adapter, titleArray);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load();
	}

	private void load() {
		// Queries id, display name and visible flag, ordered by id, so rows keep their positions
		// across reloads.
		getAdapter().setCursorCalendar(parent.getContentResolver().query(Calendars.CONTENT_URI,
				new String[] { Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.VISIBLE }, null, null, Calendars._ID + " ASC"));
	}

	@Override
	public CalendarsAdapter getAdapter() {
		return (CalendarsAdapter) super.getAdapter();
	}

	private void launchAction(int position) {
		// Positions at or past the real count have no calendar and are ignored.
		if (position < getRealCount()) {
			getAdapter().swapVisible(position);
			load();
			playAtResume(0);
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
