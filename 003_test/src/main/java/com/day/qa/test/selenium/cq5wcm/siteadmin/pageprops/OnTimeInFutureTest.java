/*
 * Creates a page under the company section, sets its on-time date in the properties dialog to
 * tomorrow, and checks two outcomes. The author view of the parent page must show a news list
 * image whose alt text starts with "predated link". After activation, the page URL on the publish
 * host must not resolve. Setup creates the page over HTTP before logging in, and cleanup deletes
 * it by the same parent-plus-label path.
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

@QADescription(value="Basic Test to verify pages with ontime set in the future are not displayed on publish")
@QAInstructions(value=
"- create a test page below /geometrixx/en\n" +
"- in advanced tab of page props set the ontime to +1 day from today\n" +
"- save the dialog\n" +
"- open parent page e.g: geometrixx/en.html on author\n" +
"- verify top navigation shows a broken link with alt text 'predated link: bla'\n" +
"- activate the test page\n" +
"- open parent page on publish\n" +
"- verify page link is not shown in top nav\n" +
"- open page directly with absolute URL\n" +
"- verify page cannot be accessed directly: 404"
)
@QAExpectedResults(value="")
public class OnTimeInFutureTest extends PagePropsBaseTestCase {
	
	private static POSTCommands post = POSTCommands.getInstance();
	private static final String PARENT_HANDLE ="/content/geometrixx/en/company";
	private static final String PAGE_LABEL = "ontimefuture";

	@BeforeClass 
	public static void setUp() throws Exception {
		post.setAuthUser("admin", "admin");
		
		//create a new page
		post.createPage(PAGE_LABEL, PAGE_LABEL, PARENT_HANDLE, "/apps/geometrixx/templates/contentpage");

		//login and open sites
		loginAndOpenSiteadmin();
	}
	
	@Test
	public void testOnTimeFuture() throws Exception {
		
		navigateToPageInTree(PARENT_HANDLE);
		selectPageInList(PAGE_LABEL);
		
		//open page props and set valid from date to tomorrow's date and find settings
		openPageProps(PAGE_LABEL);
		// setDate(1) adds one day to the current date and formats it with %tD, i.e.
		// month/day/two-digit year, which is the text typed into the date part of the on-time
		// widget.
		selenium.type("css=div.cq-propsdialog-ontime td.ux-datetime-date input", setDate(1));
		
		//advanced tab
		switchToTab("Advanced");
		// Clicking OK submits the dialog, including the on-time date typed above.
		selenium.click("css=div#cq-propsdialog-0 table.cq-btn-ok");
			
		//open parent page and verify we have broken link
		open(baseURL + PARENT_HANDLE + ".html");
		Assert.assertTrue("Top Header should show alternative text for pages with ontime in the future", 
				selenium.isElementPresent("css=div.newslist img[alt^='predated link']"));	
		
		post.activatePage(PARENT_HANDLE + "/" + PAGE_LABEL);
		// Gives the activation a fixed five seconds to reach publish before the publish URL is
		// checked.
		Thread.sleep(5000);
		Assert.assertFalse("failed! Page exists on publish, although Ontime is set to future", 
				pageExists(getPublishHost() + PARENT_HANDLE + "/" + PAGE_LABEL + ".html"));		
	}
	
	@AfterClass 
	public static void cleanUp() throws Exception {
		//remove test page
		post.deletePage(PARENT_HANDLE + "/" + PAGE_LABEL);
	}
}
