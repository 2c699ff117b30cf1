/*
 * Exercises POSTCommands and compareBinaries against an in-memory CmsServer run in this JVM. A
 * class rule starts its author and publish listeners on two free ports and sets baseUrl and
 * publishUrl before any @BeforeClass runs. logIn then signs in through the browser and gives the
 * POSTCommands singleton its credentials. The server's state lasts for the whole class, so each
 * test deletes what it creates. The get helper reads author's plain-text answers to check results.
 */
package com.day.qa.test.selenium.util;

import com.day.qa.test.selenium.cq5wcm.CQ5WCMBaseTestCase;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import stubs.cms.CmsServer;

/**
 * POSTCommands and compareBinaries as the UI tests use them, against the stand-in host server
 * from stubs/ started in-process on free ports.
 */
public class POSTCommandsTest extends CQ5WCMBaseTestCase {

    /**
     * One server for the class; its pages and users are shared by all tests.
     */
    private static CmsServer server = new CmsServer();

    /**
     * A singleton, so the credentials set once in logIn serve every test.
     */
    private static POSTCommands post = POSTCommands.getInstance();

    /**
     * Starts the stand-in and points baseUrl and publishUrl at it before the browser starts.
     */
    @ClassRule
    public static ExternalResource host = new ExternalResource() {
        protected void before() throws Throwable {
            int author = freePort();
            int publish = freePort();
            server.start(author, publish);
            System.setProperty("baseUrl", "http://localhost:" + author);
            System.setProperty("publishUrl", "http://localhost:" + publish);
        }

        protected void after() {
            // Class rules wrap @AfterClass, so the listeners stop only after the browser session
            // has ended.
            server.stop();
            System.clearProperty("baseUrl");
            System.clearProperty("publishUrl");
        }
    };

    /**
     * Logs in and sets the POST credentials, as the UI tests' setup does.
     */
    @BeforeClass
    public static void logIn() throws Exception {
        globalLogin("admin", "admin");
        post.setAuthUser("admin", "admin");
    }

    @Test
    public void createActivateDeletePage() throws Exception {
        String handle = post.createPage("standin", "Stand-in", "/content/geometrixx/en",
                "/apps/geometrixx/templates/contentpage");
        Assert.assertEquals("/content/geometrixx/en/standin", handle);
        // Publish answers 200 only for an activated page's path plus ".html", so the page is
        // absent before activation.
        String onPublish = getPublishHost() + handle + ".html";
        Assert.assertFalse(pageExists(onPublish));

        post.activatePage(handle);
        Assert.assertTrue(pageExists(onPublish));

        // Deleting removes the page and its subpages from author and publish alike.
        post.deletePage(handle);
        Assert.assertFalse(pageExists(onPublish));
        // Author answers 404 for an unknown path, which get turns into null.
        Assert.assertNull(get(handle));
    }

    @Test
    public void createGroupDeleteUser() throws Exception {
        post.createUser("standin", "Stand", "In", "standin@mail.example", "secret");
        post.addUserToGroup("standin", new String[] {"contributor"});
        // Users live at /home/users/(lower-cased first letter)/(id), and a GET lists one group per
        // line, hence the single "contributor" line.
        Assert.assertEquals("contributor\n", get("/home/users/s/standin"));

        post.deleteUser("standin");
        Assert.assertNull(get("/home/users/s/standin"));
    }

    @Test
    public void compareBinariesFailsOnLongerReference() throws Exception {
        String handle = post.createPage("longer", "Stand-in", "/content/geometrixx/en",
                "/apps/geometrixx/templates/contentpage");
        boolean same = true;
        try {
            // Author answers a page's GET with its bare title, so the comparison is expected to
            // throw AssertionError. The finally deletes the page either way, so no later test
            // meets it.
            compareBinaries(getBaseURL() + handle, "title.txt"); // "Stand-in" and a line end
        } catch (AssertionError e) {
            same = false;
        } finally {
            post.deletePage(handle);
        }
        Assert.assertFalse(same);
    }

    @Test
    public void createUsersAfterSuccessSkipsFailedRequest() throws Exception {
        // baseURL is the shared static field, so pointing it at a closed port makes the next
        // createUsers request fail to connect. The finally restores it so deleteUser and later
        // tests reach author again.
        String author = baseURL;
        Assert.assertEquals(1, post.createUsers(1, "kept", 0, null, null).size());
        baseURL = "http://localhost:" + freePort(); // nothing listens there
        try {
            Assert.assertEquals(0, post.createUsers(1, "lost", 0, null, null).size());
        } finally {
            baseURL = author;
            post.deleteUser("kept0");
        }
    }

    /**
     * GETs a node from author with admin credentials: its body, or null unless the status is 200.
     */
    private static String get(String path) throws IOException {
        GetMethod get = new GetMethod(getBaseURL() + path);
        // Sent up front, so author never needs to answer 401 first.
        get.addRequestHeader("Authorization", "Basic YWRtaW46YWRtaW4="); // admin:admin
        try {
            // Any other status, such as 401 or 404, gives null rather than the body.
            return new HttpClient().executeMethod(get) == 200 ? get.getResponseBodyAsString()
                    : null;
        } finally {
            get.releaseConnection();
        }
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system choose; the socket is closed so the caller can bind that port.
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }
}
