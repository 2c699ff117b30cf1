/*
 * Creates two nodes with one property each, starting from the root, and saves. It deletes the
 * first node and saves, then creates nodes with the same names again. For each it waits until the
 * old value is absent or hidden in the properties grid, so a recreated node must not show the
 * deleted node's properties.
 */
package com.day.qa.test.selenium.crxde;

import org.junit.Test;

public class DeepPropertyDeleteTest extends TestBase {

    private static final String NODE1 = "node1";
    private static final String NODE2 = "node2";
    private static final String PROP1 = "prop1";
    private static final String PROP2 = "prop2";
    private static final String VAL1 = "val1";
    private static final String VAL2 = "val2";

    @Test
    public void testCreateModifyDeleteProperty() throws Exception {
        open();
        login();
        selectNode("/");
        addNode(NODE1);
        addProperty(PROP1, VAL1);
        addNode(NODE2);
        addProperty(PROP2, VAL2);
        saveChanges();

        // delete first node
        selectNode(NODE1);
        deleteNode();
        saveChanges();
        
        // create first node again
        addNode(NODE1);
        waitForElementNotVisible("css=div#properties div.x-grid3-row div:contains('" + VAL1 + "')", 5);

        // create second node again
        addNode(NODE2);
        waitForElementNotVisible("css=div#properties div.x-grid3-row div:contains('" + VAL2 + "')", 5);
    }

}
