package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents a &lt;security-role-ref&gt; element of a servlet: the role name
 * the servlet code uses and the security role it is linked to.
 */
public class SecurityRoleRef extends DefaultSerializable {

    private static final String ELEMENT_ROLE_NAME = "role-name";
    private static final String ELEMENT_ROLE_LINK = "role-link";

    private String roleName;
    private String roleLink;

    /**
     * Neither value is checked here. A ref without a role-link keeps null rather than falling back
     * to the role name.
     */
    public void read(Element element) throws JDOMException {
        roleName = getStringValue(element, ELEMENT_ROLE_NAME);
        roleLink = getStringValue(element, ELEMENT_ROLE_LINK);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_ROLE_NAME, roleName);
        setValue(element, ELEMENT_ROLE_LINK, roleLink);
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * @return the linked security role, or <code>null</code> if none is set
     */
    public String getRoleLink() {
        return roleLink;
    }
}
