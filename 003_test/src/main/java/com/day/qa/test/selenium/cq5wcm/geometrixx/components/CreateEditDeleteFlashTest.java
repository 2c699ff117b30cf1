/*
 * Runs the inherited create, edit and delete sequence against a Flash component in the 'par'
 * paragraph system. Creation only drops an swf file from the content finder's Flash tab; editing
 * sets width and height and drops an alternative image. After creation, verification reloads the
 * page and checks that the flash element was not left as a plain div. After editing, it compares
 * the rendered object size with the entered values.
 */
package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.Assert;
import org.junit.Test;

/**
 * <p>
 * Regression test for the 'Flash' component, i.e. creation,
 * editing and deletion.
 * </p>
 */
@QADescription("Basic Regression Test to verify component works.\n It creates, edits and deletes a 'Flash' component, verifying content output after each step.")
@QAInstructions("- Login to siteadmin.\n" +
        "- Create a page.\n" +
        "- Open the page.\n" +
        "- Double click on 'Drag Component..' area of main paragraph system.\n" +
        "- Select 'Flash' component from 'Insert New Component' dialog.\n" +
        "- Drag & Drop the Flash file from the Content Finder.\n" +
        "- Save dialog.\n" +
        "- Verify that output is what you entered.\n" +
        "- Double click the component.\n" +
        "- Enter a size for the flash output\n" +
        "- Add an alternative Image\n" +
        "- Save the dialog.\n" +
        "- Verify that output has changed accordingly.\n" +
        "- Right click on component area.\n" +
        "- Select 'Delete' from popup menu.\n" +
        "- Confirm 'Delete Component(s)' message box.\n" +
        "- Verify that component has been deleted")
@QAExpectedResults("After each step (create, edit, delete) the output should change accordingly.")
public class CreateEditDeleteFlashTest extends CreateEditDeleteBaseTestCase {

    //File Constants
    String FLASH_FILE = "day_gartner_newsite.swf";
    
    //Dialog Values
    String ALTERNATIVE_IMAGE = "toronto inside.jpg";

    //Dialog Constants
    String FLASH_HEIGHT_INPUT_FIELD = "./height";
    String FLASH_WIDTH_INPUT_FIELD = "./width";

    //Dialog Values
    String FLASH_HEIGHT_VALUE = "50";
    /**
     * Kept as strings because verifyChangedOutput compares them with the toString of the measured
     * element size; for example, a measured width of 150 gives "150".
     */
    String FLASH_WIDTH_VALUE = "150";

    public CreateEditDeleteFlashTest() {
        // Places the component at par/flash, which matches the element class
        // cq-element-par_47flash that editComponent waits for and deleteComponent targets.
        super("foundation/components/flash", "Flash", "General", "par", "flash");
    }

    @Test
    public void testCreateEditDeleteFlash() throws Exception {
        createEditDelete();
    }

    @Override
    public void setChangedComponentValues(EditDialog dlg) throws Exception {
        dlg.setTextInput(FLASH_WIDTH_INPUT_FIELD, FLASH_WIDTH_VALUE);
        dlg.setTextInput(FLASH_HEIGHT_INPUT_FIELD, FLASH_HEIGHT_VALUE);
        dlg.selectTab("Alternative Image");
        selectContentFinderTab("Images");
        searchInContentFinder(ALTERNATIVE_IMAGE);
        // replace is false since creation dropped no alternative image, so the empty upload area
        // is the target.
        dlg.dragNDropItem(ALTERNATIVE_IMAGE, false);
    }

    @Override
    public void setInitialComponentValues(NewDialog dlg) throws Exception {
        selectContentFinderTab("Flash");
        searchInContentFinder(FLASH_FILE);
        dlg.dragNDropItem(FLASH_FILE, false);
    }

    @Override
    public void verifyChangedOutput() throws Exception {
        Assert.assertEquals(FLASH_WIDTH_VALUE, selenium.getElementWidth("css=div.flash.parbase > div.cq-dd-flash > object#flash_swf").toString());
        Assert.assertEquals(FLASH_HEIGHT_VALUE, selenium.getElementHeight("css=div.flash.parbase > div.cq-dd-flash > object#flash_swf").toString());
    }

    @Override
    public void verifyInitialOutput() throws Exception {
        selenium.refresh();
        // The frame wait timeout is a millisecond count passed as a string, as the Selenium RC API
        // takes it.
        selenium.waitForFrameToLoad("id=cq-cf-frame", "15000");
        // 5 seconds should be sufficient to load the flash object...
        Thread.sleep(5000);
        // Passes when no div with id flash_swf remains inside cq-dd-flash; verifyChangedOutput
        // later expects an object with that id instead.
        Assert.assertFalse("Flash not rendered! (Flash browser plugin installed?)", selenium.isElementPresent("css=div.flash.parbase > div.cq-dd-flash > div#flash_swf"));
    }    
}
