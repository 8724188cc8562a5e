/*
 * Builds one display item from a row of a conversation cursor, taking column positions from
 * MessagesAdapter.ColumnsMap. The type string picks the SMS or MMS columns, and any other value
 * throws. SMS rows carry their body and delivery status directly. MMS rows fetch the address from
 * the addr table and, unless they are download notifications, load a SlideshowModel for size and
 * body. The box id then drives the isMe, outgoing, sending and failed checks, and the timestamp
 * string is formatted once, at construction.
 */
package com.garleza.sms.imported.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garleza.sms.R;
import com.garleza.sms.fragments.conversations.MessagesAdapter;
import com.garleza.sms.imported.data.Contact;
import com.garleza.sms.imported.exceptions.MmsException;
import com.garleza.sms.imported.model.SlideshowModel;
import com.garleza.sms.utilities.MmsHelper;

/**
 * One message (SMS or MMS) of a conversation, read from a row of the thread's message cursor.
 */
public class MessageItem {
    public enum DeliveryStatus { NONE, INFO, FAILED, PENDING, RECEIVED }

    public interface PduLoadedCallback {
        void onPduLoaded(MessageItem messageItem);
    }

    final Context mContext;
    public final String mType;
    public final long mMsgId;
    public final int mBoxId;
    public int mMessageType;
    public Uri mMessageUri;
    public String mAddress;
    public String mContact;
    public String mBody;
    public String mSubject;
    public int mSubscription = -1;
    public String mTextContentType;
    public String mTimestamp;
    public long mDate;
    public int mMessageSize;
    public boolean mLocked;
    public DeliveryStatus mDeliveryStatus = DeliveryStatus.NONE;
    int mErrorType;
    int mMmsStatus;
    private SlideshowModel mSlideshow;
    private PduLoadedCallback mPduLoadedCallback;

    public MessageItem(Context context, String type, Cursor cursor, MessagesAdapter.ColumnsMap columnsMap,
                       boolean fullTimestamp, boolean sentTimestamp) throws MmsException {
        mContext = context;
        mType = type;
        mMsgId = cursor.getLong(columnsMap.mColumnMsgId);
        if ("sms".equals(type)) {
            // The SMS type column holds the box: 1 inbox, 2 sent, 4 outbox, 5 failed, 6 queued.
            mBoxId = cursor.getInt(columnsMap.mColumnSmsType);
            mMessageUri = ContentUris.withAppendedId(Uri.parse("content://sms"), mMsgId);
            mAddress = cursor.getString(columnsMap.mColumnSmsAddress);
            mBody = cursor.getString(columnsMap.mColumnSmsBody);
            mTextContentType = "text/plain";
            mLocked = cursor.getInt(columnsMap.mColumnSmsLocked) != 0;
            mErrorType = cursor.getInt(columnsMap.mColumnSmsErrorCode);
            // With sentTimestamp set, the sender's time is used when it is positive; when it is
            // null or 0, the receipt time is used instead.
            mDate = cursor.getLong(sentTimestamp && !cursor.isNull(columnsMap.mColumnSmsDateSent)
                    && cursor.getLong(columnsMap.mColumnSmsDateSent) > 0 ? columnsMap.mColumnSmsDateSent : columnsMap.mColumnSmsDate);
            long status = cursor.getLong(columnsMap.mColumnSmsStatus);
            // Status ranges: 64 and above is FAILED, 32 to 63 is PENDING and 0 to 31 is RECEIVED.
            // A negative value such as -1 (no report asked) keeps NONE. For example, the 32 that
            // SmsMessageSender writes shows as PENDING.
            if (status >= 64) mDeliveryStatus = DeliveryStatus.FAILED;
            else if (status >= 32) mDeliveryStatus = DeliveryStatus.PENDING;
            else if (status >= 0) mDeliveryStatus = DeliveryStatus.RECEIVED;
            mContact = isMe() ? context.getString(R.string.garleza_sms_messagelist_sender_self) : Contact.get(mAddress).getName();
        } else if ("mms".equals(type)) {
            mBoxId = cursor.getInt(columnsMap.mColumnMmsMessageBox);
            mMessageType = cursor.getInt(columnsMap.mColumnMmsMessageType);
            mMessageUri = ContentUris.withAppendedId(Uri.parse("content://mms"), mMsgId);
            mSubject = cursor.getString(columnsMap.mColumnMmsSubject);
            mLocked = cursor.getInt(columnsMap.mColumnMmsLocked) != 0;
            mErrorType = cursor.getInt(columnsMap.mColumnMmsErrorType);
            mMmsStatus = cursor.isNull(columnsMap.mColumnMmsStatus) ? 0 : cursor.getInt(columnsMap.mColumnMmsStatus);
            // MMS dates are stored in seconds, so they are scaled to milliseconds.
            mDate = cursor.getLong(columnsMap.mColumnSmsDate) * 1000L;
            // Box 1 (inbox) reads the sender's address; other boxes read the first recipient.
            mAddress = MmsHelper.getAddress(context, mMsgId, mBoxId == 1);
            mContact = isMe() ? context.getString(R.string.garleza_sms_messagelist_sender_self) : Contact.get(mAddress).getName();
            // 130 is a download notification, which has no parts yet, so no slideshow is loaded;
            // the size stays 0 and the body null.
            if (mMessageType != 130) {
                mSlideshow = SlideshowModel.createFromMessageUri(context, mMessageUri);
                mMessageSize = mSlideshow.getTotalMessageSize();
                // Only the first slide's text becomes the body.
                if (mSlideshow.size() > 0 && mSlideshow.get(0).hasText()) {
                    mBody = mSlideshow.get(0).getText().getText();
                    mTextContentType = "text/plain";
                }
            }
        } else {
            throw new MmsException("Unknown type of the message: " + type);
        }
        mTimestamp = MmsHelper.formatTimeStampString(context, mDate, fullTimestamp);
    }

    public boolean isMms() {
        return "mms".equals(mType);
    }

    public boolean isSms() {
        return "sms".equals(mType);
    }

    /**
     * True for messages this phone sent or is sending.
     */
    public boolean isMe() {
        // Any box other than inbox (1) or 0 counts as this phone's, so sent, outbox, failed and
        // queued SMS all show the self name.
        return mBoxId != 1 && mBoxId != 0;
    }

    public boolean isOutgoingMessage() {
        // A failed MMS stays in the outbox (4), so isFailedMessage tells it apart by its st value,
        // not its box.
        return isMms() ? mBoxId == 4 : (mBoxId == 4 || mBoxId == 5 || mBoxId == 6);
    }

    public boolean isSending() {
        return !isFailedMessage() && isOutgoingMessage();
    }

    public boolean isFailedMessage() {
        // 135 is DownloadManager.STATE_PERMANENT_FAILURE, read from the st column into mMmsStatus.
        return isMms() ? mBoxId == 4 && mMmsStatus == 135 : mBoxId == 5;
    }

    public long getMessageId() {
        return mMsgId;
    }

    public int getMmsDownloadStatus() {
        // Clears the deferred bit (DownloadManager.DEFERRED_MASK); for example, 132 becomes 128,
        // unstarted.
        return mMmsStatus & ~0x04;
    }

    public SlideshowModel getSlideshow() {
        return mSlideshow;
    }

    public void setOnPduLoaded(PduLoadedCallback callback) {
        mPduLoadedCallback = callback;
    }

    public void cancelPduLoading() {
        mPduLoadedCallback = null;
    }

    @Override
    public String toString() {
        return "type: " + mType + " box: " + mBoxId + " uri: " + mMessageUri + " address: " + mAddress;
    }
}
