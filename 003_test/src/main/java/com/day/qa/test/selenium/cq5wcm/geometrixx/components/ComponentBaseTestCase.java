package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

import com.day.qa.test.selenium.cq5wcm.CQ5WCMBaseTestCase;
import com.thoughtworks.selenium.SeleniumException;

/**
 * <p>
 * Base class for creating test cases for components. Contains several
 * methods that should be used to test a component.
 * </p>
 */
public class ComponentBaseTestCase extends CQ5WCMBaseTestCase {

    /**
     * Opens a new component in a paragraph system via 'Insert New Component' dialog.
     * 
     * @param componentPath The component's (absolute) resource type
     * @param componentName Name of the component to select, as seen in 'Insert new Component' dialog
     * @param componentGroup Name of the component group the component is located in
     * @param parSysContentPath Content path of the paragraph system to open the 'Insert New Component' dialog from
     * @return A class that represents the opened dialog and provides methods to deal with it
     */
    public NewDialog openNewDialog(String componentPath, String componentName, String componentGroup, String parSysContentPath) throws Exception {
        try {
            selenium.doubleClick("css=div.cq-element-" + getValidClassName(parSysContentPath) + "_47_42");
        } catch (SeleniumException e) {
            // The error is rethrown with the paragraph path so a failed step can be traced.
            throw new SeleniumException("Could not double-click 'Drop component..' area in '" + parSysContentPath + "' paragraph system" , e);
        }
        // open group, if necessary
        if (selenium.isElementPresent("css=div.cq-insertdialog-" + getValidClassName(parSysContentPath) + "_47_42 div.cq-cmpts-" + getValidClassName(componentGroup) + ".x-panel-collapsed")) {
            // The group is expanded only when it is collapsed, because clicking its header would
            // otherwise collapse it.
            try {
                selenium.click("css=div.cq-insertdialog-" + getValidClassName(parSysContentPath) + "_47_42 span.x-panel-header-text:contains(" + componentGroup + ")");
            } catch (SeleniumException e) {
                throw new SeleniumException("Clicking Component Group '" + componentGroup + "' in the 'Insert New Component' dialog of '" + parSysContentPath + "' paragraph System failed", e);
            }
        }
        // select the component button from the right group
        try {
            // The button is looked up inside the chosen group, so the same component name in
            // another group is not matched.
            selenium.click("css=div.cq-insertdialog-" + getValidClassName(parSysContentPath) + "_47_42 div.cq-cmpts-" + getValidClassName(componentGroup) + " button:contains('" + componentName + "')");
        } catch (SeleniumException e) {
            throw new SeleniumException("Clicking on Component '" + componentName + "' in 'Insert New Dialog' of '" + parSysContentPath + "' paragraph system failed" , e);
        }
        // The dialog object is keyed by the resource type, not the content path.
        return new NewDialog(componentPath);
    }

    /**
     * Opens the edit dialog of a component as seen in the final output.
     * The component is either opened by double-clicking or via quick-edit mode.
     * @param contentPath Path to the component to open
     * @return An object representing the edit dialog.
     * @throws java.lang.Exception In case of any error.
     */
    public EditDialog openEditDialog(String contentPath) throws Exception {
        // Components with a quick-edit toolbar have no double-click editing, so the toolbar's Edit
        // button is preferred.
        if (selenium.isElementPresent("css=div.cq-element-" + getValidClassName(contentPath) + " div.x-toolbar.x-small-editor")) {
            selenium.click("css=div.cq-element-" + getValidClassName(contentPath) + " div.x-toolbar.x-small-editor button:contains('Edit')");
            return new EditDialog(contentPath);
        } else {
            selenium.doubleClick("css=div.cq-element-" + getValidClassName(contentPath));
            return new EditDialog(contentPath);
        }
    }

    /**
     * Deletes a component from the final output. The component
     * is deleted either via context menu or via quick-edit.
     * @param contentPath Path to the component to delete
     * @throws java.lang.Exception In case of any error.
     */
    public void deleteComponent(String contentPath) throws Exception {
        // check if we can use the quick edit mode for deletion
        if (selenium.isElementPresent("css=div.cq-element-" + getValidClassName(contentPath) + " div.x-toolbar.x-small-editor")) {
            // Quick-edit deletion still asks for confirmation, handled after the branch.
            selenium.click("css=div.cq-element-" + getValidClassName(contentPath) + " div.x-toolbar.x-small-editor button:contains('Delete')");
        } else {
            //no quick-edit possible use context menu
            selenium.contextMenuAt("css=div.cq-element-" + getValidClassName(contentPath), "1,1");
            // Context-menu entries are matched by text, so the menu must show "Delete".
            selenium.click("css=a.x-menu-item:contains(Delete)");
        }
        // Both deletion paths end in the same Yes confirmation.
        selenium.click("css=button:contains(Yes)");
    }

    /**
     * Transforms special characters inside a class name into valid CQ5 class name elements.<br/>
     * List of escaped element:<br/>
     * <ul>
     *   <li>_ -&GT; _95</li>
     *   <li>. -&GT; _46</li>
     *   <li>: -&GT; _58</li>
     *   <li>/ -&GT; _47</li>
     * </ul>
     *  
     * @param classId A string maybe containing special characters which must be escaped for valid CQ class id's
     * @return A valid CQ5 class name
     */
    public String getValidClassName(String classId) {

        // Underscores are escaped first; otherwise the underscores added by later replacements
        // would be escaped again, e.g. "a/b" must become "a_47b", not "a_9547b".
        classId = classId.replace("_", "_95");
        classId = classId.replace(".", "_46");
        classId = classId.replace(":", "_58");
        classId = classId.replace("/", "_47");

        // Example: "par/image" becomes "par_47image".
        return classId;
    }

    /**
     * Compares binaries (in this class: images) from the test result with binaries stored on the classpath.
     * Included image URL should start from baseURL. Otherweise will be treated as relative URL.
     * @param CSSImageSrc CSS identifier to retrieve the image source attribute.
     * @param refImgResourcePath Path to the reference image located on the classpath.
     * @throws java.lang.Exception If anything goes wrong or images do not match
     */
    public void compareImages(String CSSImageSrc, String refImgResourcePath) throws Exception {
        String imgURL = null;
        // A null attribute makes startsWith throw a NullPointerException, which this catch does
        // not wrap.
        try {
            imgURL = selenium.getAttribute(CSSImageSrc);
            //resource URLs could be relativ to base URL
            if (!imgURL.startsWith("http")) {
                // Any value not starting with "http" is treated as a path and appended to baseURL.
                imgURL = baseURL + imgURL;
            }
        } catch (SeleniumException e) {
            throw new SeleniumException("Image sourc URL not found!", e);
        }

        //call method from CQ5WCMBaseTestCase to compare both binaries
        compareBinaries(imgURL, refImgResourcePath);
    }

    /**
     * Selects a tab from the content finder.
     * @param tabName Name of the tab to select.
     * @throws java.lang.Exception In case of any error
     */
    public void selectContentFinderTab(String tabName) throws Exception {
         // The tab is addressed by element id, so the name must match the id suffix exactly,
         // including case.
         selenium.mouseDownAt("id=cq-cf-tabpanel__cfTab-" + tabName, "1,1");
    }

    /**
     * Searches in the content finder's current tab for an item with the name passed here.
     * A filename, or at least a multiple char combination to restrict search results to 1 entry is supposed
     * @param itemName Name of the item to search in the content finder.
     */
    public void searchInContentFinder(String itemName) {
        // The field is clicked before typing so it has focus, then the search trigger is pressed
        // to start the search.
        selenium.click("css=input[name=query]");
        selenium.type("css=input[name=query]", itemName);
        selenium.click("css=input[name=query] + img.x-form-search-trigger");
    }
}
