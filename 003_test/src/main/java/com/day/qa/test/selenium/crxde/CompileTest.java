/*
 * Creates a Java file under the tmp node in CRXDE and saves a class body without its closing
 * brace. It compiles and expects the build tab to show an error, then adds the brace, saves,
 * compiles again and expects no error icon.
 */
package com.day.qa.test.selenium.crxde;

import junit.framework.Assert;

import org.junit.Test;

public class CompileTest extends TestBase {

    private static final String FILENAME = "TestCompile.java";

    @Test
    public void testCompileJava() throws Exception {
        open();
        login();
        selectNode("tmp");

        // create new Java file
        selenium.contextMenu("css=div#repository span:contains('tmp')");
        selenium.mouseOver("css=div#tree-menu span:contains('Create')");
        waitForElementPresent("css=div#create-menu", 5);
        selenium.click("css=div#create-menu span:contains('Create File')");
        selenium.type("css=div#create-file-dialog input", FILENAME);
        // Key code 13 is Enter, which submits the file name.
        selenium.keyPress("css=div#create-file-dialog input", "\\13");

        // type Java code
        waitForElementPresent("css=div#repository span:contains('" + FILENAME + "')", 5);
        waitForElementPresent("css=textarea#textarea", 5);
        // The missing closing brace makes the first compile fail, as the assertion after it
        // requires.
        selenium.typeKeys("css=textarea#textarea", "public class TestCompile {");
        saveChanges();

        // check compile error
        compile(FILENAME);
        waitForElementPresent("css=li#tools__build.x-tab-strip-active", 5);
        Assert.assertTrue("No build error shown", selenium.isElementPresent("css=div.buildinfoicon.error"));

        // fix compile error and check result
        selenium.typeKeys("css=textarea#textarea", "}");
        saveChanges();
        compile(FILENAME);
        Assert.assertFalse("Unexpected build error shown", selenium.isElementPresent("css=div.buildinfoicon.error"));
    }

}
