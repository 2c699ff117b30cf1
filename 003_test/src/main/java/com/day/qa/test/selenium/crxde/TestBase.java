/*
 * Base for the CRXDE browser tests. It opens the editor at the base URL plus /crxde, logs in
 * through the toolbar dialog, and wraps node, property, save, revert and compile actions as
 * Selenium clicks and typing. Most locators match visible text with CSS :contains, which also
 * matches longer names containing that text. Several actions end with a wait or an assertion, so
 * the next step starts only after the page has caught up. Changes stay unsaved, marked by dirty
 * cells in the properties grid, until saveChanges.
 */
package com.day.qa.test.selenium.crxde;

import com.day.qa.test.selenium.testrunner.BaseTestCase;

import java.util.Random;

import junit.framework.Assert;

public class TestBase extends BaseTestCase {

    protected static final String CRXDE_CONTEXT_PATH = "/crxde";

    protected static final String ADMIN_USR = "admin";

    protected static final String ADMIN_PWD = "admin";

    protected static final String PROPERTY_NAME = "property-name";

    protected static final String PROPERTY_VALUE = "property-value";

    protected void open() throws Exception {
        
        // cleanup to be independent of existing session/cookie
        selenium.deleteAllVisibleCookies();
        
        selenium.open(getBaseURL() + CRXDE_CONTEXT_PATH);
        selenium.waitForPageToLoad("30000");
    }
    
    protected void login() throws Exception {
        login(ADMIN_USR, ADMIN_PWD);
    }

    protected void login(String usr, String pwd) throws Exception {
        // Before login the toolbar shows 'anonymous'; clicking it opens the login dialog, whose
        // first and second inputs take user and password.
        selenium.click("css=div#toolbar button:contains('anonymous')");
        waitForElementPresent("css=div#login-dialog", 5);
        selenium.type("xpath=//div[@id='login-dialog']/descendant::input[1]", usr);
        selenium.type("xpath=//div[@id='login-dialog']/descendant::input[2]", pwd);
        selenium.click("css=div#login-dialog button:contains('OK')");
        // The tmp node appearing in the tree is taken as the sign that login has finished.
        waitForElementPresent("css=div#repository span:contains('tmp')", 5);
    }

    /**
     * Polls once a second and fails the test through Assert.fail after timeout rounds: timeout 5
     * checks at rounds 0 to 4 and fails at round 5, about five seconds in, while timeout 0 fails
     * before any check.
     */
    protected void waitForElementPresent(String elementLocator, int timeout) throws Exception {
        for (int second = 0;; second++) {
            if (second >= timeout) {
                Assert.fail("Waiting for element to appear timed out: " + elementLocator);
            }
            if (selenium.isElementPresent(elementLocator)) {
                break;
            }
            Thread.sleep(1000);
        }
    }

    /**
     * Succeeds when the element is absent or present but hidden. Each round sleeps two seconds
     * before the timeout check, so timeout 5 fails only after six sleeps, about 12 seconds, and
     * the first check comes after two seconds.
     */
    protected void waitForElementNotVisible(String elementLocator, int timeout) throws Exception {
        for (int second = 0;; second++) {
            Thread.sleep(2000);
            if (second >= timeout) {
                Assert.fail("Waiting for element to disappear timed out: " + elementLocator);
            }
            if (!selenium.isElementPresent(elementLocator)) {
                break;
            }
            if (!selenium.isVisible(elementLocator)) {
                break;
            }
        }
    }


    protected void selectNode(String text) throws Exception {
        selenium.click("css=div#repository span:contains('" + text + "')");
        // A first row in the properties grid is taken as the sign that the clicked node's
        // properties have loaded.
        waitForElementPresent("css=div#properties div.x-grid3-row-first", 5);
    }

    protected void addNode(String name) throws Exception {
        selenium.click("css=div#toolbar button:contains('Create')");
        waitForElementPresent("css=div#create-node-dialog", 5);
        selenium.type("xpath=//div[@id='create-node-dialog']/descendant::input[1]", name);
        selenium.click("css=div#create-node-dialog button:contains('OK')");
        waitForElementPresent("css=div#repository span:contains('" + name + "')", 5);
    }

    protected void deleteNode() {
        // The delete stays unsaved until saveChanges, and revertAll can undo it, as
        // RevertChangesTest relies on.
        selenium.click("css=div#toolbar button:contains('Delete')");
    }

    protected void refreshNode() {
        selenium.click("css=div#toolbar button.action-refresh");
    }

    protected void addProperty(String name, String value) {
        selenium.type("css=input#properties-new-name", name);
        // The third input inside the properties panel is used as the value field of the
        // new-property row.
        selenium.type("xpath=//div[@id='properties']//descendant::input[3]", value);
        selenium.click("css=div#properties button:contains('Add')");
        Assert.assertTrue("Property name not found: " + name, selenium
                .isElementPresent("css=div#properties div.x-grid3-row div:contains('" + name + "')"));
        Assert.assertTrue("Property value not found: " + value, selenium
                .isElementPresent("css=div#properties div.x-grid3-row div:contains('" + value + "')"));
        Assert.assertTrue("Expected dirty flag not found", selenium
                .isElementPresent("css=div#properties td.x-grid3-dirty-cell"));
    }

    protected void changePropertyValue(String property, String value) {
        selenium.doubleClick("css=div#properties div.x-grid3-row div:contains('" + property + "')");
        // The double click opens an inline editor, and the value goes into the input that has
        // focus.
        selenium.type("css=div#properties input.x-form-focus", value);

        // Clicking the row again leaves the editor, so the typed value reaches the grid before the
        // checks below.
        selenium.clickAt("css=div#properties div.x-grid3-row div:contains('" + property + "')", "0, 0");
        selenium.click("css=div#properties div.x-grid3-row div:contains('" + property + "')");

        Assert.assertTrue("New property value not found: " + value, selenium.isElementPresent("css=div#properties div.x-grid3-row div:contains('"
                + value + "')"));
        Assert.assertTrue("Expected dirty flag not found", selenium
                .isElementPresent("css=div#properties td.x-grid3-dirty-cell div:contains('" + value + "')"));
    }

    protected void deleteProperty(String property) {
        // Pressing and releasing the mouse selects the row, so the context menu acts on this
        // property.
        selenium.mouseDown("css=div#properties div.x-grid3-row div:contains('" + property + "')");
        selenium.mouseUp("css=div#properties div.x-grid3-row div:contains('" + property + "')");
        
        selenium.contextMenu("css=div#properties div.x-grid3-row div:contains('" + property + "')");
        // Menus carrying x-hide-offsets are skipped, so Delete is taken from the menu that is
        // shown.
        selenium.click("xpath=//div[contains(@class,'x-menu') and not(contains(@class,'x-hide-offsets'))]" +
        		"//span[text()='Delete']");
        
        Assert.assertFalse("Property still exists", selenium.isElementPresent("css=div#properties div.x-grid3-row div:contains('"
                + property + "')"));
    }

    /**
     * With timeout 10 the progress wait allows eleven two-second sleeps, about 22 seconds, before
     * the test fails.
     */
    protected void saveChanges() throws Exception {
        selenium.click("css=div#toolbar button:contains('Save All')");
        // only consider all saved, if toolbar button is back again
        waitForElementPresent("css=div#toolbar button:contains('Save All')", 5);
        // also wait for progress animation to disappear
        waitForElementNotVisible("css=div.x-progress-wrap", 10);
    }

    protected void dragNodeToFolder(String node, String targetFolder) {
        selenium.mouseDownAt("css=div#repository span:contains('" + node + "')", "0, 0");
        selenium.mouseMoveAt("css=div#repository span:contains('" + targetFolder + "')", "3, 5");
        selenium.mouseUpAt("css=div#repository span:contains('" + targetFolder + "')", "3, 5");
    }

    /**
     * Builds an eight-character name from the allowed string, each letter picked by a uniform
     * index 0 to 51 from a new Random; the names hold no quotes, so they fit inside the quoted
     * locators used here.
     */
    protected String createRandomName() {
        String allowed = new String("abcdefghijklmnopqrstuvwxyzABZDEFGHIJKLMNOPQRSTUVWXYZ");
        Random rand = new Random();
        StringBuffer res = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            int index = rand.nextInt(allowed.length());
            res.append(allowed.charAt(index));
        }
        return res.toString();
    }
    
    protected void revertAll() {
        // Revert All is reached through the context menu of tmp, the node the tests work under.
        selenium.contextMenu("css=div#repository span:contains('tmp')");
        selenium.click("css=div#tree-menu span:contains('Revert All')");
        Assert.assertFalse("Unexpected dirty flag found", selenium
                .isElementPresent("css=div#properties td.x-grid3-dirty-cell"));
    }
    
    /**
     * Returns right after clicking Compile, without waiting for the build.
     */
    protected void compile(String filename) throws Exception {
        selenium.contextMenu("css=div#repository span:contains('" + filename + "')");
        selenium.mouseOver("css=div#tree-menu span:contains('Tools')");
        waitForElementPresent("css=div#tools-menu", 5);
        selenium.click("css=div#tools-menu span:contains('Compile')");
    }

}
