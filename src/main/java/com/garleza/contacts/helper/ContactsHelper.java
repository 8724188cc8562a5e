package com.garleza.contacts.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.StructuredName;

/**
 * Keys, kinds and small records shared by the contacts screens.
 */
public class ContactsHelper {

	/** Keys of the contact info maps handed between screens. */
	public static final String _ID = ContactsContract.Contacts._ID;
	public static final String _DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
	public static final String _LOOKUP_KEY = ContactsContract.Contacts.LOOKUP_KEY;

	public enum ACTION_TYPE {CALL, SMS, EMAIL}

	public enum DATATYPE {NAME, FIRST_NAME, LAST_NAME, NUMBER, EMAIL, ADDRESS, BIRTHDAY, NOTE, RINGTONE, SUBMIT}

	public enum EDIT_LIST_TYPE {CREATE, EDIT}

	public enum FROM_SCREEN {CONTACT, SMS, EMAIL, VCARD, VOICELINK, ASSISTANCE, CALLLOG}

	/** NEW fields are inserted on save, UP fields update the data row they were read from. */
	public enum UPDATE_STATUS {NEW, UP}

	/** One value read from a contact, with the _ID of its Data row. */
	public static class Result_field {
		public String text;
		public long id;

		public Result_field(String text, long id) {
			this.text = text;
			this.id = id;
		}
	}

	/** One row of the edit form. */
	public static class EditField {
		public DATATYPE type;
		public String text;
		public long id;
		public UPDATE_STATUS status;
		public boolean updated = false;

		public EditField(DATATYPE type, Result_field field, UPDATE_STATUS status) {
			this.type = type;
			this.status = status;
			if (field != null) {
				this.text = field.text;
				this.id = field.id;
			}
		}
	}

	public interface FirstLoadedCursorsInterface {
		void onFirstLoadedCursors();
	}

	public interface LoadingFinished {
		void onLoadingFinished();

		void onLoadingFailed();
	}

	/**
	 * The vCard (3.0) of the contact on the cursor's current row: name, numbers and e-mails.
	 */
	public static String getVCard(ContentResolver cr, Cursor contact) {
		String id = contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID));
		VCard vcard = new VCard();
		vcard.setFormattedName(contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=?", new String[]{id}, null);
		if (c != null) {
			while (c.moveToNext()) {
				String mime = c.getString(c.getColumnIndex(ContactsContract.Data.MIMETYPE));
				String data1 = c.getString(c.getColumnIndex(ContactsContract.Data.DATA1));
				if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					vcard.addTelephoneNumber(data1);
				} else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
					vcard.addEmail(data1);
				} else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
					StructuredName n = new StructuredName();
					n.setGiven(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
					n.setFamily(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
					vcard.setStructuredName(n);
				}
			}
			c.close();
		}
		return Ezvcard.write(vcard).version(VCardVersion.V3_0).prodId(false).go();
	}
}
