/*
 * Stand-in for the content-management host server (author and publish) that the QA code in
 * 003_test talks to. It is not that server: it keeps pages, users, groups and files in memory and
 * answers only the requests the QA code sends.
 */
package stubs.cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's two listeners, author and publish, on the loopback address, and the state they
 * share while it runs. Replies to POSTs on author are HTML status pages with Status, Message and
 * Path each on its own line.
 */
public class CmsServer {

    /** The login page; "/" shows it too. */
    public static final String LOGIN = "/libs/cq/core/content/login.html";

    /** The only accepted Authorization header: admin/admin. */
    private static final String ADMIN = "Basic YWRtaW46YWRtaW4=";

    /** The name and the file name in a multipart part's headers. */
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static final String LOGIN_PAGE = "<html>\n<head><title>Login</title></head>\n<body>\n"
            + "<form method=\"POST\" action=\"" + LOGIN + "\">\n"
            + "<input type=\"text\" name=\"usr\">\n"
            + "<input type=\"password\" name=\"pwd\">\n"
            + "<input type=\"submit\" value=\"Sign In\">\n"
            + "</form>\n</body>\n</html>\n";

    private static final String WELCOME_PAGE = "<html>\n<head><title>Welcome</title></head>\n"
            + "<body>\n<div id=\"welcome_message\">Welcome, admin</div>\n</body>\n</html>\n";

    /** Page paths on author, mapped to their titles. */
    private HashMap pages = new HashMap();

    /** Activated page paths, served on publish. */
    private HashSet published = new HashSet();

    /** Authorizable paths (/home/users/.. and /home/groups/..), mapped to the ArrayList of groups. */
    private HashMap authorizables = new HashMap();

    /** File paths, mapped to their bytes. */
    private HashMap files = new HashMap();

    private ExecutorService executor;

    private HttpServer author;

    private HttpServer publish;

    /**
     * Starts both listeners on 127.0.0.1.
     */
    public void start(int authorPort, int publishPort) throws IOException {
        // Replies go out as headers then body; without TCP_NODELAY each waits about 40 ms for
        // the client's delayed ACK. Read once, when the JVM's first HttpServer is made.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        executor = Executors.newCachedThreadPool();
        author = listen(authorPort, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    author(ex);
                } finally {
                    ex.close();
                }
            }
        });
        publish = listen(publishPort, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    publish(ex);
                } finally {
                    ex.close();
                }
            }
        });
    }

    /**
     * Stops both listeners.
     */
    public void stop() {
        author.stop(0);
        publish.stop(0);
        executor.shutdown();
    }

    private HttpServer listen(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", handler);
        server.setExecutor(executor);
        server.start();
        return server;
    }

    private void author(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");

        if (path.equals("/") || path.equals(LOGIN)) {
            if (method.equals("POST")) {
                HashMap form = form(ex);
                if ("admin".equals(first(form, "usr")) && "admin".equals(first(form, "pwd"))) {
                    send(ex, 200, "text/html", WELCOME_PAGE);
                } else {
                    send(ex, 403, "text/html", LOGIN_PAGE);
                }
            } else {
                send(ex, 200, "text/html", LOGIN_PAGE);
            }
            return;
        }
        // The flash style upload to /tmp is the one request sent without credentials.
        boolean anonymousUpload = method.equals("POST") && path.equals("/tmp") && auth == null;
        if (!anonymousUpload && !ADMIN.equals(auth)) {
            discard(ex.getRequestBody());
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stand-in\"");
            status(ex, 401, "Not authorized", path);
        } else if (method.equals("GET")) {
            get(ex, path);
        } else if (!method.equals("POST")) {
            discard(ex.getRequestBody());
            status(ex, 405, "Method not allowed", path);
        } else if (path.equals("/var/dam")) {
            // The file is counted as it streams, not kept.
            ArrayList parts = multipart(ex, false, new HashMap());
            if (parts.isEmpty()) {
                status(ex, 400, "No file in the upload", path);
            } else {
                Part part = (Part) parts.get(0);
                status(ex, 200, "Received " + part.fileName + ", " + part.size + " bytes", path);
            }
        } else if (path.equals("/tmp")) {
            upload(ex);
        } else if (path.startsWith("/tmp/")) {
            move(ex, path, form(ex));
        } else if (path.equals("/bin/wcmcommand")) {
            wcmCommand(ex, form(ex));
        } else if (path.equals("/bin/replicate.json")) {
            replicate(ex, form(ex));
        } else if (path.equals("/libs/cq/security/authorizables/POST")) {
            createAuthorizable(ex, form(ex));
        } else if (path.startsWith("/home/")) {
            editAuthorizable(ex, path, form(ex));
        } else {
            discard(ex.getRequestBody());
            status(ex, 404, "Not found", path);
        }
    }

    private synchronized void get(HttpExchange ex, String path) throws IOException {
        if (pages.containsKey(path)) {
            send(ex, 200, "text/plain", (String) pages.get(path));
        } else if (authorizables.containsKey(path)) {
            // One line per group the authorizable is a member of.
            StringBuffer groups = new StringBuffer();
            for (Iterator i = ((ArrayList) authorizables.get(path)).iterator(); i.hasNext();) {
                groups.append(i.next()).append("\n");
            }
            send(ex, 200, "text/plain", groups.toString());
        } else if (files.containsKey(path)) {
            byte[] data = (byte[]) files.get(path);
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            ex.getResponseBody().write(data);
        } else {
            status(ex, 404, "Not found", path);
        }
    }

    /**
     * Keeps the first file part of a multipart upload as /tmp/(file name) and redirects to it.
     */
    private void upload(HttpExchange ex) throws IOException {
        ArrayList parts = multipart(ex, true, new HashMap());
        if (parts.isEmpty()) {
            status(ex, 400, "No file in the upload", "/tmp");
            return;
        }
        Part part = (Part) parts.get(0);
        String name = "/tmp/" + part.fileName;
        synchronized (this) {
            files.put(name, part.data);
        }
        ex.getResponseHeaders().set("Location", name);
        ex.sendResponseHeaders(302, -1);
    }

    private synchronized void move(HttpExchange ex, String path, HashMap form)
            throws IOException {
        String dest = first(form, ":dest");
        if (!"move".equals(first(form, ":operation")) || dest == null) {
            status(ex, 400, "Unknown operation", path);
        } else if (!files.containsKey(path)) {
            status(ex, 404, "Not found", path);
        } else {
            files.put(dest, files.remove(path));
            status(ex, 201, "Moved", dest);
        }
    }

    private synchronized void wcmCommand(HttpExchange ex, HashMap form) throws IOException {
        String cmd = first(form, "cmd");
        if ("createPage".equals(cmd)) {
            String page = first(form, "parentPath") + "/" + first(form, "label");
            if (pages.containsKey(page)) {
                status(ex, 409, "Page already exists", page);
            } else {
                pages.put(page, first(form, "title"));
                status(ex, 200, "Page created", page);
            }
        } else if ("deletePage".equals(cmd)) {
            String page = first(form, "path");
            if (!pages.containsKey(page)) {
                status(ex, 404, "Page not found", page);
            } else {
                // The page goes with its subpages, from author and from publish.
                for (Iterator i = new ArrayList(pages.keySet()).iterator(); i.hasNext();) {
                    String p = (String) i.next();
                    if (p.equals(page) || p.startsWith(page + "/")) {
                        pages.remove(p);
                        published.remove(p);
                    }
                }
                status(ex, 200, "Page deleted", page);
            }
        } else if ("movePage".equals(cmd)) {
            String src = first(form, "srcPath");
            String dest = first(form, "destParentPath") + "/" + first(form, "destName");
            if (!pages.containsKey(src)) {
                status(ex, 404, "Page not found", src);
            } else if (pages.containsKey(dest)) {
                status(ex, 409, "Page already exists", dest);
            } else {
                for (Iterator i = new ArrayList(pages.keySet()).iterator(); i.hasNext();) {
                    String p = (String) i.next();
                    if (p.equals(src) || p.startsWith(src + "/")) {
                        pages.put(dest + p.substring(src.length()), pages.remove(p));
                    }
                }
                status(ex, 200, "Page moved", dest);
            }
        } else {
            status(ex, 400, "Unknown command", "/bin/wcmcommand");
        }
    }

    private synchronized void replicate(HttpExchange ex, HashMap form) throws IOException {
        String page = first(form, "path");
        if (!"Activate".equals(first(form, "cmd"))) {
            status(ex, 400, "Unknown command", page);
        } else if (!pages.containsKey(page)) {
            status(ex, 404, "Page not found", page);
        } else {
            published.add(page);
            status(ex, 200, "Page activated", page);
        }
    }

    private synchronized void createAuthorizable(HttpExchange ex, HashMap form)
            throws IOException {
        String user = first(form, "rep:userId");
        String group = first(form, "groupName");
        String path;
        if (user != null && user.length() > 0) {
            path = "/home/users/" + user.toLowerCase().charAt(0) + "/" + user;
        } else if (group != null && group.length() > 0) {
            path = "/home/groups/" + group.toLowerCase().charAt(0) + "/" + group;
        } else {
            status(ex, 400, "No rep:userId or groupName", "");
            return;
        }
        if (authorizables.containsKey(path)) {
            status(ex, 409, "Authorizable already exists", path);
        } else {
            authorizables.put(path, new ArrayList());
            status(ex, 201, "Authorizable created", path);
        }
    }

    private synchronized void editAuthorizable(HttpExchange ex, String path, HashMap form)
            throws IOException {
        ArrayList groups = (ArrayList) authorizables.get(path);
        if (groups == null) {
            status(ex, 404, "Authorizable not found", path);
        } else if (form.containsKey("deleteAuthorizable")) {
            authorizables.remove(path);
            status(ex, 200, "Authorizable deleted", path);
        } else if ("memberOf".equals(first(form, "memberAction"))) {
            ArrayList entries = (ArrayList) form.get("memberEntry");
            for (int i = 0; entries != null && i < entries.size(); i++) {
                if (!groups.contains(entries.get(i))) {
                    groups.add(entries.get(i));
                }
            }
            status(ex, 200, "Memberships changed", path);
        } else {
            status(ex, 400, "Unknown action", path);
        }
    }

    private void publish(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (method.equals("POST") && path.endsWith(".form.html")) {
            // The register form: its user is kept with the users that author creates.
            HashMap form = new HashMap();
            multipart(ex, false, form);
            String user = first(form, "rep:userId");
            if (user == null || user.length() == 0) {
                status(ex, 400, "No rep:userId", path);
            } else {
                createAuthorizable(ex, form);
            }
            return;
        }
        discard(ex.getRequestBody());
        boolean found;
        synchronized (this) {
            found = method.equals("GET") && path.endsWith(".html")
                    && published.contains(path.substring(0, path.length() - 5));
        }
        if (found) {
            send(ex, 200, "text/html", "<html><body>" + path + "</body></html>\n");
        } else {
            send(ex, 404, "text/html", "<html><body>Not found</body></html>\n");
        }
    }

    /**
     * Sends an HTML status page, each of Status, Message and Path on its own line with no other
     * text on it.
     */
    private static void status(HttpExchange ex, int code, String message, String path)
            throws IOException {
        StringBuffer html = new StringBuffer();
        html.append("<html>\n<head><title>Status</title></head>\n<body>\n");
        html.append("<div id=\"Status\">").append(code).append("</div>\n");
        html.append("<div id=\"Message\">").append(message).append("</div>\n");
        html.append("<div id=\"Path\">").append(path).append("</div>\n");
        html.append("</body>\n</html>\n");
        send(ex, code, "text/html", html.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String body)
            throws IOException {
        byte[] data = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }

    /**
     * Reads a form-encoded body into a map of names to ArrayLists of values.
     */
    private static HashMap form(HttpExchange ex) throws IOException {
        HashMap form = new HashMap();
        String[] pairs = new String(readAll(ex.getRequestBody()), "ISO-8859-1").split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq < 0) {
                continue;
            }
            add(form, URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void add(HashMap form, String name, String value) {
        ArrayList values = (ArrayList) form.get(name);
        if (values == null) {
            values = new ArrayList();
            form.put(name, values);
        }
        values.add(value);
    }

    /**
     * One file part of a multipart body.
     */
    private static class Part {

        String fileName;

        /** The number of bytes of data, counted as they streamed. */
        long size;

        /** The data, or null if it was only counted. */
        byte[] data;
    }

    /**
     * Reads a multipart/form-data body part by part as it streams, and the rest of the body after
     * it. Parts without a file name go into form as UTF-8 values; file parts are kept only if
     * keepFiles is set, and only counted otherwise.
     *
     * @return the ArrayList of file Parts, empty if there is none or the body is not multipart
     */
    private static ArrayList multipart(HttpExchange ex, boolean keepFiles, HashMap form)
            throws IOException {
        ArrayList parts = new ArrayList();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        // Read as if the body began with CRLF, every boundary is the same delimiter.
        Delimited in = new Delimited(new SequenceInputStream(
                new ByteArrayInputStream("\r\n".getBytes("ISO-8859-1")), ex.getRequestBody()));
        byte[] boundary = b < 0 ? null
                : ("\r\n--" + type.substring(b + 9)).getBytes("ISO-8859-1");
        byte[] headerEnd = "\r\n\r\n".getBytes("ISO-8859-1");
        if (boundary != null && in.copyTo(boundary, null) >= 0) {
            while (true) {
                ByteArrayOutputStream header = new ByteArrayOutputStream();
                String headers = in.copyTo(headerEnd, header) < 0 ? "--"
                        : header.toString("ISO-8859-1");
                // After the last boundary comes "--" instead of the headers' CRLF.
                if (headers.startsWith("--")) {
                    break;
                }
                Matcher name = NAME.matcher(headers);
                Matcher file = FILE_NAME.matcher(headers);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                if (file.find()) {
                    Part part = new Part();
                    part.fileName = file.group(1);
                    part.size = in.copyTo(boundary, keepFiles ? data : null);
                    part.data = keepFiles ? data.toByteArray() : null;
                    if (part.size < 0) {
                        break;
                    }
                    parts.add(part);
                } else if (in.copyTo(boundary, data) < 0) {
                    break;
                } else if (name.find()) {
                    add(form, name.group(1), data.toString("UTF-8"));
                }
            }
        }
        discard(in.in);
        return parts;
    }

    /**
     * A stream read up to delimiters, through a buffer.
     */
    private static class Delimited {

        private InputStream in;

        private byte[] buffer = new byte[65536];

        private int start;

        private int end;

        Delimited(InputStream in) {
            this.in = in;
        }

        /**
         * Copies the stream to out (nowhere if null) up to the next delimiter, and skips that.
         *
         * @return the number of bytes copied, or -1 if the stream ended first
         */
        long copyTo(byte[] delimiter, OutputStream out) throws IOException {
            long copied = 0;
            while (true) {
                int last = end - delimiter.length;
                for (int i = start; i <= last; i++) {
                    int k = 0;
                    while (k < delimiter.length && buffer[i + k] == delimiter[k]) {
                        k++;
                    }
                    if (k == delimiter.length) {
                        copied += write(out, i);
                        start = i + delimiter.length;
                        return copied;
                    }
                }
                // All but the last delimiter.length - 1 bytes cannot begin the delimiter.
                copied += write(out, Math.max(start, last + 1));
                System.arraycopy(buffer, start, buffer, 0, end - start);
                end -= start;
                start = 0;
                int n = in.read(buffer, end, buffer.length - end);
                if (n < 0) {
                    return -1;
                }
                end += n;
            }
        }

        private int write(OutputStream out, int to) throws IOException {
            int n = to - start;
            if (out != null) {
                out.write(buffer, start, n);
            }
            start = to;
            return n;
        }
    }

    private static String first(HashMap form, String name) {
        ArrayList values = (ArrayList) form.get(name);
        return values == null ? null : (String) values.get(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Reads a body to its end without keeping it.
     *
     * @return the number of bytes read
     */
    private static long discard(InputStream in) throws IOException {
        long size = 0;
        byte[] buffer = new byte[65536];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            size += n;
        }
        return size;
    }
}
