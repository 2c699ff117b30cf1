package com.day.qa.test.selenium.cq5wcm;

import com.day.qa.test.selenium.testrunner.BaseTestCase;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import junit.framework.Assert;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Shared Selenium helpers for WCM UI tests: page paths, console icon locators, login and logout,
 * and binary comparison.
 */
public abstract class CQ5WCMBaseTestCase extends BaseTestCase {

    public static final String adminURL = "";

    public static final String context = "";

    public static final String defaultAuthorPort = "4502";

    public static final String defaultPublishPort = "4503";

    // login page
    public static final String HANDLE_LOGIN = "/libs/cq/core/content/login.html";

    // welcome page
    public static final String HANDLE_WELCOME =
            "/libs/cq/core/content/welcome.html";

    // site admin
    public static final String HANDLE_SITE_ADMIN =
            "/libs/wcm/core/content/siteadmin.html";

    /**
     * The ICON_ constants are Selenium "id=" locators for the console icons.
     */
    public static final String ICON_SITE_ADMIN = "id=siteadmin";

    // dam admin
    public static final String HANDLE_DAM_ADMIN =
            "/libs/wcm/core/content/damadmin.html";

    public static final String ICON_DAM_ADMIN = "id=damadmin";

    // security admin (user admin etc.)
    public static final String HANDLE_SECURITY_ADMIN =
            "/libs/cq/security/content/admin.html";

    public static final String ICON_USER_ADMIN = "id=useradmin";

    // misc admin
    public static final String HANDLE_MISC_ADMIN =
            "/libs/wcm/core/content/misc.html";

    public static final String ICON_MISC_ADMIN = "id=misc";

    // workflow admin
    public static final String HANDLE_WORKFLOW_ADMIN =
            "/libs/cq/workflow/content/console.html";

    public static final String ICON_WORKFLOW_ADMIN = "id=workflow";

    // tagging admin

    public static final String HANDLE_TAGGING_ADMIN =
            "/libs/cq/tagging/content/tagadmin.html";

    public static final String ICON_TAG_ADMIN = "id=tagadmin";

    // content finder
    public static final String HANDLE_CONTENT_FINDER = "/cf";

    /**
     * Fails if a prompt appears right after opening, then waits up to 20000 ms (20 s) for the page
     * to load.
     */
    public static void open(String url) throws Exception {
        selenium.open(url);
        Assert.assertFalse("Operation aborted Error occured!!", selenium
                .isPromptPresent());
        selenium.waitForPageToLoad("20000");
    }

    /**
     * Generates a content finder URL
     * 
     * @param handle
     * @return
     */
    public static String extendToContentFinderHandle(String handle) {
        // For example, "/content/a" becomes "/cf#/content/a.html".
        return "/cf#" + handle + ".html";
    }

    /**
     * Wait for an element on the screen. Fails if the element can't be found
     * 
     * @param elementLocator
     *            The element locator
     * @param timeout
     *            the timeout in seconds
     */
    public static void waitForElementPresent(String elementLocator, int timeout)
            throws Exception {
        // Polls once per second, so timeout is a count of polls. A timeout of 0 or less fails
        // before the first lookup.
        for (int second = 0;; second++) {
            if (second >= timeout)
                Assert.fail("Waiting for Element " + elementLocator
                        + " timed out");
            // A lookup that throws is treated as "not present yet", and polling continues.
            try {
                if (selenium.isElementPresent(elementLocator))
                    break;
            } catch (Exception e) {
            }
            Thread.sleep(1000);
        }
    }

    /**
     * Checks for the existance of a certain resource
     * 
     * @param url
     *            the url to check
     * @return true if the url points ot am existing resource (code 200 returned)
     */
    public static boolean pageExists(String url) {

        // Only a final status of 200 returns true. Redirects are followed by default, and any
        // exception is printed and gives false.
        boolean exists = false;
        HttpURLConnection uc = null;
        try {
            uc = (HttpURLConnection) new URL(url).openConnection();
            int status = uc.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                exists = true;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            if (uc != null) {
                // Disconnecting in finally releases the connection even when reading the status
                // threw.
                uc.disconnect();
            }

        }
        return exists;
    }

    /**
     * Perfoms a login with the given credentials
     * 
     * @param usr
     *            the user
     * @param pwd
     *            the password
     * @throws InterruptedException
     */
    public static void globalLogin(String usr, String pwd)
            throws InterruptedException {

        // Probing the login page over plain HTTP first means a stopped server fails with a clear
        // message instead of a Selenium timeout.
        if (pageExists(baseURL + CQ5WCMBaseTestCase.HANDLE_LOGIN)) {

            // open login page and log in
            selenium.open(baseURL);
            selenium.windowMaximize();
            selenium.type("css=input" + "[name='" + "usr" + "']", usr);
            selenium.type("css=input" + "[name='" + "pwd" + "']", pwd);
            // A fixed 3 s pause follows the click. The welcome_message element must be present
            // after it.
            selenium.click("css=input[type='submit']");

            // wait 3 seconds
            Thread.sleep(3000);

            // are we logged in?
            Assert.assertTrue("Welcome Message not displayed after Login!",
                    selenium.isElementPresent("welcome_message"));

        } else
            Assert.fail("Requesting the CQ5 Login page failed! "
                    + "Most likely CQ5 is not started correctly");
    }

    /**
     * Performs a logout
     * 
     */
    public static void globalLogout() {

        // go to user Menu
        selenium.click("ui=all::menu_user()");

        // move mouse over Logout
        selenium.mouseOver("ui=all::menu_user_logout()");

        // click Logout
        selenium.click("ui=all::menu_user_logout()");

    }

    /**
     * Clicks the reload page button in the sidekick
     * 
     */
    public void sidekickReloadPage() {
        selenium.click("css=button.cq-sidekick-reload");

        // reloading a page sometimes causes an alert to pop up - handle this
        if (selenium.isAlertPresent()) {
            // Reading the alert consumes it, so the next Selenium command is not blocked by an
            // open dialog.
            selenium.getAlert();
        }

    };

    /**
     * Compares the binary provided at the given URL byte by byte to the
     * binary provided as a classpath ressource ( <code>getClass().getResourceAsStream('referenceResource')</code>)
     * If both binaries are the same (byte by byte) the assert succeeds,
     * otherwise it fails!
     * 
     * @param imgURL
     *            the download URL of the binary or file to download
     * @param referenceResource
     *            the classpath resource containing the reference binary
     * 
     */
    public void compareBinaries(String imgURL, String referenceResource)
            throws Exception {

        // first get the image from the URL
        // we have to use HTTP client here!
        HttpClient httpClient = new HttpClient();

        // Preemptive auth sends the credentials on the first request instead of waiting for a 401
        // challenge.
        httpClient.getParams().setAuthenticationPreemptive(true);
        Credentials defaultcreds =
                new UsernamePasswordCredentials("admin", "admin");
        httpClient.getState().setCredentials(AuthScope.ANY, defaultcreds);

        GetMethod getMethod = new GetMethod(imgURL);
        // If executeMethod throws, the error message still reports 200, because this starting
        // value is never updated.
        int httpStatusCode = HttpStatus.SC_OK;

        BufferedInputStream downImageStream = null;
        BufferedInputStream refImageStream = null;

        try {
            httpStatusCode = httpClient.executeMethod(getMethod);
            downImageStream =
                    new BufferedInputStream(getMethod.getResponseBodyAsStream());
        } catch (Exception e) {
            throw (new Exception("Failed to download referenced binary\n("
                    + imgURL + "). HTTP Status:" + httpStatusCode, e));
        }

        // now we should have the downloaded image ready as a stream

        // now open the reference image
        try {
            // A resource name without a leading '/' is resolved relative to the runtime class's
            // package.
            InputStream in = getClass().getResourceAsStream(referenceResource);
            refImageStream = new BufferedInputStream(in);
        } catch (Exception e) {
            throw (new Exception(
                    "Failed to get reference image from resources ("
                            + referenceResource + ")"));
        }

        // now compare both streams
        byte[] downArray = new byte[1000];
        byte[] refArray = new byte[1000];

        try {

            // Compares in chunks: read up to 1000 downloaded bytes, then read the same count
            // from the reference, which may take several reads.
            int readDown = downImageStream.read(downArray);
            while (readDown != -1) {
                int readRef = 0;
                int n = 0;
                while (readRef < readDown
                        && (n = refImageStream.read(refArray, readRef, readDown - readRef)) != -1) {
                    readRef += n;
                }

                if (readRef != readDown || !Arrays.equals(downArray, refArray)) {
                    // The streams are closed before the failing assertion. The assertion throws an
                    // Error, so the catch below does not wrap it.
                    refImageStream.close();
                    downImageStream.close();
                    Assert
                            .assertTrue(
                                    "The downloaded and the reference Binary are not the same!\n"
                                            + "download URL: "
                                            + imgURL
                                            + "\n"
                                            + "reference Resource: "
                                            + referenceResource, false);
                }

                readDown = downImageStream.read(downArray);
            }

            // A reference longer than the download is not the same binary either.
            int refRest = refImageStream.read();
            refImageStream.close();
            downImageStream.close();
            Assert.assertTrue("The downloaded and the reference Binary are not the same!\n"
                    + "download URL: " + imgURL + "\n" + "reference Resource: "
                    + referenceResource, refRest == -1);
        } catch (Exception e) {
            // Read errors on either stream are rethrown with the original cause attached.
            throw (new Exception(
                    "There was an error reading from the binary input streams for comparison!",
                    e));
        } finally {
            getMethod.releaseConnection();
            refImageStream.close();
        }

    };

}
