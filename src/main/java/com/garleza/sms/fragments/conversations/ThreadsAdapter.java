/*
 * Lists the conversations of a thread cursor, offset by one when the compose row is on, so a list
 * position maps to cursor row position minus composeRow. Every getItem and getView call moves the
 * cursor with moveToPosition before reading a Conversation, so the cursor is left on the last row
 * read. getItem gives the spoken text with an unread prefix and commas. getView gives the visual
 * row with names, snippet and date, plus a star mark for unread threads. Changing the cursor or
 * the compose row refreshes the list.
 */
package com.garleza.sms.fragments.conversations;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.sms.R;
import com.garleza.sms.imported.data.Conversation;
import com.garleza.textsize.TextSizeWrapper;

/**
 * The conversation threads, newest first, after an optional "write a message" row.
 */
public class ThreadsAdapter extends ListAbstractAdapter {
    private Cursor mCursor;
    /**
     * Either 0 or 1; it is both added to the count and taken off each position.
     */
    private int composeRow;

    public ThreadsAdapter(Context context, boolean isComposeButtonEnabled) {
        super(context, R.layout.garleza_sms_content_list_item);
        composeRow = isComposeButtonEnabled ? 1 : 0;
    }

    public boolean isComposeButtonEnabled() {
        return composeRow == 1;
    }

    public void setComposeButtonEnabled(boolean enabled) {
        composeRow = enabled ? 1 : 0;
        notifyDataSetChanged();
    }

    public void setCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getRealCount() {
        // Example: 5 threads with the compose row on gives 6 rows; a null cursor gives just
        // composeRow.
        return (mCursor != null ? mCursor.getCount() : 0) + composeRow;
    }

    /**
     * The conversation at a list position, or null for the compose row or past the end.
     */
    public Conversation getConversation(int position) {
        int row = position - composeRow;
        // With the compose row on, position 0 gives row -1 and null, and position 3 reads cursor
        // row 2; moveToPosition is false past the end.
        if (mCursor == null || row < 0 || !mCursor.moveToPosition(row)) return null;
        return Conversation.from(mContext, mCursor);
    }

    private String describe(Conversation conv, boolean display) {
        // The displayed form abbreviates date words, and the spoken form keeps them in full.
        String when = DateUtils.formatDateTime(mContext, conv.getDate(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | (display ? DateUtils.FORMAT_ABBREV_ALL : 0));
        String unread = conv.hasUnreadMessages() ? mContext.getString(R.string.generic_word_unread) + " " : "";
        // The displayed form splits names, snippet and date with newlines, and the spoken form
        // with commas.
        return unread + conv.getRecipients().formatNames(", ") + (display ? "\n" : ", ")
                + (conv.getSnippet() == null ? "" : conv.getSnippet()) + (display ? "\n" : ", ") + when;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the compose row only while it is enabled; otherwise it is the first
        // thread.
        if (isComposeButtonEnabled() && position == 0) {
            return mContext.getString(R.string.garleza_sms_sms_compose_new_read);
        }
        Conversation conv = getConversation(position);
        return conv == null ? "" : describe(conv, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = mInflater.inflate(mItemLayout, null);
        TextViewList header = (TextViewList) convertView.findViewById(R.id.garleza_sms_content_list_header);
        TextViewList body = (TextViewList) convertView.findViewById(R.id.garleza_sms_content_list_body);
        View unreadMark = convertView.findViewById(R.id.sms_left_icon_container);
        TextView unreadIcon = (TextView) convertView.findViewById(R.id.sms_left_icon);
        // Size, typeface and unread mark are reset on every call because a recycled view keeps the
        // previous row's settings.
        header.setTextSize(TextSizeWrapper.getTextSize(0));
        // The body is drawn at three quarters of the header text size.
        body.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75f);
        body.setTypeface(Typeface.DEFAULT);
        unreadMark.setVisibility(View.GONE);
        if (isComposeButtonEnabled() && position == 0) {
            header.setText(mContext.getString(R.string.garleza_sms_sms_compose_new_display));
            setSpecialStatesOnItem(header);
            // The compose row has no body; the next branch makes it visible again for a recycled
            // view.
            body.setVisibility(View.GONE);
            return convertView;
        }
        Conversation conv = getConversation(position);
        body.setVisibility(View.VISIBLE);
        if (conv == null) {
            header.setText("");
            body.setText("");
            removeStatesOnItem(header);
            removeStatesOnItem(body);
            return convertView;
        }
        header.setText(conv.getRecipients().formatNames(", "));
        body.setText((conv.getSnippet() == null ? "" : conv.getSnippet()) + " - "
                + DateUtils.formatDateTime(mContext, conv.getDate(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        setStatesOnItem(header);
        setStatesOnItem(body);
        // The mark is hidden above and is shown again only for a thread with unread messages.
        if (conv.hasUnreadMessages()) {
            unreadIcon.setText("*");
            unreadMark.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
