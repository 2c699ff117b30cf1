/*
 * Each test starts its own TestServer and stops it afterwards, so tests that change files under
 * the server home restart it themselves. The test app at /test echoes the servlet path (sp), the
 * path info (pi), the parameter q, a listener value and the forward and include attributes. The
 * assertions read these to check mapping, filters, dispatching, error pages, sessions, redirects,
 * access logging, emptying tmp and the stop command.
 */
package com.day.j2ee.servletengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The engine serving the test web app through Server, over HTTP.
 */
public class ServletEngineTest {

    private TestServer ts;

    @Before
    public void setUp() throws Exception {
        ts = TestServer.start();
    }

    @After
    public void tearDown() {
        ts.stop();
    }

    /**
     * Fails on any status other than 200, so callers assert only on the body.
     */
    private String echo(String path) throws IOException {
        String res = ts.get(path, "");
        assertEquals(res, 200, TestServer.status(res));
        return TestServer.body(res);
    }

    @Test
    public void mapsEachKindWithServletPathPathInfoAndQuery() throws IOException {
        // Exact match gives sp as the whole pattern and pi null, while a prefix match puts the
        // rest, /a/b, in pi. An extension match gives the whole path as sp. A path with none of
        // these still gets sp as the whole path and pi null.
        assertTrue(echo("/test/exact?q=1").endsWith("sp=/exact pi=null q=1 listener=up fwd=null inc=null,null"));
        assertTrue(echo("/test/prefix/a/b?q=2").contains("sp=/prefix pi=/a/b q=2 "));
        assertTrue(echo("/test/x/y.ext").contains("sp=/x/y.ext pi=null q=null "));
        assertTrue(echo("/test/other").contains("sp=/other pi=null "));
    }

    @Test
    public void filterRunsBeforeServlet() throws IOException {
        assertTrue(echo("/test/exact").startsWith("filter(on) sp=/exact "));
    }

    @Test
    public void forwardAndIncludeSetDispatchAttributes() throws IOException {
        // Forwarded, the target sees its own sp and pi with q=f in place of q=orig, and fwd holds
        // the original URI. Included, sp stays /dispatch while inc shows the included servlet path
        // and path info.
        String body = echo("/test/dispatch?mode=forward&q=orig");
        assertTrue(body, body.startsWith("sp=/prefix pi=/fwd q=f "));
        assertTrue(body, body.contains(" fwd=/test/dispatch "));
        body = echo("/test/dispatch?mode=include");
        assertTrue(body, body.endsWith("<sp=/dispatch pi=null q=null listener=up fwd=null inc=/prefix,/inc>"));
    }

    @Test
    public void unmappedPathIsNotFound() throws IOException {
        assertEquals(404, TestServer.status(ts.get("/nothing/here", "")));
    }

    @Test
    public void errorsGoToErrorPageElseDefaultPage() throws IOException {
        // An uncaught IllegalStateException gives 500 and the app's error page. Status 503 reaches
        // the error page with no exception. 501 has no error page, so the default page with an h1
        // is expected.
        String res = ts.get("/test/fail", "");
        assertEquals(500, TestServer.status(res));
        assertEquals("error 500 java.lang.IllegalStateException", TestServer.body(res));
        assertEquals("error 503 null", TestServer.body(ts.get("/test/fail?status=503", "")));
        res = ts.get("/test/fail?status=501", "");
        assertEquals(501, TestServer.status(res));
        assertTrue(res, TestServer.body(res).contains("<h1>"));
        assertEquals(500, TestServer.status(ts.get("/test/fail?ex=servlet", "")));
        // an IOException of the servlet still gets an answer
        assertEquals(500, TestServer.status(ts.get("/test/fail?ex=io", "")));
    }

    @Test
    public void errorInsideForwardRendersOnePage() throws IOException {
        // to is URL-encoded so that its ? and = reach the forward target as its own query. An
        // error inside the forward must produce exactly one h1 page.
        String body = TestServer.body(ts.get("/test/dispatch?mode=forward&to=/fail%3Fstatus%3D501", ""));
        assertEquals(body, 1, body.split("<h1>").length - 1);
        String res = ts.get("/test/dispatch?mode=forward&to=/fail", "");
        assertEquals(500, TestServer.status(res));
        assertEquals("error 500 java.lang.IllegalStateException", TestServer.body(res));
    }

    @Test
    public void unmappedPathInAppGetsItsNotFoundPage() throws Exception {
        // Writes a second app with one error servlet at /errorpage, which handles 404. The server
        // is restarted with an extra web-app element so it loads this app.
        File app = new File(TestServer.getHome(), "webapps/bare");
        new File(app, "WEB-INF").mkdirs();
        Files.write(new File(app, "WEB-INF/web.xml").toPath(), ("<web-app><servlet><servlet-name>e</servlet-name>"
                + "<servlet-class>" + TestApp.ErrorServlet.class.getName() + "</servlet-class></servlet>"
                + "<servlet-mapping><servlet-name>e</servlet-name><url-pattern>/errorpage</url-pattern></servlet-mapping>"
                + "<error-page><error-code>404</error-code><location>/errorpage</location></error-page>"
                + "</web-app>").getBytes("UTF-8"));
        ts.stop();
        ts = TestServer.start("", "", "<web-app><context>/bare</context><path>webapps/bare</path></web-app>");
        String res = ts.get("/bare/none", "");
        assertEquals(404, TestServer.status(res));
        assertEquals("error 404 null", TestServer.body(res));
    }

    @Test
    public void startEmptiesTmpWithoutFollowingLinks() throws Exception {
        // A symbolic link under tmp points to a directory outside the home. The restart must
        // remove the link itself but keep the file behind it.
        File outside = Files.createTempDirectory("outside").toFile();
        File kept = new File(outside, "kept");
        assertTrue(kept.createNewFile());
        File link = new File(TestServer.getHome(), "tmp/link");
        Files.createSymbolicLink(link.toPath(), outside.toPath());
        ts.stop();
        ts = TestServer.start();
        assertTrue(kept.exists());
        assertFalse(Files.exists(link.toPath(), LinkOption.NOFOLLOW_LINKS));
    }

    @Test
    public void contextPathRedirectsToSlash() throws IOException {
        // The context path without a trailing slash is redirected to the slashed path, keeping the
        // query string.
        String res = ts.get("/test?a=1", "");
        assertEquals(302, TestServer.status(res));
        assertTrue(res, TestServer.header(res, "Location").endsWith("/test/?a=1"));
    }

    @Test
    public void sessionSurvivesThroughCookie() throws IOException {
        String res = ts.get("/test/count", "");
        // new while the request that created it runs, even when asked for twice
        assertEquals("filter(on) 1 new", TestServer.body(res));
        // Only the name=value part before the first semicolon is sent back in the Cookie header.
        String cookie = TestServer.header(res, "Set-Cookie").split(";")[0];
        assertTrue(cookie, cookie.startsWith("JSESSIONID="));
        assertEquals("filter(on) 2", TestServer.body(ts.get("/test/count", "Cookie: " + cookie + "\r\n")));
    }

    @Test
    public void accessLogGetsOneLinePerRequest() throws Exception {
        File log = new File(TestServer.getHome(), "logs/access.log");
        // The log may already hold lines from earlier tests, so they are counted first. The loop
        // then polls up to 100 times, 50 ms apart, until the two new lines appear.
        int before = log.exists() ? Files.readAllLines(log.toPath()).size() : 0;
        ts.get("/test/exact", "");
        ts.get("/nothing", "");
        int lines = 0;
        for (int i = 0; i < 100 && lines < before + 2; i++) {
            Thread.sleep(50);
            lines = Files.readAllLines(log.toPath()).size();
        }
        assertEquals(before + 2, lines);
        // The last line is the 404 request, with the quoted request line followed by the status;
        // ts.get is expected to send HTTP/1.0.
        assertTrue(Files.readAllLines(log.toPath()).get(lines - 1).contains("\"GET /nothing HTTP/1.0\" 404"));
    }

    @Test
    public void stopCommandEndsServerWaitingOnSocket() throws Exception {
        // await blocks until a stop command comes in on the shutdown port. It runs in a daemon
        // thread so that, if it never returns, it cannot keep the JVM alive.
        Thread waiter = new Thread() {
            public void run() {
                ts.server.await(new String[] {"-X", "shutdown:Socket"});
            }
        };
        waiter.setDaemon(true);
        waiter.start();
        // wait until the server listens for the command (it ignores the empty one sent here)
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", ts.shutdownPort).close();
                break;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        // Sends the stop command from a separate JVM with the same classpath and server directory.
        // That JVM must exit within 30 seconds, and await must return within 10 seconds after it.
        Process stop = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Dcq3.bootstrap.server.dir=" + TestServer.getHome().getPath(),
                "com.day.j2ee.server.Server", "stop").inheritIO().start();
        assertTrue(stop.waitFor(30, TimeUnit.SECONDS));
        waiter.join(10000);
        assertFalse(waiter.isAlive());
        ts.server.stop();
        // the listener's socket may take a moment to close while its accept thread wakes up
        boolean closed = false;
        // Each connect that succeeds means the port still accepts. The first refused connect sets
        // closed and ends the loop, which gives up after 100 tries.
        for (int i = 0; i < 100 && !closed; i++) {
            try {
                new Socket("127.0.0.1", ts.port).close();
                Thread.sleep(50);
            } catch (IOException e) {
                closed = true;
            }
        }
        assertTrue("listener still open", closed);
    }
}
