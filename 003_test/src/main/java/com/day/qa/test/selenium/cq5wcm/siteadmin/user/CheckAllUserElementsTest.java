/*
 * Logs in, opens the user menu and highlights each of its expected entries. The test has no
 * assertions; it relies on a Selenium command failing when its locator finds no element.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin.user;

import com.day.qa.test.selenium.cq5wcm.siteadmin.SiteAdminBaseTestCase;
import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.BeforeClass;
import org.junit.Test;

@QADescription("Checks the presence of all menu elements in the user menu")
@QAInstructions("nothing to do manually")
@QAExpectedResults("all defined menu elements are found in selenium")
public class CheckAllUserElementsTest extends SiteAdminBaseTestCase{

    @BeforeClass
    public static void login() throws Exception {
        loginAndOpenSiteadmin();
    }

    @Test
    public void checkUserElements() throws Exception {
        selenium.isElementPresent("ui=all::menu_user()");
        // The click opens the user menu, so the entries highlighted below are on the page.
        selenium.click("ui=all::menu_user()");
        selenium.highlight("ui=all::menu_user_logout()");
        selenium.highlight("ui=all::menu_user_notification_inbox()");
        selenium.highlight("ui=all::menu_user_properties()");
        // Each highlight needs its locator to match an element, so a missing entry makes the test
        // fail here.
        selenium.highlight("ui=all::menu_user_impersonate_dropdown()");
    }
}
