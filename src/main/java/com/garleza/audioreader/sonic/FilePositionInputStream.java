/*
 * Input stream over a local file that can jump to any absolute byte offset through setPosition.
 * Reads, skips, seeks and mark/reset all act on a single read-only RandomAccessFile. The file's
 * length is read once, in the constructor.
 */
package com.garleza.audioreader.sonic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FilePositionInputStream extends PositionInputStream {
	/**
	 * Fixed at construction, so any later growth of the file is not reflected in available() or
	 * getLength().
	 */
	private long fileLength;
	private RandomAccessFile randomAccessFile;
	public String path = null;
	private long mark = 0;

    public FilePositionInputStream(File file) throws FileNotFoundException {
        this.fileLength = file.length();
        this.randomAccessFile = new RandomAccessFile(file, "r");
        this.path = file.getAbsolutePath();
    }

    @Override
    public int available() throws IOException {
        // Remaining bytes are the stored length minus the file pointer; for example, length 1000
        // at pointer 400 gives 600.
        return (int)(this.fileLength - this.randomAccessFile.getFilePointer());
    }

    @Override
    public void close() throws IOException {
        this.randomAccessFile.close();
    }

    @Override
    public void mark(int readlimit) {
        try {
            mark = randomAccessFile.getFilePointer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean markSupported() {
        return true;
    }


    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {

        return this.randomAccessFile.read(buffer, byteOffset, byteCount);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return this.randomAccessFile.read(buffer);
    }

    @Override
    public synchronized void reset() throws IOException {
    	this.randomAccessFile.seek(mark);
        // Clearing the mark means a second reset without a new mark seeks to offset 0.
        mark = 0;
    }

    @Override
    public void setPosition(long position) throws IOException {
		// Seeks on the open handle, whether or not a file still exists at the saved path.
		this.randomAccessFile.seek(position);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // skipBytes stops at end of file, so the returned count can be smaller than the one
        // requested.
        return this.randomAccessFile.skipBytes((int) byteCount);
    }

    @Override
    public int read() throws IOException {
        return this.randomAccessFile.read();
    }


	@Override
	public long getLength() throws IOException {
		return fileLength;
		
	}

}
