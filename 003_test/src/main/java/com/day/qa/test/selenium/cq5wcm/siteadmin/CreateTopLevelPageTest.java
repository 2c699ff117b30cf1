/*
 * Creates a page with the "Blog" template directly under /content through the site admin UI and
 * deletes it by title in the same test.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.BeforeClass;
import org.junit.Test;

@QADescription(value="Creates a Top Level Page on same level as Geometrixx Reference Site.\nThis test assumes that there is a page template available on top level\n" +
		"see also: http://bugtracker.example/bugzilla/show_bug.cgi?id=20750")
@QAInstructions(value="- Open site admin\n- Click on Folder 'Websites'\n- Create a page\n- Select a template in the create page dialog\n- click OK\n" +
		"")
@QAExpectedResults(value="The page gets created without problems at the same level as Geometrixx Reference Site")

public class CreateTopLevelPageTest extends SiteAdminBaseTestCase {

	private static final String PARENT_PAGE_HANDLE = "/content";

	private static final String PAGE_TITLE = "Selenium Website";

	private static final String PAGE_TEMPLATE = "Blog";

	@BeforeClass
	 public static void loginToSiteAdmin() throws Exception{
	 	loginAndOpenSiteadmin();
	 }

	@Test
	public void testCreateTopLevelPage() throws Exception{
		navigateToPageInTree(PARENT_PAGE_HANDLE);
		// This step only succeeds when that template is offered at the top level. The page is
		// removed by title right after, so no AfterClass cleanup is needed.
		createPage(PAGE_TITLE,PAGE_TEMPLATE);
		deletePageByTitle(PAGE_TITLE);
	}
}
