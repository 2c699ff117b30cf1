/*
 * Selenium helpers that drive the tag administration console through CSS locators built from an
 * item's visible text. Creating an item goes through createTagItem, which fills the create dialog
 * and returns the title it typed. Callers then find the new item by that title with
 * selectItemInTree, which refreshes the tree before each lookup. Where a new item is created
 * depends on what is selected in the tree when the create button is clicked.
 */
package com.day.qa.test.selenium.cq5wcm.tagging;

import com.day.qa.test.selenium.cq5wcm.CQ5WCMBaseTestCase;

import org.junit.Assert;

/**
 * Functions for working with the Tag Administration.
 */
public abstract class TaggingBaseTestCase extends CQ5WCMBaseTestCase {


    public void login(String username, String password) throws Exception {
        globalLogin(username, password);
    }

    public void openTagConsole() throws Exception {
        // Fails at once if the console link is missing; the fixed two-second sleep gives the
        // console time to open before focus moves to the window.
        Assert.assertTrue(selenium.isElementPresent("tagadmin"));
        selenium.click("tagadmin");
        Thread.sleep(2000);
        selenium.windowFocus();
    }

    public void createNamespace(String name) throws Exception {
        //select top level folder
        selectTopLevelFolder();
        //Click Create Tag Item
        String title = createTagItem(name);
        //Select newly created item
        selectItemInTree(title);



    }

    public void createTagInNamespace(String namespace, String tagName) throws Exception {
        //Select Namespace
        selenium.click("css=div#cq-tagadmin-tree a > span:contains('" + namespace + "')");
        //select Create Tag Item
        String tagTitle = createTagItem(tagName);
        selectItemInTree(namespace);
        selectItemInTree(tagTitle);
    }

    public void deleteItem(String name) throws Exception {
     selectItemInGrid(name);
      selenium.click("css=table#cq-tagadmin-delete");
      Assert.assertTrue(selenium.isElementPresent("css=span:contains('You are going to delete')"));
      selenium.click("css=button:contains('Yes')");
    }



    public void selectTopLevelFolder() throws Exception {
        selenium.click("css=div#cq-tagadmin-tree a > span:contains('Tags')");
    }

    public void selectItemInTree(String title) throws Exception {
        // Refreshing first makes items created since the tree was last loaded show up before the
        // presence check.
        selenium.click("css=table#cq-tagadmin-tree-refresh");
        Assert.assertTrue(selenium.isElementPresent("css=div#cq-tagadmin-tree a > span:contains('"+title+"')"));
        selenium.click("css=div#cq-tagadmin-tree a > span:contains('"+title+"')");
    }

     public void selectItemInGrid(String name) throws Exception {
        selenium.click("css=div#cq-tagadmin-grid div:contains('" + name + "')");
    }



    /**
     * Returns the title typed into the dialog, built as 'The ' + name + ' Title', so 'seleniumTag'
     * gives 'The seleniumTag Title', which is then searched for in the tree; returns null when no
     * tag field is present after the create click.
     */
    public String createTagItem(String itemName) throws Exception {
        selenium.click("css=table#cq-tagadmin-create");
        if (selenium.isElementPresent("name=tag")) {
            selenium.type("name=tag", itemName);
            selenium.type("name=jcr:title", "The " + itemName + " Title");
            selenium.type("name=jcr:description", "The " + itemName + " Description");
            String itemTitle = selenium.getValue("name=jcr:title");
            selenium.click("css=div.x-panel-btns-ct em > button:contains('Create')");
            return itemTitle;
        }
        return null;
    }



}
