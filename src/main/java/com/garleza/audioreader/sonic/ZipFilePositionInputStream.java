/*
 * A seekable InputStream over one zip entry that counts the bytes read or skipped, so the player
 * can rewind or jump by reopening the entry and skipping forward.
 */
package com.garleza.audioreader.sonic;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFilePositionInputStream extends PositionInputStream {

    public static final String TAG = ZipFilePositionInputStream.class.getSimpleName();
    private InputStream stream;
    private long position = 0;
    private ZipFile file = null;
    private ZipEntry entry = null;
    /**
     * Uncompressed size from the entry, returned by getLength for the player's duration estimate.
     */
    private long fileLength;
    /**
     * Byte position saved by mark; reset seeks back to it and then sets it to 0.
     */
    private long mark;

    public ZipFilePositionInputStream(ZipFile file, ZipEntry entry) throws IOException {
        this.file = file;
        this.entry = entry;
        Log.d(TAG, "file=" + file + " entry=" + entry);
        stream = this.file.getInputStream(entry);
        fileLength = entry.getSize();
        mark = 0;
        Log.d(TAG, "constructor");
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        stream.close();
        // The zip file was opened for this stream alone and holds the file handle.
        file.close();
    }

    @Override
    public void mark(int readlimit) {
        Log.d(TAG, "position=" + position);
        // readlimit is ignored: reset reopens the entry, so any distance can be returned to.
        mark = position;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // position grows by the bytes actually read; -1 at the end of the entry leaves it
        // unchanged.
        int pos = stream.read(buffer, byteOffset, byteCount);
        if (pos != -1) {
            position += pos;
        }
        return pos;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int pos = stream.read(buffer);
        if (pos != -1) {
            position += pos;
        }
        return pos;
    }

    @Override
    public synchronized void reset() throws IOException {
        Log.d(TAG, "reset: mark=" + mark);
        setPosition(mark);
        mark = 0;
    }

    @Override
    public void setPosition(long position) throws IOException {
        Log.d(TAG, "zip=" + file + " entry=" + entry + " mark=" + mark);
        // Set to the target first, then reduced by any part that could not be skipped: a 5000-byte
        // target in a 3000-byte entry leaves 2000 when skip returns 0, so position becomes 3000.
        this.position = position;
        stream.close();
        // The entry is reopened at its start and then skipped forward to the target.
        stream = file.getInputStream(entry);
        Log.d(TAG, "stream=" + stream);
        // skip may move less than requested, so it repeats until the target or the end of the entry is reached.
        while (position > 0) {
            long skip = stream.skip(position);
            if (skip <= 0) {
                this.position -= position;
                break;
            }
            position -= skip;
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long pos = stream.skip(byteCount);
        position += pos;
        Log.d(TAG, "skip: position=" + position + " pos=" + pos);
        return pos;
    }

    @Override
    public int read() throws IOException {
        int b = stream.read();
        if (b != -1) {
            position++;
        }
        return b;
    }

    @Override
    public long getLength() throws IOException {
        return fileLength;
    }
}
