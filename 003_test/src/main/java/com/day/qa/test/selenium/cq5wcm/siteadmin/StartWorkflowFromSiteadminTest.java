/*
 * Creates a test page and a non-admin user through POST commands before the class runs, then
 * drives the siteadmin UI as that user to start a workflow on the page. It then logs back in as
 * admin and checks that the workflow console shows a step carrying the entered comment. The static
 * post instance and constants tie setup, test and cleanup together. The @BeforeClass method must
 * create the user and log in as it before the test runs, and @AfterClass removes the page and user
 * afterwards.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin;

import com.day.qa.test.selenium.testrunner.QADescription;
import com.day.qa.test.selenium.testrunner.QAExpectedResults;
import com.day.qa.test.selenium.testrunner.QAInstructions;
import com.day.qa.test.selenium.util.POSTCommands;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start a Workflow from the Siteadmin
 * 
 */
@QADescription("Test if a example workflow can be started out of siteadmin")
@QAInstructions(
"- create a user with proper rights to start workflow\n"
+ "- login as user and open siteadmin\n"
+ "- create a new page for testing somewhere below geometrixx/en\n"
+ "- select the page and navigate to menu tools->workflow\n"
+ "- from the workflow dropdown list select 'Request for Activation'-Workflow\n"
+ "- enter a short description and start the workflow\n"
+ "- logout as user and login as admin\n"
+ "- open the workflow console and verify the workflow has started and the first step is in the admin inbox\n"
+ "- abort the workflow, and delete the test page"
)
@QAExpectedResults(
	"The worklfow can be started from the non-admin user.\n"
	+ "since the first step of the selected workflow is assigned to admin,"
	+ " the step should be visible in the console when logged in as admin\n"
	+ "The proper exectuion of the workflow is not part of this testcase"
)
public class StartWorkflowFromSiteadminTest extends SiteAdminBaseTestCase {
	
    private static POSTCommands post = POSTCommands.getInstance();
    
    /**
     * Hides the inherited PAGE_TITLE field and is passed twice to createPage; cleanup rebuilds the
     * path from it, e.g. /content/geometrixx/en/selenium_wf_test.
     */
    private static final String PAGE_TITLE        = "selenium_wf_test"; 
    private static final String PARENT_HANDLE  = "/content/geometrixx/en";
    private static final String TEMPLATE_PATH = "/apps/geometrixx/templates/contentpage";
    private static final String WF_MODEL_NAME = "Publish Example";
    /**
     * Typed into the start dialog and later used to find the step in the admin inbox, so it is
     * what links the started workflow to the check.
     */
    private static final String WF_COMMENT = "Selenium Start Workflow Test";
    
    @BeforeClass
    public static void setMeUp() throws Exception {
    	post.setAuthUser("admin", "admin");
        post.createPage(PAGE_TITLE, PAGE_TITLE, PARENT_HANDLE, TEMPLATE_PATH);
        post.createUser("test", "test", "user", "test@user.example", "test");        
        post.addUserToGroup("test", new String[] {"contributor", "workflow-users"});
        Thread.sleep(5000);
        // Logs in as the freshly created user, so the workflow is started without admin rights.
        loginAndOpenSiteadmin("test", "test");
    }
    
    @Test
    public void testStartWorkflow() throws Exception {

    	//navigate to the parent page in the tree
        navigateToPageInTree(PARENT_HANDLE);
        
        //select page
        selectPageInList(PAGE_TITLE);
        
        //open start wf dialog
        selenium.click("ui=sa::menu_workflow()");
        Assert.assertTrue("Workflow dialog not found!",selenium.isVisible("ui=sa::start_wf_dialog()"));
        
        selenium.click("ui=sa::start_wf_dropdown()");
        // Checking visibility first makes a missing model fail with this message rather than as an
        // error from the click.
        Assert.assertTrue("No Workflow in dropdown list?",selenium.isVisible("ui=sa::start_wf_dropdown_entry(workflowModel='" + WF_MODEL_NAME + "')"));
        selenium.click("ui=sa::start_wf_dropdown_entry(workflowModel='" + WF_MODEL_NAME + "')");
        selenium.type("ui=sa::start_wf_comment()", WF_COMMENT);
        selenium.click("ui=sa::start_wf_start()");
        
        //login as admin and check if wf has started
        globalLogout();
        // The no-argument overload logs in as admin/admin, whose inbox receives the first step.
        loginAndOpenSiteadmin();
        
        //open wf console
        selenium.click("ui=all::switcher_workflow()");
        
        //fixed wait for the workflow console to load
        Thread.sleep(6000);
        Assert.assertTrue("", selenium.isElementPresent("ui=wf::wf_console()"));
        Assert.assertTrue("Workflow step not found in Inbox!", selenium.isElementPresent("ui=wf::select_step_in_list(comment='" + WF_COMMENT + "')"));
    }


    @AfterClass
    public static void cleanUp(){
    	// Deletes by path, so it only matches if the created page's node name equals PAGE_TITLE.
    	post.deletePage(PARENT_HANDLE+"/"+PAGE_TITLE);
        post.deleteUser("test");
    }


}
