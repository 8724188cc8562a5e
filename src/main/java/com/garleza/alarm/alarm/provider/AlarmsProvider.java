/*
 * Keeps the alarms in a SQLite table behind a content provider and keeps one AlarmManager entry
 * per alarm in step with it. The screens call the helpers on the shared instance, which read and
 * write rows through the ContentResolver they are given. Each add, change or ring first recomputes
 * the alarm's next time, stores it, and then calls schedule. A snooze is kept apart in the
 * AlarmPreference prefs under snooze_ plus the id, and it replaces the alarm's entry until it is
 * cleared or the alarm rings.
 */
package com.garleza.alarm.alarm.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.garleza.alarm.alarm.Alarm;
import com.garleza.alarm.alarm.ringing.AlarmReceiver;
import com.garleza.utilities.GarlezaConstantes;

/**
 * Stores the alarms (content provider at GarlezaConstantes.ALARM_PROVIDER_ZOOM_IN_ONE_URI, this app's
 * single-package authority) and schedules each enabled or snoozed one with AlarmManager. i() gives
 * the instance that the screens call.
 */
public class AlarmsProvider extends ContentProvider {

	public static final Uri CONTENT_URI = GarlezaConstantes.ALARM_PROVIDER_ZOOM_IN_ONE_URI;
	/** Snooze end times in prefs "AlarmPreference", one key per alarm. */
	private static final String SNOOZE = "snooze_";
	/**
	 * Intent extra carrying the alarm id, read by AlarmReceiver and AlarmRingingActivity.
	 */
	public static final String EXTRA_ID = "alarm_id";

	private static AlarmsProvider instance;
	private SQLiteOpenHelper helper;

	/**
	 * The lazily made instance is not one the system starts. Its screen helpers reach the rows
	 * through the ContentResolver passed to them, not through this object's helper.
	 */
	public static synchronized AlarmsProvider i() {
		if (instance == null) instance = new AlarmsProvider();
		return instance;
	}

	// ---- content provider ----

	@Override
	public boolean onCreate() {
		// Version 1 database, and the table is created on first open. The columns match the
		// constants in Alarm.
		helper = new SQLiteOpenHelper(getContext(), "alarms.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER, daysofweek INTEGER,"
						+ " alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT, incvol INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * A URI with fewer than two path segments addresses the whole table. Otherwise the last
	 * segment is the id, so selection enabled=1 on id 5 becomes (enabled=1) AND _id=5.
	 */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) return selection;
		String byId = "_id=" + ContentUris.parseId(uri);
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// With no sort order given, alarms come out by hour and then minutes.
		return helper.getReadableDatabase().query("alarms", projection, where(uri, selection), args, null, null,
				sortOrder == null ? "hour, minutes" : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The returned URI is always built on CONTENT_URI with the new row id, whatever URI was
		// passed in.
		return ContentUris.withAppendedId(CONTENT_URI, helper.getWritableDatabase().insert("alarms", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return helper.getWritableDatabase().update("alarms", values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return helper.getWritableDatabase().delete("alarms", where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	// ---- what the screens call ----

	public Cursor getAlarmsCursor(ContentResolver resolver) {
		return resolver.query(CONTENT_URI, null, null, null, null);
	}

	public Alarm getAlarm(ContentResolver resolver, int id) {
		Cursor c = resolver.query(ContentUris.withAppendedId(CONTENT_URI, id), null, null, null, null);
		try {
			// An id with no row gives null. The cursor is closed on both paths by the finally
			// block.
			return c != null && c.moveToFirst() ? new Alarm(c) : null;
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * The id is left out, so the database assigns it on insert and update keeps it. Silent is
	 * stored as the word silent, which the Alarm cursor constructor reads back.
	 */
	private static ContentValues values(Alarm alarm) {
		ContentValues v = new ContentValues();
		v.put(Alarm.HOUR, alarm.hour);
		v.put(Alarm.MINUTES, alarm.minutes);
		v.put(Alarm.DAYS, alarm.daysOfWeek.mask);
		v.put(Alarm.TIME, alarm.time);
		v.put(Alarm.ENABLED, alarm.enabled ? 1 : 0);
		v.put(Alarm.VIBRATE, alarm.vibrate ? 1 : 0);
		v.put(Alarm.LABEL, alarm.label);
		v.put(Alarm.ALERT, alarm.silent ? "silent" : alarm.alert == null ? null : alarm.alert.toString());
		v.put(Alarm.INCVOL, alarm.incvol ? 1 : 0);
		return v;
	}

	public void addAlarm(Context context, Alarm alarm) {
		// The time is computed before the insert so that the row holds the next ring. A disabled
		// alarm stores 0, which schedule takes as cancel.
		alarm.time = alarm.enabled ? alarm.nextTime(System.currentTimeMillis()) : 0;
		Uri uri = context.getContentResolver().insert(CONTENT_URI, values(alarm));
		// The id comes from the returned URI and must be set before schedule, which uses it as the
		// PendingIntent request code.
		alarm.id = (int) ContentUris.parseId(uri);
		schedule(context, alarm.id, alarm.time);
	}

	public void setAlarm(Context context, Alarm alarm) {
		// The time is always recomputed from now. Scheduling with the same id replaces the alarm's
		// previous AlarmManager entry.
		alarm.time = alarm.enabled ? alarm.nextTime(System.currentTimeMillis()) : 0;
		context.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, alarm.id), values(alarm), null, null);
		schedule(context, alarm.id, alarm.time);
	}

	public void enableAlarm(Context context, int id, boolean enabled) {
		Alarm alarm = getAlarm(context.getContentResolver(), id);
		if (alarm == null) return;
		// Any snooze is dropped first, so a toggle does not leave the snooze time pending.
		clearSnoozePreference(context, context.getSharedPreferences("AlarmPreference", Context.MODE_PRIVATE), id);
		alarm.enabled = enabled;
		setAlarm(context, alarm);
	}

	public void deleteAlarm(Context context, int id) {
		// Order matters here. clearSnoozePreference reads the row, so it must run before the
		// delete. The cancel uses time 0.
		clearSnoozePreference(context, context.getSharedPreferences("AlarmPreference", Context.MODE_PRIVATE), id);
		schedule(context, id, 0);
		context.getContentResolver().delete(ContentUris.withAppendedId(CONTENT_URI, id), null, null);
	}

	public boolean hasAlarmBeenSnoozed(SharedPreferences prefs, int id) {
		// An alarm counts as snoozed exactly while its key exists.
		return prefs.contains(SNOOZE + id);
	}

	/** Forgets the snooze and goes back to the alarm's own next time. */
	public void clearSnoozePreference(Context context, SharedPreferences prefs, int id) {
		// Without a snooze key nothing happens, so AlarmManager is left alone.
		if (!prefs.contains(SNOOZE + id)) return;
		prefs.edit().remove(SNOOZE + id).apply();
		Alarm alarm = getAlarm(context.getContentResolver(), id);
		// This falls back to the alarm's stored next time, or cancels when the row is gone or
		// disabled.
		schedule(context, id, alarm != null && alarm.enabled ? alarm.time : 0);
	}

	/** Rings the alarm again after the given delay. */
	public void snoozeAlarm(Context context, int id, long delay) {
		// With the ten-minute delay of 600000 ms, the alarm rings again at now plus ten minutes.
		// The same request code means this replaces the regular entry.
		long at = System.currentTimeMillis() + delay;
		context.getSharedPreferences("AlarmPreference", Context.MODE_PRIVATE).edit().putLong(SNOOZE + id, at).apply();
		schedule(context, id, at);
	}

	/** After a ring: a one-time alarm turns off, a repeating one moves to its next day. */
	public void alarmRang(Context context, int id) {
		context.getSharedPreferences("AlarmPreference", Context.MODE_PRIVATE).edit().remove(SNOOZE + id).apply();
		Alarm alarm = getAlarm(context.getContentResolver(), id);
		if (alarm == null) return;
		// A one-time alarm (mask 0) is disabled, so setAlarm stores 0 and cancels. A repeating one
		// stopped on Monday at 07:31 with Monday and Wednesday set moves to Wednesday 07:30.
		if (alarm.daysOfWeek.mask == 0) alarm.enabled = false;
		setAlarm(context, alarm);
	}

	/** Sets (time > 0) or cancels the AlarmManager entry of the alarm. */
	private static void schedule(Context context, int id, long time) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm id serves as request code, so each alarm has its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and FLAG_IMMUTABLE keeps
		// the holder from changing the intent.
		Intent intent = new Intent(context, AlarmReceiver.class).putExtra(EXTRA_ID, id);
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (time > 0) {
			// RTC_WAKEUP fires at wall-clock time even while the device sleeps.
			am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
		} else {
			am.cancel(sender);
		}
	}
}
