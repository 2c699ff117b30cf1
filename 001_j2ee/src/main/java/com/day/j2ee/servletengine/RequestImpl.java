package com.day.j2ee.servletengine;

import com.day.j2ee.server.Server;
import com.day.util.LogHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.Principal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

/**
 * The HTTP request of one connection round trip. The path members follow the
 * current {@link URLPath}, which the dispatcher replaces on forward and error
 * dispatch. Parameters are parsed lazily from the query string and an
 * <code>application/x-www-form-urlencoded</code> POST body; forward and
 * include push further layers whose values come first.
 */
class RequestImpl implements HttpServletRequest, Constants {

    private static final Category SEL = Server.getCategory("servletengine");

    private static final String[] DATE_PATTERNS = {
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "EEEE, dd-MMM-yy HH:mm:ss zzz",
        "EEE MMM d HH:mm:ss yyyy"
    };

    private final HttpListener listener;

    private final Socket socket;

    private final String method;

    private final RequestURL url;

    private final String protocol;

    /** the headers as name/value pairs */
    private final List headers;

    private final ServletInputStreamImpl input;

    private final ResponseImpl response;

    /** the path of the request as received */
    private URLPath topPath;

    private URLPath urlPath;

    private WebApplication application;

    private final Map attributes = new HashMap();

    private String characterEncoding;

    private boolean streamUsed;

    private BufferedReader reader;

    /** query strings of the parameter layers, the first one of the request */
    private final List parameterQueries = new ArrayList();

    /** merged parameters (name to String[]) per layer, null until parsed */
    private final List parameterMaps = new ArrayList();

    private Cookie[] cookies;

    private String requestedSessionId;

    private boolean sessionIdFromCookie;

    /** the current session per application, looked up once per request */
    private final Map sessions = new HashMap();

    /** the id of the session whose cookie was set */
    private String cookieSessionId;

    private String authType;

    private String remoteUser;

    /** the servlet serving the request now, for its security-role-refs */
    private ServletWrapper servlet;

    /**
     * Creates a request.
     *
     * @param listener the listener that accepted the connection
     * @param socket   the connection socket
     * @param method   the request method
     * @param url      the request URL as received
     * @param protocol the protocol of the request line
     * @param headers  the headers as String[2] name/value pairs
     * @param input    the request body
     * @param response the response of this request
     */
    RequestImpl(HttpListener listener, Socket socket, String method, RequestURL url,
                String protocol, List headers, ServletInputStreamImpl input,
                ResponseImpl response) {
        this.listener = listener;
        this.socket = socket;
        this.method = method;
        this.url = url;
        this.protocol = protocol;
        this.headers = headers;
        this.input = input;
        this.response = response;
        response.setRequest(this);
        // Layer 0 holds the received query string. Its map stays null until parameters are first
        // read.
        parameterQueries.add(url.getQueryString());
        parameterMaps.add(null);

        // This also fills the cookie cache. The first cookie with the session id name wins, and a
        // cookie id takes precedence over one in the URL.
        Cookie[] cookies = getCookies();
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            if (COOKIE_SESSIONID_NAME.equals(cookies[i].getName())) {
                requestedSessionId = cookies[i].getValue();
                sessionIdFromCookie = true;
                break;
            }
        }
        if (requestedSessionId == null) {
            requestedSessionId = url.getSessionId();
        }
    }

    //---------------------------------------------------------< engine members >

    /**
     * Forgets which of input stream and reader was used, keeping the path,
     * attributes and parameters.
     */
    public void reset() {
        streamUsed = false;
        reader = null;
    }

    /**
     * Sets the current path; the first one set is the path as received.
     */
    public void setURLPath(URLPath urlPath) {
        if (topPath == null) {
            topPath = urlPath;
        }
        this.urlPath = urlPath;
    }

    public void setApplication(WebApplication application) {
        this.application = application;
    }

    public WebApplication getApplication() {
        return application;
    }

    public HttpListener getListener() {
        return listener;
    }

    /**
     * Sets or, with a <code>null</code> value, removes an attribute.
     *
     * @param notify whether the attribute listeners of the application are told
     */
    public void setAttribute(String name, Object value, boolean notify) {
        // Removing an absent name returns early below, so no event fires. The engine passes notify
        // false to set attributes silently.
        Object old = value == null ? attributes.remove(name) : attributes.put(name, value);
        if (!notify || application == null || (old == null && value == null)) {
            return;
        }
        EventMulticaster multicaster = application.getEventMulticaster();
        ServletContext context = application.getServletContext();
        if (value == null) {
            multicaster.attributeRemoved(new ServletRequestAttributeEvent(context, this, name, old));
        } else if (old == null) {
            multicaster.attributeAdded(new ServletRequestAttributeEvent(context, this, name, value));
        } else {
            // As for sessions, the replaced event carries the old value.
            multicaster.attributeReplaced(new ServletRequestAttributeEvent(context, this, name, old));
        }
    }

    /**
     * Adds a parameter layer whose values come before the current ones.
     *
     * @param queryString the query string of the layer, may be <code>null</code>
     */
    public void pushParameters(String queryString) {
        parameterQueries.add(queryString);
        parameterMaps.add(null);
    }

    /**
     * Removes the last layer added by {@link #pushParameters(String)}.
     */
    public void popParameters() {
        // Layer 0 is never popped, so an unmatched pop leaves the received parameters in place.
        if (parameterMaps.size() > 1) {
            parameterQueries.remove(parameterQueries.size() - 1);
            parameterMaps.remove(parameterMaps.size() - 1);
        }
    }

    /**
     * Sets the authentication data of the request.
     */
    public void setAuthenticated(String authType, String remoteUser) {
        this.authType = authType;
        this.remoteUser = remoteUser;
    }

    /**
     * Sets the servlet serving the request now (set by ServletWrapper).
     */
    void setServlet(ServletWrapper servlet) {
        this.servlet = servlet;
    }

    ServletWrapper getServlet() {
        return servlet;
    }

    /**
     * Returns scheme, host and (non-default) port of the request.
     */
    String getBaseURL() {
        StringBuffer buf = new StringBuffer();
        buf.append(getScheme()).append("://").append(getServerName());
        int port = getServerPort();
        if (port != ("https".equals(getScheme()) ? 443 : 80)) {
            buf.append(':').append(port);
        }
        return buf.toString();
    }

    //--------------------------------------------------------< ServletRequest >

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Enumeration getAttributeNames() {
        return Collections.enumeration(new ArrayList(attributes.keySet()));
    }

    public void setAttribute(String name, Object value) {
        setAttribute(name, value, true);
    }

    public void removeAttribute(String name) {
        setAttribute(name, null, true);
    }

    /**
     * Returns the encoding set or named in the Content-Type, else <code>null</code>.
     */
    public String getCharacterEncoding() {
        if (characterEncoding != null) {
            return characterEncoding;
        }
        String type = getContentType();
        // The charset is found case-insensitively. The 8 below is the length of "charset=". For
        // example, "text/html; Charset=\"UTF-8\"; x=y" gives UTF-8.
        int charset = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        if (charset == -1) {
            return null;
        }
        String encoding = type.substring(charset + 8);
        int end = encoding.indexOf(';');
        if (end != -1) {
            encoding = encoding.substring(0, end);
        }
        encoding = encoding.trim();
        // The length check keeps a lone quote from reaching substring(1, 0), which would throw.
        if (encoding.startsWith("\"") && encoding.endsWith("\"") && encoding.length() > 1) {
            encoding = encoding.substring(1, encoding.length() - 1);
        }
        return encoding;
    }

    /**
     * {@inheritDoc}
     */
    public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
        "".getBytes(env);
        // This is reached only if the getBytes call above accepted the name, so an unsupported
        // encoding is never stored.
        characterEncoding = env;
    }

    public int getContentLength() {
        String length = getHeader("Content-Length");
        if (length != null) {
            try {
                // A non-numeric value, or one beyond int range, is reported as -1, the same as a
                // missing header.
                return Integer.parseInt(length);
            } catch (NumberFormatException e) {
                // too large
            }
        }
        return -1;
    }

    public String getContentType() {
        return getHeader("Content-Type");
    }

    /**
     * {@inheritDoc}
     */
    public ServletInputStream getInputStream() {
        // The stream and the reader exclude each other until reset clears both flags.
        if (reader != null) {
            throw new IllegalStateException("getReader() has been called");
        }
        streamUsed = true;
        return input;
    }

    /**
     * {@inheritDoc}
     */
    public BufferedReader getReader() throws UnsupportedEncodingException {
        if (streamUsed) {
            throw new IllegalStateException("getInputStream() has been called");
        }
        if (reader == null) {
            String encoding = getCharacterEncoding();
            // The reader is built once with the encoding known at that moment; later
            // setCharacterEncoding calls don't change it.
            reader = new BufferedReader(new InputStreamReader(input,
                    encoding == null ? ISO_ENC : encoding));
        }
        return reader;
    }

    public String getParameter(String name) {
        String[] values = (String[]) getParameters().get(name);
        // The first value comes from the newest layer, because pushed values come before older
        // ones.
        return values == null ? null : values[0];
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(getParameters().keySet());
    }

    public String[] getParameterValues(String name) {
        return (String[]) getParameters().get(name);
    }

    public Map getParameterMap() {
        return Collections.unmodifiableMap(getParameters());
    }

    public String getProtocol() {
        return protocol;
    }

    public String getScheme() {
        return listener.getScheme();
    }

    /**
     * Returns the host of the Host header, else the local address.
     */
    public String getServerName() {
        String host = getHeader(HEADER_HOST);
        if (host == null || host.length() == 0) {
            return socket.getLocalAddress().getHostAddress();
        }
        int colon = host.lastIndexOf(':');
        // Only a colon after the last ']' starts a port. This keeps IPv6 literals whole:
        // "[::1]:8080" gives "[::1]", and "[::1]" stays as it is.
        return colon > host.lastIndexOf(']') ? host.substring(0, colon) : host;
    }

    /**
     * Returns the port of the Host header (the scheme's default if it names
     * none), else the local port.
     */
    public int getServerPort() {
        String host = getHeader(HEADER_HOST);
        if (host == null || host.length() == 0) {
            return socket.getLocalPort();
        }
        int colon = host.lastIndexOf(':');
        if (colon > host.lastIndexOf(']')) {
            try {
                // A port that isn't a number falls back to the local port.
                return Integer.parseInt(host.substring(colon + 1));
            } catch (NumberFormatException e) {
                return socket.getLocalPort();
            }
        }
        // If the Host header names no port, the scheme's default is used.
        return "https".equals(getScheme()) ? 443 : 80;
    }

    public String getRemoteAddr() {
        return socket.getInetAddress().getHostAddress();
    }

    /**
     * Returns the remote address; no name lookup is done.
     */
    public String getRemoteHost() {
        return getRemoteAddr();
    }

    public int getRemotePort() {
        return socket.getPort();
    }

    public String getLocalName() {
        return socket.getLocalAddress().getHostName();
    }

    public String getLocalAddr() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public Locale getLocale() {
        return (Locale) getLocales().nextElement();
    }

    /**
     * Returns the locales of the Accept-Language header by falling quality,
     * else the default locale.
     */
    public Enumeration getLocales() {
        List locales = new ArrayList();
        List qualities = new ArrayList();
        String header = getHeader("Accept-Language");
        String[] ranges = header == null ? new String[0] : header.split(",");
        for (int i = 0; i < ranges.length; i++) {
            String range = ranges[i].trim();
            double q = 1;
            int semi = range.indexOf(';');
            if (semi != -1) {
                String param = range.substring(semi + 1).trim();
                range = range.substring(0, semi).trim();
                if (param.startsWith("q=")) {
                    try {
                        q = Double.parseDouble(param.substring(2));
                    } catch (NumberFormatException e) {
                        q = 0;
                    }
                }
            }
            // Empty ranges, "*" and q of 0 or less are dropped. An unparsable q counts as 0, so it
            // is dropped too.
            if (range.length() == 0 || range.equals("*") || q <= 0) {
                continue;
            }
            int pos = 0;
            // Insertion goes after all entries of equal or higher quality, so ties keep header
            // order. For example, "de;q=0.5, en, fr" gives en, fr, de.
            while (pos < qualities.size() && ((Double) qualities.get(pos)).doubleValue() >= q) {
                pos++;
            }
            int dash = range.indexOf('-');
            // "en-US" becomes Locale("en", "US"). The text is split at the first dash only.
            locales.add(pos, dash == -1 ? new Locale(range)
                    : new Locale(range.substring(0, dash), range.substring(dash + 1)));
            qualities.add(pos, new Double(q));
        }
        if (locales.isEmpty()) {
            // The list is never empty, so getLocale can always take the first element.
            locales.add(Locale.getDefault());
        }
        return Collections.enumeration(locales);
    }

    public boolean isSecure() {
        return "https".equals(getScheme());
    }

    /**
     * Returns a dispatcher of the current application; a relative path is
     * resolved against the current servlet path and path info.
     */
    public RequestDispatcher getRequestDispatcher(String path) {
        if (path == null || application == null) {
            return null;
        }
        if (!path.startsWith("/")) {
            // A relative path resolves against the directory of the current path. Servlet path
            // "/a/b" with path info "/c" and "x.jsp" gives "/a/b/x.jsp".
            String current = getServletPath() + (getPathInfo() == null ? "" : getPathInfo());
            path = current.substring(0, current.lastIndexOf('/') + 1) + path;
        }
        return application.getServletContext().getRequestDispatcher(path);
    }

    /**
     * @deprecated use {@link ServletContext#getRealPath(String)}
     */
    public String getRealPath(String path) {
        return application == null ? null : application.getServletContext().getRealPath(path);
    }

    //----------------------------------------------------< HttpServletRequest >

    public String getAuthType() {
        return authType;
    }

    /**
     * Returns the cookies of all Cookie headers, or <code>null</code> if none.
     */
    public Cookie[] getCookies() {
        // The headers are parsed once. An empty result is cached as an empty array, so null is
        // returned later without parsing again.
        if (cookies == null) {
            List list = new ArrayList();
            for (int i = 0; i < headers.size(); i++) {
                String[] header = (String[]) headers.get(i);
                if (!"Cookie".equalsIgnoreCase(header[0])) {
                    continue;
                }
                String[] pairs = header[1].split(";");
                for (int j = 0; j < pairs.length; j++) {
                    int eq = pairs[j].indexOf('=');
                    String name = (eq == -1 ? pairs[j] : pairs[j].substring(0, eq)).trim();
                    String value = eq == -1 ? "" : pairs[j].substring(eq + 1).trim();
                    if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                        value = value.substring(1, value.length() - 1);
                    }
                    // Names starting with '$' are cookie attributes such as $Version or $Path, not
                    // cookies.
                    if (name.length() == 0 || name.startsWith("$")) {
                        continue;
                    }
                    try {
                        // The Cookie constructor rejects reserved or malformed names. Such cookies
                        // are logged and skipped rather than failing the request.
                        list.add(new Cookie(name, value));
                    } catch (IllegalArgumentException e) {
                        LogHelper.debug(SEL, "Ignoring cookie {0}", name);
                    }
                }
            }
            cookies = (Cookie[]) list.toArray(new Cookie[list.size()]);
        }
        return cookies.length == 0 ? null : cookies;
    }

    /**
     * {@inheritDoc}
     */
    public long getDateHeader(String name) {
        String value = getHeader(name);
        if (value == null) {
            return -1;
        }
        for (int i = 0; i < DATE_PATTERNS.length; i++) {
            // A new formatter is made per pattern and call, because SimpleDateFormat is not
            // thread-safe. Locale.US and GMT match English names and GMT times in HTTP dates.
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERNS[i], Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return format.parse(value).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        // A value present but unparsable throws instead of returning -1.
        throw new IllegalArgumentException("Not a date: " + value);
    }

    public String getHeader(String name) {
        return HttpConnection.getHeader(headers, name);
    }

    public Enumeration getHeaders(String name) {
        List values = new ArrayList();
        for (int i = 0; i < headers.size(); i++) {
            String[] header = (String[]) headers.get(i);
            if (header[0].equalsIgnoreCase(name)) {
                values.add(header[1]);
            }
        }
        return Collections.enumeration(values);
    }

    public Enumeration getHeaderNames() {
        List names = new ArrayList();
        Set seen = new HashSet();
        for (int i = 0; i < headers.size(); i++) {
            String name = ((String[]) headers.get(i))[0];
            // Names are deduplicated case-insensitively, and the first spelling seen is kept.
            if (seen.add(name.toLowerCase())) {
                names.add(name);
            }
        }
        return Collections.enumeration(names);
    }

    public int getIntHeader(String name) {
        String value = getHeader(name);
        // A non-numeric value throws NumberFormatException to the caller.
        return value == null ? -1 : Integer.parseInt(value);
    }

    public String getMethod() {
        return method;
    }

    public String getPathInfo() {
        return urlPath == null ? null : urlPath.getPathInfo();
    }

    public String getPathTranslated() {
        String pathInfo = getPathInfo();
        return pathInfo == null ? null : getRealPath(pathInfo);
    }

    public String getContextPath() {
        return urlPath == null ? "" : urlPath.getContextPath();
    }

    /**
     * Returns the query string of a forward target if it has one, else the
     * one received.
     */
    public String getQueryString() {
        if (urlPath != null && urlPath.getQueryString() != null) {
            return urlPath.getQueryString();
        }
        return url.getQueryString();
    }

    public String getRemoteUser() {
        return remoteUser;
    }

    public boolean isUserInRole(String role) {
        return application != null && application.isUserInRole(this, role);
    }

    public Principal getUserPrincipal() {
        if (remoteUser == null) {
            return null;
        }
        final String name = remoteUser;
        return new Principal() {
            public String getName() {
                return name;
            }
        };
    }

    public String getRequestedSessionId() {
        return requestedSessionId;
    }

    /**
     * Returns the URI as received (undecoded, without session id and query),
     * or that of the forward or error target.
     */
    public String getRequestURI() {
        // Reference comparison: only the path as received uses the raw request URI.
        if (urlPath == null || urlPath == topPath) {
            return url.getRequestURI();
        }
        return urlPath.getRequestURI();
    }

    public StringBuffer getRequestURL() {
        return new StringBuffer(getBaseURL()).append(getRequestURI());
    }

    public String getServletPath() {
        String servletPath = urlPath == null ? null : urlPath.getServletPath();
        return servletPath == null ? "" : servletPath;
    }

    /**
     * Returns the session of the current application with the requested id,
     * or a new one if <code>create</code>; a new session gets its cookie.
     */
    public HttpSession getSession(boolean create) {
        if (application == null) {
            return null;
        }
        HttpSession session = (HttpSession) sessions.get(application);
        // The session is cached per application. If it was invalidated during this request, no id
        // is passed, so the invalidated id is not looked up again.
        if (session == null || !((HttpSessionImpl) session).isValid()) {
            session = application.getSession(session == null ? requestedSessionId : null, create);
        }
        if (session != null) {
            String id = session.getId();
            sessions.put(application, session);
            // cookieSessionId makes repeated getSession calls for the same new session add only
            // one cookie. The root context "" gets path "/".
            if (session.isNew() && !id.equals(cookieSessionId)) {
                cookieSessionId = id;
                Cookie cookie = new Cookie(COOKIE_SESSIONID_NAME, id);
                String path = application.getContextPath();
                cookie.setPath(path.length() == 0 ? "/" : path);
                response.addSessionCookie(cookie);
            }
        }
        return session;
    }

    public HttpSession getSession() {
        return getSession(true);
    }

    public boolean isRequestedSessionIdValid() {
        // This asks the application each time without creating a session, so it turns false once
        // that session is gone.
        return requestedSessionId != null && application != null
                && application.getSession(requestedSessionId, false) != null;
    }

    public boolean isRequestedSessionIdFromCookie() {
        return requestedSessionId != null && sessionIdFromCookie;
    }

    public boolean isRequestedSessionIdFromURL() {
        return requestedSessionId != null && !sessionIdFromCookie;
    }

    /**
     * @deprecated use {@link #isRequestedSessionIdFromURL()}
     */
    public boolean isRequestedSessionIdFromUrl() {
        return isRequestedSessionIdFromURL();
    }

    //-----------------------------------------------------------< parameters >

    /**
     * Returns the merged parameters of the top layer.
     */
    private Map getParameters() {
        return getParameters(parameterMaps.size() - 1);
    }

    private Map getParameters(int layer) {
        Map map = (Map) parameterMaps.get(layer);
        if (map == null) {
            // The encoding is fixed when a layer is first parsed. Changing it afterwards does not
            // reparse a cached layer.
            String encoding = getCharacterEncoding();
            if (encoding == null) {
                encoding = ISO_ENC;
            }
            map = new LinkedHashMap();
            parseQuery(map, (String) parameterQueries.get(layer), encoding);
            // Only layer 0 reads the body. Higher layers put their own query values first and then
            // append all values of the layer below. For example, received "a=1" and a forward with
            // "a=2&b=3" give a={2,1} and b={3}.
            if (layer == 0) {
                parseForm(map, encoding);
            } else {
                Iterator iter = getParameters(layer - 1).entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    addValues(map, (String) entry.getKey(), (String[]) entry.getValue());
                }
            }
            parameterMaps.set(layer, map);
        }
        return map;
    }

    /**
     * Reads an <code>application/x-www-form-urlencoded</code> POST body
     * unless the application already took the input.
     */
    private void parseForm(Map map, String encoding) {
        String type = getContentType();
        // The body is read only if the application has not yet taken the stream or reader. After
        // this it is consumed.
        if (!"POST".equals(method) || streamUsed || reader != null || type == null
                || !type.toLowerCase().startsWith(WWW_FORM_URL_ENC)) {
            return;
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf, 0, buf.length)) != -1) {
                body.write(buf, 0, n);
            }
            parseQuery(map, body.toString(ISO_ENC), encoding);
        } catch (IOException e) {
            LogHelper.warn(SEL, "Unable to read form parameters", e);
        }
    }

    /**
     * Adds the parameters of a query string to the map.
     */
    private static void parseQuery(Map map, String query, String encoding) {
        if (query == null) {
            return;
        }
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            // Empty pairs from "a&&b" are skipped. A pair without '=' gets the value "".
            if (pairs[i].length() == 0) {
                continue;
            }
            int eq = pairs[i].indexOf('=');
            String name = decode(eq == -1 ? pairs[i] : pairs[i].substring(0, eq), encoding);
            String value = eq == -1 ? "" : decode(pairs[i].substring(eq + 1), encoding);
            addValues(map, name, new String[]{value});
        }
    }

    private static String decode(String s, String encoding) {
        try {
            // Malformed escapes such as "%zz" throw IllegalArgumentException, and an unknown
            // encoding throws UnsupportedEncodingException. In both cases the raw text is kept.
            return URLDecoder.decode(s, encoding);
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Appends values after those the map already holds for the name.
     */
    private static void addValues(Map map, String name, String[] values) {
        String[] old = (String[]) map.get(name);
        if (old == null) {
            map.put(name, values);
        } else {
            // Later values are appended. For example, {"1"} plus {"2","3"} gives {"1","2","3"}.
            String[] all = new String[old.length + values.length];
            System.arraycopy(old, 0, all, 0, old.length);
            System.arraycopy(values, 0, all, old.length, values.length);
            map.put(name, all);
        }
    }
}
