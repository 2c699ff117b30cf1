/*
 * Boots the servlet engine from a generated server.xml in a temporary home folder, with one web
 * app at /portal-example served from target/portal. It then makes three HTTP calls to the portal
 * servlet. A GET renders count 0 and sets the session cookie, a POST of add=3 sends that cookie
 * back, and a final GET with the cookie expects count 3. The engine stops in finally even when an
 * assertion fails.
 */
package com.day.examples.portal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.day.j2ee.server.Server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Serves the exploded example app (target/portal) with the servlet engine and
 * drives the portlet through the portal servlet over HTTP.
 */
public class PortalExampleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rendersAndCountsInOneSession() throws Exception {
        File home = tmp.newFolder("home");
        new File(home, "etc").mkdirs();
        // Taking a free port from the system and closing it leaves the port for the engine's
        // listener.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        // The listener binds only the loopback address, so the URL must use 127.0.0.1.
        String xml = "<server><servletengine><container>"
                + "<listener><port>" + port + "</port><address>127.0.0.1</address></listener>"
                + "<web-app><context>/portal-example</context><path>"
                + new File("target/portal").getAbsolutePath() + "</path></web-app>"
                + "</container></servletengine></server>";
        OutputStream out = new FileOutputStream(new File(home, "etc/server.xml"));
        out.write(xml.getBytes("UTF-8"));
        out.close();
        // The engine is given the home folder that holds etc/server.xml.
        System.setProperty("cq3.bootstrap.server.dir", home.getPath());
        Server server = new Server();
        server.init(new String[0]);
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + port + "/portal-example/portal");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            // No cookie is sent yet, so the session is new and the counter is still unset, which
            // renders as 0.
            String page = read(c);
            assertTrue(page, page.contains("Counter Portlet") && page.contains("count: 0"));
            String cookie = c.getHeaderField("Set-Cookie");
            assertNotNull(cookie);
            // Only the name=value pair is sent back, without attributes such as Path.
            cookie = cookie.split(";")[0];

            c = (HttpURLConnection) url.openConnection();
            c.setRequestProperty("Cookie", cookie);
            // Writing a body makes this a POST, so PortalServlet runs the portlet's action with
            // add=3 before rendering.
            c.setDoOutput(true);
            c.getOutputStream().write("add=3".getBytes("ISO-8859-1"));
            // Read anyway, to check for 200 and to finish the exchange.
            read(c);

            c = (HttpURLConnection) url.openConnection();
            c.setRequestProperty("Cookie", cookie);
            page = read(c);
            // The same cookie gives the same portlet session, so the counter is 0 + 3.
            assertTrue(page, page.contains("count: 3"));
        } finally {
            server.stop();
        }
    }

    /** Returns the body of a 200 response. */
    private static String read(HttpURLConnection c) throws Exception {
        // The status code is the failure message, so a non-200 answer shows its code.
        assertTrue(String.valueOf(c.getResponseCode()), c.getResponseCode() == 200);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
