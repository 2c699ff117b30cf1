package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

/**
 * <p>Abstract dialog, used by new and edit dialogs</p>
 */
public class AbstractDialog extends ComponentBaseTestCase {

    /**
     * CSS selector of the dialog, used as prefix for all locators inside it
     */
    protected String DialogCSSSelector = null;

    /**
     * Sets a rich text inside the dialog
     * @param inputName The name of the input field
     * @param value The value to be set 
     */
    public void setRichText(String inputName, String value) {

        // in rich text, the actual input is contained in an iframe.
        // so selecting this iframe so we can access it.
        selenium.selectFrame("css=" + DialogCSSSelector + " textarea.x-form-textarea.x-hidden[name='" + inputName + "'] + iframe");

        // deleting it
        selenium.type("css=body", "");
        // and set the new value
        selenium.typeKeys("css=body", value);

        // resetting from iframe to main document
        selenium.selectFrame("relative=top");
    }

    /**
     * Drag _and_ drop an item in the form. Used to drag _and_
     * drop resources like images from the content finder
     * @param itemName The item name like the full filename
     * @param replace If true, the new image will be dropped on place of an existing image
     */
    public void dragNDropItem(String itemName, boolean replace) throws Exception {

        // The title tooltip is matched by prefix, so the search before this call should narrow the
        // finder to one item whose title starts with this name.
        String srcObject = "css=div[qtip^='Title: " + itemName + "']";
        String destObject = null;

        // Which drop area exists depends on whether the dialog already holds an asset, so the
        // caller must pass the matching flag or the target locator finds nothing.
        if (replace) {
            // this area only appears if an asset has already be dropped into the dialog
            destObject = "css=div.x-panel-bwrap>div.x-border-layout-ct.cq-upload-hint";
        } else {
            // this area only appears if no assets has been dropped into the form
            destObject = "css=div[id*=_0_upload]";
        }

        /*
         * calculates the movement string for drag and drop action.
         * the string takes the targets left x and top y coordinates.
         * from these coords the height and width are added to get the bottom-right
         * coordinate. the start coordinate of the source object is deducted from
         * that value. so, the movement string contains the movement in pixels.
         * no absolute coordinates!
         */
        String movementString = getDragNDropCoordinates(srcObject, destObject);

        // clicks on the source item to be moved
        selenium.mouseDownAt(srcObject, "1,1");
        // move the item to the target
        selenium.mouseMoveAt(srcObject, movementString);
        // and release to drop it
        selenium.mouseUpAt(srcObject, movementString);
    }

    /**
     * Defaults to dropping into an empty dialog.
     */
    public void dragNDropItem(String itemName) throws Exception {
        dragNDropItem(itemName, false);
    }

    /**
     * Calculates the a movement string for selenium's mouse action
     * depending on the drop target's position
     * @param src The source object
     * @param dest The destination object
     * @return The movement string to be used with selenium's mouse move action
     */
    private String getDragNDropCoordinates(String src, String dest) {

        // The casts assume Selenium returns these positions and sizes as Integer objects.
        int srcLeftX = (Integer) selenium.getElementPositionLeft(src);
        int srcTopY = (Integer) selenium.getElementPositionTop(src);

        int destLeftX = (Integer) selenium.getElementPositionLeft(dest);
        int destTopY = (Integer) selenium.getElementPositionTop(dest);
        int destWidth = (Integer) selenium.getElementWidth(dest);
        int destHeight = (Integer) selenium.getElementHeight(dest);

        // destination's bottom right 
        int endX = destLeftX + destWidth;
        // The bottom-right corner is the aim point, e.g. a target at 300,200 sized 100x50 gives
        // 400,250.
        int endY = destTopY + destHeight;

        // relative movement string expected by drag'n'drop
        int deltaX = endX - srcLeftX;
        // Offsets are relative to the source's top-left, e.g. a source at 20,40 and end point
        // 400,250 give "380,210".
        int deltaY = endY - srcTopY;

        return deltaX + "," + deltaY;
    }

    /**
     * Sets any text in a text area item of a dialog
     * @param inputName The name of the input field
     * @param value The value to be set
     */
    public void setTextArea(String inputName, String value) {

        // The name goes unquoted into the selector, so names with characters special to CSS may
        // not match.
        String locator = "css=" + DialogCSSSelector + " textarea[name=" + inputName + "]";
        selenium.click(locator);
        selenium.type(locator, value);
    }

    /**
     * Sets a simple text field
     * @param inputName The name of the field
     * @param value The new field value.
     */
    public void setTextInput(String inputName, String value) {

        // The input is clicked first to give it focus before typing.
        String locator = "css=" + DialogCSSSelector + " input[name=" + inputName + "]";
        selenium.click(locator);
        selenium.type(locator, value);
    }

    /**
     * Selects a tab in the dialog
     * @param tabName Name of the tab to select
     */
    public void selectTab(String tabName) {

        // The tab is matched by a text-contains test, so a tab whose label contains this name can
        // be picked instead.
        selenium.mouseDownAt("css=" + DialogCSSSelector + " span.x-tab-strip-text:contains(" + tabName + ")", "1,1");
    }

    /**
     * Opens a combo box. The value is not selected yet.
     * @param inputName The input field's name
     * @param value The value to be selected (currently unused)
     */
    public void selectFromDropDown(String inputName, String value) {
        // Only the input name is used; the box is located by its CQ class, not by the dialog
        // selector.
        selenium.click("css=div.cq-" + getValidClassName(inputName) + " input.x-combo-noedit");
    }

    /**
     * Saves and closes the dialog. Must be part of every
     * dialog test to finish it correctly.
     * @throws Exception In case of any error.
     */
    public void save() throws Exception {
        // The dialog is located by its OK button; the save result is not waited for here.
        selenium.click("css=" + DialogCSSSelector + " button:contains('OK')");
    }

    /**
     * Clicks on a button in the dialog
     * @param buttonName Name of the button to click.
     */
    public void clickOnButton(String buttonName) {
        selenium.click("css=" + DialogCSSSelector + " button:contains('" + buttonName + "')");
    }
}
