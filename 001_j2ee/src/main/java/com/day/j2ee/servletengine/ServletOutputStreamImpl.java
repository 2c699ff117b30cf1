package com.day.j2ee.servletengine;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * Servlet output stream that writes into the response buffer and drops writes while the response
 * is suspended or the stream is closed.
 */
class ServletOutputStreamImpl extends ServletOutputStream implements Constants {
    /**
     * the corresponding response
     */
    private final ResponseImpl response;

    /**
     * flag if stream has been closed
     */
    private boolean closed;

    /**
     * flags if response is committed on flush
     */
    private boolean commitOnFlush;

    /**
     * Creates a new servlet output stream with the given response.
     *
     * @param response the corresponding response
     * @param commitOnFlush whether flushing commits the response
     */
    public ServletOutputStreamImpl(ResponseImpl response, boolean commitOnFlush) {
        this.response = response;
        this.commitOnFlush = commitOnFlush;
    }

    /**
     * {@inheritDoc}
     */
    public void close() throws IOException {
        // During an include, close() does nothing so the included servlet cannot close the
        // caller's output.
        if (response.isIncluded()) {
            return;
        }
        if (!closed) {
            closed = true;
        }
    }

    boolean isClosed() {
        return closed;
    }

    /**
     * {@inheritDoc}
     */
    public void write(int b) throws IOException {
        if (response.isSuspended() || closed) {
            // simply ignore
        } else {
            response.write(b);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void write(byte[] b, int off, int len) throws IOException {
        if (response.isSuspended() || closed) {
            // simply ignore
        } else {
            response.write(b, off, len);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void flush() throws IOException {
        // A flush commits the response only when commitOnFlush is set; otherwise data stays
        // buffered.
        if (response.isSuspended() || closed) {
            // simply ignore
        } else if (commitOnFlush) {
            // write all data
            response.flushBuffer();
        }
    }

    public void setCommitOnFlush(boolean commitOnFlush) {
        this.commitOnFlush = commitOnFlush;
    }
}
