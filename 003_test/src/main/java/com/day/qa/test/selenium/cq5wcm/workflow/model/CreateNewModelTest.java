package com.day.qa.test.selenium.cq5wcm.workflow.model;

import com.day.qa.test.selenium.cq5wcm.workflow.WorkflowBaseTestCase;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * These test methods share one browser session and depend on each other: the model is created,
 * opened, given steps and saved in turn, so they only work when run in this order, which their
 * numbered names give.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CreateNewModelTest extends WorkflowBaseTestCase {

    @Test
    public void test1CreateWfModel() throws Exception {
        //cq login window is already opened
        globalLogin("admin", "admin");
        // The model title typed below is the text that test2OpenWfModel later looks for in the
        // grid.
        openWfConsole();
        //on models tab
        switchToTab("models");
        //click on New button
        selenium.click("ui=workflow::models_new()");
        selenium.type("//input[@name='title']", "SeleniumBasicWorkflow");
        selenium.click("//td/em/button[text()='OK']");
    }

    @Test
    public void test2OpenWfModel() throws Exception {
        //make sure that there's a selection in the grid
        selenium.mouseDown("//div[text()='SeleniumBasicWorkflow']");
        selenium.click("ui=workflow::models_edit()");

        // Fixed wait for the model editor to load before steps are added.
        Thread.sleep(3000);
    }

    @Test
    public void test3AddParticipantStep() throws Exception {
        addStepToModel("participant");
        selenium.click("ui=workflow::step_title()");
        // Types into the last input that sits inside a div, which is the title field of the step
        // just opened.
        selenium.type("//div[input][last()]/input", "ParticipantStepTitle");
        
    }

    @Test
    public void test4AddContainerStep() throws Exception {
        addStepToModel("container");
        selenium.click("ui=workflow::step_title()");
        selenium.type("//div[input][last()]/input", "ContainerStepTitle");
    }

    @Test
    public void test5AddProcessStep() throws Exception {
        addStepToModel("process");
        selenium.click("ui=workflow::step_title()");
        selenium.type("//div[input][last()]/input", "ProcessStepTitle");
    }

    @Test
    public void test6SaveModel() throws Exception{
        // Focus is set before the click so the Save button receives it.
        selenium.focus("//em/button[text()='Save']");
        selenium.click("//em/button[text()='Save']");
        // Fixed wait for the save request to finish.
        Thread.sleep(5000);
    }

}
