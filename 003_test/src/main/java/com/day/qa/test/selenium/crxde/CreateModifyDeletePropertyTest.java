/*
 * Adds a randomly named property with a random value under tmp, saves, and checks that no dirty
 * marker is left. It then changes the value, saves, deletes the property and saves again, while
 * the helpers assert each step in the grid.
 */
package com.day.qa.test.selenium.crxde;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class CreateModifyDeletePropertyTest extends TestBase {

    private String property;
    private String value;

    @Before
    public void setUp() {
        this.property = createRandomName();
        this.value = createRandomName();
    }

    @Test
    public void testCreateModifyDeleteProperty() throws Exception {
        open();
        login();
        selectNode("tmp");
        addProperty(property, value);
        saveChanges();
        Assert.assertFalse("Unexpected dirty flag found", selenium
                .isElementPresent("css=div#properties td.x-grid3-dirty-cell"));
        changePropertyValue(property, createRandomName());
        saveChanges();
        deleteProperty(property);
        saveChanges();
    }

}
