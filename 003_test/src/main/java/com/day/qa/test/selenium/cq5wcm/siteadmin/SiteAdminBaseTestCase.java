package com.day.qa.test.selenium.cq5wcm.siteadmin;

import com.day.qa.test.selenium.cq5wcm.CQ5WCMBaseTestCase;
import com.thoughtworks.selenium.SeleniumException;

import junit.framework.Assert;

/**
 * Base for Siteadmin UI tests; all helpers drive the shared static selenium session and assume a
 * logged-in Siteadmin page.
 */
public abstract class SiteAdminBaseTestCase extends CQ5WCMBaseTestCase {
    
    public final String PAGE_TITLE = "";
    

    /**
     * Used by all tests in general.
     * @throws Exception
     */
    public static void loginAndOpenSiteadmin() throws Exception {
        loginAndOpenSiteadmin("admin","admin");
    }
    /**
    *
    * Used by all tests in general.
    * @throws Exception
    */
    public static void loginAndOpenSiteadmin(String username, String password) throws Exception {
        globalLogin(username, password);
        selenium.click(ICON_SITE_ADMIN);
        selenium.waitForPageToLoad("30000");
    }
    /**
     * Create a new page. Requires the siteadmin to be in Standard Grid view.
     * @param title - The page title
     * @param template - The page template
     * @throws Exception
     */
    public void createPage(String title, String template) throws Exception {
        // Spaces become underscores for the page label, e.g. "My Test Page" gives "My_Test_Page";
        // a title without spaces is used unchanged.
        String label = title.contains(" ") ? title.replace(" ", "_") : title;
        selenium.click("ui=sa::menu_new()");
        selenium.click("ui=sa::menu_new_page()");
        Assert.assertTrue(selenium.isElementPresent("ui=sa::page_dialog()"));
        selenium.type("ui=sa::page_title()", title);
        selenium.type("ui=sa::page_label()", label);
        selenium.click("ui=sa::page_template(title='" + template + "')");
        selenium.click("ui=sa::page_create()");
        
        selenium.click("ui=sa::refresh_grid()");
        Assert.assertTrue("New Page not found in List!", selenium.isElementPresent("css=div#cq-siteadmin-grid td.x-grid3-td-1 > div:contains('" + title + "')"));
    }

    /**
     * Select a page in the page list. Uses a mouse down to perform. Requires siteadmin to be in list view
     * @param title
     */
    public void selectPageInList(String title) {
        // Mouse down at offset 0,0 selects the row; title is inserted unescaped into the locator,
        // so a quote in it breaks the locator.
        selenium.mouseDownAt("ui=sa::select_page_in_list(title='" + title + "')", "0,0");
    }
    
    /**
     * Rename the page with the given title in the list
     * @param currentTitle
     * @param newTitle
     * @throws InterruptedException 
     */
    public void renamePageTitle(String currentTitle, String newTitle) throws InterruptedException {
       // Clicked twice on the same row, which opens the inline title editor typed into next.
       selenium.click("ui=sa::select_page_in_list(title='" + currentTitle + "')");
       selenium.click("ui=sa::select_page_in_list(title='" + currentTitle + "')");
       selenium.type("ui=sa::page_rename_title()", newTitle);
       // Key code 10 is a native Enter press that commits the edited title.
       selenium.keyPressNative("10");
       selenium.isElementPresent("css=div#cq-msgbox-0");
       selenium.click("css=div#cq-msgbox-0 button:contains('Yes')");
       selenium.click("ui=sa::refresh_grid()");
       selenium.click("ui=sa::refresh_tree()");
       // Fixed pause after refreshing grid and tree so both show the new title before the
       // assertions.
       Thread.sleep(2000);
       Assert.assertTrue("New Page Title not found in List!", selenium.isElementPresent("ui=sa::select_page_in_list(title='" + newTitle + "')"));
       Assert.assertTrue("New Page Title not found in Tree!", selenium.isElementPresent("ui=sa::select_page_in_tree(title='" + newTitle + "')"));
    }

    /**
     * Navigate the tree to a specific page. Page path has to be exact page handle. 
     * i.e. /content/geometrixx/en for the Geometrixx English start page
     * @param pageHandle
     */
    public static void navigateToPageInTree(String pageHandle) {
        // Opening the hash URL may not fire a full page load; a short timeout keeps the wait
        // brief, and the timeout is restored to 30000 afterwards.
        try {
            selenium.setTimeout("2000");
            selenium.open("/libs/wcm/core/content/siteadmin.html#"+pageHandle);
        } catch (SeleniumException s) {
        } finally {
            selenium.setTimeout("30000");
        }
    }
    
    /**
     * Activate a page in the current Siteadmin Grid by Title
     * @param pageTitle - Title of the page
     * @throws Exception
     */
    public void activatePage(String pageTitle) throws Exception {
        selectPageInList(pageTitle);
        selenium.click("ui=sa::menu_activate()");
        // Fixed seven second wait for replication before refreshing; the assertion relies on the
        // page row still being selected after refresh.
        Thread.sleep(7000);
        selenium.click("ui=sa::refresh_grid()");
        Assert.assertTrue("Page not activated after 7 seconds", selenium.isElementPresent("css=div.x-grid3-row-selected td > div > div.status-activated"));
    }
    
    /**
     * Deactivate a page in the current Siteadmin Grid by Title
     * @param pageTitle - Title of the page
     * @throws Exception
     */
    public void deactivatePage(String pageTitle) throws Exception {
        selectPageInList(pageTitle);
        selenium.click("ui=sa::menu_deactivate()");
        // The deactivate menu entry is clicked first and then its menu icon, and a confirmation
        // dialog follows.
        selenium.click("css=div#CQ ul.x-menu-list img.cq-siteadmin-page-deactivate");
        
        selenium.click("css=div.x-window-dlg table td.x-btn-center>em>button:contains('Yes')");
        // Two refresh rounds five seconds apart, ten seconds in total, matching the assertion
        // message.
        Thread.sleep(5000);
        selenium.click("ui=sa::refresh_list()");
        Thread.sleep(5000);
        selenium.click("ui=sa::refresh_list()");
        Assert.assertTrue("Page marked as deactivated after 10 seconds", selenium.isElementPresent("css=div.x-grid3-row-selected td>div>div.status-deactivated"));
    }
    
    /**
     * Delete a page (by title) in the Siteadmin Grid
     * @param title
     * @throws Exception
     */
    public void deletePageByTitle(String title) throws Exception {
        selectPageInList(title);
        // Hovering first keeps the menu item reachable before the click.
        selenium.mouseOver("ui=sa::menu_delete()");
        selenium.click("ui=sa::menu_delete()");
        selenium.click("ui=sa::page_delete_dialog_yes()");
        selenium.click("ui=sa::refresh_grid()");
        Assert.assertFalse("Deleted Page still in List!", selenium.isElementPresent("ui=sa::select_page_in_list(title='" + title + "')"));
        Thread.sleep(3000);
        selenium.click("ui=sa::refresh_grid()");
    }
    
    /**
     * Try to move a page from its current location to another page.
     * 
     * @param sourcePage Page name
     * @param targetParentPageHandle The target parent page handle, e.g. /content/geometrixx/en
     * @throws Exception
     */
    public void movePage(String sourcePage, String targetParentPageHandle) throws Exception {
        selectPageInList(sourcePage);
        selenium.click("ui=sa::menu_move()");
        // Fixed pause for the move dialog to open before asserting it is present.
        Thread.sleep(2000);
        Assert.assertTrue("Move Dialog not present!", selenium.isElementPresent("ui=sa::move_dialog()"));
        //enter destination path
        selenium.click("ui=sa::move_destination_path()");
        // The target handle is lowercased, so it must match an existing path in lower case.
        selenium.type("ui=sa::move_destination_path()", targetParentPageHandle.toLowerCase());
        selenium.click("ui=sa::move_ok()");
        Assert.assertTrue("can't find confirmation dialog to move the page", selenium.isElementPresent("ui=sa::move_confirm_message()"));
        selenium.click("ui=sa::move_confirm_yes()");
    }
    
    
    /**
     * Walks the Tools submenu by hovering each level so the nested restore-version entry becomes
     * clickable.
     */
    public void openRestoreVersionDialog() throws Exception {
        selenium.click("ui=sa::menu_tools()");
        selenium.mouseOver("ui=sa::menu_tools_restore()");
        selenium.mouseOver("ui=sa::menu_tools_restore_version()");
        selenium.click("ui=sa::menu_tools_restore_version()");
        Assert.assertTrue(selenium.isVisible("id=restore-version-grid"));
    }
    
    public void restoreVersion(String pageTitle) throws Exception {
        selenium.focus("ui=sa::restore_version_dialog()");
        selenium.mouseDownAt("ui=sa::restore_version_select_page(title='" + pageTitle + "')", "1,1");
        selenium.clickAt("ui=sa::restore_version_ok()","1,1");
        selenium.click("ui=sa::refresh_grid()");
        // A false result fails the assertion; an exception from the check is kept as the cause.
        try {
            Assert.assertTrue("Test failed!! - Page not restored", selenium.isElementPresent("ui=sa::select_page_in_list(title='" + pageTitle + "')"));
        } catch (Exception e) {
            throw new Exception("Test failed!! - Page not restored", e);
        }
    }
    
    public void cancelRestore() throws Exception {
        selenium.click("ui=sa::restore_version_cancel()");
    }
    
    /**
     * Shift-clicks row numbers 1 and n to select every row, then asserts selected count equals row
     * count; text matching via contains can also hit numbers like 10 when looking for 1.
     */
    public void selectAllPagesInList() throws Exception {
        Number n = selenium.getXpathCount("//div[@id='cq-siteadmin-grid']//div[starts-with(@class, 'x-grid3-row')]");
        selenium.shiftKeyDown();
        selenium.mouseDown("css=div#cq-siteadmin-grid div.x-grid3-row div.x-grid3-col-numberer:contains('1')" );
        selenium.mouseUp("css=div#cq-siteadmin-grid div.x-grid3-row div.x-grid3-col-numberer:contains('1')" );
        selenium.mouseDown("css=div#cq-siteadmin-grid div.x-grid3-row div.x-grid3-col-numberer:contains('"+n.intValue()+"')" );
        selenium.mouseUp("css=div#cq-siteadmin-grid div.x-grid3-row div.x-grid3-col-numberer:contains('"+n.intValue()+"')" );
        selenium.shiftKeyUp();
        Number m = selenium.getXpathCount("//div[@id='cq-siteadmin-grid']//div[contains(@class, 'x-grid3-row-selected')]");
        Assert.assertEquals("Row count and selected rows not equal!", n.intValue(), m.intValue());
    }
    
    /**
     * Open user properties dialog.
     * @throws Exception
     */
    public static void openUserProperties() throws Exception {
        // Fixed five second wait before opening the user menu.
        Thread.sleep(5000);
        selenium.click("ui=all::menu_user()");
        selenium.click("ui=all::menu_user_properties()");
        Assert.assertTrue("Language Dropdown not available. Properties Dialog missing?",selenium.isElementPresent("ui=all::user_props_dialog()"));
    }
   
    /**
     * Change the preferred language of a user
     * @param targetLanguage The target language, i.e. "English"
     * @throws Exception
     */
    public static void changeUserLanguage(String targetLanguage) throws Exception {
        openUserProperties();
        selenium.clickAt("ui=all::user_props_language_dropdown()", "1,1");
        selenium.mouseOver("css=div.x-combo-list-inner div:contains('"+targetLanguage+"')");
        selenium.click("css=div.x-combo-list-inner div:contains('"+targetLanguage+"')");
        selenium.click("ui=all::user_props_ok()");
        // Saving user properties reloads the page, so the tree is reopened afterwards at the
        // English start page.
        selenium.waitForPageToLoad("30000");
        navigateToPageInTree("/content/geometrixx/en");
    }

    /**
     * Change the windows mode
     * @param multi If true, the multi-window mode will activated, otherwise the single-window mode
     * @throws Exception
     */
    public void changeWindowsMode(boolean multi) throws Exception {
        openUserProperties();
        selenium.clickAt("ui=all::user_props_winmode_dropdown()", "1,1");
        if (multi) {
            selenium.click("ui=all::user_props_winmode_list(winmode='Multiple')");
        } else {
            selenium.click("ui=all::user_props_winmode_list(winmode='Single')");
        }
        selenium.click("ui=all::user_props_ok()");
        // Changing window mode also reloads the page, waited for up to twenty seconds.
        selenium.waitForPageToLoad("20000");
    }

}
