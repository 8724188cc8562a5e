/*
 * Handles the completion of an event insert or update started elsewhere, then writes the event's
 * reminders synchronously. After an insert, the new row id is first stored in the EventModel so
 * that new reminders can point at it. After an update, the reminder pass runs only when at least
 * one row changed.
 */
package com.garleza.calendar.v2.model;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract.Reminders;

/**
 * Writes an event (insert token 0, update token 2; the cookie is the EventModel), then its
 * reminders: new ones are inserted, changed ones updated, those marked -1 deleted.
 */
public class EventActionQueryHandler extends AsyncQueryHandler {

    private final ContentResolver resolver;

    public EventActionQueryHandler(Context context) {
        super(context.getContentResolver());
        // A second handle on the resolver, for the direct reminder calls made from the callbacks.
        resolver = context.getContentResolver();
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        if (uri != null && cookie instanceof EventModel) {
            EventModel event = (EventModel) cookie;
            event.id = ContentUris.parseId(uri);
            saveReminders(event);
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        if (result > 0 && cookie instanceof EventModel)
            saveReminders((EventModel) cookie);
    }

    private void saveReminders(EventModel event) {
        for (EventModel.ReminderEntry entry : event.reminders) {
            // A deleted entry that was never stored has nothing to remove and is skipped.
            if (entry.reminder == -1) {
                if (entry.id != -1)
                    resolver.delete(ContentUris.withAppendedId(Reminders.CONTENT_URI, entry.id), null, null);
                continue;
            }
            ContentValues v = new ContentValues();
            v.put(Reminders.MINUTES, entry.reminder);
            if (entry.id == -1) {
                // Only new reminders need the event id and method; an update changes just the
                // minutes.
                v.put(Reminders.EVENT_ID, event.id);
                v.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                Uri uri = resolver.insert(Reminders.CONTENT_URI, v);
                // Writing the new id back makes a later save update this reminder instead of
                // inserting it again.
                if (uri != null)
                    entry.id = ContentUris.parseId(uri);
            } else {
                resolver.update(ContentUris.withAppendedId(Reminders.CONTENT_URI, entry.id), v, null, null);
            }
        }
    }
}
