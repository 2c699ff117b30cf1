/*
 * Starts one server for the class with three admin users and a listener access constraint that
 * denies DELETE from 127.0.0.*. The tests request the test app's constrained paths with and
 * without BASIC credentials and check the status codes and what SecureServlet echoes. The last
 * test changes carol's stored password through DeployerRuntime, which lasts for the rest of the
 * class, and no other test uses carol.
 */
package com.day.j2ee.servletengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.day.j2ee.config.ServerXmlReader;
import com.day.j2ee.deploy.DeployerRuntime;
import com.day.j2ee.deploy.LoginException;

import java.io.File;
import java.io.IOException;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * web.xml security constraints with BASIC authentication against the
 * server.xml &lt;admin&gt; users, and the listener's access constraint.
 */
public class SecurityConstraintTest {

    /**
     * alice and carol have role manager and bob has only staff. The assertions show /test/secure
     * admits manager but not staff.
     */
    private static final String ADMIN = "<admin>"
            + "<user><name>alice</name><password>secret</password><role>manager</role></user>"
            + "<user><name>bob</name><password>pw</password><role>staff</role></user>"
            + "<user><name>carol</name><password>old</password><role>manager</role></user>"
            + "</admin>";

    private static TestServer ts;

    /** Answers what it sees of the authentication; "boss" is linked to "manager". */
    public static class SecureServlet extends HttpServlet {
        /**
         * Prints the remote user, the auth type, the principal's name (null when none) and whether
         * the user holds role boss. That check can be true only through the web.xml link from boss
         * to manager.
         */
        protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
            res.getWriter().print("user=" + req.getRemoteUser() + " type=" + req.getAuthType()
                    + " principal=" + (req.getUserPrincipal() == null ? null : req.getUserPrincipal().getName())
                    + " boss=" + req.isUserInRole("boss"));
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // The deny rule covers the loopback addresses the tests connect from, but only for DELETE.
        ts = TestServer.start(ADMIN, "<access-constraint><deny><ip-address>127.0.0.*</ip-address>"
                + "<http-method>DELETE</http-method></deny></access-constraint>", "");
    }

    @AfterClass
    public static void stopServer() {
        ts.stop();
    }

    private String get(String path, String user, String password) throws IOException {
        // BASIC credentials: user:password as ISO-8859-1 bytes, Base64-encoded, sent as one extra
        // header line ending in CRLF.
        String auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes("ISO-8859-1"));
        return ts.get(path, "Authorization: Basic " + auth + "\r\n");
    }

    @Test
    public void constrainedServletChallengesDeniesAndAdmits() throws IOException {
        String res = ts.get("/test/secure/x", "");
        assertEquals(401, TestServer.status(res));
        assertEquals("Basic realm=\"Test Realm\"", TestServer.header(res, "WWW-Authenticate"));
        // A wrong password gets 401 again. A correct password without the required role gets 403.
        assertEquals(401, TestServer.status(get("/test/secure/x", "alice", "wrong")));
        assertEquals(403, TestServer.status(get("/test/secure/x", "bob", "pw")));
        res = get("/test/secure/x", "alice", "secret");
        assertEquals(res, 200, TestServer.status(res));
        assertTrue(res, TestServer.body(res).endsWith("user=alice type=BASIC principal=alice boss=true"));
        // an auth-constraint naming no role denies everyone
        assertEquals(403, TestServer.status(get("/test/secure/closed", "alice", "secret")));
    }

    @Test
    public void pathIsNormalisedBeforeTheConstraint() throws IOException {
        // Each variant resolves to /test/secure/x once the ".", empty and ".." segments are
        // collapsed, so it meets the same 401 challenge. A ".." that climbs above the root is
        // rejected with 400.
        assertEquals(401, TestServer.status(ts.get("/test/./secure/x", "")));
        assertEquals(401, TestServer.status(ts.get("/test//secure/x", "")));
        assertEquals(401, TestServer.status(ts.get("/test/exact/../secure/x", "")));
        assertEquals(400, TestServer.status(ts.get("/test/../../x", "")));
    }

    @Test
    public void unlistedMethodStaysOpen() throws IOException {
        // POST is not among the constrained methods, so no credentials are asked for and the
        // servlet sees no user.
        String res = ts.request("POST /test/secure/x HTTP/1.0\r\nHost: localhost\r\nContent-Length: 0\r\n\r\n");
        assertEquals(res, 200, TestServer.status(res));
        assertTrue(res, TestServer.body(res).endsWith("user=null type=null principal=null boss=false"));
    }

    @Test
    public void listenerAccessConstraintDeniesByAddressAndMethod() throws IOException {
        // Same address and path: DELETE is refused by the listener with 403, while GET passes.
        assertEquals(403, TestServer.status(ts.request("DELETE /test/exact HTTP/1.0\r\nHost: localhost\r\n\r\n")));
        assertEquals(200, TestServer.status(ts.get("/test/exact", "")));
    }

    @Test
    public void changedPasswordIsSavedAndUsed() throws Exception {
        DeployerRuntime engine = DeployerRuntime.getRuntime();
        try {
            // The wrong old password must throw LoginException. The next call with the right old
            // password succeeding shows the stored one was kept.
            engine.changePassword("carol", "wrong".toCharArray(), "new".toCharArray());
            fail("wrong old password accepted");
        } catch (LoginException e) {
            // expected
        }
        engine.changePassword("carol", "old".toCharArray(), "new".toCharArray());
        File serverXml = new File(TestServer.getHome(), "etc/server.xml");
        // The new password is written to server.xml and takes effect at once: the old one now gets
        // 401 and the new one 200.
        assertEquals("new", ServerXmlReader.parse(serverXml).getServletEngine().getAdmin()
                .getUser("carol").getPassword());
        assertEquals(401, TestServer.status(get("/test/secure/x", "carol", "old")));
        assertEquals(200, TestServer.status(get("/test/secure/x", "carol", "new")));
    }
}
