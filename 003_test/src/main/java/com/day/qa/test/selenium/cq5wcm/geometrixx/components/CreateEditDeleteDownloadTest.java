/*
 * Runs the inherited create, edit and delete sequence against a Download component in the page's
 * 'par' paragraph system. On creation it types a description and drops header.png from the content
 * finder's Images tab into the empty upload area. On editing it changes the description and drops
 * a PDF from the Documents tab over the existing file. The verify steps only look for download
 * links whose text contains the expected file name.
 */
package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.Assert;
import org.junit.Test;

/**
 * <p>
 * Regression test for the 'Download' component, i.e. creation,
 * editing and deletion.
 * </p>
 */
@QADescription("Basic Regression Test to verify component works.\n It creates, edits and deletes a 'Download' component, verifying content output after each step.")
@QAInstructions("- Login to siteadmin.\n" +
        "- Create a page.\n" +
        "- Open the page.\n" +
        "- Double click on 'Drag Component..' area of main paragraph system.\n" +
        "- Select 'Download' component from 'Insert New Component' dialog.\n" +
        "- Drop a file from content manager and add description.\n" +
        "- Save dialog.\n" +
        "- Verify that everything is rendered correctly.\n" +
        "- Double click the component.\n" +
        "- Edit the values.\n" +
        "- Save the dialog.\n" +
        "- Verify that output has changed accordingly.\n" +
        "- Right click on component area.\n" +
        "- Select 'Delete' from popup menu.\n" +
        "- Confirm 'Delete Component(s)' message box.\n" +
        "- Verify that component has been deleted")
@QAExpectedResults("After each step (create, edit, delete) the output should change accordingly.")
public class CreateEditDeleteDownloadTest extends CreateEditDeleteBaseTestCase {

    //Dialog Constants
    String NAME_DIALOG_DESCRIPTION = "./jcr:description";

    //Dialog Values
    String VALUE_DESCRIPTION_INITIAL = "Description for Download Component";
    String VALUE_DESCRIPTION_CHANGED = "New Description for Download Component";
    
    /**
     * Each file name has three uses: the content finder search query, the 'Title: ' qtip prefix
     * that dragNDropItem uses to find the drag source, and the text expected in the rendered
     * download link.
     */
    String VALUE_IMAGE_NAME_INITIAL = "header.png";
    String VALUE_IMAGE_NAME_CHANGED = "ECM Artikel.pdf";

    public CreateEditDeleteDownloadTest() {
        // Resource type, insert dialog button label, group, paragraph system and label; the
        // component ends up at par/download, which getValidClassName turns into the element class
        // cq-element-par_47download.
        super("foundation/components/download", "Download", "General", "par", "download");
    }
    
    @Test
    public void testCreateEditDeleteDownload() throws Exception {
        createEditDelete();
    }

    @Override
    public void setInitialComponentValues(NewDialog dlg) throws Exception {
        dlg.setTextArea(NAME_DIALOG_DESCRIPTION, VALUE_DESCRIPTION_INITIAL);
        selectContentFinderTab("Images");
        searchInContentFinder(VALUE_IMAGE_NAME_INITIAL);
        // replace is false because nothing has been dropped yet, so the target is the empty upload
        // area rather than the replace hint.
        dlg.dragNDropItem(VALUE_IMAGE_NAME_INITIAL, false);
    }

    @Override
    public void setChangedComponentValues(EditDialog dlg) throws Exception {
        dlg.setTextArea(NAME_DIALOG_DESCRIPTION, VALUE_DESCRIPTION_CHANGED);
        selectContentFinderTab("Documents");
        searchInContentFinder(VALUE_IMAGE_NAME_CHANGED);
        // replace is true because the created component already holds a file, so the drop goes
        // onto the upload hint area that only exists then.
        dlg.dragNDropItem(VALUE_IMAGE_NAME_CHANGED, true);
    }

    @Override
    public void verifyInitialOutput() {
        Assert.assertTrue("Expected link for download file " + VALUE_IMAGE_NAME_INITIAL + " not found!", selenium.isElementPresent("css=a.cq-dd-file:contains(" + VALUE_IMAGE_NAME_INITIAL + ")"));
    }

    @Override
    public void verifyChangedOutput() {
        // Both checks together show the file was swapped, not just added.
        Assert.assertFalse("link for download file " + VALUE_IMAGE_NAME_INITIAL + " still present after change!", selenium.isElementPresent("css=a.cq-dd-file:contains(" + VALUE_IMAGE_NAME_INITIAL + ")"));
        Assert.assertTrue("Expected link for download file " + VALUE_IMAGE_NAME_CHANGED + " not found!", selenium.isElementPresent("css=a.cq-dd-file:contains(" + VALUE_IMAGE_NAME_CHANGED + ")"));
    }
}
