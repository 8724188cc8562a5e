package com.garleza.sms.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.garleza.sms.R;
import com.garleza.sms.imported.ContentType;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.sms.utilities.SmsHelper;

import java.util.HashMap;

/**
 * Rows of an MMS box, read from a cursor on the MMS provider; the parts of each message are
 * loaded once and kept until clearGenericPdus.
 */
public class MmsBoxAdapter extends MessageBoxAdapter {
	private final HashMap<String, PduBody> genericPdus = new HashMap<>();

	public MmsBoxAdapter(Context context, int resource) {
		super(context, resource);
	}

	private int intColumn(String name) {
		return cursor.getInt(cursor.getColumnIndex(name));
	}

	private PduBody body(String id) {
		if (!genericPdus.containsKey(id)) genericPdus.put(id, MmsHelper.getBody(mContext, Long.parseLong(id)));
		return genericPdus.get(id);
	}

	public void clearGenericPdus() {
		genericPdus.clear();
	}

	/**
	 * The text part of a stored MMS, or null when it has none.
	 */
	public String getText(String id) {
		PduBody body = body(id);
		for (int i = 0; body != null && i < body.getPartsNum(); i++) {
			PduPart part = body.getPart(i);
			String ct = new String(part.getContentType());
			if (ContentType.isTextType(ct) && !"text/x-vCard".equalsIgnoreCase(ct) && part.getData() != null) {
				return new String(part.getData());
			}
		}
		return null;
	}

	/**
	 * True when the row is a notification of an MMS not downloaded yet.
	 */
	public boolean isNotificationInd() {
		return intColumn("m_type") == 130;
	}

	public int getMmsDownloadStatus() {
		return intColumn("st") & ~0x04;
	}

	@Override
	public int getType() {
		return intColumn("msg_box");
	}

	@Override
	public String getFromValue(final boolean forDisplay) {
		String address = MmsHelper.getAddress(mContext, Long.parseLong(getId()), getType() == 1);
		if (address == null) address = "";
		HashMap<String, String> cache = forDisplay ? contactNameForAdressMapDisplay : contactNameForAdressMapRead;
		String name = cache.get(address);
		if (name == null) {
			name = SmsHelper.getNameByNum(address, mContext, forDisplay);
			cache.put(address, name);
		}
		return name;
	}

	@Override
	public String getId() {
		return cursor.getString(cursor.getColumnIndex("_id"));
	}

	/**
	 * The text of the MMS, else its subject, else what it carries (image, vCard), else the
	 * download offer of a notification.
	 */
	@Override
	public String getContent(final boolean force) {
		if (isNotificationInd()) return mContext.getString(R.string.download);
		String text = getText(getId());
		if (!TextUtils.isEmpty(text)) return text;
		String subject = cursor.getString(cursor.getColumnIndex("sub"));
		if (!TextUtils.isEmpty(subject)) return subject;
		PduBody body = body(getId());
		for (int i = 0; body != null && i < body.getPartsNum(); i++) {
			String ct = new String(body.getPart(i).getContentType());
			if (ContentType.isImageType(ct)) return mContext.getString(R.string.garleza_sms_type_image_display);
			if ("text/x-vCard".equalsIgnoreCase(ct)) return mContext.getString(R.string.garleza_sms_type_vcard_display);
		}
		return "";
	}

	private long dateMillis() {
		return cursor.getLong(cursor.getColumnIndex("date")) * 1000L;
	}

	@Override
	public String getReadString() {
		return getFromValue(false) + ", " + getContent(true) + ", " + DateUtils.formatDateTime(mContext, dateMillis(), flagsReadable);
	}

	@Override
	public String getDateValue() {
		return DateUtils.formatDateTime(mContext, dateMillis(), flags);
	}

	@Override
	public String getHeader() {
		return getFromValue(true) + " " + getDateValue();
	}

	@Override
	public SmsHelper.DISPLAY_MODE getMode() {
		return SmsHelper.DISPLAY_MODE.MMS;
	}

	@Override
	public boolean isUnread() {
		return intColumn("read") == 0;
	}
}
