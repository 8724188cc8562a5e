/*
 * Shows the call log screen and, on each resume, starts a background pass that brings the call
 * log's cached contact names in line with the current contacts. onResume starts an
 * AsyncCacheNameUpdater only if none is held, and onPause cancels it and drops the reference, so
 * the activity tracks at most one pass at a time. The pass reads every call log row, looks up each
 * distinct number in the contacts once, and then either rewrites or clears the cached name on all
 * rows with that number.
 */
package com.garleza.calllog;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;

import com.garleza.SkeletonActivity;
import com.garleza.calllog.fragments.FragmentCallLog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 *         Call log screen
 */
public class GarlezaCallLog extends SkeletonActivity {

    /**
     * Holds the pass started in onResume until onPause. Null means no pass is tracked, so the next
     * onResume may start a new one.
     */
    private AsyncCacheNameUpdater mAsyncUpdater = null;

    @Override
    public void onResume() {
        super.onResume();
        if (mAsyncUpdater == null) {
            mAsyncUpdater = new AsyncCacheNameUpdater();
            // The task runs on a new cached thread pool rather than the default serial AsyncTask
            // executor, so this pass does not wait behind other AsyncTasks.
            mAsyncUpdater.executeOnExecutor(Executors.newCachedThreadPool());
        }

    }

    @Override
    public void onPause() {
        if (mAsyncUpdater != null) {
            // Cancels with interruption. The loop in doInBackground also checks isCancelled before
            // each row and closes its cursor before it returns early.
            mAsyncUpdater.cancel(true);
            mAsyncUpdater = null;
        }
        super.onPause();
    }

    @Override
    public void initializeContentFragments() {
        FragmentCallLog fragment = FragmentCallLog.getInstance(this);
        setupFragments(fragment);
    }

    @Override
    public String getTrackedAppName() {
        return "CallLog";
    }

    /**
     * Cache the names to optimize the adapter
     */
    class AsyncCacheNameUpdater extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<String> numbersDone = new ArrayList<String>();
            // Only the number and cached name are needed. The rows come in the provider's default
            // sort order.
            Cursor cursorCallLogs = getContentResolver().query(Calls.CONTENT_URI, new String[]{Calls.NUMBER, Calls.CACHED_NAME}, null, null, Calls.DEFAULT_SORT_ORDER);
            if (cursorCallLogs != null) {

                int count = cursorCallLogs.getCount();

                for (int index = 0; index < count; index++) {
                    if (isCancelled()) {
                        cursorCallLogs.close();
                        return null;
                    }
                    cursorCallLogs.moveToPosition(index);
                    String number = cursorCallLogs.getString(0);
                    String cachedNickname = cursorCallLogs.getString(1);

                    // numbersDone makes sure each distinct number is looked up only once per pass,
                    // because the update below already rewrites every row that shares that number.
                    // Null or empty numbers are never looked up.
                    if (!numbersDone.contains(number) && number != null && !number.equals("")) {

                        numbersDone.add(number);
                        // PhoneLookup matches the URI-encoded number against the contacts and
                        // returns the display name of any matching contact.
                        Cursor cursorContacts = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

                        if (cursorContacts != null) {
                            if (cursorContacts.getCount() > 0) {
                                cursorContacts.moveToFirst();

                                String currentName = cursorContacts.getString(0);

                                // Refresh the name only if it differs from the cached one
                                if (cachedNickname == null || !currentName.equals(cachedNickname)) {
                                    ContentValues cv = new ContentValues();
                                    cv.put(Calls.CACHED_NAME, currentName);
                                    // Writes the contact's display name into every call log row
                                    // whose number string matches exactly, not only the current
                                    // row.
                                    getContentResolver().update(Calls.CONTENT_URI, cv, Calls.NUMBER + " = ?", new String[]{number});
                                }
                            } else if (cursorContacts.getCount() == 0 && cachedNickname != null) {
                                // Clear the cached name when the contact no longer exists
                                ContentValues cv = new ContentValues();
                                cv.put(Calls.CACHED_NAME, (String) null);
                                getContentResolver().update(Calls.CONTENT_URI, cv, Calls.NUMBER + " = ?", new String[]{number});
                            }
                            cursorContacts.close();
                        }
                    }
                }
                cursorCallLogs.close();
            }
            return null;
        }
    }
}
