/*
 * Exercises the Title component through the inherited createEditDelete() run. The component is
 * first created with an empty title, and the check expects its heading to match the page's own
 * title. The edit then stores a fixed title, and the check expects the two headings to differ.
 * TITLE_INPUT_VALUE is shared between the two set hooks and is reassigned during the edit.
 */
package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.Assert;
import org.junit.Test;

@QADescription("Basic Regression Test to verify component works.\n " +
"It creates, edits and deletes a 'Title' component, verifying content output after each step.")
@QAInstructions("- Login to siteadmin.\n" +
"- Create a page.\n" +
"- Open the page.\n" +
"- Double click on 'Drag Component..' area of main paragraph system.\n" +
"- Select 'Title' component from 'Insert New Component' dialog.\n" +
"- Leave Title field Empty\n" +
"- Save dialog.\n" +
"- Verify title is the same as page title.\n" +
"- Double click the component.\n" +
"- Enter a value into the title field.\n" +
"- Save the dialog.\n" +
"- Verify that output has changed accordingly.\n" +
"- Right click on component area.\n" +
"- Select 'Delete' from popup menu.\n" +
"- Confirm 'Delete Component(s)' message box.\n" +
"- Verify that component has been deleted")
@QAExpectedResults("After each step (create, edit, delete) the output should change accordingly.")
public class CreateEditDeleteTitleTest extends CreateEditDeleteBaseTestCase{

	String TITLE_INPUT_NAME 	= "./jcr:title";	
	/**
	 * Starts empty; setChangedComponentValues replaces it, and since JUnit creates a new instance
	 * for each test method the reassignment does not carry over into another test.
	 */
	String TITLE_INPUT_VALUE 	= "";	// Initial value should be nothing so we can be sure that nothing is rendered
	
	public CreateEditDeleteTitleTest() {
		super("foundation/components/title",
				"Title", "General",
				"par",
				"title");
	}
	

	@Test
	public void createEditDeleteTitleTest() throws Exception {
		createEditDelete();
	}

	@Override
	public void setChangedComponentValues(EditDialog dlg) throws Exception {
		// Assigned here rather than in the field initializer so that setInitialComponentValues,
		// which reads the same field, still sends the empty string.
		TITLE_INPUT_VALUE = "Selenium Title Component"; // Now expecting that the value will be rendered
		dlg.setTextInput(TITLE_INPUT_NAME, TITLE_INPUT_VALUE);
	}

	@Override
	public void setInitialComponentValues(NewDialog dlg) throws Exception {
		dlg.setTextInput(TITLE_INPUT_NAME, TITLE_INPUT_VALUE);		
	}
	
	@Override
	public void verifyChangedOutput() throws Exception {		
		String pageTitle = selenium.getText("css=div.title.cq-element-title h1");
		String componentTitle = selenium.getText("css=div.cq-element-par_47title h1");
		// A null-safe inequality check: it fails if both headings read null or read the same text,
		// so a component still mirroring the page title fails.
		Assert.assertFalse(pageTitle == null ? componentTitle == null : pageTitle.equals(componentTitle));
		
	}
	
	@Override
	public void verifyInitialOutput() throws Exception {
		// With an empty title the component's h1 must read the same as the page's title h1.
		Assert.assertEquals(selenium.getText("css=div.title.cq-element-title h1"), selenium.getText("css=div.cq-element-par_47title h1"));
	}	
}
