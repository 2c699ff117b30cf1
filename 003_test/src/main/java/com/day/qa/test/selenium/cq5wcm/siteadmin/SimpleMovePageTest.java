/*
 * Builds a page with a subtree by POST under /content/geometrixx/en. It then moves the top page
 * into /content/geometrixx/en/company through the site admin UI and checks that it is gone from
 * the old parent list and present in the new one. The cleanup deletes both possible locations,
 * because which one exists depends on how far the test got.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;
import com.day.qa.test.selenium.util.POSTCommands;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

@QADescription(value = "This Test moves a page and checks if internal links are updated correctly")
@QAInstructions(value = "- login to siteadmin\n" +
					   "- expand the /geometrixx/en tree\n"+
					   "- create a tree of pages\n" +
					   "- right-click on top page and select 'move'\n" +
					   "- in the appearing dialog enter e.g. '/content/geometrixx/en/company' as path to move to\n" +
					   "- click on 'Move' button\n" +
					   "- after move, navigate to the company page and check if the tree was moved\n" +
					   "- delete the page tree\n"
					  )
@QAExpectedResults(value = "simple tree move is working. link updates not covered in this tests")

public class SimpleMovePageTest extends SiteAdminBaseTestCase {

	private static POSTCommands post = POSTCommands.getInstance();

	private static final String PARENT_PAGE_HANDLE = "/content/geometrixx/en";

	private static final String TEST_PAGE = "selenium_movetree";

	private static final String TEST_PAGE_TEMPLATE = "/apps/geometrixx/templates/contentpage";

	private static final String TARGET_PARENT_HANDLE = "/content/geometrixx/en/company";

	@BeforeClass
	public static void login() throws Exception {
		post.setAuthUser("admin", "admin");
		post.createPage(TEST_PAGE, TEST_PAGE, PARENT_PAGE_HANDLE, TEST_PAGE_TEMPLATE);
		// The subtree is created below the new page with the same template and the "sel_" and
		// "_sel" affixes passed to createPageTree.
		post.createPageTree(PARENT_PAGE_HANDLE + "/" + TEST_PAGE, 5, 2, TEST_PAGE_TEMPLATE, "sel_", 0, "_sel");
		loginAndOpenSiteadmin();

	}

	@Test
	public void testMovePage() throws Exception {
		navigateToPageInTree(PARENT_PAGE_HANDLE);
		// better refresh Grid before using actions, so every deleted page is out of the grid...
		selenium.click("ui=sa::refresh_grid()");
		movePage(TEST_PAGE, TARGET_PARENT_HANDLE);
		// we have to sleep a bit, because this was an async action
		Thread.sleep(3000);
		// Navigating to the parent again reloads its list, so the check below sees the state after
		// the move.
		navigateToPageInTree(PARENT_PAGE_HANDLE);
		Assert.assertFalse("Move failed!! Test page still at its original location after 5 sec.!", selenium.isElementPresent("ui=sa::select_page_in_list(title='" + TEST_PAGE + "')"));
		navigateToPageInTree(TARGET_PARENT_HANDLE);
		// The page is found by the title TEST_PAGE, because createPage received TEST_PAGE as both
		// its name and its title.
		Assert.assertTrue("Move failed!! Test page tree not found at target location!!", selenium.isElementPresent("ui=sa::select_page_in_list(title='" + TEST_PAGE + "')"));
	}

	@AfterClass
	public static void cleanUp() {
		// The page is still at the original path if the move did not happen and at the target path
		// if it did, so both paths are deleted.
		post.deletePage(PARENT_PAGE_HANDLE + "/" + TEST_PAGE);
		post.deletePage(TARGET_PARENT_HANDLE + "/" + TEST_PAGE);
	}

}
