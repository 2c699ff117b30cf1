/*
 * Exercises the Reference component through the inherited createEditDelete() run. The test method
 * only starts that run, while the overrides here first fill the dialog's ./path field with one
 * paragraph path and later with another, and check that the rendered text matches each. The path
 * constants and text prefixes form pairs, so changing a path means changing its prefix and the
 * selector that goes with it.
 */
package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.Assert;
import org.junit.Test;

@QADescription("Basic Regression Test to verify component works.\n " +
		"It creates, edits and deletes a 'Reference' component, verifying content output after each step.")
@QAInstructions("- Login to siteadmin.\n" +
		"- Create a page.\n" +
		"- Open the page.\n" +
		"- Double click on 'Drag Component..' area of main paragraph system.\n" +
		"- Select 'Reference' component from 'Insert New Component' dialog.\n" +
		"- Reference an existing paragraph from a different page.\n" +
		"- Save dialog.\n" +
		"- Verify that correct paragaph is rendered.\n" +
		"- Double click the component.\n" +
		"- Edit the reference to point to a different paragraph.\n" +
		"- Save the dialog.\n" +
		"- Verify that output has changed accordingly.\n" +
		"- Right click on component area.\n" +
		"- Select 'Delete' from popup menu.\n" +
		"- Confirm 'Delete Component(s)' message box.\n" +
		"- Verify that component has been deleted")
@QAExpectedResults("After each step (create, edit, delete) the output should change accordingly.")
public class CreateEditDeleteReferenceTest extends CreateEditDeleteBaseTestCase {

	// input config
	String NAME_DIALOG_PATH = "./path";
	/**
	 * Full repository path of the paragraph node to embed; its last segment, james_doe_cto,
	 * reappears as a class name in the verifyInitialOutput selector.
	 */
	String VALUE_PATH_INITIAL = "/content/geometrixx/en/company/management/jcr:content/par/james_doe_cto";

	// identifies text within above path
	String VALUE_REF_TEXT_INITIAL = "Janet co-founded";

	// same as above, just different
	String VALUE_PATH_CHANGED = "/content/geometrixx/en/company/management/jcr:content/par/jimmy_doe_chief_scie";

	// identifies text within above path
	String VALUE_REF_TEXT_CHANGED = "As one of the most";

	public CreateEditDeleteReferenceTest() {
		super("foundation/components/reference", "Reference", "General",
				"par", "reference");
	}

	@Test
	public void testCreateEditDeleteReference() throws Exception {
		createEditDelete();
	}

	@Override
	public void setInitialComponentValues(NewDialog dlg) throws Exception {
		dlg.setTextInput(NAME_DIALOG_PATH, VALUE_PATH_INITIAL);
	}

	@Override
	public void setChangedComponentValues(EditDialog dlg) throws Exception {
		dlg.setTextInput(NAME_DIALOG_PATH, VALUE_PATH_CHANGED);
	}

	@Override
	public void verifyInitialOutput() {
		// Compares only the leading words with startsWith, so text after "Janet co-founded" in the
		// referenced paragraph can change without failing; asserting equality with true fails when
		// the prefix differs.
		Assert.assertEquals("Initial Referenced Paragraph Content...",
				true,
				selenium
						.getText(
								"css=div.cq-element-par_47reference div.james_doe_cto div.text").startsWith(
								VALUE_REF_TEXT_INITIAL));
	}

	@Override
	public void verifyChangedOutput() {
		// Same check against the second paragraph: the selector now looks for class
		// jimmy_doe_chief_scie and expects its text to begin with "As one of the most".
		Assert.assertEquals("Initial Referenced Paragraph Content...",
				true,
				selenium
						.getText(
								"css=div.cq-element-par_47reference div.jimmy_doe_chief_scie div.text").startsWith(
								VALUE_REF_TEXT_CHANGED));
	}
}
