/*
 * Mirrors the future on-time check with the date set to yesterday. The parent page on author must
 * show no "predated link" image, and after activation the page must be reachable on the publish
 * host. Page creation and deletion bracket the single test, as in the other page-property tests.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin.pageprops;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;
import com.day.qa.test.selenium.util.POSTCommands;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

@QADescription(value="")
@QAInstructions(value=
"")
@QAExpectedResults(value="")
public class OnTimeInPastTest extends PagePropsBaseTestCase{

	private static POSTCommands post = POSTCommands.getInstance();
	private static final String PAGE_LABEL = "ontimepast";
	private static final String PARENT_HANDLE="/content/geometrixx/en/company";

	@BeforeClass 
	public static void setUp() throws Exception {
		post.setAuthUser("admin", "admin");
		
		//create a new page
		post.createPage(PAGE_LABEL, PAGE_LABEL, PARENT_HANDLE, "/apps/geometrixx/templates/contentpage");

		//login and open sites
		loginAndOpenSiteadmin();
	}
	
	@Test
	public void testOnTimePast() throws Exception {
		
		navigateToPageInTree(PARENT_HANDLE);
		selectPageInList(PAGE_LABEL);
		
		//open page props and set valid from date to yesterday's date and find settings
		openPageProps(PAGE_LABEL);
		// setDate(-1) subtracts a day from today; Calendar.add rolls across month and year
		// boundaries, so on the first of a month the field gets the last day of the previous
		// month.
		selenium.type("css=div.cq-propsdialog-ontime td.ux-datetime-date input", setDate(-1));
		
		//advanced tab
		switchToTab("Advanced");
		selenium.click("css=div#cq-propsdialog-0 table.cq-btn-ok");
			
		//open parent page and verify we have normal link
		open(baseURL + PARENT_HANDLE + ".html");
		// Passing here means the page link renders normally, since the on-time date has already
		// passed.
		Assert.assertFalse("Top Header should show correct link, since ontime is set in the past!", 
				selenium.isElementPresent("css=div.newslist img[alt^='predated link']"));	
		
		post.activatePage(PARENT_HANDLE + "/" + PAGE_LABEL);
		Thread.sleep(5000);
		Assert.assertTrue("Failed! Page doesn't seem to exist on publish, also Ontime is set to the past", 
				pageExists(getPublishHost() + PARENT_HANDLE + "/" + PAGE_LABEL + ".html"));		
	}
	
	@AfterClass 
	public static void cleanUp() throws Exception {
		//remove test page
		post.deletePage(PARENT_HANDLE + "/" + PAGE_LABEL);
	}
}
