/*
 * Provides the agenda's menu actions as public methods. create_event and edit open the event
 * editor, delete asks for confirmation first, settings opens the calendar parameters, and
 * synchronize requests a provider sync. The event and calendar ids stay -1 unless a constructor
 * sets them. The callback carries deletes and refreshes back to the list that opened the menu.
 */
package com.garleza.calendar.fragments.menu;

import android.accounts.Account;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.FragmentSkeleton;
import com.garleza.calendar.R;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.calendar.v2.view.FragmentEditEvent;
import com.garleza.calendar.v2.view.FragmentListEvents.ListEventCallback;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;

import java.util.HashSet;

/**
 * The agenda's menus (and the event screen's): create, edit and delete an event, the calendar
 * settings, synchronisation. eventId and calId are -1 where no event is selected.
 */
public class FragmentListEventsMenu extends FragmentScreenListContextual {

	private long eventId = -1;
	private long calId = -1;
	private ListEventCallback callback;

	public FragmentListEventsMenu() {
		super();
	}

	/** The contextual menu of an agenda row. */
	public FragmentListEventsMenu(int eventId, long calId, ListEventCallback callback) {
		// The int event id is widened to long here.
		this(R.array.garleza_calendar_menu_list_events_menu_box_contextual, eventId, calId, callback);
	}

	public FragmentListEventsMenu(int menuArray, long eventId, long calId, ListEventCallback callback) {
		super(menuArray, R.layout.layout_list_item, R.array.garleza_calendar_menu_title, true);
		this.eventId = eventId;
		this.calId = calId;
		this.callback = callback;
	}

	public void create_event() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentEditEvent.createInstance(parent, callback), true);
	}

	public void edit() {
		// Nothing opens when EventModel.load returns null, e.g. for an event that no longer
		// exists.
		EventModel event = EventModel.load(parent, eventId);
		if (event != null) {
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentEditEvent.editInstance(parent, event, callback), true);
		}
	}

	public void delete() {
		String[] message = parent.getResources().getStringArray(R.array.garleza_calendar_message_delete_event);
		// The first two entries of the message array give the confirmation screen's texts.
		// Deletion runs only on confirmation and only through the callback, so with a null
		// callback nothing is deleted.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(message[0], message[1], new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.delete(eventId);
			}
		}), true);
	}

	public void settings() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new com.garleza.calendar.v2.view.FragmentCalendarParameters(
				R.array.garleza_calendar_menu_calendar_parameters, R.layout.layout_list_item, R.array.garleza_calendar_title_calendar_parameters), true);
	}

	/** Asks the system to synchronise every synchronised account that holds a calendar, now. */
	public void synchronize() {
		// Local calendars are excluded by account type, since they have no server account to sync
		// with.
		Cursor c = parent.getContentResolver().query(Calendars.CONTENT_URI, new String[] { Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE },
				Calendars.ACCOUNT_TYPE + "!=?", new String[] { CalendarContract.ACCOUNT_TYPE_LOCAL }, null);
		// A set drops duplicates, because one account can own several calendar rows and Account
		// compares by name and type.
		HashSet<Account> accounts = new HashSet<Account>();
		if (c != null) {
			try {
				while (c.moveToNext())
					accounts.add(new Account(c.getString(0), c.getString(1)));
			} finally {
				c.close();
			}
		}
		Bundle extras = new Bundle();
		// The manual and expedited extras ask for an immediate sync that ignores the automatic
		// sync setting.
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		for (Account account : accounts)
			ContentResolver.requestSync(account, CalendarContract.AUTHORITY, extras);
		// The refresh runs at once, before any sync has finished, so it shows the data already on
		// the device.
		if (callback != null)
			callback.refresh();
		parent.finishCurrentFragment();
	}
}
