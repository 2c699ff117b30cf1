/*
 * Exercises the Sitemap component through the inherited createEditDelete() run, with overrides
 * that fill the dialog's title and root path fields and then check the rendered links. The initial
 * values root the sitemap at /content/geometrixx/en and the changed values move it down to
 * /content/geometrixx/en/products. The checks therefore look for links that exist under one root
 * but not the other. They match links by their visible text through Selenium's link= locator
 * rather than by page structure.
 */
package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.Assert;
import org.junit.Test;

@QADescription("Basic Regression Test to verify component works.\n " +
		"It creates, edits and deletes a 'Sitemap' component, verifying content output after each step.")
@QAInstructions("- Login to siteadmin.\n" +
"- Create a page.\n" +
"- Open the page.\n" +
"- Double click on 'Drag Component..' area of main paragraph system.\n" +
"- Select 'Sitemap' component from 'Insert New Component' dialog.\n" +
"- Enter a Title for the Sitemap.\n" +
"- Specify a root path for the sitemap, e.g: /content/geometrixx/en .\n" +
"- Save dialog.\n" +
"- Verify that correct paragaph is rendered.\n" +
"- Double click the component.\n" +
"- Edit the sitemap to point to a different root path.\n" +
"- Save the dialog.\n" +
"- Verify that output has changed accordingly.\n" +
"- Right click on component area.\n" +
"- Select 'Delete' from popup menu.\n" +
"- Confirm 'Delete Component(s)' message box.\n" +	
"- Verify that component has been deleted")
@QAExpectedResults("After each step (create, edit, delete) the output should change accordingly.")
public class CreateEditDeleteSitemapTest extends CreateEditDeleteBaseTestCase{

	// input config
	String TITLE_INPUT_NAME = "./jcr:title";
	String TITLE_INPUT_VALUE = "Selenium Automation Sitemap";
	String TITLE_INPUT_VALUE_CHANGED = "New Selenium Automation Sitemap";
	String ROOT_PATH_INPUT_NAME = "./rootPath";
	String ROOT_PATH_INPUT_VALUE = "/content/geometrixx/en";
	String ROOT_PATH_INPUT_VALUE_CHANGED = "/content/geometrixx/en/products";
	
	/**
	 * Built from ROOT_PATH_INPUT_VALUE, so it must stay below that field, because Java rejects a
	 * forward reference in a field initializer; with the current value it ends in
	 * a[href='/content/geometrixx/en.html'].
	 */
	String VERIFY_INITIAL_SITEMAP_CSS_SELECTOR = "css=div.cq-element-par_47sitemap_950 div.text div.linkcontainer div.link a[href='" + ROOT_PATH_INPUT_VALUE + ".html']";
	/**
	 * Same pattern for the changed root, giving a[href='/content/geometrixx/en/products.html'].
	 */
	String VERIFY_CHANGED_SITEMAP_CSS_SELECTOR = "css=div.cq-element-par_47sitemap_950 div.text div.linkcontainer div.link a[href='" + ROOT_PATH_INPUT_VALUE_CHANGED + ".html']";
	
	
	public CreateEditDeleteSitemapTest() {
		super("foundation/components/sitemap",
				"Sitemap", "General",
				"par",
				"sitemap");
	}

	@Test
	public void testCreateEditDeleteSitemap() throws Exception {
		createEditDelete();
	}

	@Override
	public void setChangedComponentValues(EditDialog dlg) throws Exception {
		// Both fields change, so the edited sitemap differs from the created one in title as well
		// as in root.
		dlg.setTextInput(TITLE_INPUT_NAME, TITLE_INPUT_VALUE_CHANGED);
		dlg.setTextInput(ROOT_PATH_INPUT_NAME, ROOT_PATH_INPUT_VALUE_CHANGED);
	}

	@Override
	public void setInitialComponentValues(NewDialog dlg) throws Exception {
		dlg.setTextInput(TITLE_INPUT_NAME, TITLE_INPUT_VALUE);
		dlg.setTextInput(ROOT_PATH_INPUT_NAME, ROOT_PATH_INPUT_VALUE);
	}
	
	@Override
	public void verifyChangedOutput() throws Exception {
		// this is just a bit to dumb, best would be to expand whole tree and then check
		Assert.assertFalse("Unexpected sitemap link 'English' found after change!...", selenium.isElementPresent("link=English"));
		Assert.assertFalse("Unexpected sitemap link 'Test Components' found after change!...", selenium.isElementPresent("link=Test Components"));		
		Assert.assertTrue("Sitemap Link Products not found!...", selenium.isElementPresent("link=Products"));
		Assert.assertTrue("Sitemap Link GeoCube 2.0 not found!...", selenium.isElementPresent("link=GeoCube 2.0"));		
	}
	
	@Override
	public void verifyInitialOutput() throws Exception {
		// this is just a bit to dumb, best would be to expand whole tree and then check
		Assert.assertTrue("Unexpected initial sitemap root element...", selenium.isElementPresent("link=English"));		
	}	
	
}
