/*
 * Runs in the background as an AsyncTaskLoader. It changes and returns the same Attachment object,
 * so callers see the new fields on the object they already hold. An attachment already at METADATA
 * is delivered at once without another query.
 */
package com.garleza.mails.utils.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.fsck.k9.activity.misc.Attachment;

import java.io.File;

/**
 * Fills in an attachment's name, size and content type from its URI (file or content), then
 * marks it METADATA.
 */
public class AttachmentInfoLoader extends AsyncTaskLoader<Attachment> {
    private final Attachment mAttachment;

    public AttachmentInfoLoader(Context context, Attachment attachment) {
        super(context);
        mAttachment = attachment;
    }

    @Override
    protected void onStartLoading() {
        if (mAttachment.state == Attachment.LoadingState.METADATA) {
            deliverResult(mAttachment);
        } else {
            forceLoad();
        }
    }

    @Override
    public Attachment loadInBackground() {
        Uri uri = mAttachment.uri;
        String name = null;
        long size = -1;
        // Content URIs are asked for their display name and size; every other scheme is treated as
        // a plain file path.
        if ("content".equals(uri.getScheme())) {
            Cursor c = getContext().getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
            if (c != null) {
                try {
                    // Only the first row is read; with no row, the name stays null and the size
                    // stays -1.
                    if (c.moveToFirst()) {
                        name = c.getString(0);
                        size = c.getLong(1);
                    }
                } finally {
                    // The cursor is closed even if reading a column throws.
                    c.close();
                }
            }
            // A content type already set by the caller is kept.
            if (mAttachment.contentType == null) {
                mAttachment.contentType = getContext().getContentResolver().getType(uri);
            }
        } else {
            File file = new File(uri.getPath());
            name = file.getName();
            size = file.length();
        }
        if (name == null) {
            // Without a provided name, the last segment of the URI stands in as the name.
            name = uri.getLastPathSegment();
        }
        if (mAttachment.contentType == null) {
            // Example: "Report.PDF" gives the extension "pdf", which is lowercased before the
            // lookup; a name without a dot looks up "".
            int dot = name.lastIndexOf('.');
            String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
            mAttachment.contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mAttachment.contentType == null) {
                // Unknown extensions fall back to the generic binary type.
                mAttachment.contentType = "application/octet-stream";
            }
        }
        mAttachment.name = name;
        mAttachment.size = size;
        mAttachment.state = Attachment.LoadingState.METADATA;
        return mAttachment;
    }
}
