/*
 * Creates and deletes a page by POST so that a restorable version exists under the parent. It then
 * checks that the site admin restore-version dialog shows no date as a raw "{0}" placeholder or as
 * "NaN".
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin;

import com.day.qa.test.selenium.util.POSTCommands;

import junit.framework.Assert;

import org.junit.BeforeClass;
import org.junit.Test;

public class CheckRestoreDateTest extends SiteAdminBaseTestCase {

	private static final String PAGE_NAME = "restorecheck";

	private static final String TEMPLATE_PATH = "/apps/geometrixx/templates/contentpage";

	private static final String PARENT_HANDLE = "/content/geometrixx/en";

	@BeforeClass
	public static void login() throws Exception  {
		POSTCommands post = POSTCommands.getInstance();
		post.setAuthUser("admin", "admin");
		post.createPage(PAGE_NAME, PAGE_NAME, PARENT_HANDLE, TEMPLATE_PATH);
		// Deleting right after creating leaves the page only as a version, which gives the restore
		// dialog an entry with a date.
		post.deletePage(PARENT_HANDLE + "/" + PAGE_NAME);
		loginAndOpenSiteadmin();
	}


	@Test
	public void testRestoreDateRenderer() throws Exception{
		navigateToPageInTree(PARENT_HANDLE);
		openRestoreVersionDialog();
		Assert.assertFalse("Version Date not rendered correctly: -> {0}",selenium.isTextPresent("{0}"));
		Assert.assertFalse("Version Date not rendered correctly: -> NaN (Not a Number)",selenium.isTextPresent("NaN"));
		cancelRestore();
	}
}
