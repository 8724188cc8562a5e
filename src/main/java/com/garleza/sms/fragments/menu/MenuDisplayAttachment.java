/*
 * Shows a contextual menu over a multimedia message, with actions for saving its attachments,
 * deleting, forwarding, replying, calling, listing links, adding the sender to contacts and
 * showing details. The static factory picks the menu array from the theme and whether the contact
 * is new, and keeps either a MessageItem or a details Cursor for the details screen. onCreate
 * builds a Handler that the background save thread posts to, so the result dialogs open on the
 * main thread. onResume pulls URLs from the first text part once and writes their count into the
 * links entry. Actions that change or send messages first pass the default-application check.
 */
package com.garleza.sms.fragments.menu;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListURL;
import com.garleza.sms.MmsApp;
import com.garleza.sms.R;
import com.garleza.sms.fragments.FragmentChooseRecipient;
import com.garleza.sms.fragments.FragmentMessageDetails;
import com.garleza.sms.fragments.FragmentSmsComposeEdit;
import com.garleza.sms.imported.ContentType;
import com.garleza.sms.imported.exceptions.MmsException;
import com.garleza.sms.imported.model.SlideshowModel;
import com.garleza.sms.imported.pdu.EncodedStringValue;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.imported.pdu.PduPersister;
import com.garleza.sms.imported.pdu.SendReq;
import com.garleza.sms.imported.transaction.MmsMessageSender;
import com.garleza.sms.imported.ui.MessageItem;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.utilities.PhoneUtils;
import com.garleza.utilities.GarlezaURL;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MenuDisplayAttachment extends FragmentScreenListContextual {
	private final static String TAG = MenuDisplayAttachment.class.getName();
	// ---------
	// Variables
	private long _id = -1;
	/**
	 * Set by onDestroy or the back key, so save_attachments starts no copy thread once the screen
	 * is leaving.
	 */
	private boolean isExited = false;
	private ArrayList<PduPart> parts = null;
	private ArrayList<String> recipients = null;
	/**
	 * Only the Cursor constructor sets this, and display_details reads it only when msgItem is
	 * null.
	 */
	private Cursor cursor = null;
	private MessageItem msgItem = null;
	/**
	 * Filled lazily in onResume and then reused, so the link count and displayLinks see the same
	 * list.
	 */
	private ArrayList<GarlezaURL> urls = null;
	private Handler mHandler = null;

	// ------------
	// Constructors
	public static MenuDisplayAttachment createInstance(boolean isLight, boolean isNewContact, long id,
			ArrayList<PduPart> parts, ArrayList<String> recipients, MessageItem messageItem, Cursor details) {
		// Two flags choose among four arrays; for example, isLight true and isNewContact false
		// gives the light menu without the add-to-contacts entry.
		int menuId;
		if (isLight)
			if (isNewContact)
				menuId = R.array.garleza_sms_app_display_attachments_menu_with_add_light;
			else
				menuId = R.array.garleza_sms_app_display_attachments_menu_light;
		else if (isNewContact)
			menuId = R.array.garleza_sms_app_display_attachments_menu_with_add;
		else
			menuId = R.array.garleza_sms_app_display_attachments_menu;
		// A non-null MessageItem wins, and the details Cursor is then dropped.
		if (messageItem != null)
			return new MenuDisplayAttachment(menuId, id, parts, recipients, messageItem);
		else
			return new MenuDisplayAttachment(menuId, id, parts, recipients, details);
	}

	private MenuDisplayAttachment(int menuId, long id, ArrayList<PduPart> parts, ArrayList<String> recipients,
			Cursor cursor) {
		this(menuId, id, parts, recipients);
		this.cursor = cursor;
	}

	private MenuDisplayAttachment(int menuId, long id, ArrayList<PduPart> parts, ArrayList<String> recipients,
			MessageItem messageItem) {
		this(menuId, id, parts, recipients);
		this.msgItem = messageItem;
	}

	/**
	 * Both other constructors chain here, so id, parts and recipients are set before cursor or
	 * msgItem.
	 */
	private MenuDisplayAttachment(int menuId, long id, ArrayList<PduPart> parts, ArrayList<String> recipients) {
		super(menuId, R.layout.layout_list_item, R.array.garleza_sms_app_display_attachments_title, true);
		_id = id;
		this.parts = parts;
		this.recipients = recipients;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate so the save thread's messages run on this fragment's thread: what 0
		// means the copy succeeded, with the file name in obj, and what 1 means it failed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					String localFiles = (String) msg.obj;
					// Drops one trailing comma, so "a.jpg," becomes "a.jpg".
					if (localFiles != null && localFiles.length() > 0
							&& localFiles.lastIndexOf(",") == (localFiles.length() - 1))
						localFiles = localFiles.substring(0, localFiles.length() - 1);
					// Index 0 of the string array is the shown text and index 1 the second text;
					// each gets the file name in parentheses when one was passed.
					launchContextualMenuScreen(new FragmentScreenScrollYesNo(parent.getResources().getStringArray(
							R.array.garleza_sms_copy_to_sdcard_success)[0]
							+ ((localFiles != null) ? "(" + localFiles + ")" : ""), parent.getResources()
							.getStringArray(R.array.garleza_sms_copy_to_sdcard_success)[1]
							+ ((localFiles != null) ? "(" + localFiles + ")" : "")));
					break;
				case 1:
					launchContextualMenuScreen(new FragmentScreenScrollYesNo(parent.getResources().getStringArray(
							R.array.garleza_sms_copy_to_sdcard_fail)[0], parent.getResources().getStringArray(
							R.array.garleza_sms_copy_to_sdcard_fail)[1]));
					break;
				}
			}
		};
	}

	@Override
	public void onResume() {
		// Computed only on the first resume; later resumes reuse the cached list.
		if (urls == null)
			urls = getUrls();
		int nbUrls = 0;
		if (urls != null)
			nbUrls = urls.size();
		// The links entry gets " (n)" added to its label and "n" plus the title word as its second
		// text; with no text part, n is 0.
		setExtra(R.array.garleza_sms_menu_sms_detail_displaylinks, " (" + nbUrls + ")", " " + nbUrls + " "
				+ parent.getResources().getStringArray(R.array.garleza_sms_display_urls_title)[1]);
		super.onResume();
	}

	@Override
	public boolean isAutoFillList() {
		return true;
	}

	public void save_attachments() {
		if (!isExited)
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread; only the first copied file's name is passed on, or
					// an empty string when the list is empty.
					MmsHelper.CopyMediaResult res = MmsHelper.copyMedia(parent, _id);
					if (res.getResult()) {
						String firstFileName = "";
						if (!res.getFiles().isEmpty())
							firstFileName = res.getFiles().get(0).getName();
						mHandler.sendMessage(mHandler.obtainMessage(0, firstFileName));
					} else
						mHandler.sendMessage(mHandler.obtainMessage(1));
				}
			}).start();
	}

	public void removeSMS() {
		// An id of -1 means no stored message, so no delete dialog is offered.
		if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this) && _id != -1l) {
			String[] message = parent.getResources().getStringArray(R.array.garleza_sms_confirm_suppress_mms);
			String text = getTextFromParts();
			String display = message[0];
			// The message text replaces the "$mms" placeholder in both strings, wrapped by the
			// helper's encode and decode pair around replaceAll.
			display = display.replaceAll("\\$mms", MmsHelper.encodeStringByMarker(text));
			display = MmsHelper.decodeStringByMarker(display);
			String read = message[1];
			read = read.replaceAll("\\$mms", MmsHelper.encodeStringByMarker(text));
			read = MmsHelper.decodeStringByMarker(read);
			// Runs on confirmation. It builds the slideshow to drop its cached thumbnails and
			// removes the cached PDU before deleting the row. Failures are logged, and the
			// fragment is closed on the UI thread either way.
			launchContextualMenuScreen(new FragmentScreenScrollYesNo(display, read, new Runnable() {
				@Override
				public void run() {
					try {
						Uri uri = Uri.withAppendedPath(MmsHelper.Mms.CONTENT_URI, String.valueOf(_id));
						SlideshowModel mSlideshow = SlideshowModel.createFromMessageUri(parent, uri);
						MmsMessageSender.removeThumbnailsFromCache(mSlideshow);
						MmsApp.getApplication().getPduLoaderManager().removePdu(uri);
						int res = parent.getContentResolver().delete(uri, null, null);
						Log.d(TAG, "DeleteAllRunnable: " + res + " rows deleted");
					} catch (Throwable t) {
						Log.e("SmsDB", "", t);
					}
					parent.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.finishCurrentFragment();
						}
					});
				}
			}));
		}
	}

	public void forwardSMS() {
		if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) {
			try {
				// Copies the slideshow body into a new request with an empty subject and saves it
				// as a draft. The draft URI and the text then go to the recipient chooser. An
				// MmsException shows a toast.
				SendReq sendReq = new SendReq();
				sendReq.setSubject(new EncodedStringValue(""));
				sendReq.setBody(SlideshowModel.createFromMessageUri(parent,
						Uri.withAppendedPath(MmsHelper.Mms.CONTENT_URI, String.valueOf(_id))).makeCopy());
				PduPersister persister = PduPersister.getPduPersister(parent);
				Uri mTempMmsUri = persister.persist(sendReq, MmsHelper.Mms.Draft.CONTENT_URI, true, MmsHelper
						.getIsGroupMmsEnabled(parent), null);
				String text = getTextFromParts();
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentChooseRecipient(text, mTempMmsUri), true);
			} catch (MmsException e) {
				Log.e(TAG, "Failed to copy message:  id=" + _id);
				Toast.makeText(parent, "Can't save message", Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				Log.e(TAG, "", ex);
			}
		}
	}

	public void replySMS() {
		if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this))
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(recipients, "",
					FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE), true);
	}

	public void call() {
		// Calling needs exactly one recipient; an empty number does nothing, and more than one
		// recipient shows a dialog.
		if (recipients.size() == 1) {
			String number = recipients.get(0);
			if (!TextUtils.isEmpty(number)) {
				PhoneUtils.call(parent, number);
				parent.finishCurrentFragment();
			}
		} else
			launchContextualMenuScreen(new FragmentScreenScrollYesNo(parent.getResources().getStringArray(
					R.array.garleza_sms_too_many_recipients)[0], parent.getResources().getStringArray(
					R.array.garleza_sms_too_many_recipients)[1]));
	}

	public void displayLinks() {
		if (urls != null && urls.size() > 0)
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentScreenListURL.createInstance(parent,
					R.array.garleza_sms_display_urls_title, urls), true);
		else {
			String[] message = parent.getResources().getStringArray(R.array.garleza_sms_no_urls_found);
			makeToastAutoResize(message[0], message[1], true, false);
		}
	}

	public void addToContacts() {
		// Acts only with exactly one recipient, whose number goes into the pick-contact intent;
		// otherwise nothing happens.
		if (recipients != null && recipients.size() == 1) {
			Intent intent = new Intent("com.garleza.action.PICK_CONTACT");
			intent.putExtra("GARLEZA_ACTION_PICK_CONTACT", Intent.ACTION_PICK);
			intent.putExtra("GARLEZA_ACTION_FROM", "add_to_contact");
			intent.putExtra("phone", recipients.get(0));
			startActivity(intent);
			parent.finishCurrentFragment();
		}
	}

	@Override
	public void onDestroy() {
		// Marks the screen as gone before teardown so a later save request is ignored.
		isExited = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also sets the flag, before the superclass handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			isExited = true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the data of the first text part that is not text/x-vCard, decoded with the platform
	 * default charset, or "" when there is none.
	 */
	private String getTextFromParts() {
		String text = "";
		for (PduPart part : parts) {
			String ct = new String(part.getContentType());
			if (ContentType.isTextType(ct) && !"text/x-vCard".equals(ct)) {
				text = new String(part.getData());
				break;
			}
		}
		return text;
	}

	public ArrayList<GarlezaURL> getUrls() {
		ArrayList<GarlezaURL> urls = new ArrayList<GarlezaURL>();
		Pattern urlPattern = Pattern.compile("http(s)?\\:\\/\\/(\\p{Alnum}|\\p{Punct})*", Pattern.CASE_INSENSITIVE);
		Matcher matcher = urlPattern.matcher(getTextFromParts());
		while (matcher.find())
			urls.add(new GarlezaURL(matcher.group()));
		return urls;
	}

	public void display_details() {
		// The MessageItem path uses its stored size. The Cursor path sizes the slideshow, with 0
		// when it is null, and shows nothing without a cursor.
		if (msgItem != null)
			launchContextualMenuScreen(new FragmentMessageDetails(msgItem, null, msgItem.mMessageSize, true));
		else
			try {
				SlideshowModel mSlideshow = SlideshowModel.createFromMessageUri(parent, Uri.withAppendedPath(
						MmsHelper.Mms.CONTENT_URI, String.valueOf(_id)));
				if (cursor != null) {
					int size = (mSlideshow == null) ? 0 : mSlideshow.getTotalMessageSize();
					launchContextualMenuScreen(new FragmentMessageDetails(null, cursor, size, true));
				}
			} catch (MmsException e) {
				Log.e(TAG, "", e);
			}
	}
}
