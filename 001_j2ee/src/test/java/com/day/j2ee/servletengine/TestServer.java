package com.day.j2ee.servletengine;

import com.day.j2ee.server.Server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Starts a {@link Server} from a temp home, serving the test web app
 * (TestApp, webapp/WEB-INF/web.xml) at <code>/test</code> on a free port of
 * 127.0.0.1 with an access log; shared by the engine's HTTP test classes.
 */
class TestServer {

    /** one home per JVM: Server keeps its folders in static fields */
    private static File home;

    final Server server = new Server();

    /** the HTTP port */
    final int port;

    /** the port of the shutdown command */
    final int shutdownPort;

    private TestServer(int port, int shutdownPort) {
        this.port = port;
        this.shutdownPort = shutdownPort;
    }

    /**
     * Writes etc/server.xml into the home and starts a server on it.
     */
    static TestServer start() throws Exception {
        return start("", "", "");
    }

    /**
     * Writes etc/server.xml with the given fragments (inside &lt;servletengine&gt;
     * before the container, inside the &lt;listener&gt;, inside the
     * &lt;container&gt;) into the home and starts a server on it.
     */
    static TestServer start(String engineXml, String listenerXml, String containerXml)
            throws Exception {
        // The home is made once per JVM; later starts reuse it and overwrite etc/server.xml.
        if (home == null) {
            home = Files.createTempDirectory("j2ee-home").toFile();
            new File(home, "etc").mkdirs();
        }
        // The web app root is the parent of WEB-INF, two levels above web.xml.
        File app = new File(TestServer.class.getResource("webapp/WEB-INF/web.xml").toURI())
                .getParentFile().getParentFile();
        TestServer ts = new TestServer(freePort(), freePort());
        // The fragments are pasted in as they are, so they must be well-formed XML; the listener
        // binds only 127.0.0.1.
        String xml = "<server port='" + ts.shutdownPort + "'><servletengine>" + engineXml + "<container>"
                + "<listener><port>" + ts.port + "</port><address>127.0.0.1</address>"
                + listenerXml + "</listener>" + containerXml
                + "<web-app><context>/test</context><path>" + app.getAbsolutePath() + "</path></web-app>"
                + "<log-file><filename>logs/access.log</filename></log-file>"
                + "</container></servletengine></server>";
        OutputStream out = new FileOutputStream(new File(home, "etc/server.xml"));
        out.write(xml.getBytes("UTF-8"));
        out.close();
        // Points the server at the temp home; set before init.
        System.setProperty("cq3.bootstrap.server.dir", home.getPath());
        ts.server.init(new String[0]);
        ts.server.start();
        return ts;
    }

    private static int freePort() throws IOException {
        // Port 0 lets the operating system pick a free port, which is read and released.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    static File getHome() {
        return home;
    }

    /**
     * Stops the server.
     */
    void stop() {
        server.stop();
    }

    /**
     * Sends a raw request on a new connection and reads the answer until the
     * server closes the connection.
     */
    String request(String raw) throws IOException {
        Socket socket = new Socket("127.0.0.1", port);
        try {
            // A 10 second read timeout fails a test whose connection never closes instead of
            // hanging it.
            socket.setSoTimeout(10000);
            // ISO-8859-1 maps each char to one byte, so the raw request is sent unchanged.
            socket.getOutputStream().write(raw.getBytes("ISO-8859-1"));
            socket.getOutputStream().flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads to end of stream, so this returns only once the server closes the connection.
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("ISO-8859-1");
        } finally {
            socket.close();
        }
    }

    /**
     * Sends an HTTP/1.0 GET with the given extra header lines (each ending in CRLF).
     */
    String get(String path, String headers) throws IOException {
        // The extra empty CRLF ends the header block; each given header must end in CRLF itself.
        return request("GET " + path + " HTTP/1.0\r\nHost: localhost\r\n" + headers + "\r\n");
    }

    /** Returns the status code of a response. */
    static int status(String response) {
        // Characters 9 to 11 of "HTTP/1.0 404 Not Found" are "404"; this assumes an
        // eight-character version.
        return Integer.parseInt(response.substring(9, 12));
    }

    /** Returns the body of a response. */
    static String body(String response) {
        // The body starts after the first blank line; with no blank line indexOf is -1 and this
        // returns from index 3.
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }

    /** Returns the value of the first header of that name, or null. */
    static String header(String response, String name) {
        // Only the header block is searched; starting at index 1 skips the status line.
        String[] lines = response.substring(0, response.indexOf("\r\n\r\n")).split("\r\n");
        for (int i = 1; i < lines.length; i++) {
            // Case-insensitive match on the name plus colon, so "Content" does not match
            // "Content-Type:".
            if (lines[i].regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return lines[i].substring(name.length() + 1).trim();
            }
        }
        return null;
    }
}
