/*
 * Serves only attachment bytes: openFile decodes the chosen part into a temporary file and returns
 * a read-only descriptor, while query and getType answer null where K-9's provider reports the
 * attachment's name, size and MIME type.
 */
package com.fsck.k9.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.internet.BinaryTempFileBody;
import com.fsck.k9.mail.internet.MimeUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * K-9 Mail replacement (stubs/): "content://<package>.attachmentprovider/<account uuid>/<id>" opens
 * the decoded content of an attachment of a stored message (id = message id * 1000 + index).
 */
public class AttachmentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        try {
            long id = Long.parseLong(segments.get(1));
            for (Account account : Preferences.getPreferences(getContext()).getAccounts()) {
                if (!account.getUuid().equals(segments.get(0))) {
                    continue;
                }
                Message message = account.getLocalStore().getMessageById(id / 1000);
                List<Part> parts = message == null ? null : MimeUtility.collectAttachments(message);
                if (parts == null || id % 1000 >= parts.size()) {
                    break;
                }
                File file = File.createTempFile("attachment", null, BinaryTempFileBody.getTempDirectory());
                try (InputStream in = parts.get((int) (id % 1000)).getBody().getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                file.delete();
                return pfd;
            }
        } catch (Exception e) {
            throw new FileNotFoundException(e.toString());
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
