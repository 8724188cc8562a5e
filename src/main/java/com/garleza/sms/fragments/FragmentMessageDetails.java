/*
 * Builds two texts for one message, a displayed one and a spoken one, line by line in onStart, and
 * then lets the base screen show them. The values come from the message item when one is given,
 * otherwise from the cursor if it sits on a row, otherwise only an error text is shown. The box
 * number picks the From or To label and the Received, Saved or Sent label. MMS cursor dates are
 * scaled to milliseconds, and only MMS gets subject and size lines.
 */
package com.garleza.sms.fragments;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.sms.R;
import com.garleza.sms.imported.ui.MessageItem;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.sms.utilities.SmsHelper;

/**
 * The details of one message (type, sender or recipient, date, subject, size), from a message
 * item of a conversation or from a box cursor placed on the message (an MMS when isMms).
 */
public class FragmentMessageDetails extends FragmentScreenScrollYesNo {
    private MessageItem item;
    private Cursor cursor;
    /**
     * Message size in bytes, shown rounded up to whole kilobytes; the three-argument constructor
     * passes 0.
     */
    private int size;
    private boolean isMms;

    public FragmentMessageDetails() {
        super();
    }

    public FragmentMessageDetails(MessageItem item, Cursor cursor, int size, boolean isMms) {
        super(R.array.garleza_sms_menu_display_details_title, "", "");
        this.item = item;
        this.cursor = cursor;
        this.size = size;
        this.isMms = isMms;
    }

    public FragmentMessageDetails(MessageItem item, Cursor cursor, boolean isMms) {
        this(item, cursor, 0, isMms);
    }

    private String column(String name) {
        // A missing column gives null instead of calling getString with index -1.
        int i = cursor.getColumnIndex(name);
        return i < 0 ? null : cursor.getString(i);
    }

    @Override
    public void onStart() {
        StringBuilder display = new StringBuilder();
        StringBuilder read = new StringBuilder();
        // The item's own type takes precedence over the isMms flag.
        boolean mms = item != null ? item.isMms() : isMms;
        int box;
        String address;
        long date;
        String subject = null;
        if (item != null) {
            box = item.mBoxId;
            address = item.mAddress;
            date = item.mDate;
            subject = item.mSubject;
        } else if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            box = Integer.parseInt(column(mms ? "msg_box" : "type"));
            String id = column("_id");
            address = mms ? MmsHelper.getAddress(parent, Long.parseLong(id), box == 1) : column("address");
            // The MMS date column is in seconds and the SMS one in milliseconds; for example, an
            // MMS value of 1,000 becomes 1,000,000 ms.
            date = Long.parseLong(column("date")) * (mms ? 1000L : 1L);
            if (mms) subject = column("sub");
        } else {
            // displayText and readText are the base screen's texts; super.onStart is still called
            // so the error is shown.
            displayText = parent.getString(R.string.cannot_get_details);
            readText = displayText;
            super.onStart();
            return;
        }
        line(display, read, R.string.message_type_label,
                parent.getString(mms ? R.string.multimedia_message : R.string.text_message));
        // The name is looked up twice because the displayed and spoken forms of a contact name can
        // differ.
        line(display, read, box == 1 ? R.string.from_label : R.string.to_address_label,
                SmsHelper.getNameByNum(address, parent, true), SmsHelper.getNameByNum(address, parent, false));
        line(display, read, box == 1 ? R.string.received_label : box == 3 ? R.string.saved_label : R.string.sent_label,
                DateUtils.formatDateTime(parent, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
        if (mms) {
            if (!TextUtils.isEmpty(subject)) line(display, read, R.string.subject_label, subject);
            // Rounds up to whole kilobytes: 1500 bytes gives (1500 + 1023) / 1024 = 2, and 0 bytes
            // gives 0.
            line(display, read, R.string.message_size_label, ((size + 1023) / 1024) + " " + parent.getString(R.string.kilobyte));
        }
        // trim drops the trailing newline of the last display line and the trailing space of the
        // last spoken one.
        displayText = display.toString().trim();
        readText = read.toString().trim();
        super.onStart();
    }

    private void line(StringBuilder display, StringBuilder read, int label, String value) {
        line(display, read, label, value, value);
    }

    private void line(StringBuilder display, StringBuilder read, int label, String value, String spoken) {
        // Display lines end in a newline and spoken lines in ". "; a null value becomes empty
        // text.
        display.append(parent.getString(label)).append(" ").append(value == null ? "" : value).append("\n");
        read.append(parent.getString(label)).append(" ").append(spoken == null ? "" : spoken).append(". ");
    }
}
