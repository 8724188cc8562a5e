/*
 * Reads one contact's data from the Android contacts provider into typed field lists, builds field
 * lists for new-contact forms, and imports contacts either from the SIM or from a vCard-style text
 * file found on external storage. Each per-kind reader (names, numbers, emails, addresses,
 * birthdays, notes, ringtone) runs its own provider query keyed by contact id, and getFieldList
 * gathers their results in a fixed order ending with a SUBMIT entry. The file import runs
 * getContactList, which scans storage recursively, filters the first matching file through
 * FilterInputStream, parses its BEGIN:VCARD/END:VCARD blocks line by line and hands the cards to
 * importAllFileContacts, which writes one batch per contact. The scan shares two static fields,
 * vcards and mCheckedPaths, and getContactList resets both before each scan.
 */
package com.garleza.contacts.utils;

import static com.garleza.contacts.helper.ContactsHelper.UPDATE_STATUS.NEW;
import static com.garleza.contacts.helper.ContactsHelper.UPDATE_STATUS.UP;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.garleza.MyLog;
import com.google.android.mms.pdu.QuotedPrintable;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.utilities.GarlezaDeviceProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

public class Utilities {

	private static final String NAME = "name";
	private static final String NUMBER = "number";
	private static final String EMAILS = "emails";
	private static final String[] PROJECTION = new String[]{NAME, NUMBER, EMAILS};
	private static final int INDEX_NAME = 0;
	private static final int INDEX_NUMBER = 1;
	private static final int INDEX_EMAILS = 2;

	// ************************//
	// Contact part //
	// ************************//

	public static ContactsHelper.Result_field getFirstName(Context c, String id) {
		// Both values come from the last structured-name row the query returns. The result puts
		// one space before the middle name, so given "Ana" and middle "Maria" give "Ana Maria",
		// while a null middle name adds nothing.
		String name_data = "";
		String middle_data = "";
		String[] projection = new String[]{ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
				ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME};
		// The MIMETYPE placeholder is bound to the structured-name item type through
		// whereNameParams. The visible-group filter is added unless the device check returns true.
		// The contact id is appended as literal SQL text, so id must be numeric text.
		String where = ContactsContract.Data.MIMETYPE + " = ? AND ";
		if (!GarlezaDeviceProperties.isXperiaE3()) {
			where += ContactsContract.Data.IN_VISIBLE_GROUP + "=1 AND ";
		}
		where += ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id;
		String[] whereNameParams = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
		Cursor nameCur = c.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where, whereNameParams, null);
		// Each row overwrites the previous values, so when a contact has several name rows only
		// the last one counts.
		while (nameCur.moveToNext()) {
			name_data = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
			middle_data = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
		}
		nameCur.close();
		return new ContactsHelper.Result_field((name_data != null ? name_data : "") + (middle_data != null ? " " + middle_data : ""), Long.parseLong("0"));
	}

	/**
	 * Builds "prefix family suffix" from the last structured-name row, using the same filter as
	 * getFirstName and skipping empty parts. For example, prefix "Dr", family "Lee" and no suffix
	 * give "Dr Lee" once the trailing space is trimmed. The id stored in the result is always
	 * zero.
	 */
	public static ContactsHelper.Result_field getFamilyName(Context c, String id) {
		String name_data = "";
		String prefix_data = "";
		String suffix_data = "";
		String[] projection = new String[]{ContactsContract.CommonDataKinds.StructuredName.PREFIX,
				ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
				ContactsContract.CommonDataKinds.StructuredName.SUFFIX};
		String where = ContactsContract.Data.MIMETYPE + " = ? AND ";
		if (!GarlezaDeviceProperties.isXperiaE3()) {
			where += ContactsContract.Data.IN_VISIBLE_GROUP + "=1 AND ";
		}
		where += ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id;
		String[] whereNameParams = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
		Cursor nameCur = c.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where, whereNameParams, null);
		while (nameCur.moveToNext()) {
			prefix_data = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
			name_data = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
			suffix_data = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
		}
		nameCur.close();
		String tmp = "";

		if (!TextUtils.isEmpty(prefix_data)) {
			tmp += prefix_data + " ";
		}
		if (!TextUtils.isEmpty(name_data)) {
			tmp += name_data + " ";
		}
		if (!TextUtils.isEmpty(suffix_data)) {
			tmp += suffix_data + " ";
		}

		return new ContactsHelper.Result_field(tmp.trim(), Long.parseLong("0"));
	}

	/**
	 * Returns one entry per phone row of the contact, pairing the number text with that data row's
	 * _ID. Rows with a null number are skipped, and a contact with no numbers gives an empty list.
	 */
	public static ArrayList<ContactsHelper.Result_field> getNumbers(Context c, String id) {
		ArrayList<ContactsHelper.Result_field> numbers = new ArrayList<ContactsHelper.Result_field>();
		String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id;
		Cursor nameCur = c.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, null, null);
		while (nameCur.moveToNext()) {
			String number = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// _ID is read as a string and parsed, so Long.parseLong throws NumberFormatException
			// if the text is not a decimal number.
			Long number_id = Long.parseLong(nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
			if (number != null) {
				numbers.add(new ContactsHelper.Result_field(number, number_id));
			}
		}
		nameCur.close();
		return numbers;
	}

	/**
	 * Same pattern as getNumbers, applied to email rows and their ADDRESS column. Null addresses
	 * are skipped.
	 */
	public static ArrayList<ContactsHelper.Result_field> getEmails(Context c, String id) {
		ArrayList<ContactsHelper.Result_field> emails = new ArrayList<ContactsHelper.Result_field>();
		String where = ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id;
		Cursor nameCur = c.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, where, null, null);
		while (nameCur.moveToNext()) {
			String email = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
			Long email_id = Long.parseLong(nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID)));
			if (email != null) {
				emails.add(new ContactsHelper.Result_field(email, email_id));
			}
		}
		nameCur.close();
		return emails;
	}

	/**
	 * Uses only FORMATTED_ADDRESS, so a postal row whose formatted string is null is left out even
	 * if its structured parts are filled.
	 */
	public static ArrayList<ContactsHelper.Result_field> getAddresses(Context c, String id) {
		ArrayList<ContactsHelper.Result_field> addresses = new ArrayList<ContactsHelper.Result_field>();
		String where = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=" + id;
		Cursor nameCur = c.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, where, null, null);
		while (nameCur.moveToNext()) {
			String address = nameCur.getString(nameCur
					.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
			Long address_id = Long.parseLong(nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal._ID)));
			if (address != null) {
				addresses.add(new ContactsHelper.Result_field(address, address_id));
			}
		}
		nameCur.close();
		return addresses;
	}

	/**
	 * Selects only birthday-type event rows from the generic data table, with the mime type quoted
	 * inline instead of bound. START_DATE is kept as stored text without parsing, and _ID is read
	 * directly as a long.
	 */
	public static ArrayList<ContactsHelper.Result_field> getBirthdays(Context c, String id) {
		ArrayList<ContactsHelper.Result_field> birthdays = new ArrayList<ContactsHelper.Result_field>();
		String where = ContactsContract.Data.CONTACT_ID + "=" + id + " AND " + ContactsContract.CommonDataKinds.Event.MIMETYPE
				+ "='" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' AND "
				+ ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
		Cursor nameCur = c.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
		while (nameCur.moveToNext()) {
			String bd = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
			long id_temp = nameCur.getLong(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Event._ID));
			if (bd != null) {
				birthdays.add(new ContactsHelper.Result_field(bd, id_temp));
			}
		}
		nameCur.close();
		return birthdays;
	}

	/**
	 * The DATA1<>'' condition drops rows whose note column is empty. NOTE is that same DATA1
	 * column, so the null check below removes what is left of the blank notes.
	 */
	public static ArrayList<ContactsHelper.Result_field> getNotes(Context c, String id) {
		ArrayList<ContactsHelper.Result_field> notes = new ArrayList<ContactsHelper.Result_field>();
		String where = ContactsContract.Data.CONTACT_ID + "=" + id + " AND " + ContactsContract.Data.MIMETYPE +
		"='" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.Data.DATA1 + "<>''";
		Cursor nameCur = c.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
		while (nameCur.moveToNext()) {
			String aNote = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
			long id_temp = nameCur.getLong(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Note._ID));
			if (aNote != null) {
				notes.add(new ContactsHelper.Result_field(aNote, id_temp));
			}
		}
		nameCur.close();
		return notes;
	}

	/**
	 * Walks every data row of the contact, whatever its kind, and keeps the CUSTOM_RINGTONE and
	 * _ID of the last row. It returns null when that last value is null or when the contact has no
	 * rows.
	 */
	public static ContactsHelper.Result_field getRingtone(Context c, String id) {
		String ringtone = null;
		long ringtone_id = 0;
		String where = ContactsContract.Data.CONTACT_ID + "=" + id;
		Cursor nameCur = c.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
		while (nameCur.moveToNext()) {
			ringtone = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE));
			ringtone_id = Long.parseLong(nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
		}
		nameCur.close();
		if (ringtone != null) {
			return new ContactsHelper.Result_field(ringtone, ringtone_id);
		}
		return null;
	}

	/**
	 * Builds the edit-form list in a fixed order: first name, last name, then every number, email,
	 * address, birthday and note, the ringtone if present, and finally a SUBMIT entry with a null
	 * value. Every entry is marked UP. Each reader runs its own query, so the list reflects the
	 * provider at the moment of the call.
	 */
	public static ArrayList<ContactsHelper.EditField> getFieldList(Context c, String ID) {
		ArrayList<ContactsHelper.Result_field> list;
		MyLog.log(c, "ID=" + ID);
		ArrayList<ContactsHelper.EditField> fields = new ArrayList<ContactsHelper.EditField>();
		fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.FIRST_NAME, getFirstName(c, ID), UP));
		fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.LAST_NAME, getFamilyName(c, ID), UP));
		list = getNumbers(c, ID);
		for (int i = 0; i < list.size(); i++) {
			fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.NUMBER, list.get(i), UP));
		}
		list = getEmails(c, ID);
		for (int i = 0; i < list.size(); i++) {
			fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.EMAIL, list.get(i), UP));
		}
		list = getAddresses(c, ID);
		for (int i = 0; i < list.size(); i++) {
			fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.ADDRESS, list.get(i), UP));
		}
		list = getBirthdays(c, ID);
		for (int i = 0; i < list.size(); i++) {
			fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.BIRTHDAY, list.get(i), UP));
		}
		list = getNotes(c, ID);
		for (int i = 0; i < list.size(); i++) {
			fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.NOTE, list.get(i), UP));
		}
		ContactsHelper.Result_field tmp = getRingtone(c, ID);
		if (tmp != null) {
			fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.RINGTONE, tmp, UP));
		}
		fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.SUBMIT, null, UP));
		return fields;
	}

	/**
	 * Template for a blank contact: first name, last name, one number slot and SUBMIT, all marked
	 * NEW with null values.
	 */
	public static ArrayList<ContactsHelper.EditField> getNewFieldList() {
		ArrayList<ContactsHelper.EditField> fields = new ArrayList<ContactsHelper.EditField>();
		fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.FIRST_NAME, null, NEW));
		fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.LAST_NAME, null, NEW));
		fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.NUMBER, null, NEW));
		fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.SUBMIT, null, NEW));
		return fields;
	}

	/**
	 * Same as getNewFieldList, but with an email slot in place of the number slot.
	 */
	public static ArrayList<ContactsHelper.EditField> getNewFieldListForEmail() {
		ArrayList<ContactsHelper.EditField> fields = new ArrayList<ContactsHelper.EditField>();
		fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.FIRST_NAME, null, NEW));
		fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.LAST_NAME, null, NEW));
		fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.EMAIL, null, NEW));
		fields.add(new ContactsHelper.EditField(ContactsHelper.DATATYPE.SUBMIT, null, NEW));
		return fields;
	}

	/**
	 * Wraps the number in an Intent with a custom send-SMS action, under the extra key data1. No
	 * component is chosen here, so any receiver registered for that action can handle it.
	 */
	public static Intent create_sms_intent(String number) {
		Intent i;
		i = new Intent("com.garleza.action.SEND_SMS");
		i.putExtra("data1", number);
		return i;
	}

	/**
	 * The address is stored under EXTRA_EMAIL as a single String, not a String array.
	 */
	public static Intent create_email_intent(String address) {
		Intent i;
		i = new Intent("com.garleza.action.SEND_MAIL");
		i.putExtra(Intent.EXTRA_EMAIL, address);
		return i;
	}

	/**
	 * Returns the RAW_CONTACT_ID of the first data row found for the contact. It returns an empty
	 * string when there is no row or the value is null or empty.
	 */
	public static String getRawContactId(ContentResolver cr, String contactId) {
		String[] projection = new String[]{ContactsContract.Data.RAW_CONTACT_ID};
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.CONTACT_ID + "=" + contactId, null,
				null);
		if (c != null && c.getCount() != 0 && c.moveToFirst()) {
			String rawContactId = c.getString(c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
			if (rawContactId != null && !rawContactId.equals("")) {
				c.close();
				return rawContactId;
			}
		}
		c.close();
		return "";
	}

	/**
	 * Inverse of getRawContactId: returns the CONTACT_ID of the first data row for the raw
	 * contact, or an empty string when none is found.
	 */
	public static String getContactId(ContentResolver cr, String rawContactId) {
		String[] projection = new String[]{ContactsContract.Data.CONTACT_ID};
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.RAW_CONTACT_ID + "=" + rawContactId,
				null, null);
		if (c != null && c.getCount() != 0 && c.moveToFirst()) {
			String contactId = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
			if (contactId != null && !contactId.equals("")){
				c.close();
				return contactId;
			}
		}
		c.close();
		return "";
	}

	/**
	 * The whole SIM import is done by SimContactsV2.doImport. RemoteException and
	 * OperationApplicationException from it reach the caller unchanged.
	 */
	public static void importAllSimContacts(Context context) throws RemoteException, OperationApplicationException {
		SimContactsV2 simContactsV2 = new SimContactsV2(context);
		simContactsV2.doImport();
	}

	/**
	 * Import all the contacts from a file.
	 *
	 * @return the number of imported contacts, or -1 if no contact file was found.
	 */
	public static int importAllFileContacts(Context context, ContactsHelper.LoadingFinished listener) throws Throwable {
		// ops holds the operations for one contact only. It is applied and cleared at the end of
		// each loop pass, so back-reference index 0 always points at that contact's raw-contact
		// insert.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		AccountManager am =  AccountManager.get(context);
		// The first account of type com.google, if there is one, owns the new raw contacts. With
		// no such account, account type and name are both null.
		Account[] accounts = am.getAccountsByType("com.google");
		int numberOfImported = 0;
		ArrayList<Contact> contacts = getContactList();
		// A null list means storage was missing or unreadable, or no matching file was found. The
		// listener is told of the failure and -1 is returned.
		if (contacts == null) {
			if (listener != null) {
				listener.onLoadingFailed();
			}
			numberOfImported = -1;
		} else {
			Log.e("DEBUG", "importAllFileContacts begin");
			for (int i = 0; i < contacts.size(); i++) {
				// This insert must be the first operation in ops. Every data insert below uses
				// withValueBackReference(..., 0), which takes the raw-contact id produced by
				// operation 0 of the same batch.
				ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
						.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, (accounts.length > 0 ? accounts[0].type : null))
						.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, (accounts.length > 0 ? accounts[0].name : null))
						.build());
				String firstname = "", lastname = "";
				String value;

				// Map keys are unique, so each contact yields at most one cell number, one other
				// number and one email. HashMap iteration order is not fixed, but the names are
				// only collected here and written after the loop, so the order does not matter.
				Set<TYPE> keys = contacts.get(i).map.keySet();
				for (TYPE elem : keys) {
					value = contacts.get(i).map.get(elem);

					switch (elem) {
						case FIRST_NAME:
							firstname = value;
							break;
						case LAST_NAME:
							lastname = value;
							break;
						case CELL_PHONE:
							if (value != null) {
								ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
										.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
										.withValue(ContactsContract.Data.MIMETYPE,
												ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
										.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, value)
										.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
										.build());
							}
							break;
						case OTHER_PHONE:
							if (value != null) {
								ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
										.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
										.withValue(ContactsContract.Data.MIMETYPE,
												ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
										.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, value)
										.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
										.build());
							}
							break;
						case EMAIL:
							if (value != null) {
								ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
										.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
										.withValue(ContactsContract.Data.MIMETYPE,
												ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
										.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, value)
										.build());
							}
							break;
					}
				}

				// The display name is written as "last first": last "Doe" and first "John" give
				// "Doe John". With neither name the trimmed result is empty, and a name row is
				// still inserted.
				String displayname = "";
				if (lastname != null) {
					displayname += lastname + " ";
				}
				if (firstname != null) {
					displayname += firstname + " ";
				}

				displayname = displayname.trim();
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayname)
						.build());

				// Each contact is its own batch. If applyBatch throws, the exception leaves the
				// method, contacts already applied stay stored, and no listener callback runs.
				context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

				ops.clear();
				numberOfImported++;
			}
			// Success needs at least one import and every parsed contact imported. A file with no
			// cards gives zero contacts, which reports failure but returns 0.
			if (numberOfImported > 0 && numberOfImported == contacts.size()) {
				if (listener != null) {
					listener.onLoadingFinished();
				}
			} else {
				if (listener != null) {
					listener.onLoadingFailed();
				}
			}
			Log.e("DEBUG", "importAllFileContacts end with " + numberOfImported + " contacts imported in DB");
		}
		return numberOfImported;
	}


	//***************************//
	//
	//File Part
	//
	//***************************//
	public enum TYPE {FIRST_NAME, LAST_NAME, CELL_PHONE, OTHER_PHONE, EMAIL};
	/**
	 * Parser state: BEGIN while inside a card, END outside one.
	 */
	public enum ITEM {BEGIN, END};
	/**
	 * Readable matching files found by the latest scan, in visit order. getContactList reads only
	 * the first of them.
	 */
	private static Vector<File> vcards;

	/**
	 * Set of canonical paths that have already been scanned.
	 */
	private static Set<String> mCheckedPaths;

	/**
	 * Holds one parsed card's fields. The map passed in is stored by reference.
	 */
	private static class Contact {
		public HashMap<TYPE, String> map = null;

		public Contact(HashMap<TYPE, String> map) {
			this.map = map;
		}
	}

	/**
	 * Decodes quoted-printable text taken from the platform-default bytes of input, then rebuilds
	 * a String in the given charset. If that charset name is unsupported, it falls back to the
	 * default charset. When the decoder returns null, input is returned unchanged.
	 */
	private static String decodeQuotedPrintable(String input, String encoding) {
		byte[] bytes = QuotedPrintable.decodeQuotedPrintable(input.getBytes());
		if (bytes != null) {
			try {
				input = new String(bytes, encoding);
			} catch (UnsupportedEncodingException ex) {
				Log.e("Contact", "", ex);
				input = new String(bytes);
			}
		}
		return input;
	}

	/**
	 * Returns null when external storage is missing or unreadable, or when the scan finds no
	 * matching file. Otherwise it parses only vcards.get(0) and returns its cards, which may be an
	 * empty list.
	 */
	public static ArrayList<Contact> getContactList() {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		File file = Environment.getExternalStorageDirectory();
		if (!file.exists() || !file.isDirectory() || !file.canRead()){
			Log.e("DEBUG", "no sdcard found");
			contacts = null;
		}
		else{
			// Both static collections are replaced before each scan, so paths and files from a
			// previous call do not carry over.
			mCheckedPaths = new HashSet<String>();
			vcards = new Vector<File>();
			try {
				// An IOException from a canonical-path lookup ends the scan early. Files found
				// before that point are still used.
				scanRecursive(Environment.getExternalStorageDirectory());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (vcards.size() == 0)
				contacts = null;
			else{
				String content = getContentFromFile(vcards.get(0));
				Log.e("DEBUG", "getContactList begin");

				Pattern name;
				Pattern tel;
				Pattern email;
				ITEM state = ITEM.END;
				// Lines are split on line feeds only. FilterInputStream has already removed
				// carriage returns, so no line keeps a trailing CR, and empty lines produce no
				// tokens.
				StringTokenizer tokenizer = new StringTokenizer(content, "\n");
				HashMap<TYPE, String> infos = null;
				Log.e("Contact", "SIZE=" + tokenizer.countTokens());
				while(tokenizer.hasMoreTokens()) {
					String temp = tokenizer.nextToken();
					// The check uses contains rather than equals, so a line with extra text around
					// the marker still opens or closes a card. A fresh map starts at each BEGIN
					// line.
					if (temp.contains("BEGIN:VCARD")){
						state = ITEM.BEGIN;
						infos = new HashMap<TYPE, String>();
					}
					else if (temp.contains("END:VCARD")){
						// An END line adds the current map even when no field was stored in it.
						contacts.add(new Contact(infos));
						state = ITEM.END;
					}
					// Each pattern must match the whole line. The name pattern is N followed by
					// optional parameters starting with ';', then a colon, so a NOTE line does not
					// match. TEL and EMAIL accept anything before the colon.
					name = Pattern.compile("N(;.*)?:.*");
					tel = Pattern.compile("TEL.*:.*");
					email = Pattern.compile("EMAIL.*:.*");
					// Only lines inside a card are parsed, and the BEGIN line itself is skipped.
					// The END line has already set state back to END before this check, so it is
					// not parsed either.
					if (state == ITEM.BEGIN && !temp.contains("BEGIN")){
						// The extra semicolon check skips N lines that lack the structured
						// separator. "N:Doe;John;;;" passes both tests.
						if (name.matcher(temp).matches() && temp.contains(";")){
							String encodedName = null;
							if (temp.contains("ENCODING")){
								encodedName = temp;
							}
							// "N.*:" is greedy and runs to the last colon on the line, so
							// "N:Doe;John;;;" becomes "Doe;John;;;".
							temp = temp.replaceFirst("N.*:", "");
							// encodedName only marks that ENCODING was present; after that it holds the
							// raw text for the log line.
							if (encodedName != null){
								encodedName = temp;
								temp = decodeQuotedPrintable(temp, "UTF-8");
								Log.e("Contact", encodedName + "=>" + temp + "<");
							}
							// Delimiters are returned as tokens so an empty field still advances
							// the position, and ";Jane" stores "Jane" as FIRST_NAME.
							StringTokenizer tokenizer2 = new StringTokenizer(temp, ";", true);

							// cpt counts the separators seen so far. Field 0 is the family name
							// and field 1 the given name; later fields are ignored. Tracing
							// "Doe;John;;;": "Doe" at 0 becomes LAST_NAME, the first ";" sets cpt
							// to 1, "John" becomes FIRST_NAME, and the remaining separators only
							// raise cpt.
							int cpt = 0;
							String nameToken;
							while (tokenizer2.hasMoreTokens()){
								nameToken = tokenizer2.nextToken();
								if (nameToken.equals(";")) {
									cpt++;
									continue;
								}
								switch (cpt){
									case 0:
										infos.put(TYPE.LAST_NAME, nameToken);
										break;
									case 1:
										infos.put(TYPE.FIRST_NAME, nameToken);
										break;
								}
							}
						}
						else if (tel.matcher(temp).matches()){
							// Everything up to the last colon is removed, leaving the number. The
							// CELL test looks at the whole original line, parameters included:
							// "TEL;CELL:123" stores "123" as CELL_PHONE and "TEL;HOME:456" stores
							// "456" as OTHER_PHONE. A later TEL line of the same kind replaces the
							// earlier value.
							String tin = temp.replaceFirst("TEL.*:", "");
							if (temp.contains("CELL")){
								if (!tin.equals("")){
									infos.put(TYPE.CELL_PHONE, tin);
								}
							}
							else{
								if (!tin.equals("")){
									infos.put(TYPE.OTHER_PHONE, tin);
								}
							}
						}
						else if (email.matcher(temp).matches()){
							// tin only marks that ENCODING appeared on the line, in which case the
							// value is decoded from quoted-printable as UTF-8. Empty values are
							// not stored, and a later EMAIL line replaces an earlier one.
							String tin = null;
							if (temp.contains("ENCODING")){
								tin = temp;
							}
							temp = temp.replaceFirst("EMAIL.*:", "");
							if (tin != null){
								temp = decodeQuotedPrintable(temp, "UTF-8");
							}
							if (!temp.equals("")){
								infos.put(TYPE.EMAIL, temp);
							}
						}
					}
				}
				Log.e("DEBUG", "getContactList end with " + contacts.size() + " contacts");
			}
		}

		return contacts;
	}

	/**
	 * Depth-first walk that adds readable files whose canonical path ends in ".nbu", in any letter
	 * case, to vcards. Every visited path goes into mCheckedPaths, which must already exist, so
	 * getContactList has to create it first.
	 */
	private static void scanRecursive(File dir) throws IOException {
		File[] matches = dir.listFiles();

		// listFiles() returns null for unreadable directories. Nothing is logged when the
		// canonical path equals the storage root's ".android_secure" subfolder path.
		if (matches == null) {
			final String currentDirectoryPath = dir.getCanonicalPath();
			final String secureDirectoryPath = Environment.getExternalStorageDirectory().getCanonicalPath().concat(File.separator + ".android_secure");
			if (!TextUtils.equals(currentDirectoryPath, secureDirectoryPath)) {
				Log.e("Contact", "listFiles() returned null (directory: " + dir + ")");
			}
			return;
		}

		for (File file : dir.listFiles()) {
			// Duplicate canonical paths are skipped so symbolic links don't cause
			// the same directory to be visited more than once.
			String canonicalPath = file.getCanonicalPath();
			if (mCheckedPaths.contains(canonicalPath)) {
				continue;
			}
			mCheckedPaths.add(canonicalPath);

			if (file.isDirectory()) {
				scanRecursive(file);
			} else {
				// The test uses the lowercased canonical path, so for a symbolic link the target's
				// name decides the extension.
				if (canonicalPath.toLowerCase().endsWith(".nbu") && file.canRead()) {
					vcards.add(file);
				} 
			}
		}
	}

	/**
	 * Stream that drops every byte that is neither printable ASCII nor a line feed.
	 */
	public static class FilterInputStream extends InputStream {

		/**
		 * The wrapped stream. Methods that are not filtered pass straight to it, so skip,
		 * available, mark and reset work on raw bytes, not on filtered ones.
		 */
		private InputStream in = null;

		public FilterInputStream (InputStream in){
			this.in = in;
		}
		@Override
		public int read() throws IOException {
			// Keeps reading until it gets a byte in 32..127, a line feed (10), or -1 at end of
			// stream, and returns that value. Byte 13 is dropped, so CRLF line endings become a
			// bare LF.
			int c = in.read();
			while ((c < 32 || c > 127) && c != 10 && c >= 0) {
				c = in.read();
			}
			return c;
		}
		@Override
		public int available() throws IOException {
			return this.in.available();
		}

		@Override
		public void close() throws IOException {
			this.in.close();
		}

		@Override
		public void mark(int readlimit) {
			this.in.mark(readlimit);
		}

		@Override
		public boolean markSupported() {
			return this.in.markSupported();
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			// Reads up to length raw bytes into a scratch buffer and copies only the kept bytes
			// into buffer starting at offset. Each pass starts from an empty count and stops once
			// bytes are kept, so the copy never goes past offset plus length.
			byte[] temp = new byte[length];
			int ret;
			int k = 0;
			// The loop repeats while a chunk was read but none of its bytes were kept, so a
			// non-empty request never returns 0 before end of stream. It returns k after a pass
			// that kept bytes, and -1 when the stream ends before any byte is kept.
			do {
				ret = this.in.read(temp, 0, length);
				if (ret >= 0) {
					for (int i = 0; i < ret; i++) {
						// temp[i] is a signed byte, so values 128..255 read as negative and fail
						// the first test. This gives the same kept set as the single-byte read.
						if (temp[i] >= 32 && temp[i] <= 127 || temp[i] == 10) {
							buffer[offset] = temp[i];
							offset++;
							k++;
						}
					}
				}
			} while (k == 0 && ret > 0);
			if (ret >= 0) {
				return k;
			}
			return ret;
		}

		@Override
		public int read(byte[] b) throws IOException { 
			return read(b, 0, b.length); 
		}

		@Override
		public synchronized void reset() throws IOException {
			this.in.reset();
		}

		@Override
		public long skip(long byteCount) throws IOException {
			return this.in.skip(byteCount);
		}
	}

	/**
	 * Reads the file through FilterInputStream with the platform default charset and rebuilds it
	 * with a line feed after each line. On IOException, the text read so far is returned, and a
	 * file that cannot be opened gives an empty string.
	 */
	public static String getContentFromFile(File f) {
		Log.e("DEBUG", "getContentFromFile begin file=" + f.getAbsolutePath());
		InputStream in = null;
		String line = null;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			in = new FileInputStream(f);
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FilterInputStream(in)));
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append('\n');
			}
			if (reader != null) {
				reader.close();
				reader = null;
			}
		} catch (IOException e) {
			Log.e("Contact", "IOException", e);
		} finally {
			// Closing in here also covers the case where an exception skipped reader.close. After
			// a normal read the stream is closed a second time, which FileInputStream allows.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e2) {
					Log.e("Contact", "IOException2", e2);
				}
			}
		}
		Log.e("DEBUG", "getContentFromFile end");
		return stringBuilder.toString();
	}

}
