/*
 * Tests BaseTestCase and WebDriverSelenium end to end. A class rule serves one HTML page from a
 * JDK HttpServer on a free loopback port and sets baseUrl to it, so BaseTestCase's @BeforeClass
 * starts Chromium against that server. The subclass @BeforeClass then opens the page through the
 * shared selenium field. The single test types, clicks, right-clicks and switches frames, checking
 * the DOM changes the page's inline scripts make. After the class, the rule checks that the
 * browser was quit.
 */
package com.day.qa.test.selenium.testrunner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * A test class as the QA tests write them, against a page served on localhost.
 */
public class BaseTestCaseTest extends BaseTestCase {

    /**
     * The button writes the input's value in bold into #out. A right click on #menu writes the
     * click's offset inside the div in italics and returns false, so no browser menu opens. The
     * iframe's content comes from srcdoc and needs no second request.
     */
    private static final String PAGE = "<html><body>"
            + "<input name='q'><button id='go' onclick=\"document.getElementById('out').innerHTML"
            + "='<b>'+document.getElementsByName('q')[0].value+'</b>'\">Go</button>"
            + "<div id='out'></div>"
            + "<div id='menu' style='width:200px;height:100px'"
            + " oncontextmenu=\"this.innerHTML='<i>'+event.offsetX+','+event.offsetY+'</i>';"
            + "return false\">menu</div>"
            + "<iframe srcdoc='<p id=inner>in the frame</p>'></iframe>"
            + "</body></html>";

    private static HttpServer server;

    /**
     * Path of the last request served; the server's thread sets it and the test reads it.
     */
    private static String requested;

    /**
     * Kept so that after() can still reach the driver once BaseTestCase has set selenium to null.
     */
    private static RemoteWebDriver driver;

    /**
     * Serves the page and points baseUrl at it before BaseTestCase starts the browser; afterwards
     * checks that the browser was quit.
     */
    @ClassRule
    public static ExternalResource site = new ExternalResource() {
        protected void before() throws Throwable {
            // Port 0 lets the system pick a free port, and a backlog of 0 takes the system
            // default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/form.html", new HttpHandler() {
                public void handle(HttpExchange exchange) throws java.io.IOException {
                    requested = exchange.getRequestURI().getPath();
                    byte[] body = PAGE.getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "text/html");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
            });
            server.start();
            System.setProperty("baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        }

        protected void after() {
            server.stop(0);
            System.clearProperty("baseUrl");
            // Class rules wrap @AfterClass, so this runs after stopSeleniumSession, and a quit
            // RemoteWebDriver has no session id.
            Assert.assertNull("browser still running", driver.getSessionId());
        }
    };

    /**
     * Uses the session in a subclass @BeforeClass, as the QA tests do.
     */
    @BeforeClass
    public static void openPage() {
        // The casts hold because BaseTestCase builds a WebDriverSelenium over a ChromeDriver.
        driver = (RemoteWebDriver) ((WebDriverSelenium) selenium).getWrappedDriver();
        selenium.open("/form.html");
    }

    @Test
    public void drivesThePage() {
        Assert.assertEquals("/form.html", requested);
        Assert.assertEquals(getBaseURL() + "/form.html", selenium.getLocation());

        selenium.type("css=input[name='q']", "hello");
        selenium.click("id=go");
        Assert.assertTrue(selenium.isElementPresent("css=div#out b:contains('hello')"));

        selenium.contextMenu("css=div#menu");
        Assert.assertTrue(selenium.isElementPresent("css=div#menu i"));
        // With the 200 by 100 div, contextMenuAt turns "1,1" into (1 - 100, 1 - 50) = (-99, -49)
        // from the centre. That is offset (1,1) from the top left, which the handler writes back.
        selenium.contextMenuAt("css=div#menu", "1,1");
        Assert.assertEquals("1,1", selenium.getText("css=div#menu i"));

        // A css locator goes through the override; "relative=top" goes to the inherited
        // selectFrame and returns to the top document.
        selenium.selectFrame("css=iframe");
        Assert.assertTrue(selenium.isElementPresent("id=inner"));
        selenium.selectFrame("relative=top");
        Assert.assertTrue(selenium.isElementPresent("id=go"));
    }
}
