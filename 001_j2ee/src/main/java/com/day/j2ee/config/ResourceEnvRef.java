/*
 * Holds one resource environment reference as two strings: the name it is looked up by and its
 * type. Both are read from the children of those names and written back name first.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents a &lt;resource-env-ref&gt; element.
 */
public class ResourceEnvRef extends DefaultSerializable {

    private static final String ELEMENT_RESOURCE_ENV_REF_NAME = "resource-env-ref-name";
    private static final String ELEMENT_RESOURCE_ENV_REF_TYPE = "resource-env-ref-type";

    private String resourceEnvRefName;
    private String resourceEnvRefType;

    /**
     * The type is kept as a class name string; it is neither loaded nor checked here.
     */
    public void read(Element element) throws JDOMException {
        resourceEnvRefName = getStringValue(element, ELEMENT_RESOURCE_ENV_REF_NAME);
        resourceEnvRefType = getStringValue(element, ELEMENT_RESOURCE_ENV_REF_TYPE);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_RESOURCE_ENV_REF_NAME, resourceEnvRefName);
        setValue(element, ELEMENT_RESOURCE_ENV_REF_TYPE, resourceEnvRefType);
    }

    public String getResourceEnvRefName() {
        return resourceEnvRefName;
    }

    public String getResourceEnvRefType() {
        return resourceEnvRefType;
    }
}
