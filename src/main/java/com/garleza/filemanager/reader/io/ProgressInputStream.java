/*
 * Wraps a stream and, after every read or skip that moves forward, reports the running byte count
 * and the given total to the listener.
 */
package com.garleza.filemanager.reader.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read and reports them, with the expected total, to a ProgressInputStreamListener.
 */
public class ProgressInputStream extends FilterInputStream {

	private final long total;
	private final ProgressInputStreamListener listener;
	private long read;

	public ProgressInputStream(InputStream in, long total, ProgressInputStreamListener listener) {
		super(in);
		this.total = total;
		this.listener = listener;
	}

	private int count(int n) {
		// End of stream (-1) and empty reads report nothing; reading 100 bytes in chunks of 64
		// reports 64, then 100.
		if (n > 0) {
			read += n;
			if (listener != null) listener.streamProgress(read, total);
		}
		return n;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0) count(1);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return count(super.read(b, off, len));
	}

	@Override
	public long skip(long n) throws IOException {
		long s = super.skip(n);
		count((int) s);
		return s;
	}
}
