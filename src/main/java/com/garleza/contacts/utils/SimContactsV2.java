/*
 * Imports SIM phone book entries. Each entry read from the ICC cursor becomes its own batch: a raw
 * contact insert, then data rows pointing back to it. A failed batch throws out of doImport, and
 * entries applied before it stay. The cursor is closed in every case.
 */
package com.garleza.contacts.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Copies the SIM phone book (content://icc/adn: name, number, emails) into the contacts provider,
 * one raw contact per SIM entry.
 */
public class SimContactsV2 {

	public static final Uri ICC_URI = Uri.parse("content://icc/adn");

	private final Context context;

	public SimContactsV2(Context context) {
		this.context = context;
	}

	public void doImport() throws RemoteException, OperationApplicationException {
		Cursor c = context.getContentResolver().query(ICC_URI, null, null, null, null);
		if (c == null) {
			// No cursor from the SIM provider means there is nothing to import, and no error is
			// raised.
			return;
		}
		try {
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex("name"));
				String number = c.getString(c.getColumnIndex("number"));
				int emailsIndex = c.getColumnIndex("emails");
				// The emails column may be absent, in which case getColumnIndex returns -1 and the
				// entry gets no email rows.
				String emails = emailsIndex >= 0 ? c.getString(emailsIndex) : null;
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				// A null account type and name create a device-local raw contact that is not tied
				// to any account.
				ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
						.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
						.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
						.build());
				// Back reference 0 takes the raw contact id from the result of the first operation
				// in this batch, so that insert must stay at index 0.
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, TextUtils.isEmpty(name) ? number : name)
						.build());
				// Every number is saved with the mobile type.
				if (!TextUtils.isEmpty(number)) {
					ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
							.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
							.build());
				}
				if (!TextUtils.isEmpty(emails)) {
					// Emails are comma separated and trimmed; a value with three parts, one of
					// them blank, gives two email rows.
					for (String email : emails.split(",")) {
						if (!TextUtils.isEmpty(email.trim())) {
							ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
									.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email.trim())
									.build());
						}
					}
				}
				// One batch per SIM entry, so an exception here ends the loop partway through the
				// import.
				context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			}
		} finally {
			c.close();
		}
	}
}
