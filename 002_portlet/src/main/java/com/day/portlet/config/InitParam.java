package com.day.portlet.config;

import org.w3c.dom.Element;

/**
 * Java representation of an init-param XML entry. It just represents
 * an entry of the parsed portlet.xml to store the data in a
 * java-friendly way.
 */
public class InitParam extends AbstractNode {

    /**
     * 'name' element name
     */
    private static final String ELEMENT_NAME = "name";
    /**
     * 'value' element name
     */
    private static final String ELEMENT_VALUE = "value";

    /**
     * Holds whatever getChildText returns for the 'name' child; it is used as the key when Portlet
     * collects init params.
     */
    private String name;

    private String value;

    /**
     * {@inheritDoc}
     * Just extract name and value
     */
    public void read(Element el) {
        // Only these two children are read; any other child of init-param is ignored.
        name = getChildText(el, ELEMENT_NAME);
        value = getChildText(el, ELEMENT_VALUE);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

}
