/*
 * Creates a page, adds a vanity path entry of /selenium in its properties dialog, saves it, and
 * then opens the base URL plus that path. The test has no assertion. It fails only when opening
 * the URL throws, and that error is rethrown with a clearer message.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin.pageprops;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;
import com.day.qa.test.selenium.util.POSTCommands;
import com.thoughtworks.selenium.SeleniumException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

@QADescription(value="Simple test to verify vanity url is working")
@QAInstructions(value=
"- create a test page\n" +
"- open test properties\n" +
"- switch to advanced tab\n" +
"- set a vanity url e.g. \'/selenium\'\n" +
"- save dialog and open url http://host:port/selenium\n")
@QAExpectedResults(value=
"test page opens by using defined vanity url")
public class VanityUrlTest extends PagePropsBaseTestCase {

	private static final String PARENT_HANDLE = "/content/geometrixx/en";
	private static final String PAGE_TITLE = "vanity_me";
	private static final String VANITY_URL = "/selenium";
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
	public void testVanityURL() throws Exception {

		navigateToPageInTree(PARENT_HANDLE);
		selectPageInList(PAGE_TITLE);
		
		//open page props and fill in vanity url field
		openPageProps(PAGE_TITLE);
		// The add button of the vanity URL multifield is clicked first so that a sling:vanityPath
		// input exists to type into.
		selenium.click("css=div.cq-propsdialog-vanityurl table.cq-multifield-btn");
		selenium.isElementPresent("css=input[name='./sling:vanityPath']");
		selenium.type("css=div#cq-propsdialog-0 input[name='./sling:vanityPath']", VANITY_URL);
		selenium.click("css=div#cq-propsdialog-0 table.cq-btn-ok button");
		
		//navigate to it
		try {
			// Concatenates baseURL with VANITY_URL, which already starts with a slash, so the
			// opened address is baseURL followed by /selenium.
			open(baseURL + VANITY_URL);
		} catch (SeleniumException e) {
			// The original exception is kept as the cause.
			throw new SeleniumException("Unable to open page using defined Vanity URL", e);
		}
	}

	@AfterClass
    public static void cleanUp() throws Exception {
		String page = PARENT_HANDLE + "/" + PAGE_TITLE;
		post.deletePage(page);
    }
}
