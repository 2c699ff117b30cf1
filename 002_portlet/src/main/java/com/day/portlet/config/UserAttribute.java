package com.day.portlet.config;

import org.w3c.dom.Element;

/**
 * Java representation of a user-attribute XML entry.
 */
public class UserAttribute extends AbstractNode {

    /**
     * 'description' element name.
     */
    private static final String ELEMENT_DESCRIPTION = "description";

    /**
     * 'name' element name.
     */
    private static final String ELEMENT_NAME = "name";

    /**
     * Both fields are null when the matching child element is absent.
     */
    private String description;

    private String name;

    /**
     * {@inheritDoc}
     * Extract description and name.
     */
    public void read(Element el) {
        // No other children of user-attribute are read.
        description = getChildText(el, ELEMENT_DESCRIPTION);
        name = getChildText(el, ELEMENT_NAME);
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }
}
