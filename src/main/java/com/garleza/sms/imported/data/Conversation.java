/*
 * Represents one SMS/MMS thread read from the simple threads URI. from maps a cursor row to fields
 * and resolves recipient ids through RecipientIdCache into a ContactList; get runs that query for
 * a single id. markAsRead writes read and seen flags to both the SMS and MMS tables, and
 * blockMarkAsRead can defer such a write until unblocked; both share the blocked and waiting flags
 * under the object lock. Draft state comes from the DraftCache singleton, and bulk deletes are
 * queued on an AsyncQueryHandler.
 */
package com.garleza.sms.imported.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Threads;

import java.util.Collection;

/**
 * A conversation thread: its id, recipients, counters and read state.
 */
public class Conversation {
    /**
     * Queries on this URI must use ALL_THREADS_PROJECTION, since from reads those column names
     * with getColumnIndexOrThrow.
     */
    public static final Uri sAllThreadsUri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();

    public static final String[] ALL_THREADS_PROJECTION = {
            "_id", "date", "message_count", "recipient_ids", "snippet", "snippet_cs", "read", "error", "has_attachment"
    };

    private static Context sContext;

    private final Context mContext;
    private long mThreadId;
    private ContactList mRecipients = new ContactList();
    private long mDate;
    private int mMessageCount;
    private String mSnippet;
    private boolean mHasUnreadMessages;
    private boolean mMarkAsReadBlocked;
    private boolean mMarkAsReadWaiting;

    public static void init(Context context) {
        sContext = context;
    }

    private Conversation(Context context) {
        mContext = context;
    }

    /**
     * Builds the conversation of the current row of a cursor on ALL_THREADS_PROJECTION.
     */
    public static Conversation from(Context context, Cursor c) {
        Conversation conv = new Conversation(context);
        conv.mThreadId = c.getLong(c.getColumnIndexOrThrow("_id"));
        conv.mDate = c.getLong(c.getColumnIndexOrThrow("date"));
        conv.mMessageCount = c.getInt(c.getColumnIndexOrThrow("message_count"));
        conv.mSnippet = c.getString(c.getColumnIndexOrThrow("snippet"));
        // The read column holds 0 for a thread with unread messages, so 0 maps to true here.
        conv.mHasUnreadMessages = c.getInt(c.getColumnIndexOrThrow("read")) == 0;
        conv.mRecipients = ContactList.getByNumbers(
                RecipientIdCache.getAddresses(context, c.getString(c.getColumnIndexOrThrow("recipient_ids"))));
        return conv;
    }

    /**
     * The conversation with this id, or null when it does not exist.
     */
    public static Conversation get(Context context, long threadId) {
        // Returns null when the cursor is null or empty; from throws if a projected column is
        // absent.
        try (Cursor c = context.getContentResolver().query(sAllThreadsUri, ALL_THREADS_PROJECTION,
                "_id=" + threadId, null, null)) {
            if (c != null && c.moveToFirst()) return from(context, c);
        }
        return null;
    }

    public Uri getUri() {
        // Ids of zero or below mean no stored thread yet, which gives a null URI.
        return mThreadId <= 0 ? null : ContentUris.withAppendedId(Threads.CONTENT_URI, mThreadId);
    }

    public long getThreadId() {
        return mThreadId;
    }

    public ContactList getRecipients() {
        return mRecipients;
    }

    public long getDate() {
        return mDate;
    }

    public int getMessageCount() {
        return mMessageCount;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public boolean hasUnreadMessages() {
        return mHasUnreadMessages;
    }

    public boolean hasDraft() {
        // False when DraftCache.init has not run, so drafts show only after it is set up.
        return mThreadId > 0 && DraftCache.getInstance() != null && DraftCache.getInstance().hasDraft(mThreadId);
    }

    /**
     * While blocked, a markAsRead(true) waits until the block is lifted.
     */
    public synchronized void blockMarkAsRead(boolean block) {
        mMarkAsReadBlocked = block;
        // Only a call deferred while blocked is replayed, and at most once however many calls were
        // deferred; it passes false so the replay cannot be deferred again.
        if (!block && mMarkAsReadWaiting) {
            mMarkAsReadWaiting = false;
            markAsRead(false);
        }
    }

    /**
     * Marks every message of the thread read and seen; with respectBlock, waits for an unblock.
     */
    public synchronized void markAsRead(boolean respectBlock) {
        if (respectBlock && mMarkAsReadBlocked) {
            mMarkAsReadWaiting = true;
            return;
        }
        if (mThreadId <= 0) return;
        ContentValues values = new ContentValues(2);
        values.put("read", 1);
        values.put("seen", 1);
        ContentResolver cr = mContext.getContentResolver();
        // Only rows still unread or unseen are touched; for thread 7 the selection is thread_id=7
        // AND (read=0 OR seen=0).
        String where = "thread_id=" + mThreadId + " AND (read=0 OR seen=0)";
        cr.update(Uri.parse("content://sms"), values, where, null);
        cr.update(Uri.parse("content://mms"), values, where, null);
        mHasUnreadMessages = false;
    }

    public static void startDelete(ConversationQueryHandler handler, int token, boolean deleteAll,
                                   Collection<Long> threadIds) {
        for (long threadId : threadIds) {
            // Without deleteAll, the locked=0 selection keeps locked messages; one request is
            // queued per thread, all with the same token.
            handler.startDelete(token, null, ContentUris.withAppendedId(Threads.CONTENT_URI, threadId),
                    deleteAll ? null : "locked=0", null);
        }
    }

    public static void startDeleteAll(ConversationQueryHandler handler, int token, boolean deleteAll) {
        // Same selection rule as startDelete, but on the whole threads URI, so every thread is
        // affected by one request.
        handler.startDelete(token, null, Threads.CONTENT_URI, deleteAll ? null : "locked=0", null);
    }

    @Override
    public String toString() {
        return "[" + mRecipients.formatNames(", ") + "] (tid " + mThreadId + ")";
    }

    /**
     * Query handler of the conversation screens.
     */
    public static class ConversationQueryHandler extends AsyncQueryHandler {
        public ConversationQueryHandler(ContentResolver cr) {
            super(cr);
        }
    }
}
