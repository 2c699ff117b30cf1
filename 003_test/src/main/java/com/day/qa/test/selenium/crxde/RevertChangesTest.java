/*
 * Checks that the Revert All command on tmp undoes each kind of unsaved change: an added node, a
 * deleted node, an added property, a changed value and a deleted property. Each test starts a
 * fresh CRXDE session as admin on tmp, and @Before gives it new random names. State that must
 * survive the revert is saved first, so only the step made after that save is left to undo.
 */
package com.day.qa.test.selenium.crxde;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class RevertChangesTest extends TestBase {

    private String node;
    private String property;
    private String value;

    @Before
    public void setUp() {
        this.node = createRandomName();
        this.property = createRandomName();
        this.value = createRandomName();
    }

    @Test
    public void testRevertAddNode() throws Exception {
        open();
        login();
        selectNode("tmp");
        addNode(node);
        // An unsaved node leaves a dirty cell in the properties grid.
        Assert.assertTrue("Expected dirty flag not found", selenium
                .isElementPresent("css=div#properties td.x-grid3-dirty-cell"));
        revertAll();
        Assert.assertFalse("Node still found in tree", selenium.isElementPresent("css=div#repository span:contains('"
                + node + "')"));
    }

    @Test
    public void testRevertDeleteNode() throws Exception {
        open();
        login();
        selectNode("tmp");
        addNode(node);
        saveChanges();
        deleteNode();
        // An unsaved delete keeps the node's entry in the tree, and the next check requires it to
        // sit inside a list item hidden with display: none.
        Assert.assertTrue("Node permanently removed", selenium.isElementPresent("css=div#repository span:contains('"
                + node + "')"));
        Assert.assertTrue("Node still found in tree", selenium
                .isElementPresent("css=div#repository li[style*='display: none;'] span:contains('" + node + "')"));
        revertAll();
        // After revert the hidden entry must be gone and the node shown again.
        Assert.assertFalse("Node not found in tree, revert failed", selenium
                .isElementPresent("css=div#repository li[style*='display: none;'] span:contains('" + node + "')"));
        Assert.assertTrue("Node delete not reverted", selenium.isElementPresent("css=div#repository span:contains('"
                + node + "')"));
    }

    @Test
    public void testRevertAddProperty() throws Exception {
        open();
        login();
        selectNode("tmp");
        addProperty(property, createRandomName());
        // The dirty cell must hold this property's name, not just any dirty cell.
        Assert.assertTrue("Expected dirty flag not found", selenium
                .isElementPresent("css=div#properties td.x-grid3-dirty-cell div:contains('" + property + "')"));
        revertAll();
        Assert.assertFalse("Property still exists", selenium.isElementPresent("css=div#properties div:contains('"
                + property + "')"));
    }

    @Test
    public void testRevertChangeProperty() throws Exception {
        String changedValue = createRandomName();
        open();
        login();
        selectNode("tmp");
        addProperty(property, value);
        saveChanges();
        Assert.assertFalse("Unexpected dirty flag found", selenium
                .isElementPresent("css=div#properties td.x-grid3-dirty-cell"));
        changePropertyValue(property, changedValue);
        // The edit replaces the shown value before any save, and only the new value carries the
        // dirty flag.
        Assert.assertFalse("Initial property value still present", selenium.isElementPresent("css=div#properties div:contains('"
                + value + "')"));
        Assert.assertTrue("Changed property value with dirty flag not found", selenium
                .isElementPresent("css=div#properties td.x-grid3-dirty-cell div:contains('" + changedValue + "')"));
        revertAll();
        // Revert must bring back the saved value and drop the edited one.
        Assert.assertTrue("Original property value not restored", selenium.isElementPresent("css=div#properties div:contains('"
                + value + "')"));
        Assert.assertFalse("Changed property value still present", selenium.isElementPresent("css=div#properties div:contains('"
                + changedValue + "')"));
    }

    @Test
    public void testRevertDeleteProperty() throws Exception {
        open();
        login();
        selectNode("tmp");
        addProperty(property, value);
        saveChanges();
        // The delete is left unsaved, so revert can restore the saved property.
        deleteProperty(property);
        revertAll();
        Assert.assertTrue("Property not restored", selenium
                .isElementPresent("css=div#properties div:contains('" + property + "')"));
    }

}
