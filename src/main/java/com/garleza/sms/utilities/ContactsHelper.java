/*
 * Resolves a phone number to a contact display name through the contacts PhoneLookup provider.
 * When no contact matches it falls back to the number itself, and an empty number gives a
 * localized unknown-address string.
 */
package com.garleza.sms.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.garleza.sms.R;

public class ContactsHelper {

	public static String getContactDisplayNameByNumber(Context context, String number) {
		String name;
		if (TextUtils.isEmpty(number)) {
			name = context.getString(R.string.garleza_sms_unknow_address);
		}
		else {
			// The number is URI-encoded so characters such as + or # survive as a path segment.
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			// Marks "not found" for the fallback below; a contact whose name is literally "?" also
			// falls back to the number.
			name = "?";
	
			ContentResolver contentResolver = context.getContentResolver();
			Cursor contactLookup = contentResolver.query(uri, new String[] {
					BaseColumns._ID, PhoneLookup.DISPLAY_NAME
			}, null, null, null);
	
			try {
				if (contactLookup != null && contactLookup.getCount() > 0) {
					// Only the first matching row is read.
					contactLookup.moveToNext();
					name = contactLookup.getString(contactLookup
							.getColumnIndex(Data.DISPLAY_NAME));
				}
			} finally {
				if (contactLookup != null) {
					contactLookup.close();
				}
			}
	
			// For example, +15550100 with no matching contact leaves name as "?", so the number
			// itself is returned.
			if (TextUtils.isEmpty(name) || name.equals("?")) {
				name = number;
			}
		}
		return name;
	}
}
