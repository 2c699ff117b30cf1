/*
 * Browser test of the tag administration console. Before each test it logs in as admin and opens
 * the console. The test then creates a namespace, creates a tag inside it, selects both, and
 * deletes the namespace. Failures come from the assertions inside the inherited helpers.
 */
package com.day.qa.test.selenium.cq5wcm.tagging;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;

import org.junit.Before;
import org.junit.Test;

@QADescription("Creates and deletes a Namespace and Tag")
@QAInstructions("- Login to CQ5 and open the Tag Administration Console" +
        "- Click on Top Level Folder 'Tags' and create a Namespace" +
        "- Select the Namespace in the tree view und create a Tag" +
        "- Select again the Top Level Folder to have the new Namespace listed in the Grid view" +
        "- Delete the namespace"
)
@QAExpectedResults("Upon deletion of Namespace, the Tag should also have been deleted")
public class CreateAndDeleteTagTest extends TaggingBaseTestCase {

    private static final String USERNAME = "admin";
    private static final String PASSWORD = "admin";

    @Before
    public void openTagadminConsole() throws Exception {
        login(USERNAME, PASSWORD);
        openTagConsole();
    }

    @Test
    public void testCreateAndDeleteNamespaceAndTag() throws Exception {
        String namespace = "seleniumNamespace";
        String tag = "seleniumTag";
        createNamespace(namespace);
        selenium.refresh();
        createTagInNamespace(namespace, tag);
        selectItemInTree(namespace);
        selectItemInGrid(tag);
        // The grid lists what sits under the selected tree folder, and deleteItem picks its target
        // from the grid, so the namespace is only found there once its parent folder is selected.
        selectTopLevelFolder();
        deleteItem(namespace);
    }


}
