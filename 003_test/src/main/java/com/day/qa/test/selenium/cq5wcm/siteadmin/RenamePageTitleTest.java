/*
 * Creates a page by POST and changes its title in the site admin UI. The page is deleted by POST
 * afterwards.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin;

import com.day.qa.test.selenium.util.POSTCommands;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RenamePageTitleTest extends SiteAdminBaseTestCase {

	private static final String PAGE_TITLE = "selenium";

	private static final String PAGE_TITLE_NEW = "muineles";

	private static final String PARENT_PAGE_HANDLE = "/content/geometrixx/en";

	private static POSTCommands post = POSTCommands.getInstance();

	@BeforeClass
	public static void login() throws Exception {
		post.setAuthUser("admin", "admin");
		post.createPage(PAGE_TITLE, PAGE_TITLE, PARENT_PAGE_HANDLE, "/apps/geometrixx/templates/contentpage");
		loginAndOpenSiteadmin();
	}

	@Test
	public void testRenamePageTitle() throws Exception {
		navigateToPageInTree(PARENT_PAGE_HANDLE);
		renamePageTitle(PAGE_TITLE,PAGE_TITLE_NEW);
	}

	@AfterClass
	public static void cleanMeUp() throws Exception {
		// The path is built from the name given at creation; the credentials set in the
		// BeforeClass method are still on the shared post instance.
		post.deletePage(PARENT_PAGE_HANDLE + "/" + PAGE_TITLE);
	}
}
