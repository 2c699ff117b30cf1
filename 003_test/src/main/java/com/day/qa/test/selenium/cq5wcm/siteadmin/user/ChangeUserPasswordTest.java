/*
 * Creates a contributor account over HTTP POST, logs in as that user, and changes its password
 * through the user menu dialog. It then logs out and logs in again with the new password, and
 * deletes the account afterwards. The shared POSTCommands instance carries the admin credentials
 * set before the account is created.
 */
package com.day.qa.test.selenium.cq5wcm.siteadmin.user;

import com.day.qa.test.selenium.cq5wcm.siteadmin.SiteAdminBaseTestCase;
import com.day.qa.test.selenium.util.POSTCommands;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChangeUserPasswordTest extends SiteAdminBaseTestCase {

	private static final String USERNAME = "selenium";
	private static final String PASSWORD = "selenium1234";
	/**
	 * One shared instance serves both setup and cleanup, so the admin credentials set in login are
	 * still in place when deleteUser runs.
	 */
	private static POSTCommands post = POSTCommands.getInstance();
		
	@BeforeClass
	public static void login() throws Exception {
        post.setAuthUser("admin","admin");
        //create a user
        post.createUser(USERNAME, USERNAME, "selenium", "selenium@mail.example",PASSWORD);
        post.addUserToGroup(USERNAME, new String[] {"contributor"});
        loginAndOpenSiteadmin(USERNAME, PASSWORD);
	}
	
	@Test
	public void testChangeUserPassword() throws Exception {
		// This must differ from PASSWORD, or the final login would not show that the change took
		// effect.
		String newPassword ="selenium4321";
		// change password		
		selenium.click("ui=all::menu_user()");
		selenium.click("ui=all::menu_user_set_password()");
		Assert.assertTrue("Change Password Dialog not found!",
                selenium.isElementPresent("ui=all::user_set_pwd_dialog()"));
		selenium.type("ui=all::user_set_pwd_input1()", newPassword);
		selenium.type("ui=all::user_set_pwd_input2()", newPassword);
		// Both fields hold the same value, so the dialog accepts the change and closes, which the
		// next assertion checks.
		selenium.click("ui=all::user_set_pwd_ok()");
		// check if password Dialog is gone
		Assert.assertFalse("Password Dialog not closed! Possible failure when changing password",
                selenium.isVisible("ui=all::user_set_pwd_dialog()"));
		//logout
		selenium.click("ui=all::menu_user()");
		// Logging out ends the session that used the old password, so the following login has to
		// use the new one.
		selenium.click("ui=all::menu_user_logout()");
		//re-login with new password
		loginAndOpenSiteadmin(USERNAME,newPassword);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		// Runs even if the test failed, so the next run can create the same account again.
		post.deleteUser(USERNAME);
	}
}
