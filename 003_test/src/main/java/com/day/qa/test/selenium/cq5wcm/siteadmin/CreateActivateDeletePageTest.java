/*
 * Creates a page through the site admin UI, activates it and checks that its URL on the publish
 * host answers. It then deletes the page on author and checks that the URL no longer answers. The
 * AfterClass method deletes it by POST as well, so the page does not stay behind when the test
 * stops before its own delete.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;
import com.day.qa.test.selenium.util.POSTCommands;

import junit.framework.Assert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

@QADescription(value = "verify activation and deletion on publish.\n" +
		               "Motivation: http://bugtracker.example/bugzilla/show_bug.cgi?id=20432\n" +
		               "The Selenium test case assumes author and publish on the same host\n" +
		               "Author Port: 4502, Publish Port: 4503")
@QAInstructions(value = "- login to siteadmin\n" +
					    "- create a page\n" +
					    "- activate the page\n" +
					    "- verify page is accessible on publish\n" +
					    "- deactivate the page\n"+
					    "- verify page is not accessible on publish\n" +
					    "- activate again and check for accessiblity on publish" +
					    "- delete the page on author\n" +
					    "- verify page is not accessible on publish\n" +
					    "")
@QAExpectedResults(value="Page on publish should be accessible after activation\n" +
						 "Page on publish should NOT be accessible after and deletion")
public class CreateActivateDeletePageTest extends SiteAdminBaseTestCase {

	private static String PARENT_PAGE_HANDLE = "/content/geometrixx";

	/**
	 * The millisecond clock makes the title differ from run to run: "CAD_" followed by the current
	 * time.
	 */
	private static String PAGE_TITLE = "CAD_" + System.currentTimeMillis();

	/**
	 * The name equals the title unless the title contains a space; then spaces become underscores
	 * and the result is lowercased. A "CAD_" title has no spaces, so the name keeps its uppercase
	 * letters.
	 */
	private static String PAGE_LABEL = PAGE_TITLE.contains(" ") ? PAGE_TITLE.replace(" ", "_").toLowerCase() : PAGE_TITLE;

	private String PAGE_TEMPLATE = "Blog";

	private static POSTCommands post = POSTCommands.getInstance();

	@BeforeClass
	public static void login() throws Exception {
		loginAndOpenSiteadmin();
	}

	@Test
	public void testCreateActivateDeletePage() throws Exception {
		navigateToPageInTree(PARENT_PAGE_HANDLE);
		createPage(PAGE_TITLE, PAGE_TEMPLATE);
		activatePage(PAGE_TITLE);
		// The URL is the publish host, the parent path and the page name plus ".html", e.g.
		// <publish host>/content/geometrixx/CAD_123.html.
		String publishUrl = getPublishHost() + PARENT_PAGE_HANDLE + "/" + PAGE_LABEL + ".html";
		Assert.assertTrue("Page doesn't exist on publish", pageExists(publishUrl));
		// The publish check after this author-side delete expects the deletion to reach publish
		// too.
		super.deletePageByTitle(PAGE_TITLE);
		Assert.assertFalse("Page still exists on publish", pageExists(publishUrl));
	}

	@AfterClass
	public static void cleanUp() throws Exception{
		post.setAuthUser("admin","admin");
		post.deletePage(PARENT_PAGE_HANDLE + "/" + PAGE_LABEL);
	}
}
