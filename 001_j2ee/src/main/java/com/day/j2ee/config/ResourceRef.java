/*
 * Holds one resource reference as three strings: its name, its resource type and its auth setting.
 * Each is read from the child of that name and written back in that order.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents a &lt;resource-ref&gt; element.
 */
public class ResourceRef extends DefaultSerializable {

    private static final String ELEMENT_RES_REF_NAME = "res-ref-name";
    private static final String ELEMENT_RES_TYPE = "res-type";
    private static final String ELEMENT_RES_AUTH = "res-auth";

    private String resRefName;
    private String resType;
    private String resAuth;

    /**
     * No field is checked or converted; the type stays a class name string.
     */
    public void read(Element element) throws JDOMException {
        resRefName = getStringValue(element, ELEMENT_RES_REF_NAME);
        resType = getStringValue(element, ELEMENT_RES_TYPE);
        resAuth = getStringValue(element, ELEMENT_RES_AUTH);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_RES_REF_NAME, resRefName);
        setValue(element, ELEMENT_RES_TYPE, resType);
        setValue(element, ELEMENT_RES_AUTH, resAuth);
    }

    public String getResRefName() {
        return resRefName;
    }

    public String getResType() {
        return resType;
    }
}
