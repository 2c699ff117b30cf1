/*
 * Models one admin user: a name that must be present, a password and any number of role names.
 * Read validates the name before touching the other fields, then collects the trimmed text of each
 * role element in document order. Write emits the name, the password, then each role.
 */
package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A &lt;user&gt; of the &lt;admin&gt; element: name, password and roles.
 */
public class User extends DefaultSerializable {

    private static final String ELEMENT_NAME = "name";
    private static final String ELEMENT_PASSWORD = "password";
    private static final String ELEMENT_ROLE = "role";

    private String name;
    private String password;
    private List roles = new ArrayList();

    public void read(Element element) throws JDOMException {
        name = getStringValue(element, ELEMENT_NAME);
        // Both a missing and an empty name throw, e.g. <name></name>, so every User that reads
        // without error has a non-empty name.
        if (name == null || name.equals("")) {
            throw new JDOMException("The user name must not be empty.");
        }
        password = getStringValue(element, ELEMENT_PASSWORD);
        Iterator iter = element.getChildren(ELEMENT_ROLE, element.getNamespace()).iterator();
        while (iter.hasNext()) {
            // getTextTrim drops surrounding whitespace, so <role> admin </role> is stored as
            // "admin".
            roles.add(((Element) iter.next()).getTextTrim());
        }
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_NAME, name);
        setValue(element, ELEMENT_PASSWORD, password);
        Iterator iter = roles.iterator();
        while (iter.hasNext()) {
            setValue(element, ELEMENT_ROLE, iter.next());
        }
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the role names (Strings).
     * @return the role names
     */
    public List getRoles() {
        return roles;
    }
}
