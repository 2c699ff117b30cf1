/*
 * A multipart file part whose body is generated rather than read. It writes contentSize bytes of
 * value 0x01 and reports that same count as its length, so a request entity can announce an exact
 * Content-Length. The disposition header gains a quoted filename so that the server treats the
 * part as a file.
 */
package com.day.qa.test.integration.util;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.PartBase;
import org.apache.commons.httpclient.util.EncodingUtil;

public class BigPart extends PartBase {

    /** filename property name */
    protected static final String FILE_NAME = "; filename=";

    /**
     * These defaults apply only to the no-argument constructor, whose body is empty.
     */
    private String filename = "test.tmp";

    private long contentSize = 0;

    public BigPart() {
        super("test.tmp", null, null, null);
    }

    public BigPart(final String filename, long size) {
        // The part name and the filename are the same string, and the content type and transfer
        // encoding are fixed.
        super(filename, "application/octet-stream", null, "binary");
        this.filename = filename;
        this.contentSize = size;
    }


    /**
     * {@inheritDoc}
     */
    protected void sendDispositionHeader(OutputStream out) throws IOException{
        super.sendDispositionHeader(out);
        // Written after the base header, giving for example name="a.tmp"; filename="a.tmp".
        out.write(EncodingUtil.getAsciiBytes(FILE_NAME));
        out.write(QUOTE_BYTES);
        out.write(EncodingUtil.getAsciiBytes(this.filename));
        out.write(QUOTE_BYTES);
    }


    /**
     * {@inheritDoc}
     */
    protected void sendData(OutputStream out) throws IOException {
        // Writes one byte per call; for a size of 3 the body is three 0x01 bytes, matching
        // lengthOfData.
        for (long i = 0; i < contentSize; i++) {
            out.write(0x0001);
        }
        out.flush();
    }


    /**
     * {@inheritDoc}
     */
    protected long lengthOfData() throws IOException {
        // Must equal the byte count that sendData writes, or the announced Content-Length will not
        // match the body.
        return this.contentSize;
    }


}
