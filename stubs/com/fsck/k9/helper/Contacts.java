package com.fsck.k9.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** K-9 Mail replacement (stubs/): looks addresses up in the phone's contacts. */
public class Contacts {
    private final Context mContext;

    public static Contacts getInstance(Context context) {
        return new Contacts(context);
    }

    private Contacts(Context context) {
        mContext = context;
    }

    /** Contacts' e-mail rows whose name or address matches; null when the provider is missing. */
    public Cursor searchContacts(CharSequence constraint) {
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                Uri.encode(constraint == null ? "" : constraint.toString()));
        return mContext.getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Email._ID,
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA},
                null, null, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
    }
}
