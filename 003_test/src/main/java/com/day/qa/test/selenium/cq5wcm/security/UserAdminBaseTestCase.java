/*
 * Shared Selenium steps for user administration tests: a static login opens the security admin
 * page, and instance helpers drive its menus, forms and list to create users and groups, edit user
 * properties, add users to groups and delete users. Most helpers go through selectItemFromList,
 * which refreshes the list, waits and asserts that the entry is present before selecting it. So
 * they expect the security admin page to be open already. Fixed sleeps give asynchronous list and
 * save actions time to finish.
 */
package com.day.qa.test.selenium.cq5wcm.security;

import com.day.qa.test.selenium.cq5wcm.CQ5WCMBaseTestCase;

import junit.framework.Assert;

public abstract class  UserAdminBaseTestCase extends CQ5WCMBaseTestCase {

	public static void loginAndOpenUseradmin() throws Exception {
		globalLogin("admin","admin");
		open(HANDLE_SECURITY_ADMIN);
		Thread.sleep(10000);
	}

	/**
	 * creates a user with given password. the username is also used to set Lastname and Userid
	 * @param username
	 * @param password
	 * @throws Exception
	 */
	public void createUser(String username, String password) throws Exception{
		selenium.click("ui=acl::button_edit()");
		selenium.mouseOver("ui=acl::button_edit_create()");
		selenium.mouseOver("ui=acl::button_edit_createuser()");
		selenium.click("ui=acl::button_edit_createuser()");
		selenium.doubleClick("ui=acl::user_new_label_userid()");
		selenium.type("ui=acl::user_new_field_userid()",username);
		selenium.doubleClick("ui=acl::user_new_label_lastname()");
		selenium.type("ui=acl::user_new_field_lastname()",username);
		selenium.doubleClick("ui=acl::user_new_label_password()");
		selenium.type("ui=acl::user_new_field_password()",password);
		selenium.click("ui=acl::user_button_create()");
		// The first create attempt is expected to be rejected with this validation message. After
		// OK is clicked, the password is typed again into the field marked invalid and create is
		// clicked a second time.
		Assert.assertEquals("Verify the values of the marked fields.", selenium.getText("//div/span[text()='Verify the values of the marked fields.']"));
		selenium.click("//td/em/button[text()='OK']");
		selenium.type("ui=acl::user_new_field_password_invalid()",password);
		selenium.click("ui=acl::user_button_create()");
		Thread.sleep(5000);
		// Success means a grid cell whose text equals the username, which was also entered as the
		// user id.
		Assert.assertTrue("New User not created!",selenium.isElementPresent("//td/div[contains(@class, 'x-grid3-cell-inner')][text()='" + username +"']"));
	}

	public void switchToEditMode(String username) throws Exception{
		selectItemFromList(username);
		selenium.doubleClick("ui=acl::security_list_item(item='" + username + "')");
	}

	public void editUserProperties(String username, String propertyField, String propertyValue) throws Exception{
		// The "About" property is a textarea named aboutMe; every other property is the input
		// after a label that contains propertyField.
		if (propertyField.equals("About")) {
			selenium.type("css=label:contains('" + propertyField +"')+div>textarea[name='aboutMe']", propertyValue);
		}
		else {
			selenium.type("css=label:contains('" + propertyField +"')+div>input", propertyValue);
		}
		selenium.click("css=div#editor div.x-panel.x-border-panel + div div.x-tab-panel-body-top > div[class='x-panel x-panel-noborder'] em>button:contains('Save')");
		selenium.refresh();
		// Opens the profile under /home/users/<first letter>/<username>/profile, e.g. "tester"
		// gives /home/users/t/tester/profile, and looks for propertyValue anywhere on the page; an
		// empty username throws from charAt(0).
		selenium.open("/home/users/" + username.charAt(0) + "/" + username + "/profile");
		Assert.assertTrue("Property Value not found!", selenium.isTextPresent(propertyValue));
		selenium.goBack();
	}

	/**
	 * creates a group with a fixed description
	 * @param group
	 * @throws Exception
	 */
	public void createGroup(String group) throws Exception{
		selenium.click("ui=acl::button_edit()");
		selenium.mouseOver("ui=acl::button_edit_create()");
		selenium.mouseOver("ui=acl::button_edit_creategroup()");
		selenium.click("ui=acl::button_edit_creategroup()");
		selenium.click("ui=acl::group_new_label_groupid()");
		selenium.type("ui=acl::group_new_field_groupid()",group);
		selenium.click("ui=acl::group_new_label_groupdesc()");
		// Every group gets this same description; only the group id comes from the caller.
		selenium.type("ui=acl::group_new_field_groupdesc()","Testgroup for Selenium Users");
		selenium.click("ui=acl::group_button_create()");
		Thread.sleep(2000);

	}
/*
 * not implemented, does nothing
 */
	public void addUserToAdminGroup(String username, String adminGroupName) throws Exception{

	}
	public void selectItemFromList(String id) throws Exception{
		 // we have to refresh the userlist
		refreshUserList();
		Thread.sleep(5000);
		// The test fails here if the id is still missing after the refresh and the five-second
		// wait; the mouse-over, down, up and click that follow select the entry.
		Assert.assertTrue("User or Group not found in the list", selenium.isElementPresent("ui=acl::security_list_item(item='" + id + "')"));
		selenium.mouseOver("ui=acl::security_list_item(item='" + id + "')");
		selenium.mouseDown("ui=acl::security_list_item(item='" + id + "')");
		selenium.mouseUp("ui=acl::security_list_item(item='" + id + "')");
		selenium.click("ui=acl::security_list_item(item='" + id + "')");
	}

	public void refreshUserList() throws Exception{
		 // we have to refresh the userlist
		selenium.click("css=button.x-btn-text.x-tbar-loading");
	}

	/**
	 * The group and the user must both be in the security list, because the user entry is dragged
	 * from the list onto the group's Members grid before Save.
	 */
	public void addUserToGroup(String username, String groupname) throws Exception{
		//select the group and double click
		selectItemFromList(groupname);
		selenium.doubleClick("ui=acl::security_list_item(item='"+ groupname +"')");
		// click on members tab
		selenium.mouseDown("css=div.x-tab-strip-wrap span.x-tab-strip-text:contains('Members')");
		selenium.mouseUp("css=div.x-tab-strip-wrap span.x-tab-strip-text:contains('Members')");
		//dragAndDrop user to group
		selenium.dragAndDropToObject("ui=acl::security_list_item(item='"+ username +"')", "css=div.x-tab-panel-body div.x-grid3-viewport");
		//click on SAVE button
		selenium.click("css=div#editor div.x-panel.x-border-panel + div div.x-tab-panel-body-top > div[class='x-panel x-panel-noborder x-grid-panel'] em>button:contains('Save')");
	}

	/**
	 * Deletion is confirmed with Yes; after four seconds the list is refreshed and the entry must
	 * be gone.
	 */
	public void deleteUser(String username) throws Exception{
		selectItemFromList(username);
		selenium.click("ui=acl::button_edit()");
		selenium.mouseOver("ui=acl::button_edit_delete()");
		selenium.click("ui=acl::button_edit_delete()");
		Assert.assertTrue("Delete Message Box not rendered",selenium.isElementPresent("css=div.ext-mb-content>span:contains('Do you really want to delete:')"));
		selenium.click("//td/em/button[text()='Yes']");
		Thread.sleep(4000);
		refreshUserList();
		Assert.assertFalse("",selenium.isElementPresent("ui=acl::security_list_item(item='"+ username +"')"));
	}

}
