/*
 * Runs the inherited create, edit and delete sequence against an Image component in the 'par'
 * paragraph system. Each fill method drops an image from the content finder's Images tab, then
 * switches to the Advanced tab to set title, alt text, description, width and height. Each verify
 * method fetches the rendered image through its src attribute and compares it with a reference
 * file from the classpath. It then checks the title and alt attributes and the description text.
 */
package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.Assert;
import org.junit.Test;

/**
 * <p>
 * Regression test for the 'Image' component, i.e. creation,
 * editing and deletion.
 * </p>
 */
@QADescription("Basic Regression Test to verify component works.\n It creates, edits and deletes a 'Image' component, verifying content output after each step.")
@QAInstructions("- Login to siteadmin.\n" +
        "- Create a page.\n" +
        "- Open the page.\n" +
        "- Double click on 'Drag Component..' area of main paragraph system.\n" +
        "- Select 'Image' component from 'Insert New Component' dialog.\n" +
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
public class CreateEditDeleteImageTest extends CreateEditDeleteBaseTestCase {

    //Dialog Constants
    String NAME_DIALOG_IMAGE_TITLE = "./jcr:title";
    /**
     * Dialog field names as they appear in the name attribute, so setTextInput builds locators
     * like input[name=./alt].
     */
    String NAME_DIALOG_IMAGE_ALT_TEXT = "./alt";
    String NAME_DIALOG_IMAGE_DESCR = "./jcr:description";
    String NAME_DIALOG_IMAGE_WIDTH = "./width";
    String NAME_DIALOG_IMAGE_HEIGHT = "./height";

    //Dialog Values
    String VALUE_IMAGE_NAME_INITIAL = "header.png";
    /**
     * Classpath resource that compareImages checks against the rendered image; its name carries
     * the 150 by 100 size that the initial width and height request.
     */
    String REFERENCE_IMAGE_INITIAL = "/com/day/qa/test/selenium/cq5wcm/geometrixx/components/header_150x100.png";
    String VALUE_IMAGE_TITLE_INITIAL = "Image Title";
    String VALUE_IMAGE_ALT_TEXT_INITIAL = "Image Alt Text";
    String VALUE_IMAGE_DESCR_INITIAL = "Image Description";
    String VALUE_IMAGE_WIDTH_INITIAL = "150";
    String VALUE_IMAGE_HEIGHT_INITIAL = "100";

    String VALUE_IMAGE_NAME_CHANGED = "toronto.jpg";
    /**
     * Reference for the edited image; its name carries the 75 by 30 size set by the changed width
     * and height.
     */
    String REFERENCE_IMAGE_CHANGED = "/com/day/qa/test/selenium/cq5wcm/geometrixx/components/toronto_75x30.jpg";
    String VALUE_IMAGE_TITLE_CHANGED = "New Image Title";
    String VALUE_IMAGE_ALT_TEXT_CHANGED = "New Image Alt Text";
    String VALUE_IMAGE_DESCR_CHANGED = "Image Description Changed";
    String VALUE_IMAGE_WIDTH_CHANGED = "75";
    String VALUE_IMAGE_HEIGHT_CHANGED = "30";

    //CSS identifiers
    String CSS_IMAGE_SRC = "css=div.cq-element-par_47image img@src";
    String CSS_IMAGE_TITLE = "css=div.cq-element-par_47image img@title";
    String CSS_IMAGE_ALT_TEXT = "css=div.cq-element-par_47image img@alt";
    /**
     * The description is read as the text of a small element rather than as an attribute.
     */
    String CSS_IMAGE_DESCR = "css=div.cq-element-par_47image small";

    public CreateEditDeleteImageTest() {
        super("foundation/components/image", "Image", "General", "par", "image");
    }

    @Test
    public void testCreateEditDeleteImage() throws Exception {
        createEditDelete();
    }

    @Override
    public void setInitialComponentValues(NewDialog dlg) throws Exception {

        selectContentFinderTab("Images");
        searchInContentFinder(VALUE_IMAGE_NAME_INITIAL);
        // Dropped before switching tabs; replace is false because the new dialog holds no image
        // yet.
        dlg.dragNDropItem(VALUE_IMAGE_NAME_INITIAL, false);
        dlg.selectTab("Advanced");
        dlg.setTextInput(NAME_DIALOG_IMAGE_TITLE, VALUE_IMAGE_TITLE_INITIAL);
        dlg.setTextInput(NAME_DIALOG_IMAGE_ALT_TEXT, VALUE_IMAGE_ALT_TEXT_INITIAL);
        // The description is a textarea, so it needs setTextArea while the other fields use
        // setTextInput.
        dlg.setTextArea(NAME_DIALOG_IMAGE_DESCR, VALUE_IMAGE_DESCR_INITIAL);
        dlg.setTextInput(NAME_DIALOG_IMAGE_WIDTH, VALUE_IMAGE_WIDTH_INITIAL);
        dlg.setTextInput(NAME_DIALOG_IMAGE_HEIGHT, VALUE_IMAGE_HEIGHT_INITIAL);
    }

    @Override
    public void setChangedComponentValues(EditDialog dlg) throws Exception {

        selectContentFinderTab("Images");
        searchInContentFinder(VALUE_IMAGE_NAME_CHANGED);
        // replace is true because the created component already holds header.png, so the target is
        // the upload hint area instead of the empty upload field.
        dlg.dragNDropItem(VALUE_IMAGE_NAME_CHANGED, true);
        dlg.selectTab("Advanced");
        dlg.setTextInput(NAME_DIALOG_IMAGE_TITLE, VALUE_IMAGE_TITLE_CHANGED);
        dlg.setTextInput(NAME_DIALOG_IMAGE_ALT_TEXT, VALUE_IMAGE_ALT_TEXT_CHANGED);
        dlg.setTextArea(NAME_DIALOG_IMAGE_DESCR, VALUE_IMAGE_DESCR_CHANGED);
        dlg.setTextInput(NAME_DIALOG_IMAGE_WIDTH, VALUE_IMAGE_WIDTH_CHANGED);
        dlg.setTextInput(NAME_DIALOG_IMAGE_HEIGHT, VALUE_IMAGE_HEIGHT_CHANGED);
    }

    @Override
    public void verifyInitialOutput() throws Exception {

        // A src that does not start with http is prefixed with baseURL before the binaries are
        // compared.
        compareImages(CSS_IMAGE_SRC, REFERENCE_IMAGE_INITIAL);

        Assert.assertEquals("Initial image title not found...", VALUE_IMAGE_TITLE_INITIAL, selenium.getAttribute(CSS_IMAGE_TITLE));
        Assert.assertEquals("Initial image alt text not found...", VALUE_IMAGE_ALT_TEXT_INITIAL, selenium.getAttribute(CSS_IMAGE_ALT_TEXT));
        Assert.assertEquals("Initial image description not found...", VALUE_IMAGE_DESCR_INITIAL, selenium.getText(CSS_IMAGE_DESCR));
    }

    @Override
    public void verifyChangedOutput() throws Exception {

        // Checks the replaced file at its new size against the second reference resource; the
        // assertions below then confirm that each edited field reached the output.
        compareImages(CSS_IMAGE_SRC, REFERENCE_IMAGE_CHANGED);

        Assert.assertEquals("Changed image title not found...", VALUE_IMAGE_TITLE_CHANGED, selenium.getAttribute(CSS_IMAGE_TITLE));
        Assert.assertEquals("Changed image alt text not found...", VALUE_IMAGE_ALT_TEXT_CHANGED, selenium.getAttribute(CSS_IMAGE_ALT_TEXT));
        Assert.assertEquals("Changed image description not found...", VALUE_IMAGE_DESCR_CHANGED, selenium.getText(CSS_IMAGE_DESCR));
    }
}
