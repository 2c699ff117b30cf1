/*
 * Creates and deletes a page by POST so that a version of it exists under the parent. The test
 * then restores that page through the site admin restore-version dialog, and the AfterClass method
 * deletes the restored page again.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;
import com.day.qa.test.selenium.util.POSTCommands;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

@QADescription(value="Restore a page")
@QAInstructions(value="- create a Testpage\n- delete the page to get a version to restore\n- open the restore version dialog (Tools->Restore->Restore Version...- select the page in the list and restore")
@QAExpectedResults(value="The page is restored correctly, no errors in logs")

public class RestorePageTest extends SiteAdminBaseTestCase {

	private static final String PARENT_PAGE_HANDLE = "/content/geometrixx/en";

	private static final String PAGE_TEMPLATE = "/apps/geometrixx/templates/contentpage";

	private static final String TEST_PAGE = "selenium_restore";

	private static POSTCommands post = POSTCommands.getInstance();

	@BeforeClass
	public static void login() throws Exception {
		post.setAuthUser("admin", "admin");
		post.createPage(TEST_PAGE, TEST_PAGE, PARENT_PAGE_HANDLE, PAGE_TEMPLATE);
		// Deleting right after creating leaves the page only as a version, which restoreVersion
		// then picks by the page name.
		post.deletePage(PARENT_PAGE_HANDLE + "/" + TEST_PAGE);
		loginAndOpenSiteadmin();
	}

	@Test
	public void testRestorePage() throws Exception {
		navigateToPageInTree(PARENT_PAGE_HANDLE);
		openRestoreVersionDialog();
		restoreVersion(TEST_PAGE);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		post.deletePage(PARENT_PAGE_HANDLE + "/" + TEST_PAGE);
	}

}
