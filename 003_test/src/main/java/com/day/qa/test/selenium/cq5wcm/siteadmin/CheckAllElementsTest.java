/*
 * Checks that a fixed set of site admin controls exists by calling selenium.highlight on each
 * locator, which fails the test when a locator finds no element. Nothing is clicked or changed.
 * The class-level login opens site admin once, and every test method then only highlights elements
 * in that shared session.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * tests if all major buttons in siteadmin are present
 * this test is about collecting selectors only. it does not test the functionality.
 */
@QADescription(value = "Checks all major Elements in Siteadmin")
@QAInstructions(value = "nothing to be done manually")
@QAExpectedResults(value="Test passes, when all defined elements are found. New elements are not respected automatically")
public class CheckAllElementsTest extends SiteAdminBaseTestCase {

	/**
	 * Runs once before all tests, so every method works in the same logged-in site admin page
	 * instead of logging in again.
	 */
	@BeforeClass
	public static void login() throws Exception {
		loginAndOpenSiteadmin();
	}

	@Test
	public void testSwitcher() throws Exception {
		// Each switcher entry is highlighted on its own call, so a failure names the exact locator
		// that no longer resolves.
		selenium.highlight("ui=all::switcher_siteadmin()");
		selenium.highlight("ui=all::switcher_damadmin()");
		selenium.highlight("ui=all::switcher_misc()");
		selenium.highlight("ui=all::switcher_useradmin()");
		selenium.highlight("ui=all::switcher_workflow()");
		selenium.highlight("ui=all::switcher_tagadmin()");
	}

	@Test
	public void testRefreshButtons() throws Exception {
		selenium.highlight("ui=sa::refresh_tree()");
		selenium.highlight("ui=sa::refresh_grid()");
	}

	@Test
	public void testMenuButtons() throws Exception {
		selenium.highlight("ui=sa::menu_new()");
		selenium.highlight("ui=sa::menu_copy()");
		selenium.highlight("ui=sa::menu_paste()");
		selenium.highlight("ui=sa::menu_delete()");
		selenium.highlight("ui=sa::menu_move()");
		selenium.highlight("ui=sa::menu_activate()");
		selenium.highlight("ui=sa::menu_deactivate()");
	}

	@Test
	public void testSearchElements() throws Exception {
		selenium.highlight("ui=sa::search_input()");
		selenium.highlight("ui=sa::search_trigger()");
	}

	@Test
	public void testRootSitesInTree() throws Exception {
		/* Root Sites in given order
		 * Websites
		 * Campaigns
		 * Digital Assets
		 * Geometrixx Demo Site
		 * User Generated Content
		 */
		selenium.highlight("ui=sa::select_page_in_tree(title='Websites')");
		// These calls follow the order given in the comment above, but highlight only checks that
		// each title exists, so the order itself is not verified.
		selenium.highlight("ui=sa::select_page_in_tree(title='Campaigns')");
		selenium.highlight("ui=sa::select_page_in_tree(title='Digital Assets')");
		selenium.highlight("ui=sa::select_page_in_tree(title='Geometrixx Demo Site')");
		selenium.highlight("ui=sa::select_page_in_tree(title='User Generated Content')");
	}

	@Test
	public void testGeometrixxSites() throws Exception {
		// The Geometrixx checks run only when that root site is in the tree; without it this test
		// passes without checking anything.
		if (selenium.isElementPresent("ui=sa::select_page_in_tree(title='Geometrixx Demo Site')") == true) {
			// After navigating to the English branch, its child pages are looked up in the list by
			// title.
			navigateToPageInTree("/content/geometrixx/en");
			selenium.highlight("ui=sa::select_page_in_list(title='Toolbar')");
			selenium.highlight("ui=sa::select_page_in_list(title='Services')");
			selenium.highlight("ui=sa::select_page_in_list(title='Company')");
			selenium.highlight("ui=sa::select_page_in_list(title='Press Center')");
			selenium.highlight("ui=sa::select_page_in_list(title='Events')");
			selenium.highlight("ui=sa::select_page_in_list(title='Products')");
			selenium.highlight("ui=sa::select_page_in_list(title='Support')");
			selenium.highlight("ui=sa::select_page_in_list(title='Blog')");
		}
	}

	@Test
	public void testColumnHeaders() throws Exception {
		// Headers are found by their visible name, so a renamed column makes this test fail.
		selenium.highlight("ui=sa::select_column_header(name='Title')");
		selenium.highlight("ui=sa::select_column_header(name='Name')");
		selenium.highlight("ui=sa::select_column_header(name='Published')");
		selenium.highlight("ui=sa::select_column_header(name='Modified')");
		selenium.highlight("ui=sa::select_column_header(name='Status')");
		selenium.highlight("ui=sa::select_column_header(name='Impressions')");
		selenium.highlight("ui=sa::select_column_header(name='Template')");
	}
}
