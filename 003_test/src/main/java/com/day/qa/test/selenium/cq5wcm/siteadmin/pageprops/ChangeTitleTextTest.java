package com.day.qa.test.selenium.cq5wcm.siteadmin.pageprops;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;
import com.day.qa.test.selenium.util.POSTCommands;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Test class: sets a page's jcr:title via the props dialog and checks the title component and the
 * browser window title both show it.
 */
@QADescription(value="")
@QAInstructions(value="- create a test page below /geometrixx/en\n" +
"- open page in edit mode\n" +
"- verify title component shows the page title\n" +
"- open page properties\n" +
"- set the title text field to some value\n" +
"- open page in edit mode again\n" +
"- verify title component, bread crumb, top level navigation and windows title shows the value you entered in page properties\n")
@QAExpectedResults(value="breadcrumb (navigation), top header and title component inherit title text value as long as" +
"no other properties such as navigation title are set in page properties")
public class ChangeTitleTextTest extends PagePropsBaseTestCase {

	/**
	 * Used as both the page name and its initial title; the page path is PARENT_HANDLE +
	 * "/titletext".
	 */
	private static final String PAGE_TITLE = "titletext";
	private static final String TITLE_TEXT = "selenium new title text";
	private static final String PARENT_HANDLE= "/content/geometrixx/en";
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
	public void testChangeTitleText() throws Exception {

		navigateToPageInTree(PARENT_HANDLE);
		selectPageInList(PAGE_TITLE);
		
		//open page props dialog and type new title text in field "Title Text"
		openPageProps(PAGE_TITLE);
		// The props dialog stores the title text as ./jcr:title, so this field overrides the title
		// set at page creation.
		selenium.type("css=div#cq-propsdialog-0 input[name='./jcr:title']", TITLE_TEXT);
		selenium.click("css=div#cq-propsdialog-0 table.cq-btn-ok button"); //OK	

		//verify title-text in tree panel
		Assert.assertTrue("Failed! Page Title not changed with Title Text in Props dialog", 
				selenium.isElementPresent("ui=sa::select_page_in_list(title='" + TITLE_TEXT + "')"));
		
		// - open page again in edit mode: wait some time till content-finder is loaded
		String url = extendToContentFinderHandle(PARENT_HANDLE + "/" + PAGE_TITLE);
		// The edit-mode page loads the content finder asynchronously; the fixed 7 second sleep
		// gives it time before the element checks below.
		open(url);
		Thread.sleep(7000);
		
		//verify Title Text Field: must contain TITLE_TEXT
		Assert.assertTrue("Failed! Title text component should show value from page properties!!", 
				selenium.isElementPresent("css=div.title>h1:contains('" + TITLE_TEXT + "')"));

		//verify Window Title, must contain TITLE_TEXT
		Assert.assertTrue("Faild! Window title should be: '" + TITLE_TEXT + "', but is: " + selenium.getTitle(), 
				selenium.getTitle().equals(TITLE_TEXT));
		
		// Returns the browser to the previous page, undoing the open(url) above.
		selenium.goBack();
	}
	
	/**
	 * Runs once after all tests; deletes the page even if the test failed, so a rerun can create
	 * it again.
	 */
	@AfterClass 
	public static void cleanUp() throws Exception {
		//remove test page
		post.deletePage(PARENT_HANDLE + "/" + PAGE_TITLE);
	}
}
