/*
 * Keeps an in-memory set of thread ids that have a draft. The set is filled from the SMS and MMS
 * draft tables when built and on refresh, and updated directly through setDraftState. The instance
 * lock guards the set. It also resolves a thread's addresses through RecipientIdCache.
 */
package com.garleza.sms.imported.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;

/**
 * Which threads hold a draft (SMS or MMS), and the addresses of a thread.
 */
public class DraftCache {
    private static DraftCache sInstance;

    private final Context mContext;
    private final HashSet<Long> mDraftSet = new HashSet<>();

    private DraftCache(Context context) {
        mContext = context;
        refresh();
    }

    public static void init(Context context) {
        sInstance = new DraftCache(context);
    }

    public static DraftCache getInstance() {
        return sInstance;
    }

    public synchronized void refresh() {
        // Clearing first drops threads whose drafts are gone; both tables add to one set, so a
        // thread with drafts in both counts once.
        mDraftSet.clear();
        add(Uri.parse("content://sms/draft"));
        add(Uri.parse("content://mms/drafts"));
    }

    private void add(Uri uri) {
        try (Cursor c = mContext.getContentResolver().query(uri, new String[]{"thread_id"}, null, null, null)) {
            while (c != null && c.moveToNext()) mDraftSet.add(c.getLong(0));
        } catch (RuntimeException e) {
            // provider without this table
        }
    }

    public synchronized boolean hasDraft(long threadId) {
        return mDraftSet.contains(threadId);
    }

    public synchronized void setDraftState(long threadId, boolean hasDraft) {
        // Ids of zero or below are ignored, matching Conversation.hasDraft, which never asks for
        // them.
        if (threadId <= 0) return;
        if (hasDraft) mDraftSet.add(threadId);
        else mDraftSet.remove(threadId);
    }

    /**
     * The addresses of a thread, comma-joined, or null when the thread is unknown.
     */
    public String getProprietaryAddress(long threadId) {
        try (Cursor c = mContext.getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"),
                new String[]{"recipient_ids"}, "_id=" + threadId, null, null)) {
            if (c != null && c.moveToFirst()) {
                String joined = TextUtils.join(",", RecipientIdCache.getAddresses(mContext, c.getString(0)));
                // An empty join, as when no recipient id resolves, gives null rather than an empty
                // string.
                return joined.isEmpty() ? null : joined;
            }
        }
        return null;
    }
}
