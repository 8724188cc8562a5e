/*
 * Builds the row lists of the edit screen, and queries or prepares Calendars rows. A new event
 * gets every fixed row marked NEW, plus a calendar row. A stored event gets rows only for the
 * fields it holds, in a fixed order, all marked NONE. The calendar queries return provider cursors
 * that the caller must close. The last two helpers build the values and the URI needed to create a
 * local calendar.
 */
package com.garleza.calendar.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;

import com.garleza.calendar.helper.CalendarHelper.DATATYPE;
import com.garleza.calendar.helper.CalendarHelper.EventField;
import com.garleza.calendar.helper.CalendarHelper.UPDATE_STATUS;
import com.garleza.calendar.v2.model.EventModel;

import java.util.ArrayList;
import java.util.TimeZone;

/** The rows of the event edit list, and the calendars an event can be written to. */
public class Utilities {

	/**
	 * The rows every event shows, in this order: begin date and time come before end date and
	 * time.
	 */
	private static final DATATYPE[] FIXED = { DATATYPE.NAME, DATATYPE.B_DATE, DATATYPE.B_TIME, DATATYPE.E_DATE, DATATYPE.E_TIME };

	/** The rows of a new event: name, begin and end date and time, calendar, submit. */
	public static ArrayList<EventField> getNewFieldList(Context context) {
		ArrayList<EventField> fields = new ArrayList<EventField>();
		for (DATATYPE t : FIXED)
			fields.add(new EventField(t, UPDATE_STATUS.NEW));
		fields.add(new EventField(DATATYPE.CALENDAR, UPDATE_STATUS.NEW));
		fields.add(new EventField(DATATYPE.SUBMIT, UPDATE_STATUS.NEW));
		return fields;
	}

	/** The rows of a stored event: the fixed ones, then one per field it holds, then submit. */
	public static ArrayList<EventField> getFieldList(Context context, long eventId) {
		ArrayList<EventField> fields = new ArrayList<EventField>();
		for (DATATYPE t : FIXED)
			fields.add(new EventField(t, UPDATE_STATUS.NONE));
		// When the event cannot be loaded, the list holds only the fixed rows and submit.
		EventModel event = EventModel.load(context, eventId);
		if (event != null) {
			if (!TextUtils.isEmpty(event.description))
				fields.add(new EventField(DATATYPE.DESCRIPTION, UPDATE_STATUS.NONE));
			if (!TextUtils.isEmpty(event.location))
				fields.add(new EventField(DATATYPE.LOCATION, UPDATE_STATUS.NONE));
			for (EventModel.ReminderEntry r : event.reminders) {
				EventField f = new EventField(DATATYPE.REMINDER, UPDATE_STATUS.NONE);
				// The row keeps the reminder's stored id, which the adapter uses to find its
				// minutes.
				f.id = r.id;
				fields.add(f);
			}
			if (!TextUtils.isEmpty(event.rrule))
				fields.add(new EventField(DATATYPE.RRULE, UPDATE_STATUS.NONE));
		}
		fields.add(new EventField(DATATYPE.SUBMIT, UPDATE_STATUS.NONE));
		return fields;
	}

	/** Visible calendars that take new events. */
	public static Cursor getUsableCalendar(Context context) {
		// The provider's access levels grow with rights, so ">= CONTRIBUTOR" also takes editor and
		// owner calendars. The cursor may be null.
		return context.getContentResolver().query(Calendars.CONTENT_URI, new String[] { Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME },
				Calendars.VISIBLE + "=1 AND " + Calendars.CALENDAR_ACCESS_LEVEL + ">=?", new String[] { String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR) }, null);
	}

	/** The calendars of the local (unsynchronised) account. */
	public static Cursor getLocalCalendar(Context context) {
		return context.getContentResolver().query(Calendars.CONTENT_URI, new String[] { Calendars._ID },
				Calendars.ACCOUNT_TYPE + "=?", new String[] { CalendarContract.ACCOUNT_TYPE_LOCAL }, null);
	}

	public static Uri asSyncAdapter(Uri uri, String account, String accountType) {
		// Inserting or changing Calendars rows requires the sync adapter flag together with the
		// account name and type, which is why the URI is decorated this way.
		return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, account)
				.appendQueryParameter(Calendars.ACCOUNT_TYPE, accountType).build();
	}

	/** A visible local calendar owned by this app. */
	public static ContentValues buildContentValuesForCalendars(String name) {
		ContentValues v = new ContentValues();
		v.put(Calendars.ACCOUNT_NAME, name);
		v.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		v.put(Calendars.NAME, name);
		v.put(Calendars.CALENDAR_DISPLAY_NAME, name);
		v.put(Calendars.CALENDAR_COLOR, 0xff3366cc);
		// Owner access keeps the new calendar inside the ">= CONTRIBUTOR" filter of
		// getUsableCalendar.
		v.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
		v.put(Calendars.OWNER_ACCOUNT, name);
		v.put(Calendars.VISIBLE, 1);
		v.put(Calendars.SYNC_EVENTS, 1);
		// The calendar's zone is the device zone at the moment these values are built.
		v.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
		return v;
	}
}
