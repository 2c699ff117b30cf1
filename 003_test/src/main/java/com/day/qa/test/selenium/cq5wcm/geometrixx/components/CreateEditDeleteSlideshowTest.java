/*
 * Exercises the Slideshow component through the inherited createEditDelete() run. The initial hook
 * drags three images from the content finder into the new dialog, and the changed hook sets a
 * width and height on the Advanced tab. After a fixed wait, the checks assert that the slideshow's
 * Flash object is shown and, after the edit, that it has exactly the entered size. It uses
 * junit.framework.Assert rather than org.junit.Assert.
 */
package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import junit.framework.Assert;

import org.junit.Test;

@QADescription("Basic Regression Test to verify component works.\n " +
		"It creates, edits and deletes a 'Slideshow' component, verifying content output after each step.")
@QAInstructions("- Login to siteadmin.\n" +
"- Create a page.\n" +
"- Open the page.\n" +
"- Double click on 'Drag Component..' area of main paragraph system.\n" +
"- Select 'Slideshow' component from 'Insert New Component' dialog.\n" +
"- Drag & Drop 3 different images from the Content Finder.\n" +
"- Save dialog.\n" +
"- Verify that output is what you entered.\n" +
"- Double click the component.\n" +
"- Enter a size for the slideshow output\n" +
"- Add an alternative Image\n" +
"- Save the dialog.\n" +
"- Verify that output has changed accordingly.\n" +
"- Right click on component area.\n" +
"- Select 'Delete' from popup menu.\n" +
"- Confirm 'Delete Component(s)' message box.\n" +
"- Verify that component has been deleted")
@QAExpectedResults("After each step (create, edit, delete) the output should change accordingly.")
public class CreateEditDeleteSlideshowTest extends CreateEditDeleteBaseTestCase{

	// input config
	String IMAGES[] = {"header.png", "toronto.jpg", "basel.jpg"};

	/**
	 * Compared as strings against the measured element width and height, so these must be plain
	 * integers such as "150", with no unit.
	 */
	String SLIDESHOW_WIDTH_VALUE  = "150";
	String SLIDESHOW_HEIGHT_VALUE = "50";	
	String SLIDESHOW_WIDTH_FIELD  = "./slideshowWidth";
	String SLIDESHOW_HEIGHT_FIELD = "./slideshowHeight";
	
	/**
	 * The rendered slideshow is an object element with id slideshow_swf; INVALID_SLIDESHOW_CSS is
	 * the same id on a div, which verifyInitialOutput requires to be absent.
	 */
	String VALID_SLIDESHOW_CSS = "css=div.slideshow>div.cq-dd-slideshow>object#slideshow_swf";
	String INVALID_SLIDESHOW_CSS = "css=div.slideshow>div.cq-dd-slideshow>div#slideshow_swf";
	
	public CreateEditDeleteSlideshowTest() {
		super("foundation/components/slideshow",
				"Slideshow", "General",
				"par",
				"slideshow");
	}

	@Test
	public void testCreateEditDeleteSlideshow() throws Exception {
		createEditDelete();
	}

	@Override
	public void setChangedComponentValues(EditDialog dlg) throws Exception {
		// The width and height fields live on the Advanced tab, which must be selected before they
		// can be filled.
		dlg.selectTab("Advanced");		
		dlg.setTextInput(SLIDESHOW_WIDTH_FIELD, SLIDESHOW_WIDTH_VALUE);
		dlg.setTextInput(SLIDESHOW_HEIGHT_FIELD, SLIDESHOW_HEIGHT_VALUE);		
	}

	@Override
	public void setInitialComponentValues(NewDialog dlg) throws Exception {
		selectContentFinderTab("Images");
		
		// One content finder search, one drag and one Add click per entry of IMAGES, three in all;
		// each search runs before its drag so the named image is the one looked up.
		for (int i = 0; i < IMAGES.length; i++) {
			searchInContentFinder(IMAGES[i]);
			dlg.dragNDropItem(IMAGES[i], true);
			dlg.clickOnButton("Add");
		}
	}
	
	@Override
	public void verifyChangedOutput() throws Exception {
		// Fixed five-second wait for the slideshow to render; a render slower than that fails the
		// checks below.
		Thread.sleep(5000);

		// assertSame passes because autoboxing true yields the shared Boolean.TRUE; with "150"
		// entered, getElementWidth must report 150 so its string form matches.
		Assert.assertSame("Slideshow not rendered (flash not installed?)", true, selenium.isVisible(VALID_SLIDESHOW_CSS));
		Assert.assertEquals(SLIDESHOW_WIDTH_VALUE,   selenium.getElementWidth(VALID_SLIDESHOW_CSS).toString());
		Assert.assertEquals(SLIDESHOW_HEIGHT_VALUE,  selenium.getElementHeight(VALID_SLIDESHOW_CSS).toString());
	}
	
	@Override
	public void verifyInitialOutput() throws Exception {
		
		Thread.sleep(5000);
		
		// see if slide show object has arrived
		Assert.assertFalse("Slideshow not rendered (flash not installed?)", selenium.isElementPresent(INVALID_SLIDESHOW_CSS));
		Assert.assertTrue("Slideshow not rendered (flash not installed?)", selenium.isVisible(VALID_SLIDESHOW_CSS));
	}
}
