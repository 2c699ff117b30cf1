/*
 * Builds one access log line per request from a pattern of literal text and percent directives,
 * and writes the lines to a log4j appender from a daemon thread. The pattern is parsed once into a
 * CompositeFormatter, which joins the output of literal and directive formatters. logAccess
 * formats on the caller's thread and queues only the finished string. run dequeues each string and
 * appends it as a DEBUG event. Lines are written only after start has been called, and stop closes
 * the queue.
 */
package com.day.j2ee.servletengine;

import com.day.util.Queue;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Appender;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The AccessLogger class is used for logging accesses. Formatted entries are
 * queued and written to the appender by a background thread.
 *
 */
class AccessLogger implements Runnable {

    private Appender appender;
    /**
     * Every LoggingEvent passed to the appender carries this category with an empty name.
     */
    private Category category = new Category("");
    private final Queue accesses = new Queue();
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is used only inside a
     * synchronized block. The pattern opens the bracket and ends with a space before the zone
     * offset.
     */
    private static final SimpleDateFormat accessLogDateFmt = 
            new SimpleDateFormat("[dd/MMM/yyyy:HH:mm:ss ", Locale.US);

    /**
     * Prints the zone offset as four digits with an explicit sign and the closing bracket, for
     * example "+0200]".
     */
    private static final DecimalFormat dfmt;
    static {
        dfmt = new DecimalFormat("0000]");
        dfmt.setPositivePrefix("+");
        dfmt.setNegativePrefix("-");
    }

    private Formatter formatter;
    /**
     * %l has no case in DirectiveFormatter, so it always prints "-".
     */
    public static final String DEFAULT_FORMAT =
            "%h %l %u %t \"%r\" %s %b \"%{Referer}i\" \"%{User-Agent}i\"";

    public AccessLogger(Appender appender, String format) {
        this.appender = appender;
        formatter = createFormatter(format);
    }

    public AccessLogger(Appender appender) {
        this(appender, DEFAULT_FORMAT);
    }

    /**
     * Subclasses can override this to supply a different Formatter; the constructor calls it once.
     */
    protected Formatter createFormatter(String format) {
        return new CompositeFormatter(format);
    }

    public void start() {
        // As a daemon, the writer thread does not keep the JVM alive on its own.
        Thread thread = new Thread(this, "AccessLogger");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        accesses.close();
    }

    /**
     * Formatting happens here, while the request and response are still available; the background
     * thread sees only the resulting string.
     */
    public void logAccess(String requestURI, RequestImpl req, ResponseImpl res) {
        accesses.enqueue(formatter.format(requestURI, req, res));
    }

    protected String logTime(Date date) {
        StringBuffer logTime = new StringBuffer();
            // timestamp
        synchronized (accessLogDateFmt) {
            logTime.append(accessLogDateFmt.format(date));
        }
        // The offset in milliseconds is turned into minutes and then into hhmm digits. Example:
        // 19800000 ms becomes 330 minutes, then 3*100+30 = 530, printed as "+0530]". For -210
        // minutes, truncating division gives -200-30 = -230, printed as "-0230]".
        int tzOffset = getTimezoneOffset(date);
        tzOffset /= 60000;
        tzOffset = (tzOffset / 60 * 100) + (tzOffset % 60);
        synchronized (dfmt) {
            logTime.append(dfmt.format(tzOffset));
        }
        return logTime.toString();
    }

    protected static int getTimezoneOffset(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adds the daylight saving offset in force on that date to the raw zone offset.
        return cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
    }

    /**
     * Dequeues events and appends them to the underlying appender.
     */
    public final void run() {
        // The loop has no normal exit; the thread ends only when dequeue throws
        // InterruptedException.
        try {
            while (true) {
                String s = (String) accesses.dequeue();
                // The message is the whole formatted line, including its trailing newline.
                appender.doAppend(new LoggingEvent(null, category, Priority.DEBUG, s, null));
            }
        } catch (InterruptedException ie) {
            // terminate thread   
        }
    }

    interface Formatter {
        public String format(String requestURI, RequestImpl req, ResponseImpl res);
    }

    /**
     * The log4j Category constructor is protected, so this subclass exists to create a Category
     * instance directly.
     */
    class Category extends org.apache.log4j.Category {
        public Category(String name) {
            super(name);
        }
    }

    class LiteralFormatter implements Formatter {

        private final String literal;

        public LiteralFormatter(String literal) {
            this.literal = literal;
        }

        public String format(String requestURI, RequestImpl req, ResponseImpl res) {
            return literal;
        }
    }

    class DirectiveFormatter implements Formatter {

        private final char ch;
        private final String attribute;

        public DirectiveFormatter(char ch, String attribute) {
            this.ch = ch;
            this.attribute = attribute;
        }

        public DirectiveFormatter(char ch) {
            this(ch, null);
        }

        /**
         * Unknown letters, and directives whose value is absent, return null, which
         * CompositeFormatter prints as "-".
         */
        public String format(String requestURI, RequestImpl req, ResponseImpl res) {
            switch (ch) {
                // Remote Host
                case 'h':
                    String s = req.getHeader("x-forwarded-for");
                    if (s != null) {
                        int idx = s.lastIndexOf(' ');
                        s = idx != -1 ? s.substring(idx+1) : s;
                    } else {
                        // Failing that, the text after the last "received=" in the Via header is
                        // used. Otherwise the socket's remote address is used.
                        s = req.getHeader("via");
                        if (s != null) {
                            int idx = s.lastIndexOf("received=");
                            s = idx != -1 ? s.substring(idx+"received=".length()) : null;
                        }
                        if (s == null) {
                            s = req.getRemoteAddr();
                        }
                    }
                    return s;
                // Remote User
                case 'u':
                    return req.getRemoteUser();
                // Time
                case 't':
                    return logTime(new Date());
                // First line of the request
                case 'r':
                    // A cq-action header, when present, replaces the real HTTP method in the
                    // logged request line.
                    String method = req.getHeader("cq-action");
                    if (method == null) {
                        method = req.getMethod();
                    }
                    // Produces a request line such as "GET /index.html HTTP/1.1", using the URI
                    // passed to logAccess.
                    return new StringBuffer().append(method).append(" ")
                            .append(requestURI).append(" ").append(req.getProtocol()).toString();
                // HTTP status code of response
                case 's':
                    return String.valueOf(res.getStatus());
                // Content length of the request
                case 'b':
                    // A length of -1 means unknown and falls through to null, which is printed as
                    // "-".
                    int contentLength = req.getContentLength();
                    if (contentLength != -1) {
                        return String.valueOf(contentLength);
                    }
                    break;
                // request header
                case 'i':
                    // Header directives need an attribute in braces, as in %{Referer}i; without
                    // one they print "-".
                    if (attribute != null) {
                        return req.getHeader(attribute);
                    }
                    break;
                // response header
                case 'o':
                    if (attribute != null) {
                        return res.getHeader(attribute);
                    }
                    break;
            }
            return null;
        }
    }

    class CompositeFormatter implements Formatter {

        /**
         * Parser states: plain text, just after '%', inside braces, and just after the closing
         * brace.
         */
        private static final int PS_START = 0;
        private static final int PS_FORMAT = 1;
        private static final int PS_ATTRIBUTE = 2;
        private static final int PS_ATTRIBUTE_END = 3;

        private final Formatter[] formatters;

        public CompositeFormatter(String format) {
            formatters = parse(format);
        }

        public String format(String requestURI, RequestImpl req, ResponseImpl res) {
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < formatters.length; i++) {
                String value = formatters[i].format(requestURI, req, res);
                // Missing values become "-", and every formatted line ends with a newline.
                if (value == null)
                    value = "-";
                b.append(value);
            }
            b.append('\n');
            return b.toString();
        }

        /**
         * Example: "%h [%{Referer}i]" parses to directive h, literal " [", directive i with
         * attribute Referer, and literal "]". Here last marks where the next literal starts.
         */
        private Formatter[] parse(String format) {
            ArrayList formatters = new ArrayList();
            String literal;
            String attribute = null;
            char ach[] = format.toCharArray();
            int last = 0;
            int state = PS_START;
            for (int i = 0; i < ach.length; i++) {
                char ch = ach[i];
                switch (state) {
                    // plain mode
                    case PS_START :
                        if (ch == '%') {
                            if (i-last > 0) {
                                literal = format.substring(last, i);
                                formatters.add(new LiteralFormatter(literal));
                            }
                            // The attribute is reset so that empty braces such as %{}i do not
                            // reuse a previous attribute.
                            attribute = null;
                            state = PS_FORMAT;
                        }
                        break;
                    // formatter mode with attribute support
                    case PS_FORMAT :
                        if (ch == '{') {
                            last = i+1;
                            state = PS_ATTRIBUTE;
                        } else {
                            formatters.add(new DirectiveFormatter(ch));
                            last = i+1;
                            state = PS_START;
                        }
                        break;
                    // attribute mode
                    case PS_ATTRIBUTE :
                        if (ch == '}') {
                            // Empty braces leave the attribute null, so that directive prints "-".
                            if (i-last > 0) {
                                attribute = format.substring(last, i);
                            }
                            state = PS_ATTRIBUTE_END;
                        }
                        break;
                    // formatter mode after attribute
                    case PS_ATTRIBUTE_END :
                        formatters.add(new DirectiveFormatter(ch, attribute));
                        last = i+1;
                        state = PS_START;
                        break;
                }
            }
            // Trailing text is kept only when parsing ends in plain mode. A pattern ending in a
            // lone '%' or an unclosed '{' loses that tail.
            if (state == PS_START && ach.length-last > 0) {
                literal = format.substring(last, ach.length);
                formatters.add(new LiteralFormatter(literal));
            }
            Formatter[] result = new Formatter[formatters.size()];
            formatters.toArray(result);
            return result;
        }
    }
}
