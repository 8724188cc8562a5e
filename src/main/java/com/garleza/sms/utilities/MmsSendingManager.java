/*
 * Holds the recipients, the text and the attachments of one multimedia message, and turns them
 * into a stored and sent message. The add methods check an attachment's type and size, then
 * replace any earlier attachment; load may rebuild several attachments from a stored message.
 * Failures go through error to both the listener and the handler. buildRequest puts the text part
 * first and then the attachment parts. storeDraft persists that request into the drafts box,
 * points the attachments at the stored parts and deletes the previously stored copy. sendMms and
 * the background draft save both go through the synchronized storeDraft.
 */
package com.garleza.sms.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.garleza.sms.R;
import com.garleza.sms.imported.ContentType;
import com.garleza.sms.imported.MmsConfig;
import com.garleza.sms.imported.data.DraftCache;
import com.garleza.sms.imported.exceptions.MmsException;
import com.garleza.sms.imported.pdu.EncodedStringValue;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.imported.pdu.PduPersister;
import com.garleza.sms.imported.pdu.SendReq;
import com.garleza.sms.imported.transaction.MmsMessageSender;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Builds a multimedia message from a text and one attachment (an image or a vCard), stores it as
 * a draft and sends it. Attachment errors go to the error handler as negative codes: -1 media not
 * added, -2 too large, -3 unsupported type, -10 vCard not added.
 */
public class MmsSendingManager {
	private static final String TAG = "MmsSendingManager";

	private final Context mContext;
	private final ArrayList<String> mRecipients;
	private String mBody;
	/**
	 * URI of the stored copy of this message. It stays null until load or storeDraft sets it, and
	 * each storeDraft replaces it and deletes the old one.
	 */
	private Uri mMessageUri;
	/**
	 * Attachments in the order they are added to the message body. The add path keeps at most one,
	 * but load can add one per image or vCard part.
	 */
	private final ArrayList<Attachment> mAttachments = new ArrayList<>();
	private MmsHelper.MessageStatusListener mListener;
	private Handler mErrorHandler;

	/**
	 * Immutable record of an attachment; storeDraft swaps in new instances instead of changing
	 * these.
	 */
	private static class Attachment {
		final Uri uri;
		final String contentType;
		final String name;
		final long size;

		Attachment(Uri uri, String contentType, String name, long size) {
			this.uri = uri;
			this.contentType = contentType;
			this.name = name;
			this.size = size;
		}
	}

	public MmsSendingManager(Context context, ArrayList<String> recipients, String body) {
		mContext = context;
		mRecipients = recipients;
		mBody = body;
	}

	/**
	 * A manager for a stored message (a draft or a failed one): its image and vCard parts become
	 * the attachments.
	 */
	public static MmsSendingManager load(Context context, ArrayList<String> recipients, String body, Uri messageUri) {
		MmsSendingManager manager = new MmsSendingManager(context, recipients, body);
		manager.mMessageUri = messageUri;
		try {
			// Only the stored parts are read here; the text comes from the body argument, so the
			// stored text part is never turned into an attachment.
			PduBody stored = PduPersister.getPduPersister(context).loadBody(messageUri);
			for (int i = 0; i < stored.getPartsNum(); i++) {
				PduPart part = stored.getPart(i);
				String ct = new String(part.getContentType());
				if (ContentType.isImageType(ct) || "text/x-vCard".equalsIgnoreCase(ct)) {
					// An unnamed part is named after its index, so an unnamed third part becomes
					// "part2".
					String name = part.getName() != null ? new String(part.getName()) : "part" + i;
					manager.mAttachments.add(new Attachment(part.getDataUri(), ct, name, manager.sizeOf(part.getDataUri())));
				}
			}
		} catch (MmsException e) {
			// The manager is still returned with its URI set, so a later store replaces and
			// deletes that stored message.
			Log.e(TAG, "load " + messageUri, e);
		}
		return manager;
	}

	public void setMessageStatusListener(MmsHelper.MessageStatusListener listener) {
		mListener = listener;
	}

	public void setErrorHandler(Handler handler) {
		mErrorHandler = handler;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public Uri getMessageUri() {
		return mMessageUri;
	}

	/**
	 * Both channels get the same code; on the handler it arrives as the what field of an empty
	 * Message.
	 */
	private void error(int code) {
		if (mListener != null) mListener.onAttachmentError(code);
		if (mErrorHandler != null) mErrorHandler.sendEmptyMessage(code);
	}

	/**
	 * A file URI gives its file length. Other URIs ask the provider for its SIZE column and,
	 * failing that, read the whole stream and count the bytes. The result is -1 when the stream
	 * cannot be opened or read.
	 */
	private long sizeOf(Uri uri) {
		if ("file".equals(uri.getScheme())) return new File(uri.getPath()).length();
		try (Cursor c = mContext.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
			if (c != null && c.moveToFirst() && !c.isNull(0)) return c.getLong(0);
		} catch (RuntimeException e) {
			// size unknown
		}
		try (InputStream is = mContext.getContentResolver().openInputStream(uri)) {
			long n = 0;
			byte[] buf = new byte[8192];
			int r;
			while ((r = is.read(buf)) > 0) n += r;
			return n;
		} catch (Exception e) {
			return -1;
		}
	}

	private String typeOf(Uri uri) {
		// Only content URIs are asked for a provider type. Otherwise, or when the provider gives
		// none, the lower-cased extension of the URI string is mapped, so ".../photo.JPG" gives
		// "jpg" and then "image/jpeg".
		String type = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? mContext.getContentResolver().getType(uri) : null;
		if (type == null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase());
		}
		return type;
	}

	/**
	 * failure is the code reported when the size is unknown. The size limit compares attachment
	 * bytes plus the body's character count; a 1000-byte image with a 20-character text counts as
	 * 1020.
	 */
	private boolean add(Uri uri, String contentType, int failure) {
		long size = sizeOf(uri);
		if (size < 0) {
			error(failure);
			return false;
		}
		long total = size + (mBody == null ? 0 : mBody.length());
		if (total > MmsConfig.getMaxMessageSize()) {
			error(-2);
			return false;
		}
		// Read before the clear, so onProtocolChanged(true) fires only when the message goes from
		// no attachment to one.
		boolean wasMms = requiresMms();
		mAttachments.clear();
		// The name is the last segment of the URI path, so a path ending in "/images/42" is named
		// "42".
		mAttachments.add(new Attachment(uri, contentType, new File(uri.getPath()).getName(), size));
		if (mListener != null) {
			if (!wasMms) mListener.onProtocolChanged(true);
			mListener.onAttachmentChanged();
		}
		return true;
	}

	/**
	 * Makes this image the attachment (it replaces any other one).
	 */
	public void addImage(Uri uri, boolean append) {
		String type = typeOf(uri);
		// Checked before add, so an unsupported type is reported as -3 without its size ever being
		// read.
		if (type == null || !ContentType.isImageType(type)) {
			error(-3);
			return;
		}
		add(uri, type, -1);
	}

	/**
	 * Makes this vCard the attachment (it replaces any other one).
	 */
	public void addContact(Uri uri, boolean append) {
		// The type is fixed here and not checked against the URI.
		add(uri, "text/x-vCard", -10);
	}

	public boolean hasAttachment() {
		return !mAttachments.isEmpty();
	}

	/**
	 * Text alone never makes the message MMS; only an attachment does.
	 */
	public boolean requiresMms() {
		return hasAttachment();
	}

	public boolean hasMmsContentToSave() {
		return hasAttachment() || !TextUtils.isEmpty(mBody);
	}

	/**
	 * Notifies in the reverse order of add: the attachment change first, then
	 * onProtocolChanged(false), and the latter only if there was an attachment to remove.
	 */
	public void cleanAttachments() {
		boolean wasMms = requiresMms();
		mAttachments.clear();
		if (mListener != null) {
			mListener.onAttachmentChanged();
			if (wasMms) mListener.onProtocolChanged(false);
		}
	}

	/**
	 * One line per attachment: its type and name, with its size for display.
	 */
	public String getAttachmentsDetails(boolean display) {
		StringBuilder sb = new StringBuilder();
		for (Attachment a : mAttachments) {
			boolean image = ContentType.isImageType(a.contentType);
			String[] type = mContext.getResources().getStringArray(image ? R.array.garleza_sms_type_image : R.array.garleza_sms_type_vcard);
			sb.append(display ? type[0] : type[1]).append(": ").append(a.name);
			// The size is rounded up to whole kilobytes, so 1500 bytes shows as 2 and 1024 bytes
			// as 1.
			if (display) sb.append(" (").append((a.size + 1023) / 1024).append(" ").append(mContext.getString(R.string.kilobyte)).append(")");
			sb.append("\n");
		}
		// trim removes the newline after the last line, and gives an empty string when there are
		// no attachments.
		return sb.toString().trim();
	}

	private SendReq buildRequest() {
		SendReq req = new SendReq();
		for (String r : mRecipients) {
			// Empty recipients are left out of the To header.
			if (!TextUtils.isEmpty(r)) req.addTo(new EncodedStringValue(r));
		}
		PduBody body = new PduBody();
		if (!TextUtils.isEmpty(mBody)) {
			PduPart text = new PduPart();
			text.setContentType(ContentType.TEXT_PLAIN.getBytes());
			text.setCharset(106);
			text.setName("text_0.txt".getBytes());
			text.setContentLocation("text_0.txt".getBytes());
			text.setData(mBody.getBytes());
			body.addPart(text);
		}
		// Attachment parts carry only their data URI, not the bytes, and are added last in list
		// order; storeDraft depends on that order.
		for (Attachment a : mAttachments) {
			PduPart part = new PduPart();
			part.setContentType(a.contentType.getBytes());
			part.setName(a.name.getBytes());
			part.setContentLocation(a.name.getBytes());
			part.setDataUri(a.uri);
			body.addPart(part);
		}
		req.setBody(body);
		return req;
	}

	/**
	 * Stores the message as the draft of its thread, in the background.
	 */
	public void asyncUpdateDraftMmsMessage(final long threadId) {
		// A new thread is started on each call. The thread is marked as having a draft only when
		// storeDraft returns without throwing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					storeDraft();
					DraftCache.getInstance().setDraftState(threadId, true);
				} catch (MmsException e) {
					Log.e(TAG, "draft not saved", e);
				}
			}
		}).start();
	}

	/**
	 * synchronized so that a background draft save and a send do not persist or delete the same
	 * message concurrently.
	 */
	private synchronized Uri storeDraft() throws MmsException {
		SendReq req = buildRequest();
		Uri old = mMessageUri;
		mMessageUri = PduPersister.getPduPersister(mContext).persist(req, Uri.parse("content://mms/drafts"), true,
				MmsHelper.getIsGroupMmsEnabled(mContext), null);
		// The attachments now point at the stored copies, which outlive the old message.
		PduBody body = req.getBody();
		// The attachments are the last parts, so with a text part and one attachment there are 2
		// parts and the first attachment part is at index 1.
		int first = body.getPartsNum() - mAttachments.size();
		for (int i = 0; i < mAttachments.size(); i++) {
			Attachment a = mAttachments.get(i);
			mAttachments.set(i, new Attachment(body.getPart(first + i).getDataUri(), a.contentType, a.name, a.size));
		}
		// The old copy is deleted only after the new one is persisted, so a failing persist throws
		// and leaves it in place.
		if (old != null) mContext.getContentResolver().delete(old, null, null);
		return mMessageUri;
	}

	/**
	 * Stores the message and hands it to the MMS sender.
	 */
	public void sendMms() throws MmsException {
		// If storeDraft or sending throws, onMessageSent is skipped and the exception reaches the
		// caller.
		if (mListener != null) mListener.onPreMessageSent();
		Uri uri = storeDraft();
		String[] dests = new String[mRecipients.size()];
		new MmsMessageSender(mContext, uri, mRecipients.toArray(dests), null).sendMessage(System.currentTimeMillis());
		if (mListener != null) mListener.onMessageSent();
	}
}
