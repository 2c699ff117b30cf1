package com.day.j2ee.servletengine;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The HTTP response of one request. Output goes into a buffer; when the
 * buffer overflows or is flushed, the response is committed (status line and
 * headers written) and the body follows chunked (HTTP/1.1) or, for HTTP/1.0,
 * delimited by closing the connection. A response that is still uncommitted
 * when it is finished gets a Content-Length. <code>sendError</code> only
 * records the status and message: the dispatcher renders the error page.
 */
class ResponseImpl implements HttpServletResponse, Constants {

    private static final Version VERSION = new DefaultVersion();

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private static final String DEFAULT_ENCODING = "ISO-8859-1";

    /**
     * SimpleDateFormat keeps state while formatting, so the shared instance is only used inside
     * formatDate, which locks on it.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    static {
        // HTTP dates are in GMT, as in "Sun, 06 Nov 1994 08:49:37 GMT". Locale.US keeps the day
        // and month names in English.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /** the socket output */
    private final OutputStream out;

    /** the protocol of the request, used for the status line */
    private final String protocol;

    /** whether the request method is HEAD (no body is sent) */
    private final boolean head;

    /**
     * Starts from the caller's decision and is only ever cleared. That happens for a body without
     * a length on any protocol but HTTP/1.1, for a Connection header containing "close", or for a
     * body shorter than its Content-Length.
     */
    private boolean keepAlive;

    private RequestImpl request;

    private WebApplication application;

    private int status = SC_OK;

    private String message;

    private boolean error;

    /** headers other than Content-Type and Content-Length, as name/value pairs */
    private final List headers = new ArrayList();

    private final List cookies = new ArrayList();

    /** the content type without its charset */
    private String contentType;

    private String characterEncoding;

    private Locale locale;

    /**
     * -1 means unset. When nothing was committed yet, finish turns it into the buffered byte
     * count.
     */
    private int contentLength = -1;

    /**
     * Grows through setBufferSize and never shrinks.
     */
    private byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

    /**
     * Bytes in the buffer that are not yet written to the socket. It is reset to 0 before they are
     * handed to writeBody.
     */
    private int count;

    private boolean committed;

    /**
     * Decided once, in commit: only for HTTP/1.1 with a body and no Content-Length.
     */
    private boolean chunked;

    /** body bytes written to the socket */
    private long written;

    private ServletOutputStreamImpl stream;

    private PrintWriter writer;

    /**
     * Set by sendError and sendRedirect, so servlet output after them is dropped.
     */
    private boolean suspended;

    /**
     * Nesting depth of includes. Each beforeInclude needs one afterInclude, or status and headers
     * stay frozen.
     */
    private int includeLevel;

    /**
     * Creates a response writing to the given socket output.
     *
     * @param out       the socket output
     * @param protocol  the protocol of the request
     * @param head      whether the request method is HEAD
     * @param keepAlive whether the connection may stay open
     */
    ResponseImpl(OutputStream out, String protocol, boolean head, boolean keepAlive) {
        this.out = out;
        this.protocol = protocol;
        this.head = head;
        this.keepAlive = keepAlive;
    }

    void setRequest(RequestImpl request) {
        this.request = request;
    }

    /**
     * Sets the application the response currently belongs to.
     */
    public void setApplication(WebApplication application) {
        this.application = application;
    }

    //---------------------------------------------------------< engine members >

    /**
     * Returns whether an error status was set through sendError or setError.
     */
    public boolean isError() {
        return error;
    }

    /**
     * Marks the response as an error response.
     */
    public void setError() {
        error = true;
    }

    /**
     * Suspends or resumes output: while suspended, the output stream drops
     * everything written.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Enters an include: status and header changes are ignored until the
     * matching {@link #afterInclude()}.
     */
    public void beforeInclude() {
        includeLevel++;
    }

    public void afterInclude() {
        includeLevel--;
    }

    public boolean isIncluded() {
        return includeLevel > 0;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the message given to sendError or setStatus, or <code>null</code>.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the first value of the named response header, or <code>null</code>.
     */
    public String getHeader(String name) {
        // Content-Type and Content-Length live in their own fields, not in the headers list.
        if ("Content-Type".equalsIgnoreCase(name)) {
            return getContentType();
        }
        if ("Content-Length".equalsIgnoreCase(name)) {
            return contentLength == -1 ? null : String.valueOf(contentLength);
        }
        // The match ignores case. With several values added through addHeader, the first one added
        // is returned.
        for (int i = 0; i < headers.size(); i++) {
            String[] header = (String[]) headers.get(i);
            if (header[0].equalsIgnoreCase(name)) {
                return header[1];
            }
        }
        return null;
    }

    /**
     * Writes one byte into the buffer, committing when it is full.
     */
    public void write(int b) throws IOException {
        // Flushing only when full means the first commit happens once buffer.length bytes are
        // waiting.
        if (count == buffer.length) {
            flushOut();
        }
        buffer[count++] = (byte) b;
    }

    /**
     * Writes bytes into the buffer, committing when it overflows.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        // Buffered bytes go out first to keep the order, and a block larger than the whole buffer
        // then bypasses it. With an 8192-byte buffer, 100 bytes buffered and len 10000, the 100
        // are written, then the 10000 directly. With len 8100, the block is copied into the
        // emptied buffer.
        if (len > buffer.length - count) {
            flushOut();
            if (len > buffer.length) {
                writeBody(b, off, len);
                return;
            }
        }
        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }

    /**
     * Returns the standard reason phrase of a status code.
     */
    public static String reasonPhrase(int status) {
        switch (status) {
            case 100: return "Continue";
            case 101: return "Switching Protocols";
            case 200: return "OK";
            case 201: return "Created";
            case 202: return "Accepted";
            case 203: return "Non-Authoritative Information";
            case 204: return "No Content";
            case 205: return "Reset Content";
            case 206: return "Partial Content";
            case 300: return "Multiple Choices";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 303: return "See Other";
            case 304: return "Not Modified";
            case 305: return "Use Proxy";
            case 307: return "Temporary Redirect";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 402: return "Payment Required";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 406: return "Not Acceptable";
            case 407: return "Proxy Authentication Required";
            case 408: return "Request Timeout";
            case 409: return "Conflict";
            case 410: return "Gone";
            case 411: return "Length Required";
            case 412: return "Precondition Failed";
            case 413: return "Request Entity Too Large";
            case 414: return "Request-URI Too Long";
            case 415: return "Unsupported Media Type";
            case 416: return "Requested Range Not Satisfiable";
            case 417: return "Expectation Failed";
            case 500: return "Internal Server Error";
            case 501: return "Not Implemented";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            case 504: return "Gateway Timeout";
            case 505: return "HTTP Version Not Supported";
            // Codes without a phrase still get a status line, e.g. "Status 299".
            default: return "Status " + status;
        }
    }

    /**
     * Commits if needed, writes the rest of the buffer and ends the body.
     */
    void finish() throws IOException {
        // Nothing sent and no length given means the whole body is in the buffer. Its size, e.g.
        // 1234 bytes, becomes Content-Length, and commit does not chunk. HEAD keeps -1, since it
        // sends no body.
        if (!committed && contentLength == -1 && !head) {
            contentLength = count;
        }
        flushOut();
        if (chunked) {
            // The zero-size chunk ends a chunked body.
            out.write("0\r\n\r\n".getBytes(ISO_ENC));
        }
        out.flush();
        // writeBody caps output at Content-Length, so written can fall short of it but never
        // exceed it. HEAD, 1xx, 204 and 304 send no body, so their written count of 0 is not
        // checked.
        if (contentLength != -1 && written != contentLength && hasBody()) {
            // the client would wait for the missing bytes
            keepAlive = false;
        }
    }

    /**
     * Returns whether the connection may serve another request.
     */
    boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * Adds the session cookie, also during an include.
     */
    void addSessionCookie(Cookie cookie) {
        // Unlike addCookie, this ignores the include level.
        cookies.add(cookie);
    }

    //-------------------------------------------------------< ServletResponse >

    /**
     * {@inheritDoc}
     */
    public String getCharacterEncoding() {
        // This is also the encoding the writer uses when none is set.
        return characterEncoding == null ? DEFAULT_ENCODING : characterEncoding;
    }

    /**
     * {@inheritDoc}
     */
    public String getContentType() {
        if (contentType == null) {
            return null;
        }
        // Once a charset was set, or the writer fixed the encoding, the header announces it, e.g.
        // "text/html;charset=ISO-8859-1".
        if (characterEncoding != null || writer != null) {
            return contentType + ";charset=" + getCharacterEncoding();
        }
        return contentType;
    }

    /**
     * {@inheritDoc}
     */
    public ServletOutputStream getOutputStream() {
        if (stream == null) {
            // There is one stream per response. The writer writes through it as well, so both
            // share the buffer.
            stream = new ServletOutputStreamImpl(this, true);
        }
        return stream;
    }

    /**
     * Returns the writer; it also works after the output stream was used, as
     * the error page is written through it.
     */
    public PrintWriter getWriter() throws UnsupportedEncodingException {
        if (writer == null) {
            String encoding = getCharacterEncoding();
            // fail here on an unknown encoding
            "".getBytes(encoding);
            // The encoding is fixed here; later setCharacterEncoding calls and charset parameters
            // do not change it.
            writer = new PrintWriter(new ResponseWriter(getOutputStream(), encoding));
        }
        return writer;
    }

    /**
     * {@inheritDoc}
     */
    public void setCharacterEncoding(String encoding) {
        // Ignored once the header is out, or once the writer already encodes with the previous
        // charset.
        if (isIncluded() || committed || writer != null) {
            return;
        }
        characterEncoding = encoding;
    }

    /**
     * {@inheritDoc}
     */
    public void setContentLength(int len) {
        if (isIncluded()) {
            return;
        }
        contentLength = len;
    }

    /**
     * Sets the content type; a charset parameter sets the character encoding
     * unless the writer was already obtained.
     */
    public void setContentType(String type) {
        if (isIncluded() || committed) {
            return;
        }
        if (type == null) {
            contentType = null;
            return;
        }
        // The charset parameter must come after a ';'. For "text/plain; charset=\"utf-8\";
        // format=flowed", the encoding is utf-8 and the content type is "text/plain;
        // format=flowed".
        int semi = type.indexOf(';');
        int charset = type.toLowerCase().indexOf("charset=", semi);
        if (semi == -1 || charset == -1) {
            contentType = type;
            return;
        }
        int end = type.indexOf(';', charset);
        String encoding = type.substring(charset + 8, end == -1 ? type.length() : end).trim();
        // The length check keeps a value that is a single quote from reaching substring(1, 0),
        // which throws.
        if (encoding.startsWith("\"") && encoding.endsWith("\"") && encoding.length() > 1) {
            encoding = encoding.substring(1, encoding.length() - 1);
        }
        // Drops the charset parameter and the ';' before it, and keeps any parameters after it.
        contentType = type.substring(0, type.lastIndexOf(';', charset)).trim()
                + (end == -1 ? "" : type.substring(end));
        // With the writer already created, the encoding stays as it is, so header and bytes agree.
        if (writer == null) {
            characterEncoding = encoding;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setBufferSize(int size) {
        // Only allowed before anything is buffered or sent. A size smaller than the current one
        // keeps the larger buffer.
        if (committed || count > 0) {
            throw new IllegalStateException("Content already written");
        }
        if (size > buffer.length) {
            buffer = new byte[size];
        }
    }

    public int getBufferSize() {
        return buffer.length;
    }

    /**
     * {@inheritDoc}
     */
    public void flushBuffer() throws IOException {
        // Commits even when the buffer is empty, so status and headers go out.
        flushOut();
        out.flush();
    }

    /**
     * {@inheritDoc}
     */
    public void resetBuffer() {
        if (committed) {
            throw new IllegalStateException("Response already committed");
        }
        // Only the buffer is dropped; status, headers and cookies stay.
        count = 0;
    }

    public boolean isCommitted() {
        return committed;
    }

    /**
     * Clears buffer, status, headers and cookies.
     */
    public void reset() {
        // During an include nothing is cleared. On a committed response, resetBuffer throws before
        // any field changes. The writer and the output stream are kept.
        if (isIncluded()) {
            return;
        }
        resetBuffer();
        status = SC_OK;
        message = null;
        error = false;
        headers.clear();
        cookies.clear();
        contentType = null;
        characterEncoding = null;
        contentLength = -1;
        locale = null;
    }

    /**
     * {@inheritDoc}
     */
    public void setLocale(Locale locale) {
        if (isIncluded() || committed || locale == null) {
            return;
        }
        this.locale = locale;
        String language = locale.getLanguage();
        // Locale("de", "CH") gives "de-CH", and Locale("de") gives just "de".
        if (locale.getCountry().length() > 0) {
            language += "-" + locale.getCountry();
        }
        setHeader("Content-Language", language);
    }

    public Locale getLocale() {
        return locale == null ? Locale.getDefault() : locale;
    }

    //---------------------------------------------------< HttpServletResponse >

    /**
     * {@inheritDoc}
     */
    public void addCookie(Cookie cookie) {
        if (!isIncluded()) {
            cookies.add(cookie);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean containsHeader(String name) {
        return getHeader(name) != null;
    }

    /**
     * Adds <code>;jsessionid=</code> with the session id when the request has
     * a session that did not come from a cookie. Absolute URLs to other
     * servers are left unchanged.
     */
    public String encodeURL(String url) {
        if (url == null || request == null || application == null) {
            return url;
        }
        HttpSession session = request.getSession(false);
        // No id is added without a session, when the URL already carries one, or when the client
        // sent this session's id in a cookie.
        if (session == null || url.indexOf(";" + PATH_SESSIONID_NAME + "=") != -1
                || (request.isRequestedSessionIdFromCookie()
                    && session.getId().equals(request.getRequestedSessionId()))) {
            return url;
        }
        int colon = url.indexOf(':');
        if (colon != -1 && colon < indexOf(url, "/?#")
                && !url.startsWith(request.getBaseURL() + "/")) {
            return url;
        }
        // The id goes before the query and fragment, so "/app/page?x=1" becomes "/app/page;" +
        // name + "=" + id + "?x=1".
        int end = indexOf(url, "?#");
        return url.substring(0, end) + ";" + PATH_SESSIONID_NAME + "=" + session.getId()
                + url.substring(end);
    }

    /**
     * Returns the index of the first of the given characters in the URL, or
     * its length.
     */
    private static int indexOf(String url, String chars) {
        // Returning the length when nothing matches makes substring(0, end) take the whole URL.
        for (int i = 0; i < url.length(); i++) {
            if (chars.indexOf(url.charAt(i)) != -1) {
                return i;
            }
        }
        return url.length();
    }

    public String encodeRedirectURL(String url) {
        return encodeURL(url);
    }

    /**
     * @deprecated use {@link #encodeURL(String)}
     */
    public String encodeUrl(String url) {
        return encodeURL(url);
    }

    /**
     * @deprecated use {@link #encodeRedirectURL(String)}
     */
    public String encodeRedirectUrl(String url) {
        return encodeURL(url);
    }

    /**
     * Records the error status and message, clears the buffer and drops
     * further output until the dispatcher renders the error page.
     */
    public void sendError(int sc, String msg) {
        if (isIncluded()) {
            return;
        }
        // Status line and headers are already sent, so no error status can replace them.
        if (committed) {
            throw new IllegalStateException("Response already committed");
        }
        resetBuffer();
        status = sc;
        message = msg;
        error = true;
        // Writes from the servlet are dropped until output is resumed for the error page.
        suspended = true;
    }

    public void sendError(int sc) {
        sendError(sc, null);
    }

    /**
     * Sends a 302 with an absolute Location built from the Host header.
     */
    public void sendRedirect(String location) {
        if (isIncluded()) {
            return;
        }
        if (committed) {
            throw new IllegalStateException("Response already committed");
        }
        resetBuffer();
        // Uses the same scheme test as encodeURL. Only relative locations are resolved, and
        // resolving them needs setRequest to have been called.
        int colon = location.indexOf(':');
        if (colon == -1 || colon > indexOf(location, "/?#")) {
            // "//host/x" gets the request scheme and "/x" the base URL. "x" is resolved against
            // the folder of the request URI, so "/app/dir/page" and "next" give the base URL +
            // "/app/dir/next".
            if (location.startsWith("//")) {
                location = request.getScheme() + ":" + location;
            } else if (location.startsWith("/")) {
                location = request.getBaseURL() + location;
            } else {
                String uri = request.getRequestURI();
                location = request.getBaseURL() + uri.substring(0, uri.lastIndexOf('/') + 1)
                        + location;
            }
        }
        status = SC_FOUND;
        setHeader("Location", location);
        suspended = true;
    }

    public void setDateHeader(String name, long date) {
        setHeader(name, formatDate(date));
    }

    public void addDateHeader(String name, long date) {
        addHeader(name, formatDate(date));
    }

    /**
     * Replaces all values of the header; Content-Type and Content-Length go to
     * their setters.
     */
    public void setHeader(String name, String value) {
        // Ignored during an include and after commit, when the headers are already sent.
        if (isIncluded() || committed) {
            return;
        }
        if ("Content-Type".equalsIgnoreCase(name)) {
            setContentType(value);
            return;
        }
        if ("Content-Length".equalsIgnoreCase(name)) {
            // A non-numeric value throws NumberFormatException, and null clears the length.
            setContentLength(value == null ? -1 : Integer.parseInt(value.trim()));
            return;
        }
        // Walks backwards so that removing an entry does not skip the next one.
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (((String[]) headers.get(i))[0].equalsIgnoreCase(name)) {
                headers.remove(i);
            }
        }
        // A null value only removes the header.
        if (value != null) {
            headers.add(new String[]{name, value});
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addHeader(String name, String value) {
        if (isIncluded() || committed) {
            return;
        }
        // These two headers hold one value each, so adding one replaces it.
        if ("Content-Type".equalsIgnoreCase(name) || "Content-Length".equalsIgnoreCase(name)) {
            setHeader(name, value);
            return;
        }
        headers.add(new String[]{name, value});
    }

    public void setIntHeader(String name, int value) {
        setHeader(name, String.valueOf(value));
    }

    public void addIntHeader(String name, int value) {
        addHeader(name, String.valueOf(value));
    }

    public void setStatus(int sc) {
        if (!isIncluded()) {
            status = sc;
        }
    }

    /**
     * @deprecated use {@link #setStatus(int)} or {@link #sendError(int, String)}
     */
    public void setStatus(int sc, String msg) {
        if (!isIncluded()) {
            status = sc;
            message = msg;
        }
    }

    //---------------------------------------------------------------< output >

    private boolean hasBody() {
        // Responses to HEAD, and 1xx, 204 and 304 responses, carry no body.
        return !head && status >= SC_OK && status != SC_NO_CONTENT && status != SC_NOT_MODIFIED;
    }

    /**
     * Commits and writes the buffer to the body.
     */
    private void flushOut() throws IOException {
        commit();
        if (count > 0) {
            // count is cleared before writing, so buffered bytes are never written twice, even if
            // writeBody fails.
            int n = count;
            count = 0;
            writeBody(buffer, 0, n);
        }
    }

    /**
     * Writes body bytes to the socket, chunked if so decided, never more than
     * a set Content-Length.
     */
    private void writeBody(byte[] b, int off, int len) throws IOException {
        // Headers must precede the body. For a response without a body, the bytes are dropped
        // after commit.
        commit();
        // An empty chunk would read as the terminating "0" chunk and end the body early.
        if (!hasBody() || len == 0) {
            return;
        }
        if (chunked) {
            // The chunk size is in hex, e.g. 8192 bytes give "2000".
            out.write((Integer.toHexString(len) + "\r\n").getBytes(ISO_ENC));
            out.write(b, off, len);
            out.write(CRLF);
        } else {
            if (contentLength != -1) {
                // Bytes past the declared length are dropped, and written counts only what was
                // sent.
                len = (int) Math.min(len, contentLength - written);
            }
            out.write(b, off, len);
        }
        written += len;
    }

    private static final byte[] CRLF = {'\r', '\n'};

    /**
     * Writes status line and headers, once.
     */
    private void commit() throws IOException {
        if (committed) {
            return;
        }
        // Set before writing, so commit runs at most once, even if the write fails.
        committed = true;
        // Without a length, HTTP/1.1 delimits the body by chunks. Any other protocol string, such
        // as "HTTP/1.0", can only end the body by closing the connection.
        if (hasBody() && contentLength == -1) {
            if ("HTTP/1.1".equals(protocol)) {
                chunked = true;
            } else {
                keepAlive = false;
            }
        }
        // A Connection header set by the servlet that contains "close" also ends the connection.
        String connection = getHeader("Connection");
        if (connection != null && connection.toLowerCase().indexOf("close") != -1) {
            keepAlive = false;
        }
        StringBuffer buf = new StringBuffer();
        buf.append(protocol).append(' ').append(status).append(' ')
                .append(reasonPhrase(status)).append("\r\n");
        appendHeader(buf, "Date", formatDate(System.currentTimeMillis()));
        appendHeader(buf, "Server", VERSION.getServerHeader());
        if (contentType != null) {
            appendHeader(buf, "Content-Type", getContentType());
        }
        // Unlike hasBody, this does not check HEAD, so a HEAD response still announces a set
        // length.
        if (contentLength != -1 && status >= SC_OK
                && status != SC_NO_CONTENT && status != SC_NOT_MODIFIED) {
            appendHeader(buf, "Content-Length", String.valueOf(contentLength));
        }
        if (chunked) {
            appendHeader(buf, "Transfer-Encoding", "chunked");
        }
        // Cookies come before the other headers, each on its own Set-Cookie line.
        for (int i = 0; i < cookies.size(); i++) {
            appendHeader(buf, "Set-Cookie", formatCookie((Cookie) cookies.get(i)));
        }
        for (int i = 0; i < headers.size(); i++) {
            String[] header = (String[]) headers.get(i);
            appendHeader(buf, header[0], header[1]);
        }
        // A Connection header set by the servlet is kept as it is and not doubled.
        if (!keepAlive && connection == null) {
            appendHeader(buf, "Connection", "close");
        }
        buf.append("\r\n");
        out.write(buf.toString().getBytes(ISO_ENC));
    }

    /**
     * Appends a header line; line breaks in the value become blanks.
     */
    private static void appendHeader(StringBuffer buf, String name, String value) {
        // Replacing CR and LF keeps a value from starting a new header line.
        buf.append(name).append(": ")
                .append(value.replace('\r', ' ').replace('\n', ' ')).append("\r\n");
    }

    private static String formatCookie(Cookie cookie) {
        StringBuffer buf = new StringBuffer();
        buf.append(cookie.getName()).append('=');
        if (cookie.getValue() != null) {
            buf.append(cookie.getValue());
        }
        // A max age of -1 gives a session cookie without Expires, and 0 expires the cookie at
        // once. The 1000L keeps the product in long; for example, 3000000 seconds times 1000 would
        // overflow int.
        if (cookie.getMaxAge() >= 0) {
            buf.append("; Expires=").append(formatDate(
                    System.currentTimeMillis() + cookie.getMaxAge() * 1000L));
        }
        if (cookie.getDomain() != null) {
            buf.append("; Domain=").append(cookie.getDomain());
        }
        if (cookie.getPath() != null) {
            buf.append("; Path=").append(cookie.getPath());
        }
        if (cookie.getSecure()) {
            buf.append("; Secure");
        }
        return buf.toString();
    }

    static String formatDate(long date) {
        // The lock lets several request threads share the one SimpleDateFormat.
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(new Date(date));
        }
    }

    /**
     * A writer that encodes straight into the output stream, so resetting the
     * response buffer also drops what was written through it.
     */
    private static class ResponseWriter extends Writer {

        private final OutputStream out;

        private final String encoding;

        ResponseWriter(OutputStream out, String encoding) {
            this.out = out;
            this.encoding = encoding;
        }

        public void write(char[] cbuf, int off, int len) throws IOException {
            // Each call encodes on its own and goes straight to the stream. Nothing is held here,
            // so resetting the response buffer also drops it.
            out.write(new String(cbuf, off, len).getBytes(encoding));
        }

        public void write(String str, int off, int len) throws IOException {
            out.write(str.substring(off, off + len).getBytes(encoding));
        }

        public void flush() throws IOException {
            out.flush();
        }

        public void close() throws IOException {
            // Closing the writer closes the response output stream too.
            out.close();
        }
    }
}
