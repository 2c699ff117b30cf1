/*
 * Exercises the Text & Image component through the inherited createEditDelete() run. Each set hook
 * fills the same fields in the same order with its own values: rich text first, then an image
 * dragged from the content finder on the Image tab, then title, alt text, description, size and
 * CSS class on the Advanced tab. The verify hooks read back the rendered text, image, title, alt
 * text and description and compare them with what was just entered. The image is checked against a
 * stored reference file rather than by attribute.
 */
package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.Assert;
import org.junit.Test;

@QADescription("Basic Regression Test to verify component works.\n " +
		"It creates, edits and deletes a 'Text Image' component, verifying content output after each step.")
@QAInstructions("- Login to siteadmin.\n" +
		"- Create a page.\n" +
		"- Open the page.\n" +
		"- Double click on 'Drag Component..' area of main paragraph system.\n" +
		"- Select 'Text Image' component from 'Insert New Component' dialog.\n" +
		"- Enter example values into fields.\n" +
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
public class CreateEditDeleteTextImageTest extends CreateEditDeleteBaseTestCase{

	// dialog names
	String NAME_DIALOG_TEXT            = "./text";
	/**
	 * Image properties sit under ./image, apart from the paragraph text in ./text.
	 */
	String NAME_DIALOG_IMAGE_TITLE     = "./image/jcr:title";
	String NAME_DIALOG_IMAGE_ALT_TEXT  = "./image/alt";
	String NAME_DIALOG_IMAGE_DESCR     = "./image/jcr:description";
	String NAME_DIALOG_IMAGE_WIDTH     = "./image/width";
	String NAME_DIALOG_IMAGE_HEIGHT    = "./image/height";
	
	// initial values (initial + changed)
	String VALUE_TEXT_INITIAL          = "Text for Text Component";
	String VALUE_IMAGE_NAME_INITIAL    = "header.png";
	/**
	 * Class-path resource the rendered image is compared with; its name carries the 150x100 size
	 * set by VALUE_IMAGE_WIDTH_INITIAL and VALUE_IMAGE_HEIGHT_INITIAL, so changing either value
	 * needs a matching new reference image.
	 */
	String REFERENCE_IMAGE_INITIAL     = "/com/day/qa/test/selenium/cq5wcm/geometrixx/components/header_150x100.png";
	String VALUE_IMAGE_TITLE_INITIAL   = "Image Title";
	String VALUE_IMAGE_ALT_TEXT_INITIAL= "Image Alt Text";
	String VALUE_IMAGE_DESCR_INITIAL   = "Image Description";
	String VALUE_IMAGE_WIDTH_INITIAL   = "150";
	String VALUE_IMAGE_HEIGHT_INITIAL  = "100";
	
	String VALUE_TEXT_CHANGED          = "New Text for Text Component";
	String VALUE_IMAGE_NAME_CHANGED    = "toronto.jpg";
	/**
	 * Likewise named for the changed size of 75 by 30 set on the Advanced tab during the edit.
	 */
	String REFERENCE_IMAGE_CHANGED    = "/com/day/qa/test/selenium/cq5wcm/geometrixx/components/toronto_75x30.jpg";
	String VALUE_IMAGE_TITLE_CHANGED   = "New Image Title";
	String VALUE_IMAGE_ALT_TEXT_CHANGED= "New Image Alt Text";
	String VALUE_IMAGE_DESCR_CHANGED   = "Image Description Changed";
	String VALUE_IMAGE_WIDTH_CHANGED   = "75";
	String VALUE_IMAGE_HEIGHT_CHANGED  = "30";	
	
	String CSS_TEXT              = "css=div.cq-element-par_47textimage div.text p";
	String CSS_IMAGE_SRC         = "css=div.cq-element-par_47textimage div.image img@src";
	String CSS_IMAGE_TITLE       = "css=div.cq-element-par_47textimage div.image img@title";
	String CSS_IMAGE_ALT_TEXT    = "css=div.cq-element-par_47textimage div.image img@alt";
	/**
	 * The description is read as the text of the small element, not as an image attribute.
	 */
	String CSS_IMAGE_DESCR       = "css=div.cq-element-par_47textimage div.image small";

	public CreateEditDeleteTextImageTest() {
		super("foundation/components/textimage",
				"Text & Image", "General",
				"par",
				"textimage");
	}
	
	// common parent testcase mandatory implementations

	@Test
	public void testCreateEditDeleteTextImage() throws Exception {
		createEditDelete();		
	}

	public void setInitialComponentValues(NewDialog dlg) throws Exception {		
		// The text is set before any tab switch; the Image and Advanced tabs must each be selected
		// before their fields can be filled.
		dlg.setRichText(NAME_DIALOG_TEXT, VALUE_TEXT_INITIAL);
		dlg.selectTab("Image");
		// The content finder's Images tab and a search by file name pick out the image before it
		// is dragged onto the Image tab.
		selectContentFinderTab("Images");	
		searchInContentFinder(VALUE_IMAGE_NAME_INITIAL);
		dlg.dragNDropItem(VALUE_IMAGE_NAME_INITIAL);
		dlg.selectTab("Advanced");
		dlg.setTextInput(NAME_DIALOG_IMAGE_TITLE, VALUE_IMAGE_TITLE_INITIAL);
		dlg.setTextInput(NAME_DIALOG_IMAGE_ALT_TEXT, VALUE_IMAGE_ALT_TEXT_INITIAL);
		dlg.setTextArea(NAME_DIALOG_IMAGE_DESCR, VALUE_IMAGE_DESCR_INITIAL);
		dlg.setTextInput(NAME_DIALOG_IMAGE_WIDTH, VALUE_IMAGE_WIDTH_INITIAL);
		dlg.setTextInput(NAME_DIALOG_IMAGE_HEIGHT, VALUE_IMAGE_HEIGHT_INITIAL);
		// Places the image on the right; setChangedComponentValues switches it to image_left.
		dlg.selectFromDropDown("./cq:cssClass", "image_right");
	}

	public void setChangedComponentValues(EditDialog dlg) throws Exception {
		dlg.setRichText(NAME_DIALOG_TEXT, VALUE_TEXT_CHANGED);
		dlg.selectTab("Image");
		selectContentFinderTab("Images");	
		searchInContentFinder(VALUE_IMAGE_NAME_CHANGED);
		// The same sequence as the initial hook, but with the changed image, the 75 by 30 size and
		// the other new values.
		dlg.dragNDropItem(VALUE_IMAGE_NAME_CHANGED, true);
		dlg.selectTab("Advanced");
		dlg.setTextInput(NAME_DIALOG_IMAGE_TITLE, VALUE_IMAGE_TITLE_CHANGED);
		dlg.setTextInput(NAME_DIALOG_IMAGE_ALT_TEXT, VALUE_IMAGE_ALT_TEXT_CHANGED);
		dlg.setTextArea(NAME_DIALOG_IMAGE_DESCR, VALUE_IMAGE_DESCR_CHANGED);
		dlg.setTextInput(NAME_DIALOG_IMAGE_WIDTH, VALUE_IMAGE_WIDTH_CHANGED);
		dlg.setTextInput(NAME_DIALOG_IMAGE_HEIGHT, VALUE_IMAGE_HEIGHT_CHANGED);
		dlg.selectFromDropDown("./cq:cssClass", "image_left");
	}

	public void verifyInitialOutput() throws Exception {
		// Each assertion names the field it covers in its message, so a failure shows which dialog
		// value did not reach the page.
		Assert.assertEquals("Initial text not found...",
				VALUE_TEXT_INITIAL,
				selenium.getText(CSS_TEXT));
		
		// Hands the src locator and the 150x100 reference file to compareImages.
		compareImages(CSS_IMAGE_SRC,
				REFERENCE_IMAGE_INITIAL);			
		
		Assert.assertEquals("Initial image title not found...",
				VALUE_IMAGE_TITLE_INITIAL,
				selenium.getAttribute(CSS_IMAGE_TITLE));			
		Assert.assertEquals("Initial image alt text not found...",
				VALUE_IMAGE_ALT_TEXT_INITIAL,
				selenium.getAttribute(CSS_IMAGE_ALT_TEXT));		
		Assert.assertEquals("Initial image description not found...",
				VALUE_IMAGE_DESCR_INITIAL,
				selenium.getText(CSS_IMAGE_DESCR));
	}

	public void verifyChangedOutput() throws Exception {
		Assert.assertEquals("Changed text not found...",
				VALUE_TEXT_CHANGED,
				selenium.getText(CSS_TEXT));
		// Compared with the 75x30 reference file, matching the size entered during the edit.
		compareImages(CSS_IMAGE_SRC,
				REFERENCE_IMAGE_CHANGED);	
		Assert.assertEquals("Changed image title not found...",
				VALUE_IMAGE_TITLE_CHANGED,
				selenium.getAttribute(CSS_IMAGE_TITLE));		
		Assert.assertEquals("Changed image alt text not found...",
				VALUE_IMAGE_ALT_TEXT_CHANGED,
				selenium.getAttribute(CSS_IMAGE_ALT_TEXT));		
		Assert.assertEquals("Changed image description not found...",
				VALUE_IMAGE_DESCR_CHANGED,
				selenium.getText(CSS_IMAGE_DESCR));	
	}

}
