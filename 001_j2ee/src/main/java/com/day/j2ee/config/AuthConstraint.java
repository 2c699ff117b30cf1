/*
 * Maps an element holding an optional description and any number of role-name children to a
 * description string and a list of trimmed role names. Both are looked up in the element's own
 * namespace. write emits the description first, then one role-name element per list entry.
 */
package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

public class AuthConstraint extends DefaultSerializable {

    private static final String ELEMENT_DESCRIPTION = "description";
    private static final String ELEMENT_ROLE_NAME = "role-name";

    private String description;
    private List roleNames = new ArrayList();


    public void read(Element element) throws JDOMException {
		Namespace ns = element.getNamespace();
        description = getStringValue(element, ELEMENT_DESCRIPTION);
		// role names
        Iterator iter = element.getChildren(ELEMENT_ROLE_NAME, ns).iterator();
		while (iter.hasNext()) {
		    Element roleName = (Element) iter.next();
			// Entries are appended in document order, so role names from an earlier read stay in
			// the list.
			roleNames.add(roleName.getTextTrim());
		}
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_DESCRIPTION, description);
		// role names
        Iterator iter = roleNames.iterator();
		while (iter.hasNext()) {
            String roleName = (String) iter.next();
            // A null entry is skipped, because the text-valued setValue writes nothing for null.
            setValue(element, ELEMENT_ROLE_NAME, roleName);
		}
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List getRoleNames() {
        return roleNames;
    }

    public void setRoleNames(List roleNames) {
        this.roleNames = roleNames;
    }
}
