/*
 * Each test opens CRXDE as admin, creates a node under tmp and saves it, then checks how the copy,
 * move or drag actions treat that node. The node name is drawn anew before every test, so each
 * test works with its own name.
 */
package com.day.qa.test.selenium.crxde;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class CopyMoveNodeTest extends TestBase {

    private String node;

    @Before
    public void setUp() {
        this.node = createRandomName();
    }

    @Test
    public void testPasteDeletedNode() throws Exception {
        open();
        login();

        // verify that paste toolbar button is disabled
        Assert.assertTrue("Paste toolbar button is not disabled", selenium
                .isElementPresent("css=div#toolbar table.x-item-disabled button:contains('Paste')"));

        selectNode("tmp");
        addNode(node);
        saveChanges();

        // verify that paste toolbar button is enabled
        selenium.click("css=div#toolbar button:contains('Copy')");
        // Copying the selected node is what enables Paste: the disabled variant of the button must
        // be gone and the plain one present.
        Assert.assertFalse("Paste toolbar button is disabled", selenium
                .isElementPresent("css=div#toolbar table.x-item-disabled button:contains('Paste')"));
        Assert.assertTrue("Paste toolbar button not found", selenium
                .isElementPresent("css=div#toolbar button:contains('Paste')"));

        // Deleting the copied node and saving must turn Paste back to disabled, as checked next.
        deleteNode();
        saveChanges();

        // verify that paste toolbar again is disabled
        Assert.assertTrue("Paste toolbar button is not disabled", selenium
                .isElementPresent("css=div#toolbar table.x-item-disabled button:contains('Paste')"));
    }

    @Test
    public void testDragDropMoveNode() throws Exception {
        open();
        login();
        selectNode("tmp");
        addNode(node);
        saveChanges();
        dragNodeToFolder(node, "content");
        // The XPath matches a 'tmp' span that comes before the node's span in document order; the
        // move counts as done only when no such span exists.
        Assert.assertFalse("Node is still at original location: " + node, selenium
                .isElementPresent("xpath=//div[@id='repository']//span[text()='" + node
                        + "']/preceding::span[text()='tmp']"));

    }
    
    @Test
    public void testMoveNode() throws Exception {
        open();
        login();
        selectNode("tmp");
        addNode(node);
        saveChanges();
        selenium.click("css=div#toolbar button:contains('Move')");
        selenium.type("css=div#move-node-dialog input", "/");
        selenium.click("css=div#move-node-dialog button:contains('OK')");
        Assert.assertFalse("Node is still at original location: " + node, selenium
                .isElementPresent("xpath=//div[@id='repository']//span[text()='" + node
                        + "']/preceding::span[text()='tmp']"));
    }

}
