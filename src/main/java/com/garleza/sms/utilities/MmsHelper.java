package com.garleza.sms.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.garleza.sms.imported.ContentType;
import com.garleza.sms.imported.exceptions.MmsException;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.imported.pdu.PduPersister;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * MMS helpers: provider URIs, stored bodies and parts, copies of media to Downloads, read reports,
 * time stamps and the marker encoding used around String.replaceAll.
 */
public class MmsHelper {
	private static final String TAG = "MmsHelper";
	private static final String MARKER_BACKSLASH = "\u0001b\u0001";
	private static final String MARKER_DOLLAR = "\u0001d\u0001";

	public static final class Mms {
		public static final Uri CONTENT_URI = Telephony.Mms.CONTENT_URI;

		public static final class Draft {
			public static final Uri CONTENT_URI = Telephony.Mms.Draft.CONTENT_URI;
		}
	}

	/**
	 * Sending events of MmsSendingManager.
	 */
	public interface MessageStatusListener {
		void onMessageSent();

		void onMaxPendingMessagesReached();

		void onAttachmentError(int error);

		void onPreMessageSent();

		void onProtocolChanged(boolean mms);

		void onAttachmentChanged();
	}

	public static class CopyMediaResult {
		private final boolean result;
		private final List<File> files;

		CopyMediaResult(boolean result, List<File> files) {
			this.result = result;
			this.files = files;
		}

		public boolean getResult() {
			return result;
		}

		public List<File> getFiles() {
			return files;
		}
	}

	/**
	 * Hides '\' and '$' so the text can be a String.replaceAll replacement.
	 */
	public static String encodeStringByMarker(String text) {
		if (text == null) return "";
		return text.replace("\\", MARKER_BACKSLASH).replace("$", MARKER_DOLLAR);
	}

	/**
	 * Restores what encodeStringByMarker hid.
	 */
	public static String decodeStringByMarker(String text) {
		if (text == null) return "";
		return text.replace(MARKER_DOLLAR, "$").replace(MARKER_BACKSLASH, "\\");
	}

	/**
	 * A header string column decoded with the charset stored in the other column.
	 */
	public static String extractEncStrFromCursor(Cursor cursor, int columnRawBytes, int columnCharset) {
		String raw = cursor.getString(columnRawBytes);
		int charset = cursor.getInt(columnCharset);
		if (raw == null) return "";
		if (charset == 0) return raw;
		return new com.google.android.mms.pdu.EncodedStringValue(charset,
				raw.getBytes(StandardCharsets.ISO_8859_1)).getString();
	}

	/**
	 * The stored parts of an MMS, or null when it cannot be loaded.
	 */
	public static PduBody getBody(Context context, long msgId) {
		try {
			return PduPersister.getPduPersister(context).loadBody(Uri.withAppendedPath(Mms.CONTENT_URI, String.valueOf(msgId)));
		} catch (MmsException e) {
			Log.e(TAG, "getBody " + msgId, e);
			return null;
		}
	}

	/**
	 * The sender of a received MMS, or the first recipient of a sent one.
	 */
	public static String getAddress(Context context, long msgId, boolean incoming) {
		try (Cursor c = context.getContentResolver().query(Uri.parse("content://mms/" + msgId + "/addr"),
				new String[]{"address"}, "type=" + (incoming ? 137 : 151), null, null)) {
			if (c != null && c.moveToFirst()) return c.getString(0);
		}
		return null;
	}

	/**
	 * The file name a part is saved under: its own name, or one made from the message and part.
	 */
	public static String extractPartFilename(long msgId, PduPart part) {
		byte[] raw = part.getFilename() != null ? part.getFilename()
				: part.getName() != null ? part.getName() : part.getContentLocation();
		String name = raw == null ? null : new File(new String(raw)).getName();
		if (TextUtils.isEmpty(name)) {
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(new String(part.getContentType()));
			name = "mms_" + msgId + "_" + part.id + (ext == null ? "" : "." + ext);
		}
		return name.replaceAll("[^\\w.\\-]", "_");
	}

	/**
	 * The FN (formatted name) of the vCard at this URI, or null.
	 */
	public static String extractNameFromContactForm(Context context, Uri uri) {
		try (InputStream is = context.getContentResolver().openInputStream(uri)) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.toUpperCase().startsWith("FN") && line.indexOf(':') > 0) {
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "extractNameFromContactForm " + uri, e);
		}
		return null;
	}

	/**
	 * Copies the media parts (all but text) of an MMS to the Download folder.
	 */
	public static CopyMediaResult copyMedia(Context context, long msgId) {
		List<File> files = new ArrayList<>();
		PduBody body = getBody(context, msgId);
		if (body == null) return new CopyMediaResult(false, files);
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		boolean result = true;
		for (int i = 0; i < body.getPartsNum(); i++) {
			PduPart part = body.getPart(i);
			String ct = new String(part.getContentType());
			if (ContentType.isTextType(ct) && !"text/x-vCard".equalsIgnoreCase(ct)) continue;
			File file = new File(dir, extractPartFilename(msgId, part));
			try (InputStream is = context.getContentResolver().openInputStream(part.getDataUri());
				 OutputStream os = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) > 0) os.write(buf, 0, n);
				files.add(file);
			} catch (Exception e) {
				Log.e(TAG, "copyMedia " + file, e);
				result = false;
			}
		}
		return new CopyMediaResult(result && !files.isEmpty(), files);
	}

	/**
	 * True for an MMS of the outbox whose sending failed for good.
	 */
	public static boolean isFailedMessage(Context context, String id) {
		try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(Mms.CONTENT_URI, id),
				new String[]{"msg_box", "st"}, null, null, null)) {
			return c != null && c.moveToFirst() && c.getInt(0) == 4 && c.getInt(1) == 135;
		}
	}

	public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
		int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME;
		if (fullFormat || !DateUtils.isToday(when)) {
			flags |= DateUtils.FORMAT_SHOW_DATE;
		}
		if (fullFormat) {
			flags |= DateUtils.FORMAT_SHOW_YEAR;
		}
		return DateUtils.formatDateTime(context, when, flags);
	}

	/**
	 * Sends a read report with this status for each unread MMS of the threads that asked for one,
	 * then runs the callback.
	 */
	public static void handleReadReport(Context context, Collection<Long> threadIds, int status, Runnable callback) {
		String where = "m_type=132 AND read=0 AND rr=128";
		if (threadIds != null) where += " AND thread_id IN (" + TextUtils.join(",", threadIds) + ")";
		try (Cursor c = context.getContentResolver().query(Mms.CONTENT_URI, new String[]{"_id", "m_id"}, where, null, null)) {
			while (c != null && c.moveToNext()) {
				String from = getAddress(context, c.getLong(0), true);
				if (from == null || c.getString(1) == null) continue;
				try {
					com.google.android.mms.pdu.ReadRecInd ind = new com.google.android.mms.pdu.ReadRecInd(
							new com.google.android.mms.pdu.EncodedStringValue("insert-address-token"), c.getString(1).getBytes(),
							0x12, status, new com.google.android.mms.pdu.EncodedStringValue[]{
							new com.google.android.mms.pdu.EncodedStringValue(from)});
					byte[] pdu = new com.google.android.mms.pdu.PduComposer(context, ind).make();
					File file = new File(context.getCacheDir(), "rr." + c.getLong(0) + ".dat");
					try (OutputStream os = new FileOutputStream(file)) {
						os.write(pdu);
					}
					android.telephony.SmsManager.getDefault().sendMultimediaMessage(context,
							com.garleza.sms.imported.transaction.MmsFileProvider.uriFor(context, file), null, null, null);
				} catch (Exception e) {
					Log.e(TAG, "read report", e);
				}
			}
		}
		callback.run();
	}

	/**
	 * True when the named app (in this single-package build: this app) has at least this
	 * version.
	 */
	public static boolean ensureCanUseMms(Context context, String packageName, int minVersion) {
		if (packageName.startsWith("com.garleza.")) return true;
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= minVersion;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean getIsGroupMmsEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_mms_group_mms", true);
	}
}
