/*
 * Creates a page under the Geometrixx English root, ticks its hide-in-navigation checkbox in the
 * properties dialog, then opens the page and asserts that the toolbar header has no link to it.
 * The page is created over HTTP before the site admin login and deleted after the class by the
 * same parent-plus-label path, so the single test runs against a newly made page.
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
"Prerequisites:\n" +
"- create a page below /geometrixx/en\n" +
"Steps:\n" +
"- open page and verify page is shown in top level navigation\n" +
"- close page and open page props\n" +
"- tick \'Hide Page in Navigation\'\n" +
"- open page again\n" +
"- delete the page\n"
)
@QAExpectedResults(value=
"after enabling checkbox in page props, the page must not be seen in top level navigation." +
"But its accessible by its URL")
public class HidePageInNavigationTest extends PagePropsBaseTestCase {

	private static final String PAGE_TITLE = "hideme";
	private static final String PARENT_HANDLE= "/content/geometrixx/en";
	/**
	 * Static because the static setUp and cleanUp methods use it.
	 */
	private static POSTCommands post = POSTCommands.getInstance();
	
	@BeforeClass 
	public static void setUp() throws Exception {
		post.setAuthUser("admin", "admin");
		
		//create new page
		post.createPage(PAGE_TITLE, PAGE_TITLE, PARENT_HANDLE, "/apps/geometrixx/templates/contentpage");

		//login and open sites
		loginAndOpenSiteadmin();
	}
	
	@Test
	public void testHidePageInNav() throws Exception {

		navigateToPageInTree(PARENT_HANDLE);
		selectPageInList(PAGE_TITLE);
		
		//open page props dialog and click "Hide Page In Navigation"
		openPageProps(PAGE_TITLE);
		// The click lands on the label that directly follows the hideInNav input, which toggles
		// the checkbox; the test expects it to start unticked on the newly created page.
		selenium.click("css=div#cq-propsdialog-0 input[name='./hideInNav'] + label");
		selenium.click("css=div#cq-propsdialog-0 table.cq-btn-ok button"); 
	
		//verify "hideme" is not in top navigation
		String url = extendToContentFinderHandle(PARENT_HANDLE + "/" + PAGE_TITLE);
		open(url);
		// Looks for an anchor whose href is the page path plus .html, e.g.
		// /content/geometrixx/en/hideme.html; finding one means the page still appears in the
		// navigation.
		Assert.assertFalse("Failed! Page not hidden in Top Navigation!!",
				selenium.isElementPresent("css=div.cq-toolbar-header  a[href='" + PARENT_HANDLE+ "/" + PAGE_TITLE + ".html']"));
		
		selenium.goBack();
	}
	
	@AfterClass 
	public static void cleanUp() throws Exception {
		//remove test page
		post.deletePage(PARENT_HANDLE + "/" + PAGE_TITLE);
	}
}
