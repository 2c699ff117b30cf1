/*
 * Holds the description and role name of one security role and moves them between a JDOM element
 * and two string fields. read fills both fields from the matching child elements, and write puts
 * them back through the inherited setValue, description first.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Describes a security role in a web application.
 */
public class SecurityRole extends DefaultSerializable {

    private static final String ELEMENT_DESCRIPTION = "description";
    private static final String ELEMENT_ROLE_NAME = "role-name";

    private String description;
    private String roleName;

    /**
     * Both fields are assigned on every call, so a reused object keeps nothing from an earlier
     * element.
     */
    public void read(Element element) throws JDOMException {
        description = getStringValue(element, ELEMENT_DESCRIPTION);
        roleName = getStringValue(element, ELEMENT_ROLE_NAME);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_DESCRIPTION, description);
        setValue(element, ELEMENT_ROLE_NAME, roleName);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

}
