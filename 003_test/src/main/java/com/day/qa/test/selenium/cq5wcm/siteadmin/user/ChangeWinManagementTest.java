/*
 * Creates a contributor account over HTTP POST and opens the same page from the site admin list
 * twice, once in each window mode. The first double-click must open an extra browser window. After
 * changeWindowsMode(false) the second must open in the same window. The test then calls
 * changeWindowsMode(true) to restore the mode it started in, and AfterClass deletes the account.
 * The account's password is the same string as its user name, which the login in setup depends on.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin.user;

import com.day.qa.test.selenium.cq5wcm.siteadmin.SiteAdminBaseTestCase;
import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;
import com.day.qa.test.selenium.util.POSTCommands;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

@QADescription("Changes the Window Management (single and multi window behavior).\n"
    + "Default behavior is 'Single Window'")
@QAInstructions("pre-requisites:\n"
    + "- create testuser and add him to the contributor group\n\n"
    + "steps:\n"
    + "- login as testuser and open Siteadmin\n"
    + "- navigate to a page below geometrixx/en"
    + "- open the page and verify Single Window mode\n"
    + "- go back to Siteadmin\n"
    + "- open user properties dialog\n"
    + "- select 'Multi Window' in Window Management Dropdown\n"
    + "- confirm the dialog\n"
    + "- open same page again and verify the page opens in a separate window\n")
@QAExpectedResults("")
public class ChangeWinManagementTest extends SiteAdminBaseTestCase {

  private static final POSTCommands post = POSTCommands.getInstance();

  private static final String USERNAME = "selenium";

  @BeforeClass
  public static void setMeUp() throws Exception {
    // The admin credentials are needed for the POST calls that create the account, add it to a
    // group and later delete it.
    post.setAuthUser("admin", "admin");
    //create user
    post.createUser(USERNAME, USERNAME, "selenium", "test@selenium.org", USERNAME);
    //assign user to group
    post.addUserToGroup(USERNAME, new String[] {"contributor"});

    loginAndOpenSiteadmin(USERNAME,USERNAME);
  }

  @Test
  public void testChangeWinManagement() throws Exception {
    // test multi window mode
    navigateToPageInTree("/content/geometrixx/en/company");
    selectPageInList("Board of Directors");
    selenium.doubleClick("ui=sa::select_page_in_list(title='Board of Directors')");
    // Opening the page takes a while, so the test waits a fixed twenty seconds before counting
    // windows.
    Thread.sleep(20000);
    String[] multi = selenium.getAllWindowTitles();
    // In multi-window mode the page opens a second window, so one title alone means the mode is
    // not active.
    Assert.assertFalse("Not in Multiple Window Mode as expected!", multi.length == 1);
    //pick the new window and close it
    selenium.selectWindow("title=Board of Directors");
    // The popup is picked by its page title and closed, so only the site admin window remains for
    // the later count.
    selenium.close();
    //pick the old window and continue
    selenium.selectWindow(null);

    // change window management
    changeWindowsMode(false);

    // test single window mode
    navigateToPageInTree("/content/geometrixx/en/company");
    selectPageInList("Board of Directors");
    selenium.doubleClick("ui=sa::select_page_in_list(title='Board of Directors')");
    Thread.sleep(20000);
    String[] single = selenium.getAllWindowTitles();
    // In single-window mode the page replaces site admin in the same window, so two titles mean it
    // still opened a popup.
    Assert.assertFalse("Not in Single Window Mode as expected!",single.length == 2);

    // Going back returns to site admin, where the window mode can be changed again.
    selenium.goBack();
    // revert single/multi-window mode
    changeWindowsMode(true);
  }


  @AfterClass
  public static void cleanUp() throws Exception {
    // Runs even if the test failed, so the next run can create the same account again.
    post.deleteUser(USERNAME);
  }
}
