/*
 * Answers one URI shape with a read-only SQL query over the account's local database; K-9's
 * provider also serves threaded, single-thread and statistics URIs, which throw
 * IllegalArgumentException here.
 */
package com.fsck.k9.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.MessagingException;

import java.util.List;

/**
 * K-9 Mail replacement (stubs/): read-only "content://<package>.provider.email/account/<uuid>/messages",
 * the visible messages of the account's local store with K-9's message-list columns ("root" is the
 * message itself, "name" its folder, "thread_count" 1: no threading).
 */
public class EmailProvider extends ContentProvider {
    private static final String MESSAGES = "(SELECT m.id AS id, m.uid AS uid, m.internal_date AS internal_date,"
            + " m.subject AS subject, m.date AS date, m.sender_list AS sender_list, m.to_list AS to_list,"
            + " m.cc_list AS cc_list, m.read AS read, m.flagged AS flagged, m.answered AS answered,"
            + " m.forwarded AS forwarded, m.attachment_count AS attachment_count, m.folder_id AS folder_id,"
            + " m.preview AS preview, m.id AS root, ? AS account_uuid, f.name AS name, 1 AS thread_count"
            + " FROM messages m JOIN folders f ON f.id = m.folder_id WHERE m.deleted = 0)";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3 || !"account".equals(segments.get(0)) || !"messages".equals(segments.get(2))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Account account = null;
        for (Account a : Preferences.getPreferences(getContext()).getAccounts()) {
            if (a.getUuid().equals(segments.get(1))) {
                account = a;
            }
        }
        if (account == null) {
            return null;
        }
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(MESSAGES);
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = account.getUuid();
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            Cursor c = qb.query(account.getLocalStore().getDatabase(), projection, selection, args, null, null, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        } catch (MessagingException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
