/*
 * Reads a security constraint into a list of web resource collections and at most one auth
 * constraint, handing each child to the read method of its own bean. Write emits the collections
 * first, in list order, and then the auth constraint. A read followed by a write therefore keeps
 * the collections in document order.
 */
package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents a &lt;security-constraint&gt; element: its web resource
 * collections and its optional auth constraint.
 */
public class SecurityConstraint extends DefaultSerializable {

    private static final String ELEMENT_WEB_RESOURCE_COLLECTION = "web-resource-collection";
    private static final String ELEMENT_AUTH_CONSTRAINT = "auth-constraint";

    private List webResourceCollections = new ArrayList();
    private AuthConstraint authConstraint;

    public void read(Element element) throws JDOMException {
        // Each matching child becomes a new WebResourceCollection appended to the list; with no
        // such children the list stays empty.
        Iterator iter = element.getChildren(ELEMENT_WEB_RESOURCE_COLLECTION,
                element.getNamespace()).iterator();
        while (iter.hasNext()) {
            WebResourceCollection collection = new WebResourceCollection();
            collection.read((Element) iter.next());
            webResourceCollections.add(collection);
        }
        // getChild returns only the first auth-constraint child, so any further ones are ignored;
        // when there is none, the field stays null.
        Element child = element.getChild(ELEMENT_AUTH_CONSTRAINT, element.getNamespace());
        if (child != null) {
            authConstraint = new AuthConstraint();
            authConstraint.read(child);
        }
    }

    public void write(Element element) throws JDOMException {
        Iterator iter = webResourceCollections.iterator();
        while (iter.hasNext()) {
            setValue(element, ELEMENT_WEB_RESOURCE_COLLECTION,
                    (WebResourceCollection) iter.next());
        }
        setValue(element, ELEMENT_AUTH_CONSTRAINT, authConstraint);
    }

    /**
     * @return the WebResourceCollection objects in document order
     */
    public List getWebResourceCollections() {
        return webResourceCollections;
    }

    /**
     * @return the auth constraint, or <code>null</code> if there is none
     */
    public AuthConstraint getAuthConstraint() {
        return authConstraint;
    }
}
