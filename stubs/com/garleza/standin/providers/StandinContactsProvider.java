/*
 * Keeps raw_contacts and data tables, read through two views that add contact_id, names, lookup
 * and has_phone_number; refreshName rewrites name rows and display names after name-row writes,
 * and writes notify the contacts authority.
 */
package com.garleza.standin.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which the host
 * test environment lacks. One raw contact per contact (contact_id = raw_contact_id); keeps what is
 * written in SQLite and answers the contacts, data, phones, emails (and emails/filter), postals and phone_lookup URIs.
 */
public class StandinContactsProvider extends ContentProvider {

	private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "standin_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT,"
						+ " display_name TEXT, display_name_alt TEXT, custom_ringtone TEXT)");
				StringBuilder cols = new StringBuilder();
				for (int i = 1; i <= 15; i++) cols.append(", data").append(i).append(" TEXT");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0" + cols + ")");
				// The lookup key is the contact id as text and in_visible_group is always 1, where
				// the platform provider gives an opaque lookup key and real group visibility.
				db.execSQL("CREATE VIEW v_contacts AS SELECT _id, display_name, display_name_alt, CAST(_id AS TEXT) AS lookup, custom_ringtone,"
						+ " 1 AS in_visible_group, EXISTS(SELECT 1 FROM data d WHERE d.raw_contact_id = raw_contacts._id AND d.mimetype = '" + PHONE + "') AS has_phone_number"
						+ " FROM raw_contacts");
				db.execSQL("CREATE VIEW v_data AS SELECT data.*, data.raw_contact_id AS contact_id, r.display_name AS display_name, r.display_name_alt AS display_name_alt,"
						+ " CAST(r._id AS TEXT) AS lookup, r.custom_ringtone AS custom_ringtone, 1 AS in_visible_group,"
						+ " EXISTS(SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + PHONE + "') AS has_phone_number"
						+ " FROM data JOIN raw_contacts r ON r._id = data.raw_contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		List<String> s = uri.getPathSegments();
		return s.isEmpty() ? "" : s.get(0);
	}

	/** The data mimetype a sub path (data/phones, data/emails, data/postals) stands for, or null. */
	private static String kind(Uri uri) {
		List<String> s = uri.getPathSegments();
		if (s.size() < 2 || !"data".equals(s.get(0))) return null;
		switch (s.get(1)) {
			case "phones": return PHONE;
			case "emails": return ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
			case "postals": return ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
			default: return null;
		}
	}

	private static String and(String a, String b) {
		if (a == null || a.isEmpty()) return b;
		return "(" + a + ") AND (" + b + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Swaps in SQLite's NOCASE, which folds only ASCII case, for the platform's locale-aware
		// LOCALIZED collation, so names sort by plain character order.
		if (sortOrder != null) sortOrder = sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
		String t = table(uri);
		Cursor c;
		if ("phone_lookup".equals(t)) {
			String number = uri.getLastPathSegment();
			c = db.rawQuery("SELECT contact_id AS _id, display_name, lookup, custom_ringtone, data1 AS number, data2 AS type, data3 AS label"
					+ " FROM v_data WHERE mimetype = ?", new String[]{PHONE});
			android.database.MatrixCursor m = new android.database.MatrixCursor(c.getColumnNames());
			while (c.moveToNext()) {
				if (PhoneNumberUtils.compare(number, c.getString(4))) {
					Object[] row = new Object[c.getColumnCount()];
					for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
					m.addRow(row);
				}
			}
			c.close();
			if (projection != null) {
				android.database.MatrixCursor p = new android.database.MatrixCursor(projection);
				while (m.moveToNext()) {
					Object[] row = new Object[projection.length];
					for (int i = 0; i < row.length; i++) row[i] = m.getString(m.getColumnIndex(projection[i]));
					p.addRow(row);
				}
				m.close();
				m = p;
			}
			c = m;
		} else if ("contacts".equals(t)) {
			c = db.query("v_contacts", projection, selection, selectionArgs, null, null, sortOrder);
		} else if ("data".equals(t)) {
			String k = kind(uri);
			if (k != null) {
				selection = and(selection, "mimetype = '" + k + "'");
			}
			List<String> s = uri.getPathSegments();
			if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(k) && s.size() > 2 && "filter".equals(s.get(2))) {
				// As Android's provider: the address begins with the text or, for a text without '@', a word of the name does; no text, no rows.
				String f = s.size() > 3 ? s.get(3) : "";
				selection = and(selection, f.isEmpty() ? "0" : f.contains("@") ? "data1 LIKE ? || '%'"
						: "data1 LIKE ? || '%' OR display_name LIKE ? || '%' OR display_name LIKE '% ' || ? || '%'");
				selectionArgs = join(selectionArgs, f.isEmpty() ? new String[0] : f.contains("@") ? new String[]{f} : new String[]{f, f, f});
			}
			c = db.query("v_data", projection, selection, selectionArgs, null, null, sortOrder);
		} else if ("raw_contacts".equals(t)) {
			c = db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
		} else {
			return null;
		}
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String t = table(uri);
		if (values == null) values = new ContentValues();
		long id;
		if ("raw_contacts".equals(t)) {
			// Only the account type and name are kept; any other values passed for a raw contact
			// are dropped, where the platform provider stores such columns.
			ContentValues v = new ContentValues();
			v.put("account_type", values.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE));
			v.put("account_name", values.getAsString(ContactsContract.RawContacts.ACCOUNT_NAME));
			id = db.insert("raw_contacts", null, v);
		} else if ("data".equals(t)) {
			// Stores the values as given, so no normalized number (data4) is filled for a phone
			// row, unlike the platform provider.
			id = db.insert("data", null, values);
			if (NAME.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
				refreshName(db, values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID), true);
			}
		} else {
			return null;
		}
		changed();
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String t = table(uri);
		int n = 0;
		if ("contacts".equals(t) || "raw_contacts".equals(t)) {
			n = db.update("raw_contacts", values, selection == null ? null : selection.replace(ContactsContract.RawContacts.CONTACT_ID, "_id"), selectionArgs);
		} else if ("data".equals(t)) {
			String inner = "SELECT _id FROM v_data" + (selection == null ? "" : " WHERE " + selection);
			Cursor c = db.rawQuery("SELECT DISTINCT raw_contact_id, mimetype FROM v_data" + (selection == null ? "" : " WHERE " + selection), selectionArgs);
			ContentValues own = new ContentValues();
			for (String key : values.keySet()) {
				if (key.startsWith("data") || key.equals("is_primary")) own.put(key, values.getAsString(key));
				else if (key.equals(ContactsContract.Data.CUSTOM_RINGTONE)) {
					db.execSQL("UPDATE raw_contacts SET custom_ringtone = ? WHERE _id IN (SELECT raw_contact_id FROM v_data"
							+ (selection == null ? "" : " WHERE " + selection) + ")", concat(values.getAsString(key), selectionArgs));
				}
			}
			if (own.size() > 0) n = db.update("data", own, "_id IN (" + inner + ")", selectionArgs);
			while (c.moveToNext()) {
				if (NAME.equals(c.getString(1))) refreshName(db, c.getLong(0), values.containsKey("data2") || values.containsKey("data3"));
			}
			c.close();
		}
		changed();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String t = table(uri);
		int n = 0;
		if ("raw_contacts".equals(t) || "contacts".equals(t)) {
			String where = selection == null ? null : selection.replace(ContactsContract.RawContacts.CONTACT_ID, "_id");
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where) + ")", selectionArgs);
			n = db.delete("raw_contacts", where, selectionArgs);
		} else if ("data".equals(t)) {
			n = db.delete("data", "_id IN (SELECT _id FROM v_data" + (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
		}
		changed();
		return n;
	}

	private static String[] join(String[] a, String[] b) {
		if (a == null) return b;
		String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	private static String[] concat(String first, String[] rest) {
		String[] all = new String[1 + (rest == null ? 0 : rest.length)];
		all[0] = first;
		if (rest != null) System.arraycopy(rest, 0, all, 1, rest.length);
		return all;
	}

	/**
	 * Keeps the contact's display names in step with its name row: the full name from the given
	 * and family parts (or the parts from the full name, split at its last space).
	 */
	private void refreshName(SQLiteDatabase db, Long rawId, boolean fromParts) {
		if (rawId == null) return;
		Cursor c = db.rawQuery("SELECT _id, data1, data2, data3 FROM data WHERE raw_contact_id = ? AND mimetype = ?", new String[]{String.valueOf(rawId), NAME});
		if (c.moveToLast()) {
			String full = c.getString(1), given = c.getString(2), family = c.getString(3);
			if (fromParts && (given != null || family != null) || full == null || full.trim().isEmpty()) {
				// Only given and family names build the full name here; prefix, middle name and
				// suffix are ignored, unlike the platform's name splitting and joining.
				full = ((given == null ? "" : given) + " " + (family == null ? "" : family)).trim();
			} else if (given == null && family == null) {
				int sp = full.trim().lastIndexOf(' ');
				given = sp < 0 ? full.trim() : full.trim().substring(0, sp);
				family = sp < 0 ? null : full.trim().substring(sp + 1);
			}
			String alt = family == null || family.isEmpty() ? full : (family + ", " + (given == null ? "" : given)).trim();
			ContentValues d = new ContentValues();
			d.put("data1", full);
			d.put("data2", given);
			d.put("data3", family);
			db.update("data", d, "_id = ?", new String[]{c.getString(0)});
			ContentValues r = new ContentValues();
			r.put("display_name", full);
			r.put("display_name_alt", alt);
			db.update("raw_contacts", r, "_id = ?", new String[]{String.valueOf(rawId)});
		}
		c.close();
	}

	private void changed() {
		Context ctx = getContext();
		ctx.getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
	}

	@Override
	public String getType(Uri uri) {
		// Null for any URI, where the platform provider gives MIME types such as
		// Contacts.CONTENT_TYPE.
		return null;
	}
}
