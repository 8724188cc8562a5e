/*
 * Resolves a phone number to a display name through the contacts provider once, when the Contact
 * is built. Wherever a name is wanted, it falls back to the number itself. init must run first to
 * give lookup a Context; until then each Contact shows its number.
 */
package com.garleza.sms.imported.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

/**
 * A recipient: its number and, when the contacts know it, its name.
 */
public class Contact {
    private static Context sContext;

    private final String mNumber;
    private String mName;

    public static void init(Context context) {
        sContext = context;
    }

    private Contact(String number) {
        mNumber = number;
    }

    public static Contact get(String number) {
        Contact c = new Contact(number);
        c.mName = lookup(number);
        return c;
    }

    /**
     * Returns null when the context is missing, the number is empty, nothing matches or the
     * provider throws; the first matching row's name wins.
     */
    private static String lookup(String number) {
        if (sContext == null || TextUtils.isEmpty(number)) return null;
        try (Cursor c = sContext.getContentResolver().query(
                Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (RuntimeException e) {
            // no contacts provider
        }
        return null;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getName() {
        // An empty stored name counts as none, so toString and ContactList.formatNames show the
        // number instead.
        return TextUtils.isEmpty(mName) ? mNumber : mName;
    }

    @Override
    public String toString() {
        return getName();
    }
}
