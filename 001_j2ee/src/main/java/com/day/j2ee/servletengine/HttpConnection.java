package com.day.j2ee.servletengine;

import com.day.j2ee.server.Server;
import com.day.util.LogHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * Processes the requests of one HTTP connection: reads the request line and
 * headers, answers malformed input with 400, sends the interim
 * <code>100 Continue</code>, wraps the body (Content-Length or chunked),
 * dispatches through a new {@link RequestDispatcherImpl} per request, finishes
 * the response, writes the access log entry and keeps the connection alive
 * where HTTP allows it.
 */
class HttpConnection implements Runnable, Constants {

    private static final Category SEL = Server.getCategory("servletengine");

    /** idle and read timeout of the socket in milliseconds */
    private static final int TIMEOUT = 30000;

    /** longest request line or header line accepted */
    private static final int MAX_LINE = 8192;

    /** most header lines accepted */
    private static final int MAX_HEADERS = 100;

    /** most unread body bytes skipped to keep the connection */
    private static final int MAX_DRAIN = 65536;

    private final HttpListener listener;

    private final Socket socket;

    /**
     * Creates a processor for an accepted connection.
     *
     * @param listener the listener that accepted the connection
     * @param socket   the connection socket
     */
    public HttpConnection(HttpListener listener, Socket socket) {
        this.listener = listener;
        this.socket = socket;
    }

    /**
     * Serves requests until the connection is to be closed.
     */
    public void run() {
        try {
            // The timeout covers both waiting for the next request and a stalled read. Its expiry
            // surfaces as InterruptedIOException and ends the connection.
            socket.setSoTimeout(TIMEOUT);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            while (process(in, out)) {
                // next request on the same connection
            }
        } catch (InterruptedIOException e) {
            LogHelper.debug(SEL, "Connection timed out");
        } catch (IOException e) {
            LogHelper.debug(SEL, "Connection closed: {0}", e.toString());
        } finally {
            // This runs on every exit path, so the listener always forgets and closes the socket.
            listener.connectionClosed(socket);
        }
    }

    /**
     * Reads and serves one request.
     *
     * @return <code>true</code> if the connection stays open for another
     */
    private boolean process(InputStream in, OutputStream out) throws IOException {
        String method;
        String rawURL;
        String protocol;
        RequestURL url;
        String path;
        List headers = new ArrayList();
        InputStream body;
        try {
            String line = readLine(in);
            // a client may send empty lines between requests
            for (int i = 0; line != null && line.length() == 0 && i < 10; i++) {
                line = readLine(in);
            }
            if (line == null) {
                return false;
            }
            // The limit -1 keeps empty parts, so "GET  / HTTP/1.1" with a double space gives four
            // parts and is rejected.
            String[] parts = line.split(" ", -1);
            if (parts.length != 3 || parts[0].length() == 0 || !isToken(parts[0])
                    || !parts[2].matches("HTTP/1\\.\\d")) {
                throw new BadRequestException("Malformed request line");
            }
            method = parts[0];
            rawURL = parts[1];
            protocol = parts[2];
            // absolute form: strip scheme and authority
            int authority = rawURL.indexOf("://");
            if (authority > 0 && rawURL.indexOf('/') > authority) {
                int slash = rawURL.indexOf('/', authority + 3);
                rawURL = slash == -1 ? "/" : rawURL.substring(slash);
            }
            if (!rawURL.startsWith("/")) {
                throw new BadRequestException("Malformed request URI");
            }
            url = new RequestURL(rawURL);
            // The decoded path is normalized, so encoded dot segments are resolved as well before
            // mapping and access control.
            path = normalize(url.getDecodedRequestURI());
            readHeaders(in, headers);
            body = createBody(in, headers);
        } catch (BadRequestException e) {
            LogHelper.debug(SEL, "Bad request: {0}", e.getMessage());
            // After a bad request the stream position is unknown, so the connection is always
            // closed.
            sendBadRequest(out, e.getMessage());
            return false;
        }

        boolean http11 = "HTTP/1.1".equals(protocol);
        // The interim response goes out before the application runs, so a client waiting on Expect
        // sends its body.
        if (http11 && CONTINUE_EXPECTED.equalsIgnoreCase(getHeader(headers, HEADER_EXPECT))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_ENC));
            out.flush();
        }
        String connection = getHeader(headers, "Connection");
        // HTTP/1.0 is never kept alive. Under HTTP/1.1, "close" anywhere in the Connection value,
        // in any case, ends the connection.
        boolean keepAlive = http11 && !(connection != null
                && connection.toLowerCase().indexOf("close") != -1);

        ResponseImpl res = new ResponseImpl(out, protocol, "HEAD".equals(method), keepAlive);
        RequestImpl req = new RequestImpl(listener, socket, method, url, protocol, headers,
                new ServletInputStreamImpl(body), res);
        try {
            new RequestDispatcherImpl(listener.getContainer())
                    .service(path, req, res);
        } catch (Exception e) {
            LogHelper.warn(SEL, "Request failed: " + rawURL, Util.getRootCause(e));
            // The 500 status replaces the response only while nothing has been sent. Otherwise the
            // partial response stands.
            if (!res.isCommitted()) {
                res.reset();
                res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
        // finish runs after a failure as well, so every request gets a complete response.
        res.finish();

        // skip what the application left unread, so the next request starts in place
        boolean drained = true;
        try {
            long skipped = 0;
            // Up to MAX_DRAIN leftover bytes keep the connection. With exactly 65536 unread bytes,
            // skipped ends at 65536 and the connection is kept. With 65537, skipped reaches 65537
            // and the connection closes.
            while (skipped <= MAX_DRAIN && body.read() != -1) {
                skipped++;
            }
            drained = skipped <= MAX_DRAIN;
        } catch (IOException e) {
            drained = false;
        }

        AccessLogger accessLogger = listener.getContainer().getAccessLogger();
        if (accessLogger != null) {
            accessLogger.logAccess(rawURL, req, res);
        }
        // Both conditions must hold. The response may itself have turned keep-alive off.
        return drained && res.isKeepAlive();
    }

    /**
     * Reads header lines up to the empty line, joining continuation lines.
     */
    private static void readHeaders(InputStream in, List headers)
            throws IOException, BadRequestException {
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            // A line starting with a blank continues the previous header. One with no previous
            // header is rejected.
            if (line.charAt(0) == ' ' || line.charAt(0) == '\t') {
                if (headers.isEmpty()) {
                    throw new BadRequestException("Malformed header");
                }
                String[] last = (String[]) headers.get(headers.size() - 1);
                last[1] = last[1] + " " + line.trim();
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0 || !isToken(line.substring(0, colon))) {
                throw new BadRequestException("Malformed header");
            }
            // The check comes before adding, so the 101st header line fails. Continuation lines do
            // not count.
            if (headers.size() == MAX_HEADERS) {
                throw new BadRequestException("Too many headers");
            }
            headers.add(new String[]{line.substring(0, colon), line.substring(colon + 1).trim()});
        }
        // End of stream before the empty line is a bad request, not an empty header set.
        if (line == null) {
            throw new BadRequestException("Incomplete headers");
        }
    }

    /**
     * Collapses empty and <code>.</code> segments and resolves <code>..</code>
     * in a decoded path, so mapping and access control see its one form.
     *
     * @throws BadRequestException if the path climbs above <code>/</code>
     */
    static String normalize(String path) throws BadRequestException {
        List segments = new ArrayList();
        // With limit -1 a trailing slash yields a final empty part. parts[0], whatever precedes
        // the first slash, is ignored. For example, "/a/./b/../c/" gives "/a/c/", "//a" gives
        // "/a", "/a/.." gives "/" and "/.." is rejected.
        String[] parts = path.split("/", -1);
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].equals("..")) {
                if (segments.isEmpty()) {
                    throw new BadRequestException("Malformed request URI");
                }
                segments.remove(segments.size() - 1);
            } else if (parts[i].length() > 0 && !parts[i].equals(".")) {
                segments.add(parts[i]);
                continue;
            }
            if (i == parts.length - 1) {
                // a path ending in a directory keeps its trailing slash
                segments.add("");
            }
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < segments.size(); i++) {
            buf.append('/').append(segments.get(i));
        }
        return buf.length() == 0 ? "/" : buf.toString();
    }

    /**
     * Returns the body stream: chunked, by Content-Length, or empty.
     */
    private static InputStream createBody(InputStream in, List headers)
            throws BadRequestException {
        String encoding = getHeader(headers, "Transfer-Encoding");
        if (encoding != null) {
            // The whole value is lowercased and must end in "chunked". Anything else is a 400.
            if (!encoding.toLowerCase().endsWith("chunked")) {
                throw new BadRequestException("Unsupported transfer encoding");
            }
            // the chunked encoding takes precedence over any length
            for (int i = headers.size() - 1; i >= 0; i--) {
                if ("Content-Length".equalsIgnoreCase(((String[]) headers.get(i))[0])) {
                    headers.remove(i);
                }
            }
            return new ChunkedInputStream(in);
        }
        String length = getHeader(headers, "Content-Length");
        // Without Content-Length or chunked coding the body is empty.
        long len = 0;
        if (length != null) {
            try {
                len = Long.parseLong(length);
            } catch (NumberFormatException e) {
                // A non-numeric value is mapped to -1 so it shares the rejection with negative
                // lengths.
                len = -1;
            }
            if (len < 0) {
                throw new BadRequestException("Invalid Content-Length");
            }
        }
        return new LengthInputStream(in, len);
    }

    /**
     * Answers a malformed request with 400; the connection is closed afterwards.
     */
    private void sendBadRequest(OutputStream out, String reason) throws IOException {
        // HTTP/1.1, not a HEAD response, and no keep-alive.
        ResponseImpl res = new ResponseImpl(out, "HTTP/1.1", false, false);
        res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        res.setContentType("text/html");
        StringBuffer page = new StringBuffer();
        page.append("<html><head><title>400 ")
                .append(ResponseImpl.reasonPhrase(HttpServletResponse.SC_BAD_REQUEST))
                .append("</title></head><body><h1>")
                .append(ResponseImpl.reasonPhrase(HttpServletResponse.SC_BAD_REQUEST))
                .append("</h1><p>").append(reason).append("</p></body></html>\n");
        byte[] bytes = page.toString().getBytes(ISO_ENC);
        res.write(bytes, 0, bytes.length);
        res.finish();
    }

    /**
     * Returns the first value of the named header, or <code>null</code>.
     */
    static String getHeader(List headers, String name) {
        // Names match case-insensitively. With duplicate headers the first one wins.
        for (int i = 0; i < headers.size(); i++) {
            String[] header = (String[]) headers.get(i);
            if (header[0].equalsIgnoreCase(name)) {
                return header[1];
            }
        }
        return null;
    }

    /**
     * Checks for an HTTP token (no controls, blanks or separators).
     */
    private static boolean isToken(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Controls, space, DEL and anything above ASCII are excluded along with the
            // separators.
            if (c <= ' ' || c >= 127 || "()<>@,;:\\\"/[]?={}".indexOf(c) != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads one line in ISO-8859-1 without its CRLF or LF.
     *
     * @return the line, or <code>null</code> at the end of the stream
     */
    static String readLine(InputStream in) throws IOException, BadRequestException {
        StringBuffer buf = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            // Up to MAX_LINE characters, counting a CR, are accepted. The next character fails.
            if (buf.length() == MAX_LINE) {
                throw new BadRequestException("Line too long");
            }
            buf.append((char) c);
        }
        // A final line without LF is still returned. Only an end of stream with nothing read gives
        // null.
        if (c == -1 && buf.length() == 0) {
            return null;
        }
        int len = buf.length();
        // A bare LF also ends a line. Only one trailing CR is removed.
        if (len > 0 && buf.charAt(len - 1) == '\r') {
            buf.setLength(len - 1);
        }
        return buf.toString();
    }

    /**
     * A body of a fixed length.
     */
    private static class LengthInputStream extends InputStream {

        private final InputStream in;

        private long remaining;

        LengthInputStream(InputStream in, long length) {
            this.in = in;
            this.remaining = length;
        }

        public int read() throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int c = in.read();
            if (c == -1) {
                throw new IOException("Unexpected end of body");
            }
            remaining--;
            return c;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            // Reads are capped at the remaining length so they never consume the next request.
            int n = in.read(b, off, (int) Math.min(len, remaining));
            if (n == -1) {
                throw new IOException("Unexpected end of body");
            }
            remaining -= n;
            return n;
        }

        public int available() throws IOException {
            // The cast cannot overflow because in.available() is an int.
            return (int) Math.min(in.available(), remaining);
        }

        public void close() {
            // the connection stays open
        }
    }

    /**
     * A body in the chunked transfer coding; trailers are read and dropped.
     */
    private static class ChunkedInputStream extends InputStream {

        private final InputStream in;

        /** bytes left in the current chunk; -1 before the first chunk */
        private long remaining = -1;

        private boolean eof;

        ChunkedInputStream(InputStream in) {
            this.in = in;
        }

        public int read() throws IOException {
            if (!nextChunk()) {
                return -1;
            }
            int c = in.read();
            if (c == -1) {
                throw new IOException("Unexpected end of chunk");
            }
            remaining--;
            return c;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            // A zero-length read returns 0 without reading a chunk header.
            if (len == 0) {
                return 0;
            }
            if (!nextChunk()) {
                return -1;
            }
            int n = in.read(b, off, (int) Math.min(len, remaining));
            if (n == -1) {
                throw new IOException("Unexpected end of chunk");
            }
            remaining -= n;
            return n;
        }

        /**
         * Moves to the next chunk when the current one is used up.
         *
         * @return <code>false</code> at the end of the body
         */
        private boolean nextChunk() throws IOException {
            if (eof) {
                return false;
            }
            // While the current chunk still has bytes, no header is read.
            if (remaining > 0) {
                return true;
            }
            try {
                // Zero means a chunk has just been used up and its trailing CRLF is still unread.
                // The initial -1 skips this before the first chunk.
                if (remaining == 0) {
                    // CRLF after the chunk data
                    String line = readLine(in);
                    if (line == null || line.length() > 0) {
                        throw new IOException("Malformed chunk");
                    }
                }
                String line = readLine(in);
                if (line == null) {
                    throw new IOException("Unexpected end of body");
                }
                // Chunk extensions after ';' are ignored.
                int ext = line.indexOf(';');
                if (ext != -1) {
                    line = line.substring(0, ext);
                }
                try {
                    // The size is hexadecimal, so "1a" is 26 bytes. A size too large for a long
                    // fails to parse and is reported as malformed.
                    remaining = Long.parseLong(line.trim(), 16);
                } catch (NumberFormatException e) {
                    throw new IOException("Malformed chunk size");
                }
                // parseLong accepts a leading minus sign, so negative sizes are rejected here.
                if (remaining < 0) {
                    throw new IOException("Malformed chunk size");
                }
                if (remaining == 0) {
                    // trailers up to the empty line
                    while ((line = readLine(in)) != null && line.length() > 0) {
                        // drop
                    }
                    eof = true;
                    return false;
                }
            } catch (BadRequestException e) {
                // Read callers expect only IOException, so a line-limit failure is rethrown as
                // one.
                throw new IOException(e.getMessage());
            }
            return true;
        }

        public void close() {
            // the connection stays open
        }
    }
}
