/*
 * Logs into site admin, opens the Geometrixx tree and runs a site admin search whose query
 * contains non-Latin characters. It then checks only that the result list becomes visible, not how
 * many hits it holds.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin.search;

import com.day.qa.test.selenium.cq5wcm.siteadmin.SiteAdminBaseTestCase;
import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

@QADescription("Test the search in Site Admin for words with special chars, eg. Japenese characters\n"
    + "See: http://tracker.example/bugzilla/show_bug.cgi?id=20046")
@QAInstructions("-login to siteadmin\n"
    + "-expand Geometrixx Demo Site\n"
    + "-select chinese or japanese page\n"
    + "-right-click and select Page Properties\n"
    + "-copy the title\n"
    + "-paste the title in the search bar\n")
@QAExpectedResults("the search should yield results, shown in a list below the search field")
public class UnicodeSearchTest extends SiteAdminBaseTestCase {

	@BeforeClass
	public static void login() throws Exception {
		loginAndOpenSiteadmin();
	}

	@Test
	public void testUnicodeSearch() throws Exception {
		// The query is written as Java Unicode escapes; the test needs only some match for it to
		// exist under the site.
		String jpTitle = "\u65e5\u672c\u8a9e";
		//navigate to the geometrixx site
		navigateToPageInTree("/content/geometrixx");
		//run the search
		selenium.focus("ui=sa::search_input()");
		// The mouse-down at the field's corner, after focus, puts the field into an editable state
		// before typing.
		selenium.mouseDownAt("ui=sa::search_input()","0,0");
		selenium.type("ui=sa::search_input()", jpTitle);
		selenium.click("ui=sa::search_trigger()");
		// The search runs asynchronously after the trigger click, so this fixed six-second wait
		// stands in for polling the result list.
		Thread.sleep(6000);
		Assert.assertTrue("No search results displayed for unicode search query",selenium.isVisible("ui=sa::search_result_list()"));
	}
}
