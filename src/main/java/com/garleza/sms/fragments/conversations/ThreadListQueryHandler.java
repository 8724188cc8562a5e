/*
 * Runs every query of all threads, newest first, under one fixed token, so starting a query drops
 * one still pending. Each result is posted to the given Handler, so changeCursor runs on that
 * Handler's thread. After a delete, the draft cache is refreshed and the whole list is queried
 * again.
 */
package com.garleza.sms.fragments.conversations;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.garleza.sms.imported.data.Conversation;
import com.garleza.sms.imported.data.DraftCache;

/**
 * Queries the thread list in the background and hands each result to the screen.
 */
public class ThreadListQueryHandler extends Conversation.ConversationQueryHandler {
    /**
     * One token for every thread-list query, so cancelOperation can drop the pending one.
     */
    private static final int THREAD_LIST_QUERY_TOKEN = 1701;

    public interface QueryHandlerCallback {
        void changeCursor(Cursor cursor);

        void exit();
    }

    private final Handler mHandler;
    private final QueryHandlerCallback mCallback;

    public ThreadListQueryHandler(Context context, Handler handler, QueryHandlerCallback callback) {
        super(context.getContentResolver());
        mHandler = handler;
        mCallback = callback;
    }

    public void startAsyncQuery() {
        cancelOperation(THREAD_LIST_QUERY_TOKEN);
        // "date DESC" puts the most recent thread first.
        startQuery(THREAD_LIST_QUERY_TOKEN, null, Conversation.sAllThreadsUri, Conversation.ALL_THREADS_PROJECTION,
                null, null, "date DESC");
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
        // The callback runs through the Handler passed to the constructor, not on the thread that
        // delivers the result.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.changeCursor(cursor);
            }
        });
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        // Refreshes the draft cache first, then queries the thread list again so the deleted
        // threads drop out.
        DraftCache.getInstance().refresh();
        startAsyncQuery();
    }
}
