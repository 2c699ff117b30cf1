package com.day.qa.test.selenium.testrunner;

import com.thoughtworks.selenium.Selenium;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * Base of the Selenium QA tests: one headless Chromium session per test class, driven through
 * the Selenium RC API in the static field selenium.
 * <p>
 * Settings are system properties: baseUrl (the author server, default http://localhost:4502),
 * publishUrl (the publish server, default http://localhost:4503), webdriver.chrome.driver
 * (default /usr/bin/chromedriver) and chrome.binary (default /usr/bin/chromium). Server URLs are
 * given without a trailing slash, since the tests append paths that start with "/".
 */
public class BaseTestCase {

    /**
     * The browser session of the running test class.
     */
    protected static Selenium selenium;

    /**
     * The author server, such as http://localhost:4502; set when the session starts.
     */
    protected static String baseURL;

    /**
     * Starts the browser before any @BeforeClass of a subclass runs, with baseURL as the base
     * of relative opens.
     */
    @BeforeClass
    public static void startSeleniumSession() {
        // The property is read when each test class starts, so a class rule that sets it
        // beforehand points the whole session at its own server. A JUnit class rule runs before
        // any @BeforeClass. This method never clears the property.
        baseURL = System.getProperty("baseUrl", "http://localhost:4502");

        // A free port for each driver service keeps sessions that run at the same time from
        // clashing over a fixed port.
        ChromeDriverService service = new ChromeDriverService.Builder()
                .usingDriverExecutable(new File(System.getProperty("webdriver.chrome.driver",
                        "/usr/bin/chromedriver")))
                .usingAnyFreePort().build();
        ChromeOptions options = new ChromeOptions();
        options.setBinary(System.getProperty("chrome.binary", "/usr/bin/chromium"));
        // The fixed window size keeps element sizes, and so the offsets contextMenuAt derives from
        // them, the same on every host.
        options.addArguments(new String[] {"--headless=new", "--no-sandbox", "--disable-gpu",
                "--disable-dev-shm-usage", "--disable-quic", "--no-first-run",
                "--disable-background-networking", "--disable-component-update", "--disable-sync",
                "--window-size=1280,900"});

        // The browser process starts here, and stopSeleniumSession quits it.
        selenium = new WebDriverSelenium(new ChromeDriver(service, options), baseURL);
    }

    /**
     * Quits the browser after every @AfterClass of a subclass has run.
     */
    @AfterClass
    public static void stopSeleniumSession() {
        // The field is null if no session was made, or after a stop. The reset means a second stop
        // does nothing.
        if (selenium != null) {
            selenium.stop();
            selenium = null;
        }
    }

    /**
     * Returns the author server, such as http://localhost:4502.
     */
    public static String getBaseURL() {
        return baseURL;
    }

    /**
     * Returns the publish server, such as http://localhost:4503.
     */
    public static String getPublishHost() {
        // The property is read on every call, so a value set by a class rule before the test runs
        // is used.
        return System.getProperty("publishUrl", "http://localhost:4503");
    }
}
