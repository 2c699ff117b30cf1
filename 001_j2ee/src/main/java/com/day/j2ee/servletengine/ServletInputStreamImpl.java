package com.day.j2ee.servletengine;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * Wraps a raw input stream so that reads after close() report end of stream instead of failing.
 */
class ServletInputStreamImpl extends ServletInputStream implements Constants {

    /**
     * the original input stream
     */
    private final InputStream in;

    /**
     * flags if stream is closed
     */
    private boolean closed;

    /**
     * Creates a new servlet input stream with the given original input stream.
     *
     * @param in the original input stream
     */
    public ServletInputStreamImpl(InputStream in) {
        this.in = in;
    }

    /**
     * Returns the next byte of data, or <code>-1</code> if at the end of the
     * stream.
     *
     * @return the next byte, or <code>-1</code>
     * @throws java.io.IOException if an error occurs during the read operation
     */
    public int read() throws IOException {
        return closed ? -1 : in.read();
    }

    /**
     * Reads up to <code>len</code> bytes into <code>b</code> at offset
     * <code>off</code>.
     *
     * @param b   the bytes to read into
     * @param off the starting offset
     * @param len the maximum number of bytes to read
     * @return the number of bytes read, or <code>-1</code>
     * @throws java.io.IOException if an error occurs during the read operation
     */
    public int read(byte[] b, int off, int len) throws IOException {
        return closed ? -1 : in.read(b, off, len);
    }

    /**
     * Closes this stream. After closing this stream, further invocations of
     * {@link #read()} or {@link #read(byte[], int, int)} will return
     * <code>eof</code> without throwing an exception.
     */
    public void close() throws IOException {
        // Closing a second time does nothing, so the inner stream is closed only once.
        if (!closed) {
            in.close();
            closed = true;
        }
    }
}
