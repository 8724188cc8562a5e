/*
 * Handles one intent per start and then stops that start id. Import parses every card from the
 * file or URI and applies one batch per card: a raw contact, then name, phone (always as mobile)
 * and email rows that back-reference its id; success means at least one card was read and nothing
 * threw. Export reads each contact with its phone and email data rows and writes them all as vCard
 * 3.0.
 */
package com.garleza.standin.vcard;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.Email;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

/**
 * Stand-in for the phone's vCard import/export service (com.garleza.action.IMPORT_VCARD and
 * EXPORT_VCARD), done with ez-vcard over the contacts provider. Import reads
 * com.garleza.extra.EXTRA_PATH (a file) or EXTRA_URI and answers
 * com.garleza.extra.ACTION_IMPORT_VCARD_SUCCESSFUL or _FAILURE; export writes every contact to
 * EXTRA_PATH and answers export_contacts_finished.
 */
public class VCardService extends Service {

	private static final String TAG = "VCardService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.garleza.action.IMPORT_VCARD".equals(intent.getAction())) {
			boolean ok;
			try {
				ok = importCards(intent) > 0;
			} catch (Exception e) {
				Log.e(TAG, "import failed", e);
				ok = false;
			}
			sendBroadcast(new Intent(ok ? "com.garleza.extra.ACTION_IMPORT_VCARD_SUCCESSFUL" : "com.garleza.extra.ACTION_IMPORT_VCARD_FAILURE"));
		} else if (intent != null && "com.garleza.action.EXPORT_VCARD".equals(intent.getAction())) {
			try {
				exportCards(new File(intent.getStringExtra("com.garleza.extra.EXTRA_PATH")));
			} catch (Exception e) {
				Log.e(TAG, "export failed", e);
			}
			sendBroadcast(new Intent("export_contacts_finished"));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private int importCards(Intent intent) throws Exception {
		List<VCard> cards;
		String path = intent.getStringExtra("com.garleza.extra.EXTRA_PATH");
		if (path != null) {
			cards = Ezvcard.parse(new File(path).toPath()).all();
		} else {
			Object extra = intent.getExtras().get("com.garleza.extra.EXTRA_URI");
			Uri uri = extra instanceof Uri ? (Uri) extra : Uri.parse(String.valueOf(extra));
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				cards = Ezvcard.parse(in).all();
			} finally {
				in.close();
			}
		}
		for (VCard card : cards) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			ContentProviderOperation.Builder name = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			StructuredName n = card.getStructuredName();
			if (n != null && (n.getGiven() != null || n.getFamily() != null)) {
				name.withValue(CommonDataKinds.StructuredName.GIVEN_NAME, n.getGiven())
						.withValue(CommonDataKinds.StructuredName.FAMILY_NAME, n.getFamily());
			}
			if (card.getFormattedName() != null) {
				name.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, card.getFormattedName().getValue());
			}
			ops.add(name.build());
			for (Telephone tel : card.getTelephoneNumbers()) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Phone.NUMBER, tel.getText())
						.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE).build());
			}
			for (Email email : card.getEmails()) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Email.ADDRESS, email.getValue()).build());
			}
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}
		return cards.size();
	}

	private void exportCards(File file) throws Exception {
		List<VCard> cards = new ArrayList<VCard>();
		Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		while (contacts != null && contacts.moveToNext()) {
			VCard card = new VCard();
			card.setFormattedName(contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
			Cursor data = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=?",
					new String[]{contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID))}, null);
			while (data.moveToNext()) {
				String mime = data.getString(data.getColumnIndex(ContactsContract.Data.MIMETYPE));
				String value = data.getString(data.getColumnIndex(ContactsContract.Data.DATA1));
				if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) card.addTelephoneNumber(value);
				else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) card.addEmail(value);
			}
			data.close();
			cards.add(card);
		}
		if (contacts != null) contacts.close();
		java.io.OutputStream out = new java.io.FileOutputStream(file);
		try {
			Ezvcard.write(cards).version(VCardVersion.V3_0).go(out);
		} finally {
			out.close();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
