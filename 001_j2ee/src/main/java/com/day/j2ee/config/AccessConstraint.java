/*
 * Holds an ordered list of allow and deny filters read from an element's children, and writes them
 * back in the same order. Each one is named allow or deny by its isAllowed result. read appends to
 * the existing list, so calling it twice on one instance keeps the filters from the first pass as
 * well.
 */
package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public final class AccessConstraint extends DefaultSerializable {

    private static final String ELEMENT_ALLOW = "allow";
    private static final String ELEMENT_DENY = "deny";

    private List filters = new ArrayList();


    public void read(Element element) throws JDOMException {
        Iterator iter = element.getChildren().iterator();
        while (iter.hasNext()) {
            Element child = (Element) iter.next();
            HttpFilter filter = null;
            // Children with any other name are skipped without error; matching uses the local
            // name, and getChildren() here takes children from every namespace.
            if (child.getName().equals(ELEMENT_ALLOW)) {
                filter = new Allow();
            } else if (child.getName().equals(ELEMENT_DENY)) {
                filter = new Deny();
            }
            if (filter != null) {
                filter.read(child);
                filters.add(filter);
            }
        }
    }

    public void write(Element element) throws JDOMException {
        Iterator iter = filters.iterator();
        while (iter.hasNext()) {
            HttpFilter filter = (HttpFilter) iter.next();
            if (filter.isAllowed()) {
                setValue(element, ELEMENT_ALLOW, filter);
            } else {
                setValue(element, ELEMENT_DENY, filter);
            }
        }
    }

    public List getFilters() {
        return filters;
    }

    public void setFilters(List filters) {
        this.filters = filters;
    }
}
