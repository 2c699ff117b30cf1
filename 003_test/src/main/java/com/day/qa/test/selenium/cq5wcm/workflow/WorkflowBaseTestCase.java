/*
 * Helpers for the workflow console: open it at the inherited HANDLE_WORKFLOW_ADMIN address, switch
 * tabs, and drag steps into the open model. The UI-Element locators are built from the lowercased
 * argument, so switchToTab("Models") clicks ui=workflow::tab_models().
 */
package com.day.qa.test.selenium.cq5wcm.workflow;

import com.day.qa.test.selenium.cq5wcm.CQ5WCMBaseTestCase;

public abstract class WorkflowBaseTestCase extends CQ5WCMBaseTestCase {


    public WorkflowBaseTestCase() {
    }

    public void openWfConsole() throws Exception {
        selenium.open(HANDLE_WORKFLOW_ADMIN);
        Thread.sleep(3000);
        selenium.windowFocus();
    }

    public void switchToTab(String tabName) throws Exception {
        selenium.click("ui=workflow::tab_" + tabName.toLowerCase() + "()");        
    }

    public void addStepToModel(String step) throws Exception {
        selenium.doubleClick("//a[@class='x-tree-node-anchor']//span[text()='Steps']");
        selenium.dragAndDropToObject("ui=workflow::step_" + step.toLowerCase() + "()", "//div[@class='cq-wf-column x-column']//div[@class='cq-wf-transition-vertical']");
        selenium.doubleClick("//a[@class='x-tree-node-anchor']//span[text()='Steps']");
        Thread.sleep(3000);

    }



}
