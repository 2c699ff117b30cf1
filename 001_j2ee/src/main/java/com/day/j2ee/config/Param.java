/*
 * Holds one name/value parameter with an optional description. Read rejects a parameter without a
 * name, and write emits the three children in the order read takes them.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents an &lt;init-param&gt; or &lt;context-param&gt; element.
 */
public class Param extends DefaultSerializable {

    private static final String ELEMENT_PARAM_NAME = "param-name";
    private static final String ELEMENT_PARAM_VALUE = "param-value";
    private static final String ELEMENT_DESCRIPTION = "description";

    private String paramName;
    private String paramValue;
    private String description;

    public void read(Element element) throws JDOMException {
        paramName = getStringValue(element, ELEMENT_PARAM_NAME);
        // Both a missing and an empty name fail; e.g. <param-name></param-name> throws "The param
        // name must not be empty.". The check runs before the value and description are read, so a
        // failing param leaves those fields unset.
        if (paramName == null || paramName.equals("")) {
            throw new JDOMException("The param name must not be empty.");
        }
        paramValue = getStringValue(element, ELEMENT_PARAM_VALUE);
        description = getStringValue(element, ELEMENT_DESCRIPTION);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_PARAM_NAME, paramName);
        setValue(element, ELEMENT_PARAM_VALUE, paramValue);
        setValue(element, ELEMENT_DESCRIPTION, description);
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamValue() {
        return paramValue;
    }
}
