/*
 * Logs in as admin, impersonates the user "author" through the user menu's drop-down and then
 * reverts to admin. Each switch is confirmed in a message box and followed by a full page reload.
 * The button text in the page header shows which identity is active after each reload. The same
 * user ID builds both the drop-down entry locator and the header button check, so changing it
 * changes both.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin.user;

import com.day.qa.test.selenium.cq5wcm.siteadmin.SiteAdminBaseTestCase;
import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

@QADescription("Impersonate as sample author user and revert back\n")
@QAInstructions("Steps:\n"
    + "- login as admin\n"
    + "- open siteadmin\n"
    + "- click on user icon, top right corner\n"
    + "- select 'sample author' from the drop down list\n"
    + "- confirm dialog\n"
    + "- check if you're 'sample author'\n"
    + "- click again on user icon\n"
    + "- choose 'revert to self'\n"
    + "- verify you're admin again\n")
@QAExpectedResults("Impersonate and Revert operations are functioning without "
    + "having to logout / login\n"
    + "Drop down field should show default users (http://tracker.example/bugzilla/show_bug.cgi?id=21115)")
public class ImpersonateUserTest extends SiteAdminBaseTestCase {

  @BeforeClass
  public static void login() throws Exception {
    loginAndOpenSiteadmin();
  }

  @Test
  public void testImpersonateUser() throws Exception {
    // The ID must match both a drop-down entry and the text shown on the impersonation button once
    // the switch is done.
    String userID = "author";
    // navigate to root of repo
    navigateToPageInTree("/content");
    // open impersonate drop down
    selenium.click("ui=all::menu_user()");
    selenium.click("ui=all::menu_user_impersonate_dropdown()");
    // A fixed two-second wait lets the combo list render before its visibility is checked.
    Thread.sleep(2000);
    Assert.assertTrue(selenium.isVisible("css=div.x-combo-list"));
    // pick 'sample author' from dropdown
    selenium.click("ui=all::menu_user_impersonate_entries(user='" + userID + "')");
    // verify confirmation message and confirm
    Assert.assertTrue("Impersonation Confirmation not present!",selenium.isElementPresent("css=span:contains('Impersonation')"));
    // Clicks Yes in the first CQ message box, the one the confirmation opens on this page.
    selenium.click("css=div#cq-msgbox-0 td.x-btn-center button:contains('Yes')");
    // Confirming reloads the page, and the call waits up to fifteen seconds, given in
    // milliseconds.
    selenium.waitForPageToLoad("15000");
    // After the reload the header shows an impersonate button carrying the user ID, which proves
    // the switch.
    Assert.assertTrue(selenium.isElementPresent("css=button.impersonateIcon:contains('" + userID + "')"));
    // revert back to admin
    selenium.click("css=button.impersonateIcon:contains('" + userID + "')");
    // The revert entry is in the menu opened by the impersonate button that the previous line
    // clicked.
    selenium.click("ui=all::menu_user_impersonate_revert()");
    // just confirm
    selenium.click("css=button:contains('Yes')");
    // Reverting also reloads the page; this wait allows up to sixty seconds.
    selenium.waitForPageToLoad("60000");
    Assert.assertFalse("Failed! We're still impersonated!",selenium.isElementPresent("css=button.userIcon:contains('sample author')"));
    // The header button must carry the admin name again, which shows the session is back under the
    // original user.
    Assert.assertTrue("Failed! Not reverted back to Admin!",selenium.isElementPresent("css=button.userIcon:contains('admin')"));
  }
}
