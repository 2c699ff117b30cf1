package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

import com.day.qa.test.selenium.util.POSTCommands;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;

/**
 * <p>
 * Basic Template for test cases doing the complete regression test for
 * a component, i.e. creation, editing and deletion.
 * </p>
 */
public abstract class CreateEditDeleteBaseTestCase extends ComponentBaseTestCase {

    //preparation variables

    /**
     * Content Path of the dummy page to be created during setup
     */
    public static String testHandle = null;

    /**
     * Command object responsible to transfer commands to CQ5 via POST calls
     */
    public static POSTCommands command = POSTCommands.getInstance();


    //configuration variables
    String componentPath = null;
    /**
     * These values are set once by subclasses and reused to build locators for every step.
     */
    String componentName = null;
    String componentGroup = null;
    String parSysContentPath = null;
    String parLabel = null;

    /**
     * Constructor to specify all configuration variables
     * @param componentPath The component's (absolute) resource type
     * @param componentName Name of the component to select, as seen in 'Insert new Component' dialog
     * @param componentGroup Name of the component group the component is located in
     * @param parSysContentPath Content path of the paragraph system to open the 'Insert New Component' dialog from
     * @param parLabel Last element of the component's content path. This name must be unique inside the paragraph system
     */
    public CreateEditDeleteBaseTestCase(String componentPath, String componentName, String componentGroup,
            String parSysContentPath, String parLabel) {

        this.componentPath = componentPath;
        this.componentName = componentName;
        this.componentGroup = componentGroup;
        this.parSysContentPath = parSysContentPath;
        this.parLabel = parLabel;
    }
    
    /**
     * Creates a dummy page and opens it within edit mode.
     * @throws java.lang.Exception in case of any error
     */
    @BeforeClass
    public static void createEditDeleteSetup() throws Exception {
        // The POST calls and the browser login both use the same admin account.
        command.setAuthUser("admin", "admin");
        // The page is shared by every test in the class; the returned handle is needed for
        // teardown.
        testHandle = command.createPage("testcomponents", "Test Components", "/content/geometrixx/en", "/apps/geometrixx/templates/contentpage");

        // The page is opened inside the content finder so finder tabs and drag and drop are
        // available.
        String cfHandle = extendToContentFinderHandle(testHandle);
        globalLogin("admin", "admin");
        open(cfHandle);
    }

    /**
     * Removes the dummy page again
     * @throws java.lang.Exception in case of any error
     */
    @AfterClass
    public static void creatEditDeleteTearDown() throws Exception {
        // If setup failed before creating the page, testHandle is null here.
        command.deletePage(testHandle);
    }

    /**
     * Execute all steps
     * @throws java.lang.Exception in case of any error
     */
    public void createEditDelete() throws Exception {
        // The steps depend on each other: edit needs the created component and delete needs the
        // edited one.
        createComponent();
        editComponent();
        deleteComponent();
    }

    /**
     * Deletes the component and verifies, that the
     * component is not rendered anymore
     * @throws java.lang.Exception in case of any error
     */
    public void deleteComponent() throws Exception {
        // The component's content path is the paragraph system path plus its unique label.
        deleteComponent(parSysContentPath + "/" + parLabel);
        verifyDeletion();
    }

    /**
     * Creates a new instance of the component inside the paragraph system specified with constructor arguments.
     * Uses {@link #setInitialComponentValues(com.day.qa.test.selenium.cq5wcm.geometrixx.components.NewDialog)} to set component values.
     * Verifies component rendering via {@link #verifyInitialOutput()}
     * @throws java.lang.Exception in case of any error
     */
    public void createComponent() throws Exception {
        // wait for paragraph system before creating new component
        waitForElementPresent("css=div.cq-element-" + getValidClassName(parSysContentPath) + "_47_42", 60);

        // open image tab in content finder. useful for all components that accept images...
        selectContentFinderTab("Images");
        // The Images tab is selected first so asset-based components can search for files.
        NewDialog dlg = openNewDialog(componentPath, componentName, componentGroup, parSysContentPath);

        setInitialComponentValues(dlg);
        dlg.save();

        // Fixed wait so the page can render the saved component before checking it.
        Thread.sleep(2000);
        verifyInitialOutput();
    }

    /**
     * Edits the newly added component.
     * The crucial methods are {@link #setChangedComponentValues(com.day.qa.test.selenium.cq5wcm.geometrixx.components.EditDialog)} to set new values
     * and {@link #verifyChangedOutput()} to verify that the component is rendered
     * @throws java.lang.Exception in case of any error
     */
    public void editComponent() throws Exception {
        // refresh so that new paragraph has a drop target at it's end
        selenium.refresh();
        // wait for the new paragraph to appear
        waitForElementPresent("css=div.cq-element-" + getValidClassName(parSysContentPath + "/" + parLabel), 60);

        // The refresh before this call is needed so the new paragraph is present and has its own
        // drop target.
        EditDialog dlg = openEditDialog(parSysContentPath + "/" + parLabel);

        setChangedComponentValues(dlg);
        dlg.save();

        // Same fixed wait as after creation before checking the output.
        Thread.sleep(2000);
        verifyChangedOutput();
    }

    /**
     * Abstract method which is called upon creating the component.
     * Use it to set all values which make the component
     * look "correct" after it has been created.
     * Normally means initial values.
     * @param initial Dialog object to be used for filling dialog
     * @throws java.lang.Exception in case of any error
     */
    public abstract void setInitialComponentValues(NewDialog initial) throws Exception;

    /**
     * Abstract method which is called upon editing component.
     * Use it to set all values which make the component
     * look "changed" after it has been edited.
     * Normally means anything different to initial values.
     * @param changed Dialog object to be used for filling dialog
     * @throws java.lang.Exception in case of any error
     */
    public abstract void setChangedComponentValues(EditDialog changed) throws Exception;

    /**
     * Abstract method which is supposed to verify that the
     * component shows "correct" output 'before' being changed
     * via edit dialog. Normally means initial values.
     * @throws java.lang.Exception in case of any error
     */
    public abstract void verifyInitialOutput() throws Exception;

    /**
     * Abstract method which is supposed to verify that the
     * component shows "correct" output 'after' being changed
     * via edit dialog. Normally means changed values.
     * @throws java.lang.Exception in case of any error
     */
    public abstract void verifyChangedOutput() throws Exception;

    /**
     * Verifies deletion of the test component.
     * @throws java.lang.Exception in case of any error
     */
    public void verifyDeletion() throws Exception {
        // check no component with this path exists
        Assert.assertEquals("Component has not been deleted!", false, selenium.isElementPresent("css=div.cq-element-" + getValidClassName(parSysContentPath + "/" + parLabel)));
    }
}
