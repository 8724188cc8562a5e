/*
 * Runs the copy off the main thread as an AsyncTaskLoader, and changes and returns the same
 * Attachment object it was given. When loading starts, an attachment already COMPLETE is delivered
 * at once instead of being copied again.
 */
package com.garleza.mails.utils.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.fsck.k9.activity.misc.Attachment;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an attachment's content to a file in the cache folder (its `filename` from then on)
 * and marks it COMPLETE; on failure it is marked CANCELLED.
 */
public class AttachmentContentLoader extends AsyncTaskLoader<Attachment> {
    private final Attachment mAttachment;

    public AttachmentContentLoader(Context context, Attachment attachment) {
        super(context);
        mAttachment = attachment;
    }

    @Override
    protected void onStartLoading() {
        if (mAttachment.state == Attachment.LoadingState.COMPLETE) {
            deliverResult(mAttachment);
        } else {
            forceLoad();
        }
    }

    @Override
    public Attachment loadInBackground() {
        try {
            // With a null suffix, createTempFile names the file "attachment…" ending in ".tmp"
            // inside the cache folder.
            File file = File.createTempFile("attachment", null, getContext().getCacheDir());
            // Try-with-resources closes both streams before the path is recorded.
            try (InputStream in = getContext().getContentResolver().openInputStream(mAttachment.uri);
                 OutputStream out = new FileOutputStream(file)) {
                IOUtils.copy(in, out);
            }
            // The path and COMPLETE are set only after the copy has finished without an exception.
            mAttachment.filename = file.getAbsolutePath();
            mAttachment.state = Attachment.LoadingState.COMPLETE;
        } catch (Exception e) {
            Log.e("AttachmentContentLoader", "Error saving attachment", e);
            mAttachment.state = Attachment.LoadingState.CANCELLED;
        }
        return mAttachment;
    }
}
