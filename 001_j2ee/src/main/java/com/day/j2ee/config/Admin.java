package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The &lt;admin&gt; element of the servlet engine: the users known to the
 * deploy API and to BASIC authentication.
 */
public class Admin extends DefaultSerializable {

    private static final String ELEMENT_USER = "user";

    private List users = new ArrayList();

    /**
     * Each <user> child in the admin element's namespace becomes a User, kept in document order.
     * User.read fails on a user without a name, which aborts this whole read.
     */
    public void read(Element element) throws JDOMException {
        Iterator iter = element.getChildren(ELEMENT_USER, element.getNamespace()).iterator();
        while (iter.hasNext()) {
            User user = new User();
            user.read((Element) iter.next());
            users.add(user);
        }
    }

    public void write(Element element) throws JDOMException {
        Iterator iter = users.iterator();
        while (iter.hasNext()) {
            setValue(element, ELEMENT_USER, (User) iter.next());
        }
    }

    /**
     * Returns the user of the given name.
     * @param name the user name
     * @return the user or <code>null</code> if there is none
     */
    public User getUser(String name) {
        // Names match exactly and case-sensitively, and the first user read wins among duplicates.
        // User.read never yields a null name, so the equals call cannot throw here.
        Iterator iter = users.iterator();
        while (iter.hasNext()) {
            User user = (User) iter.next();
            if (user.getName().equals(name)) {
                return user;
            }
        }
        return null;
    }
}
