package com.day.qa.test.selenium.cq5wcm.siteadmin.search;

import com.day.qa.test.selenium.cq5wcm.siteadmin.SiteAdminBaseTestCase;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class SearchResultsTest extends SiteAdminBaseTestCase {

	@BeforeClass
	public static void login() throws Exception {
		loginAndOpenSiteadmin();
	}
	
	@Test
	public void testSearchResults() throws Exception {
		// search for 'John Doe'
		selenium.focus("ui=sa::search_input()");
		// A mouse-down at the field origin is done before typing so the search field takes the
		// input.
		selenium.mouseDownAt("ui=sa::search_input()","0,0");
		selenium.type("ui=sa::search_input()", "John Doe");
		selenium.click("ui=sa::search_trigger()");
		// Fixed wait for the asynchronous search; the result list and pager are read only after
		// it.
		Thread.sleep(5000);
		
		//check if result list is *not* empty
		Assert.assertTrue("No results displayed!",selenium.isVisible("ui=sa::search_result_list()"));
		//make sure only one page of search results
		Assert.assertTrue("Only one page of search results was expected",selenium.isElementPresent("css=span.ytb-text:contains('of 1')"));
	}

}
