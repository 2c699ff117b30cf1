package com.day.qa.test.selenium.cq5wcm.siteadmin.pageprops;

import com.day.qa.test.selenium.cq5wcm.siteadmin.SiteAdminBaseTestCase;

import java.util.Calendar;

/**
 * Shared helpers for page properties tests that work on the first props dialog, cq-propsdialog-0.
 */
public class PagePropsBaseTestCase extends SiteAdminBaseTestCase {
	
	public void switchToTab(String tabTitle) {
		// Tabs react to mouse down rather than click; the offset 1,1 hits the tab text's top left
		// corner.
		selenium.mouseDownAt("css=div#cq-propsdialog-0 span.x-tab-strip-text:contains('" + tabTitle + "')", "1,1");
	}
	
	public void openPageProps(String pageTitle) {
    	//select page in sidebar, open context menu, click properties, which opens props dialog
    	selenium.contextMenuAt("ui=sa::select_page_in_list(title='" + pageTitle + "')", "1,1");
    	selenium.click("ui=sa::ctx_menu_properties()");
    	//check for page props dialog
    	selenium.isElementPresent("css=div#cq-propsdialog-0");
	}

	public String setDate(int days) {
		Calendar cal = Calendar.getInstance();
		
		//shift today's date by the given number of days
		cal.add(Calendar.DAY_OF_MONTH, days);
		
		// %tD formats as MM/dd/yy, the form typed into the date field.
		return String.format("%tD", cal);
	}
	
	public String setTime(int minutes) {
		Calendar cal = Calendar.getInstance();
		
		cal.add(Calendar.MINUTE, minutes);
		// %tR formats 24-hour HH:mm, e.g. 14:05 for setTime(5) at 14:00.
		return String.format("%tR", cal);
	}
	

}
