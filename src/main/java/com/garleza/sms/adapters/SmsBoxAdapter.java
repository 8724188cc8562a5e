/*
 * Reads each field by column name from the inherited cursor at its current row, so the caller must
 * move the cursor before calling any getter. Contact names are looked up once per address and kept
 * in one of two maps, chosen by whether the display or the read form is wanted. The date column is
 * passed to DateUtils as milliseconds, with no conversion.
 */
package com.garleza.sms.adapters;

import android.content.Context;
import android.text.format.DateUtils;

import com.garleza.sms.imported.data.DraftCache;
import com.garleza.sms.utilities.SmsHelper;

/**
 * Rows of an SMS box, read from a cursor on the SMS provider.
 */
public class SmsBoxAdapter extends MessageBoxAdapter {

	public SmsBoxAdapter(Context context, int resource) {
		super(context, resource);
	}

	private String column(String name) {
		return cursor.getString(cursor.getColumnIndex(name));
	}

	@Override
	public int getType() {
		return cursor.getInt(cursor.getColumnIndex("type"));
	}

	/**
	 * The sender or recipient, by contact name when known; names are cached per address.
	 */
	@Override
	public String getFromValue(final boolean forDisplay) {
		// Every getter reads whichever row the cursor is on at the moment.
		String address = column("address");
		// A draft row has no address: its thread knows the recipients.
		if (address == null || address.isEmpty()) address = DraftCache.getInstance().getProprietaryAddress(cursor.getLong(cursor.getColumnIndex("thread_id")));
		// With no address from the row or the draft cache, the empty string is used as the lookup
		// and cache key.
		if (address == null) address = "";
		// Display and read forms of a name differ, so each has its own map; otherwise one form
		// would be returned for the other.
		java.util.HashMap<String, String> cache = forDisplay ? contactNameForAdressMapDisplay : contactNameForAdressMapRead;
		String name = cache.get(address);
		if (name == null) {
			name = SmsHelper.getNameByNum(address, mContext, forDisplay);
			cache.put(address, name);
		}
		return name;
	}

	@Override
	public String getId() {
		return column("_id");
	}

	@Override
	public String getContent(final boolean force) {
		String body = column("body");
		// A null body becomes "" so getReadString does not build the text "null".
		return body == null ? "" : body;
	}

	@Override
	public String getReadString() {
		// The spoken string uses flagsReadable while getDateValue uses flags, both from the base
		// adapter.
		return getFromValue(false) + ", " + getContent(true) + ", "
				+ DateUtils.formatDateTime(mContext, cursor.getLong(cursor.getColumnIndex("date")), flagsReadable);
	}

	@Override
	public String getDateValue() {
		return DateUtils.formatDateTime(mContext, cursor.getLong(cursor.getColumnIndex("date")), flags);
	}

	@Override
	public String getHeader() {
		return getFromValue(true) + " " + getDateValue();
	}

	@Override
	public SmsHelper.DISPLAY_MODE getMode() {
		return SmsHelper.DISPLAY_MODE.SMS;
	}

	@Override
	public boolean isUnread() {
		return cursor.getInt(cursor.getColumnIndex("read")) == 0;
	}
}
