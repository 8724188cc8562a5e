/*
 * Callback for read progress, given bytes read so far and the stream size.
 */
package com.garleza.filemanager.reader.io;

public interface ProgressInputStreamListener {
	void streamProgress(long totalReadBytes, long streamFileSize);
}
