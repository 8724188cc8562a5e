/*
 * Static helpers that resolve a phone number to a contact display name through the contacts
 * provider, and build the intent used to send an SMS to a number.
 */
package com.garleza.voicelink.utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class Utilities {
	
	static public String getNameByNum(String number, ContentResolver contentResolver) {

	    	// An empty number returns "" without querying.
	    	if (number.equals("")) {
	    		return "";
	    	}

	    	// Look for it in the cursor
	    	String name = "";
	    	// The number is URL-encoded into the PhoneLookup filter URI. Only the first matching
	    	// row's display name is used, and "" is returned when no contact matches.
	    	Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
	    	Cursor c = null;
	    	c = contentResolver.query(uri, null, null, null, null);
	    	if (c.moveToFirst()) {
	    		int columnIndex = c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME);
	    		name = c.getString(columnIndex);
	    	}
	    	c.close();

	    	return name;
	    }
	
	static public Intent create_sms_intent(String number) {
		 // A custom action; the number is passed in the "data1" extra.
		 Intent  i = new Intent("com.garleza.action.SEND_SMS");
		 i.putExtra("data1", number);
		 return i;
	}


}
