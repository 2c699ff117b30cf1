/*
 * Switches the logged-in user's UI language to German and back through the inherited
 * changeUserLanguage helper. After each switch it checks two top-level labels, a button and a grid
 * cell, for the expected wording. An AfterClass step sets English again, so the user is left in
 * English even when an assertion fails partway through.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin.user;

import com.day.qa.test.selenium.cq5wcm.siteadmin.SiteAdminBaseTestCase;
import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

@QADescription("Changes the language from english to german and back."
    + "Checks if ui elements are switched accordingly")
@QAInstructions("pre-requisites:\n"
    + "- create testuser and add him to the contributor group\n\n"
    + "steps:\n"
    + "- login as testuser\n"
    + "- open user properties\n"
    + "- change language to german and confirm dialog\n"
    + "- check if UI elements such as buttons etc. are switched to German\n"
    + "- switch back to english")
@QAExpectedResults("Switching the language must switch all UI Elements to the respective language\n"
    + "The automated test only checks the 'top level'-elements. If running the test manually,\n"
    + "also check sub elements such as sub menus, dialogs etc.")
public class ChangeUserLanguageTest extends SiteAdminBaseTestCase {

  @BeforeClass
  public static void login() throws Exception {
    loginAndOpenSiteadmin();
  }

  @Test
  public void testChangeUserLanguage() throws Exception {
    // These values are passed unchanged to changeUserLanguage, which selects the language by this
    // label.
    String lang1 = "Deutsch";
    String lang2 = "English";
    // switch language to deutsch
    changeUserLanguage(lang1);

    // check elements
    Assert.assertTrue("Test failed. UI Language not switched to " + lang1 + " ?",
          selenium.isElementPresent("css=button:contains('Neu...')"));
    // The second check reads a grid cell rather than a toolbar, so both the toolbar and the page
    // list must have reloaded in German.
    Assert.assertTrue("Test failed. UI Language not switched to " + lang1 + " ?",
          selenium.isElementPresent("css=td>div:contains('Ver\u00f6ffentlicht')"));

    // switch back to English
    changeUserLanguage(lang2);

    // check if browser refreshed and re-run checks
    Assert.assertTrue("Test failed. UI Language not switched back?",selenium.isElementPresent("css=button:contains('New...')"));
    // Same two elements as the German checks, now with their English labels, which shows the
    // switch back took effect.
    Assert.assertTrue("Test failed. UI Language not switched back?",selenium.isElementPresent("css=td>div:contains('Published')"));
  }

  @AfterClass
  public static void cleanUp() throws Exception {
    // JUnit runs this even after a failed test, so a run that stopped while German was set does
    // not leave that language behind.
    changeUserLanguage("English");
  }
}
