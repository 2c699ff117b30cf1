package com.day.qa.test.selenium.cq5wcm.geometrixx.components;

/**
 * The NewDialog class provides locators to interact with the "New Component" Dialogs in Geometrixx.<p>
 * The dialog is located by an id selector built from the component path.
 * <p>
 * In doubt: use this:
 * @see EditDialog
 *
 */
public class NewDialog extends AbstractDialog {


	/**
	 * constructor...
	 * @param pPath the path of the component where the New Dialog should open
	 */
	public NewDialog(String pPath) {
		// The trailing space lets callers append a descendant selector; "*=" matches any id that
		// contains the built value.
		DialogCSSSelector = "div[id*=" + getNewComponentDialogId(pPath)+"] ";
	}




/**
 * returns the dialog ID for a new component dialog defined by the pPath
 * @param pPath the path of the component where the New Dialog should open
 * @return Returns the new dialog ID
 */
private String getNewComponentDialogId(String pPath){
	pPath = "cq-dialog-" + pPath;
	// Each "/" becomes ":47", so "/content/a" gives "cq-dialog-:47content:47a".
	return pPath.replace("/", ":47"); //character code representation of escaped /
}

}
