/*
 * Turns a cursor of SMS and MMS rows into list rows, optionally preceded by a fixed compose entry
 * at view position 0. Each row shows a body line plus a smaller header with status, timestamp and
 * sender. View positions are mapped to cursor rows counted from the end; the cursor is moved
 * there, and a MessageItem built from that row is fetched from or added to a 50-entry LRU cache
 * keyed by type and id. getView produces the truncated, symbol-based text, while getItem builds a
 * longer worded string from the same helpers. Every notifyDataSetChanged empties the cache, cache
 * removal cancels pending PDU loading, and a finished PDU load calls notifyDataSetChanged again.
 */
package com.garleza.sms.fragments.conversations;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.Telephony.TextBasedSmsColumns;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.sms.MmsApp;
import com.garleza.sms.R;
import com.garleza.sms.imported.exceptions.MmsException;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.imported.ui.MessageItem;
import com.garleza.sms.imported.util.DownloadManager;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

public class MessagesAdapter extends ListAbstractAdapter {

    /**
     * Holds 1 when the compose entry occupies view position 0 and 0 otherwise, so it can be added
     * directly to the row count.
     */
    private int additionalPositionForComposeButton = 1;
    /**
     * These defaults apply only until updateStateColors replaces both colours with the base
     * class's backGroundSpecial.
     */
    private int meIconColor = Color.WHITE;
    private int interlocutorIconColor = Color.GRAY;

    private Cursor mCursor;
    /**
     * Both timestamp flags are read once from preferences in the constructor and passed to every
     * MessageItem built afterward.
     */
    private boolean mFullTimestamp;
    private boolean mSentTimestamp;

    /**
     * Items stay cached only until the next notifyDataSetChanged, which evicts them all.
     */
    private final MessageItemCache mMessageItemCache = new MessageItemCache(50);
    /**
     * One shared index map, handed to every MessageItem and used for the type and id lookups here.
     */
    private final ColumnsMap mColumnsMap = new ColumnsMap();

    /**
     * Preferences are read before setComposeButtonEnabled, because its notifyDataSetChanged
     * already touches the item cache.
     */
    public MessagesAdapter(Context context, boolean isComposeButtonEnabled) {
        super(context,  R.layout.garleza_sms_content_list_item);

        SharedPreferences prefs = mContext.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
        mFullTimestamp = prefs.getBoolean("pref_key_mms_full_timestamp", false);
        mSentTimestamp = prefs.getBoolean("pref_key_mms_use_sent_timestamp", false);
        setComposeButtonEnabled(isComposeButtonEnabled);
    }

    public boolean isComposeButtonEnabled() {
        return additionalPositionForComposeButton == 1;
    }

    /**
     * Toggling shifts every message position by one, and the notification also evicts all cached
     * MessageItems.
     */
    public void setComposeButtonEnabled(boolean isComposeButtonEnabled) {
        this.additionalPositionForComposeButton = isComposeButtonEnabled ? 1 : 0;
        notifyDataSetChanged();
    }

    /**
     * Counts from the end of the list. With 10 cursor rows and compose enabled, getRealCount is
     * 11, so view position 1 maps to row 9 and view position 10 maps to row 0. With compose
     * disabled, view position 0 maps to row 9.
     */
    private int getRealCursorPosition(int viewPosition) {
        return getRealCount() - viewPosition - 1;
    }

    /**
     * Builds the long, worded form of a row: status word, then the contact for own messages, then
     * content and header joined by " , ". Any exception, including a null MessageItem from the
     * cache lookup, is logged and yields an empty string.
     */
    @Override
    public Object getItem(int viewPosition) {
        try {
            if (isComposeButtonEnabled() && viewPosition == 0) {
                return mContext.getResources().getString(R.string.garleza_sms_sms_compose_new_read);
            }

            // Out-of-range positions and a missing cursor give an empty string instead of moving
            // the cursor past its rows.
            if (mCursor == null || viewPosition >= getRealCount()) {
                return "";
            }

            // The cursor must sit on the row before the helpers below run, since getContent and
            // getHeader read the current row again.
            mCursor.moveToPosition(getRealCursorPosition(viewPosition));

            String type = mCursor.getString(mColumnsMap.mColumnMsgType);
            long msgId = mCursor.getLong(mColumnsMap.mColumnMsgId);
            MessageItem msgItem = getCachedMessageItem(type, msgId, mCursor);

            String info = "";
            if (msgItem.isMe()) {
                info = info + msgItem.mContact + " , ";
            }

            info = info + getContent(mCursor, false) + " , " + getHeader(msgItem, false);

            // The status prefix is put in front of everything built so far.
            info = getInfoMsg(msgItem, false) + " " + info;
            Log.d("MessagesAdapter", "read=" + info);
            return info;
        } catch (Exception ex) {
            Log.d("MessagesAdapter", "", ex);
            return "";
        }
    }

    /**
     * Reuses convertView only when its holder was built at the current text size; otherwise it
     * inflates a fresh row. It then fills either the compose entry, a blank row, or a message row.
     */
    @Override
    public View getView(int viewPosition, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayout, null);
            holder = new ViewHolder();
            holder.leftIconContainer = convertView.findViewById(R.id.sms_left_icon_container);
            holder.leftIcon = (TextView) convertView.findViewById(R.id.sms_left_icon);
            holder.leftIcon.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.leftIcon.setTypeface(FragmentKeyboard.getGarlezaNewZoomFont(mContext));
            holder.leftIconSpace = (TextView) convertView.findViewById(R.id.sms_left_icon_space);
            holder.leftIconSpace.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75f);
            holder.rightIconContainer = convertView.findViewById(R.id.sms_right_icon_container);
            holder.rightIcon = (TextView) convertView.findViewById(R.id.sms_right_icon);
            holder.rightIcon.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.rightIconSpace = (TextView) convertView.findViewById(R.id.sms_right_icon_space);
            holder.rightIconSpace.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75f);
            holder.contentContainer = convertView.findViewById(R.id.sms_content_container);
            holder.content = (TextViewList) convertView.findViewById(R.id.garleza_sms_content_list_header);
            holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.header = (TextViewList) convertView.findViewById(R.id.garleza_sms_content_list_body);
            holder.header.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75f);
            holder.header.setTypeface(Typeface.DEFAULT);
            holder.textSize = TextSizeWrapper.getTextSize(0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A text size change since the row was built forces re-inflation, so every text view
            // gets the new size instead of keeping the old one.
            if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
                convertView = mInflater.inflate(mItemLayout, null);
                holder = new ViewHolder();
                holder.leftIconContainer = convertView.findViewById(R.id.sms_left_icon_container);
                holder.leftIcon = (TextView) convertView.findViewById(R.id.sms_left_icon);
                holder.leftIcon.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.leftIcon.setTypeface(FragmentKeyboard.getGarlezaNewZoomFont(mContext));
                holder.leftIconSpace = (TextView) convertView.findViewById(R.id.sms_left_icon_space);
                holder.leftIconSpace.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75f);
                holder.rightIconContainer = convertView.findViewById(R.id.sms_right_icon_container);
                holder.rightIcon = (TextView) convertView.findViewById(R.id.sms_right_icon);
                holder.rightIcon.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.rightIconSpace = (TextView) convertView.findViewById(R.id.sms_right_icon_space);
                holder.rightIconSpace.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75f);
                holder.contentContainer = convertView.findViewById(R.id.sms_content_container);
                holder.content = (TextViewList) convertView.findViewById(R.id.garleza_sms_content_list_header);
                holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.header = (TextViewList) convertView.findViewById(R.id.garleza_sms_content_list_body);
                holder.header.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75f);
                holder.header.setTypeface(Typeface.DEFAULT);
                holder.textSize = TextSizeWrapper.getTextSize(0);
                convertView.setTag(holder);
            }
        }

        try {
            // Both icon containers start hidden because a recycled row may still show the icon of
            // another message; the message branch then shows exactly one.
            holder.leftIconContainer.setVisibility(View.GONE);
            holder.rightIconContainer.setVisibility(View.GONE);
            if (isComposeButtonEnabled() && viewPosition == 0) {
                // The compose entry uses the special item states and hides the header line
                // entirely.
                setSpecialStatesOnItem(holder.content);
                holder.content.setText(mContext.getResources().getString(R.string.garleza_sms_sms_compose_new_display));
                removeStatesOnItem(holder.header);
                holder.header.setVisibility(View.GONE);
            } else {
                // Get conversation list item information
                if(mCursor == null || viewPosition >= getRealCount()) {
                    // Positions past the cursor get a blank but visible row with states removed.
                    holder.content.setText("");
                    removeStatesOnItem(holder.content);
                    holder.content.setVisibility(View.VISIBLE);
                    holder.header.setText("");
                    removeStatesOnItem(holder.header);
                    holder.header.setVisibility(View.VISIBLE);
                    return convertView;
                }
                // getRealCursorPosition reverses the order, so view position 1 (with compose
                // enabled) shows the cursor's last row.
                mCursor.moveToPosition(getRealCursorPosition(viewPosition));
                String type = mCursor.getString(mColumnsMap.mColumnMsgType);
                long msgId = mCursor.getLong(mColumnsMap.mColumnMsgId);
                MessageItem msgItem = getCachedMessageItem(type, msgId, mCursor);

                String content = getContent(msgItem, true);
                String header = getHeader(msgItem, true);
                // Truncated status symbols go before the header text.
                header = getInfoMsg(msgItem, true) + " " + header;
                // Set text states; MMS notifications (type 130) look like a button
                if (msgItem.mMessageType == 130) {
                    GarlezaThemeUtils.setGarlezaButtonStyle(mContext, holder.content);
                } else {
                    setStatesOnItem(holder.content);
                }

                setStatesOnItem(holder.header);
                holder.header.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.VISIBLE);
                holder.header.setVisibility(View.VISIBLE);

                // Own messages get the right-hand marker in meIconColor, others the left-hand
                // marker in interlocutorIconColor.
                if (msgItem.isMe()) {
                    holder.rightIcon.setText(" ");
                    holder.rightIconContainer.setBackgroundColor(meIconColor);
                    holder.rightIconContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.leftIcon.setText(" ");
                    holder.leftIconContainer.setBackgroundColor(interlocutorIconColor);
                    holder.leftIconContainer.setVisibility(View.VISIBLE);
                }
                holder.content.setText(content);
                holder.header.setText(header);
            }
        } catch (Throwable th) {
            // Any failure while filling the row leaves it blank instead of propagating out of
            // getView.
            Log.d("MessagesAdapter", "", th);
            holder.content.setText("");
            removeStatesOnItem(holder.content);
            holder.header.setText("");
            removeStatesOnItem(holder.header);

        }
        return convertView;
    }

    /**
     * Starts from the timestamp line of the cursor's current row, so the cursor must already be on
     * msgItem's row. Type 130 appends size and timestamp details. For other types, when
     * truncating, a message still sending shows only the sending text, and own messages get a
     * contact prefix, e.g. "<contact> - <time>".
     */
    private String getHeader(MessageItem msgItem, boolean truncate) {
        String header = buildTimestampLine(mCursor, truncate);
        switch (msgItem.mMessageType) {
            case 130:
                header = header + " " + getMmsAttachmentDetails(msgItem, truncate);
                break;
            default:
                if (truncate) {
                    if (msgItem.isSending()) {
                        header = mContext.getResources().getString(R.string.sending_message);
                        break;
                    }
                    if (msgItem.isMe()) {
                        header = msgItem.mContact + " - " + header;
                    }
                }
                break;
        }
        return header;
    }

    private String showDownloadingAttachment() {
        return mContext.getString(R.string.downloading);
    }

    /**
     * Type 130 rows show either a download prompt or the downloading text, chosen by download
     * status. Other types use formatMessage's text, or an empty string when it is empty.
     */
    private String getContent(MessageItem msgItem, boolean truncate) {
        String content;
        switch (msgItem.mMessageType) {
            case 130: {
                Log.d("MessagesAdapter", "getMmsDownloadStatus=" + msgItem.getMmsDownloadStatus());
                switch (msgItem.getMmsDownloadStatus()) {
                    // Statuses 0 and 128 show downloading only when DownloadManager is in auto
                    // mode and mobile data is not suspended; otherwise they show the download
                    // prompt.
                    case 0:
                    case 128: {
                        DownloadManager downloadManager = DownloadManager.getInstance();
                        boolean autoDownload = downloadManager.isAuto();
                        boolean dataSuspended = MmsApp.getApplication()
                                .getTelephonyManager()
                                .getDataState() == TelephonyManager.DATA_SUSPENDED;
                        Log.d("MessagesAdapter", "autoDl=" + autoDownload + " dataSuspended=" + dataSuspended);
                        if (autoDownload && !dataSuspended) {
                            // Downloading, show downloading format
                            content = showDownloadingAttachment();
                        } else {
                            content = mContext.getResources().getString(R.string.download);
                        }
                        break;
                    }

                    // Statuses 129 and 136 always show the downloading text.
                    case 129:
                    case 136:
                        // Download in progress, show downloading format
                        content = showDownloadingAttachment();
                        break;
                    default:
                        // Any other status falls back to the download prompt.
                        content = mContext.getResources().getString(R.string.download);
                        break;
                }
                break;
            }
            default:

                CharSequence charSequence = formatMessage(msgItem, msgItem.mBody,
                        msgItem.mSubscription, msgItem.mSubject, msgItem.mTextContentType, truncate);
                content = "";
                if (!TextUtils.isEmpty(charSequence)){
                    StringBuilder contentText = new StringBuilder(charSequence);
                    content = contentText.toString();
                }
                break;
        }
        return content;
    }

    /**
     * Reads type and id from c's current row, so callers must position the cursor first.
     */
    private String getContent(Cursor c, boolean truncate) {
        String type = c.getString(mColumnsMap.mColumnMsgType);
        long msgId = c.getLong(mColumnsMap.mColumnMsgId);
        MessageItem msgItem = getCachedMessageItem(type, msgId, c);
        return getContent(msgItem, truncate);
    }

    /**
     * Rounds the size up to whole kilobytes: 1 byte gives 1, 1024 gives 1, 1025 gives 2, and 0
     * gives 0. The truncated form separates the timestamp with a space, the worded form with a
     * comma.
     */
    private String getMmsAttachmentDetails(MessageItem msgItem, boolean truncate) {
        StringBuilder sb = new StringBuilder();
        sb.append(mContext.getString(R.string.message_size_label)).
                append(String.valueOf((msgItem.mMessageSize + 1023) / 1024)).
                append(mContext.getString(R.string.kilobyte));
        if (truncate) {
            sb.append(" ");
        } else {
            sb.append(", ");
        }
        sb.append(msgItem.mTimestamp);
        return sb.toString();
    }

    /**
     * MMS dates are scaled by 1000 before formatting. SMS rows are read by literal column indexes
     * 8 (type), 6 (date sent) and 5 (date), matching ColumnsMap. An outbox SMS whose date sent is
     * 0 or less yields an empty line. The formatter receives !truncate.
     */
    private String buildTimestampLine(Cursor c, boolean truncate) {
        String type = c.getString(mColumnsMap.mColumnMsgType);
        long msgId = c.getLong(mColumnsMap.mColumnMsgId);
        MessageItem msgItem = getCachedMessageItem(type, msgId, c);

        StringBuilder header = new StringBuilder();
        if (msgItem.isMms()) {
            // MMS dates are stored in seconds
            header
                    .append(MmsHelper.formatTimeStampString(mContext, c.getLong(c.getColumnIndex("date")) * 1000L, !truncate));
        } else {
            int smsType = c.getInt(8);
            Log.d("MessagesAdapter", "smsType=" + smsType);
            if (smsType == TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX) {
                long date_sent = c.getLong(6);
                if (date_sent > 0) {
                    header.append(MmsHelper.formatTimeStampString(mContext, date_sent, !truncate));
                }
            } else {
                long date = c.getLong(5);
                header.append(MmsHelper.formatTimeStampString(mContext, date, !truncate));
            }
        }
        return header.toString();
    }

    /**
     * Builds the body text with an optional attachment prefix for MMS. When both a vCard and
     * images are present, the image prefix replaces the vCard one. With two image parts, the
     * worded form reads "2 <image label>. <body>" and the truncated form "<image label> - <body>".
     */
    private CharSequence formatMessage(
            MessageItem msgItem, String body,
            int subId, String subject, String contentType, boolean truncate) {
        SpannableStringBuilder buf = new SpannableStringBuilder();

        String attachment = "";

        // Add vCard or image count prefix
        if (msgItem.isMms()) {
            if (msgItem.getSlideshow() != null) {
                Log.d("MessagesAdapter", "isMms=true");
                int picCount = 0;
                boolean isVcard = false;
                PduBody body_mms = msgItem.getSlideshow().toPduBody();
                for (int index = 0; index < body_mms.getPartsNum(); index++) {
                    PduPart part = body_mms.getPart(index);
                    String partcontentType = new String(part.getContentType());
                    Log.d("MessagesAdapter", "partcontentType=" + partcontentType);
                    // The vCard type must match exactly and case-sensitively, while any content
                    // type containing "image/" counts as a picture.
                    if (partcontentType.equals("text/x-vCard")) {
                        isVcard = true;
                    } else if (partcontentType.contains("image/")) {
                        picCount++;
                    }
                }
                if (isVcard) {
                    attachment = (truncate ? "" : "1 ") + mContext.getResources().getString(R.string.garleza_sms_type_vcard_display) + (truncate ? " - " : ". ");
                }
                if (picCount > 0) {
                    attachment = (truncate ? "" : picCount + " ") + mContext.getResources().getString(R.string.garleza_sms_type_image_display) + (truncate ? " - " : ". ");
                }
            }
        }

        if (!TextUtils.isEmpty(body)) {
            // HTML bodies are converted with Html.fromHtml and preceded by a newline; other bodies
            // are appended as they are.
            if (contentType != null && "text/html".equals(contentType)) {
                buf.append("\n");
                buf.append(attachment + Html.fromHtml(body));
            } else {
                buf.append(attachment + body);
            }
        } else {
            // With no body, the trailing separator is trimmed: "<label> - " becomes "<label> -"
            // after trim and then "<label> " after cutting at the last dash.
            attachment = attachment.trim();
            if (!TextUtils.isEmpty(attachment) && attachment.charAt(attachment.length() - 1) == '-') {
                attachment = attachment.substring(0, attachment.lastIndexOf("-"));
            }
            buf.append(attachment);
        }
        return buf;
    }

    /**
     * For SMS, the box type selects failed, delivered or draft; sent messages get a mark only when
     * delivery status is RECEIVED. The truncated form uses one-character symbols followed by a
     * space, and the worded form uses localized strings.
     */
    private String getInfoMsg(MessageItem item, boolean truncate) {
        String info = "";
        if (item.isSms()) {
            switch (item.mBoxId) {
                case TextBasedSmsColumns.MESSAGE_TYPE_FAILED:
                    info = truncate ? "\u2718 " : mContext.getString(R.string.garleza_sms_string_failed) + " ";
                    break;
                case TextBasedSmsColumns.MESSAGE_TYPE_SENT:
                    if (item.mDeliveryStatus == MessageItem.DeliveryStatus.RECEIVED) {
                        info = truncate ? "\u2714 " : mContext.getString(R.string.garleza_sms_string_delivered) + " ";
                    }
                    break;
                case TextBasedSmsColumns.MESSAGE_TYPE_DRAFT:
                    info = truncate ? "\u270e " : mContext.getString(R.string.garleza_sms_string_draft) + " ";
                    break;
                default:
                    break;
            }
        } else {
            // Every MMS starts with an MMS marker: a surrogate-pair symbol when truncated,
            // otherwise the localized MMS string.
            info = "";
            if (truncate) {
                info += "\uD83D\uDCCE";
            } else {
                info += mContext.getString(R.string.garleza_sms_mms_string);
            }
            // MMS boxes: 3 = drafts, 4 = outbox
            switch (item.mBoxId) {
                // Outbox: the truncated form appends a failure or sending symbol to the marker.
                // The worded form replaces the marker with the failed word on failure, or appends
                // the sending text otherwise.
                case 4:
                    if (truncate) {
                        info = item.isFailedMessage() ? info + "\u2718 " : info + "\u279F ";
                    } else {
                        info = item.isFailedMessage()
                                ? mContext.getString(R.string.garleza_sms_string_failed) + " "
                                : info + " " + mContext.getString(R.string.sending_message) + " ";
                    }
                    break;
                case 3:
                    // Draft: the truncated form appends a symbol, while the worded form replaces
                    // the marker with the draft word.
                    info = truncate ? info + "\u270e " : mContext.getString(R.string.garleza_sms_string_draft) + " ";
                    break;
                default:
                    break;
            }

        }
        return info;
    }

    /**
     * The count includes the compose entry, which getRealCursorPosition relies on when reversing
     * positions.
     */
    @Override
    public int getRealCount() {
        return (mCursor != null ? mCursor.getCount() : 0 ) + additionalPositionForComposeButton;
    }

    /**
     * Replacing the cursor notifies the list, which clears the cache, so no item from the previous
     * cursor is reused.
     */
    public void setCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    public void cancelBackgroundLoading() {
        if (mMessageItemCache != null) {
            // Evicting runs entryRemoved for each cached item, which cancels its PDU loading.
            mMessageItemCache.evictAll();
        }
    }

    /**
     * Evicting on every notification means the PDU-load callback, which calls this method,
     * discards all cached items; they are rebuilt from the cursor on the next bind.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.v("MessagesAdapter", "MessageListAdapter.notifyDataSetChanged().");
        mMessageItemCache.evictAll();
    }

    /**
     * Returns null when c is null, closed or not on a row, or when the MessageItem constructor
     * throws MmsException. New items are stored under a key built from the item's own mType and
     * mMsgId.
     */
    private MessageItem getCachedMessageItem(String type, long msgId, Cursor c) {
        MessageItem item = mMessageItemCache.get(getKey(type, msgId));
        if (item == null && c != null && isCursorValid(c)) {
            try {
                item = new MessageItem(mContext, type, c, mColumnsMap, mFullTimestamp, mSentTimestamp);

                // Once an item's PDU has loaded, the whole list is refreshed so rows can show the
                // loaded data.
                item.setOnPduLoaded(new MessageItem.PduLoadedCallback() {
                    @Override
                    public void onPduLoaded(MessageItem messageItem) {
                        MessagesAdapter.this.notifyDataSetChanged();
                    }
                });
                mMessageItemCache.put(getKey(item.mType, item.mMsgId), item);
            } catch (MmsException e) {
                Log.e("MessagesAdapter", "getCachedMessageItem: ", e);
            }
        }
        return item;
    }

    /**
     * Takes a view position, not a cursor row, and moves the shared cursor as a side effect.
     */
    public MessageItem getMessage(int viewPosition) {
        MessageItem result = null;
        if (mCursor != null) {
            mCursor.moveToPosition(getRealCursorPosition(viewPosition));
            String type = mCursor.getString(mColumnsMap.mColumnMsgType);
            long msgId = mCursor.getLong(mColumnsMap.mColumnMsgId);
            result = getCachedMessageItem(type, msgId, mCursor);
        }
        return result;
    }

    /**
     * Returns the truncated content for a view position; it also moves the shared cursor.
     */
    public String getContent(int viewPosition) {
        String result = "";
        if (mCursor != null) {
            mCursor.moveToPosition(getRealCursorPosition(viewPosition));
            result = getContent(mCursor, true);
        }
        return result;
    }

    /**
     * A row can be read only when the cursor is open and sits on an actual row, not before the
     * first or after the last.
     */
    private boolean isCursorValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed() &&
                !cursor.isBeforeFirst() && !cursor.isAfterLast();
    }

    /**
     * Negating MMS ids keeps SMS and MMS entries with the same id apart: SMS 42 maps to 42 and MMS
     * 42 maps to -42.
     */
    private static long getKey(String type, long id) {
        return type.equals("mms") ? -id : id;
    }

    /**
     * sizeOf is not overridden, so the capacity counts entries rather than bytes.
     */
    private static class MessageItemCache extends LruCache<Long, MessageItem> {
        public MessageItemCache(int maxSize) {
            super(maxSize);
        }
        /**
         * LruCache calls this on eviction, explicit removal, evictAll and replacement by put; each
         * displaced item has its PDU loading cancelled.
         */
        @Override
        protected void entryRemoved(
                boolean evicted, Long key, MessageItem oldValue, MessageItem newValue) {
            oldValue.cancelPduLoading();
        }
    }

    /**
     * textSize records the size the row was built with, and getView compares it with the current
     * size to decide whether to re-inflate.
     */
    static class ViewHolder {
        View leftIconContainer;
        TextView leftIcon;
        TextView leftIconSpace;
        View rightIconContainer;
        TextView rightIcon;
        TextView rightIconSpace;
        View contentContainer;
        TextViewList content;
        TextViewList header;
        float textSize = 0.0f;
    }

    /**
     * Fixed positions that must match the projection of the cursor passed to setCursor;
     * buildTimestampLine also uses 5, 6 and 8 directly.
     */
    public static class ColumnsMap {
        // Column indexes of the combined SMS/MMS cursor
        public int mColumnMsgType = 0;
        public int mColumnMsgId = 1;
        public int mColumnSmsAddress = 3;
        public int mColumnSmsBody = 4;
        public int mColumnSmsDate = 5;
        public int mColumnSmsDateSent = 6;
        public int mColumnSmsType = 8;
        public int mColumnSmsStatus = 9;
        public int mColumnSmsLocked = 10;
        public int mColumnSmsErrorCode = 11;
        public int mColumnMmsSubject = 12;
        public int mColumnMmsSubjectCharset = 13;
        public int mColumnMmsMessageType = 17;
        public int mColumnMmsMessageBox = 18;
        public int mColumnMmsDeliveryReport = 19;
        public int mColumnMmsReadReport = 20;
        public int mColumnMmsErrorType = 21;
        public int mColumnMmsLocked = 22;
        public int mColumnMmsStatus = 23;
        public int mColumnMmsTextOnly = 24;
    }

    @Override
    public void updateStateColors() {
        super.updateStateColors();
        meIconColor = backGroundSpecial;
        interlocutorIconColor = backGroundSpecial;
    }
}
