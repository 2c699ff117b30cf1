/*
 * Exercises the Text component through the inherited createEditDelete() run, with hooks that enter
 * one sentence in the rich text field ./text, replace it with another, and compare the rendered
 * paragraph text with each. The output selector is built at run time from the inherited
 * parSysContentPath and parLabel rather than written out literally.
 */
package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.Assert;
import org.junit.Test;

@QADescription("Basic Regression Test to verify component works.\n " +
					    	 "It creates, edits and deletes a 'Text' component, verifying content output after each step.")
@QAInstructions("- Login to siteadmin.\n" +
						"- Create a page.\n" +
						"- Open the page.\n" +
						"- Double click on 'Drag Component..' area of main paragraph system.\n" +
						"- Select 'Text' component from 'Insert New Component' dialog.\n" +
						"- Enter some Text.\n" +
						"- Save dialog.\n" +    	
						"- Verify that output is what you entered.\n" +   
						"- Double click the component.\n" +    
						"- Edit the values.\n" +
						"- Save the dialog.\n" +
						"- Verify that output has changed accordingly.\n" +
						"- Right click on component area.\n" +
						"- Select 'Delete' from popup menu.\n" +
						"- Confirm 'Delete Component(s)' message box.\n" + 
						"- Verify that component has been deleted")
@QAExpectedResults("After each step (create, edit, delete) the output should change accordingly.")
public class CreateEditDeleteTextTest extends CreateEditDeleteBaseTestCase{

	String VALUE_TEXT_INITIAL = "Text for Text Component";
	String VALUE_TEXT_CHANGED = "New Text for Text Component";

	String FIELD_TEXT_NAME = "./text";
	
	public CreateEditDeleteTextTest() {
		super("foundation/components/text", "Text", "General", "par", "text");
	}
	
	@Test
	public void testCreateEditDeleteText() throws Exception{
		createEditDelete();
	}

	/**
	 * Declares no checked exception, which an override may do even though the base hook throws
	 * Exception; the text entered here must come back unchanged in verifyInitialOutput.
	 */
	public void setInitialComponentValues(NewDialog dlg) {
		dlg.setRichText(FIELD_TEXT_NAME, VALUE_TEXT_INITIAL);
	}

	public void setChangedComponentValues(EditDialog dlg) {
		dlg.setRichText(FIELD_TEXT_NAME, VALUE_TEXT_CHANGED);
	}
	
	public void verifyInitialOutput() {
		// The container class comes from getValidClassName applied to the paragraph system path
		// joined to the label with "/", and the text of its div.text must equal the entered
		// sentence exactly.
		Assert.assertEquals("Initial text not found...",
				VALUE_TEXT_INITIAL,
				selenium.getText("css=div.cq-element-" + getValidClassName(parSysContentPath + "/" + parLabel) + " div.text"));
	}	

	public void verifyChangedOutput() {
		// Uses the same computed selector as the initial check, so only the expected sentence
		// differs between the two.
		Assert.assertEquals("Changed text not found...",
				VALUE_TEXT_CHANGED,
				selenium.getText("css=div.cq-element-" + getValidClassName(parSysContentPath + "/" + parLabel) + " div.text"));
	}


}
