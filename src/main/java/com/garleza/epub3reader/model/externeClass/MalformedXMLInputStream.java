/*
 * Wraps a byte stream carrying XML whose attribute values may have doubled quotes, and repairs
 * those values as the bytes pass through. Bytes are pulled from the wrapped stream into a
 * 4096-byte buffer only when that buffer is empty. Every read hands out a chunk that stops just
 * before the next '=', so each '=' reaches index 0, where the bytes after it can be inspected. The
 * single-byte and whole-array reads go through the three-argument read, and skip uses the buffer
 * while it holds data. mark, reset, available and close go straight to the wrapped stream.
 */
package com.garleza.epub3reader.model.externeClass;

import java.io.IOException;
import java.io.InputStream;

public class MalformedXMLInputStream extends InputStream {

    private final InputStream inputStream;

    /**
     * Unconsumed bytes always sit at indices 0 to bufferLength-1; each consumption shifts the
     * remainder to the front.
     */
    private final byte[] buffer;

    private final byte[] oneByte;

    /**
     * Kept equal to bufferLength after each consumption, so a refill, which needs an empty buffer,
     * always writes from index 0.
     */
    private int bufferIndex;

    private int bufferLength;

    public MalformedXMLInputStream(final InputStream inputStream) {
        this.inputStream = inputStream;
        buffer = new byte[4096];
        oneByte = new byte[1];
        bufferIndex = 0;
        bufferLength = 0;
    }

    public int available() throws IOException {
        return inputStream.available();
    }

    public void close() throws IOException {
        inputStream.close();
    }

    public synchronized void mark(int limit) {
        inputStream.mark(limit);
    }

    public boolean markSupported() {
        return inputStream.markSupported();
    }

    public int read() throws IOException {
        int read = read(oneByte, 0, 1);
        if (read >= 0) {
            // Masks the signed byte to 0-255, so only end of stream returns -1.
            read = oneByte[0] & 0xff;
        }
        return read;
    }

    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    // Hands out data in chunks that stop before each '=' so that attribute
    // values written with doubled quotes (=""value"") come out as ="value".
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // bufferIndex equals bufferLength here, so this is zero unless a refill happens below.
        // Either way, max ends up as the count of buffered bytes.
        int read = bufferLength - bufferIndex;
        if (bufferLength <= 0) {
            read = inputStream.read(this.buffer, bufferIndex, 4096 - bufferIndex);
            if (read < 0) {
                return read;
            }
            bufferLength = bufferIndex + read;
        }

        int indexEqual = -1;
        int max = bufferIndex + read;
        for (int i=0; i < max ; i++) {
            if (this.buffer[i] == '=') {
                indexEqual = i;
                break;
            }
        }

        // No '=' is buffered. Hand out as much as the caller asked for and shift the rest to index
        // 0; System.arraycopy handles the overlapping copy.
        if (indexEqual < 0) {
            read = Math.min(length, max);
            System.arraycopy(this.buffer, 0, buffer, offset, read);
            System.arraycopy(this.buffer, read, this.buffer, 0, 4096 - read);
            bufferIndex = bufferLength - read;
            bufferLength -= read;

        } else if (indexEqual > 0) {
            read = Math.min(length, indexEqual);
            System.arraycopy(this.buffer, 0, buffer, offset, read);
            System.arraycopy(this.buffer, read, this.buffer, 0, 4096 - read);
            bufferIndex = bufferLength - read;
            bufferLength -= read;

        } else {
            int copyLength = Math.min(length, max);
            int writeSize = copyLength;
            boolean buggyCase = false;
            // Case =""value"". Example: =""abc"" (8 bytes) comes out as ="abc" (6 bytes), with all
            // 8 consumed. A '/', '>' or '=' before a closing quote means this is not that case, and
            // only =\"\" is passed on unchanged.
            if (copyLength > 3 && this.buffer[1] == '"' && this.buffer[2] == '"') {
                int indexQuote = -1;
                int i = 3;
                for (;i < copyLength; i++) {
                    switch (this.buffer[i]) {
                        case '"':
                            indexQuote = i;
                            i = copyLength;
                            break;
                        case '/':
                        case '>':
                        case '=':
                            copyLength = 3;
                            i = copyLength;
                            break;
                        default:
                            break;
                    }
                }
                if (indexQuote > 0) {
                    buggyCase = true;
                    copyLength = indexQuote;
                    buffer[offset] = '=';
                    buffer[offset + 1] = '"';
                    // Copies indexQuote-2 bytes starting at index 3, that is the value and its
                    // first closing quote, so exactly indexQuote bytes are written.
                    System.arraycopy(this.buffer, 3, buffer, offset + 2, copyLength - 2);
                    writeSize = copyLength;
                    copyLength++;
                    // A second closing quote is consumed without being written.
                    if (this.buffer[indexQuote + 1] == '"') {
                        copyLength++;
                    }
                }
            } else if (copyLength > 2 && this.buffer[1] == '"') {
                int indexQuote = -1;
                int i = 2;
                for (; i < copyLength; i++) {
                    switch (this.buffer[i]) {
                        case '"':
                            indexQuote = i;
                            i = copyLength;
                            break;
                        default:
                            break;
                    }
                }
                if (indexQuote > 0) {
                    copyLength = indexQuote;
                }
            }

            if (!buggyCase) {
                System.arraycopy(this.buffer, 0, buffer, offset, copyLength);
                writeSize = copyLength;
            }

            // copyLength counts source bytes consumed. In the doubled-quote case it exceeds the
            // bytes written, so the shift and the counters use copyLength, while the caller is
            // told writeSize.
            System.arraycopy(this.buffer, copyLength, this.buffer, 0, 4096 - copyLength);
            bufferIndex = bufferLength - copyLength;
            bufferLength -= copyLength;
            read = writeSize;
        }

        return read;
    }

    public synchronized void reset() throws IOException {
        inputStream.reset();
    }

    public long skip(long number) throws IOException {
        // While the buffer holds data, only buffered bytes are skipped, and the count may fall
        // short of the number asked for. The wrapped stream is skipped only once the buffer is
        // empty.
        if (number > 0 && bufferLength > 0) {
            int skipped = (int) Math.min(number, bufferLength);
            System.arraycopy(this.buffer, skipped, this.buffer, 0, 4096 - skipped);
            bufferIndex = bufferLength - skipped;
            bufferLength -= skipped;
            return skipped;
        }
        return inputStream.skip(number);
    }
}
