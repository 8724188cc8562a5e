/*
 * startMsgListQuery stores its token, drops any pending query with that token and queries the
 * conversation's URI in the background. Each result cursor goes to the callback. When a delete
 * finishes, the draft cache is refreshed and the thread is looked up again. Then, on the main
 * thread, the screen is left if the thread is gone, or the message list is queried again with the
 * stored token. That token is set only by startMsgListQuery.
 */
package com.garleza.sms.fragments.conversations;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.garleza.sms.imported.data.Conversation;
import com.garleza.sms.imported.data.DraftCache;

/**
 * Queries the messages of one conversation in the background; after a delete it queries again,
 * or leaves the conversation when no message is left.
 */
public class BackgroundQueryHandler extends Conversation.ConversationQueryHandler {
    /**
     * The column order MessagesAdapter.ColumnsMap reads by index.
     */
    public static final String[] PROJECTION = {
            "transport_type", "_id", "thread_id", "address", "body", "date", "date_sent", "read", "type", "status",
            "locked", "error_code", "sub", "sub_cs", "date", "date_sent", "read", "m_type", "msg_box", "d_rpt",
            "rr", "err_type", "locked", "st", "text_only"
    };

    private final Context mContext;
    private final Conversation mConversation;
    private final ThreadListQueryHandler.QueryHandlerCallback mCallback;
    /**
     * The token of the last message query, reused to query again after a delete.
     */
    private int mToken;

    public BackgroundQueryHandler(Context context, Conversation conversation,
                                  ThreadListQueryHandler.QueryHandlerCallback callback) {
        super(context.getContentResolver());
        mContext = context;
        mConversation = conversation;
        mCallback = callback;
    }

    public void startMsgListQuery(int token) {
        // Without a URI nothing is queried and the stored token stays unchanged.
        if (mConversation.getUri() == null) return;
        mToken = token;
        // A still-pending query with the same token is dropped, so an older result cannot arrive
        // after the new one.
        cancelOperation(token);
        startQuery(token, null, mConversation.getUri(), PROJECTION, null, null, null);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        mCallback.changeCursor(cursor);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        DraftCache.getInstance().refresh();
        // Looked up before posting, on the thread that reports the delete; a null conversation
        // means the thread no longer exists.
        final boolean empty = Conversation.get(mContext, mConversation.getThreadId()) == null;
        // The screen is changed on the main thread, whichever thread ran the delete.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (empty) {
                    mCallback.exit();
                } else {
                    startMsgListQuery(mToken);
                }
            }
        });
    }
}
