package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

public class EditDialog extends AbstractDialog {


	/**
	 * This constructor initializes the DialogCSSSelector for the specified component path
	 * @param pPath the JCR path of the component
	 */
	public EditDialog(String pPath) {
		// The trailing space lets a caller append a descendant selector straight onto this prefix.
		DialogCSSSelector = "div." + getEditComponentDialogClass(pPath) + " ";
	}

	public String getEditComponentDialogClass(String pPath) {
		return "cq-dialog-"+getValidClassName(pPath);
	}


}
