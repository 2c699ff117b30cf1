/*
 * Drives the site admin find-and-replace dialog through Selenium: it checks how many result rows
 * several searches return, then replaces a phrase and replaces it back. The single test calls the
 * findAndReplace helper once per scenario. Each call ends with a page refresh, so the next call
 * finds the dialog closed and reopens it from the Tools menu. The last two calls must stay paired,
 * because the second restores the text the first changed and later runs search for that text
 * again.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin.search;

import com.day.qa.test.selenium.cq5wcm.siteadmin.SiteAdminBaseTestCase;
import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

@QADescription("Tests the find&replace feature")
@QAInstructions("- login to siteadmin as admin user\n"
    + "- navigate to /content/geometrixx/en\n"
    + "- open find&replace dialog\n"
    + "- perform a search for 'geometrixx' with no options set -> we expect 13 results\n"
    + "- perform a case sensitive search for 'board' -> no results expected\n"
    + "- perform a whole-word-only search for 'of Direct' -> no results expected\n"
    + "- replace the search term 'of Director' with 'of KUGELRUND' -> 1 Result expected\n"
    + "- revert the replace operation")
@QAExpectedResults("See Instructions")
public class FindAndReplaceTest extends SiteAdminBaseTestCase {

  @BeforeClass
  public static void setUp() throws Exception {
    loginAndOpenSiteadmin();
  }

  @Test
  public void testFindAndReplace() throws Exception {
    //test the find&replace dialog
    navigateToPageInTree("/content/geometrixx/en");
    selenium.click("ui=sa::menu_tools()");
    selenium.click("ui=sa::menu_tools_findreplace()");
    // A preview-only search with no options set must show exactly 12 rows in the result grid.
    findAndReplace("geometrixx", "", 12, false, false, true);
    findAndReplace("board", "", 0, true, false, true);
    findAndReplace("of Direct","", 0, false, true, true);
    // A real replace that must hit exactly one page; the next call turns the text back so the
    // content matches its starting state.
    findAndReplace("of Director","of KUGELRUND", 1, false, false, false);
    findAndReplace("of KUGELRUND", "of Director", 1, false, false, false);
  }

  /**
   * Each option is switched on with a single click, which toggles the checkbox, so the helper
   * relies on the boxes being unchecked when the dialog opens. With preview true it only counts
   * results and cancels; otherwise it also types the replacement, runs it and accepts the browser
   * confirmation.
   */
  private void findAndReplace(String searchTerm, String replaceTerm, int expectedResults, boolean caseSensitive, boolean wholeWords, boolean preview){
    if (!selenium.isElementPresent("ui=sa::fr_dialog()")) {
      selenium.click("ui=sa::menu_tools()");
      selenium.click("ui=sa::menu_tools_findreplace()");
      Assert.assertTrue("Find & Replace Dialog not present! Did you choose it from the menu?",
            selenium.isVisible("ui=sa::fr_dialog()"));
    }
    selenium.type("ui=sa::fr_find_field()", searchTerm);
    if(caseSensitive){
      selenium.click("ui=sa::fr_case_sensitive_check()");
    }
    if(wholeWords){
      selenium.click("ui=sa::fr_whole_words_check()");
    }
    selenium.click("ui=sa::fr_find_field_trigger()");
    // Each result is one div row directly under the grid body, so a search matching 12 pages
    // yields a count of 12.
    Number searchResults = selenium.getXpathCount("//div[@id='cq-findreplacedialog-grid']//div[@class='x-grid3-body']/div");
    Assert.assertEquals("Returned number of pages doesn't mach the expected result!"+
                "Expected: " + (expectedResults) + ", Returned: " + searchResults.intValue() + "!!",
                expectedResults, searchResults.intValue());
    if(preview){
      //preview only: close the dialog and refresh
      selenium.click("ui=sa::fr_cancel_button()");
      selenium.refresh();
      return;
    }
    selenium.type("ui=sa::fr_replace_field()", replaceTerm);
    selenium.click("ui=sa::fr_replace_button()");
    // Consumes the confirm prompt raised by the replace, so the next Selenium command does not
    // meet an unhandled confirmation.
    selenium.getConfirmation();
    //reload the page
    selenium.refresh();
  }
}
