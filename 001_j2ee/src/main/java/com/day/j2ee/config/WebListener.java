/*
 * Holds the class name of one web application listener, read from and written to its
 * listener-class child; the name is kept as a string and the class is not loaded here.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents a web.xml &lt;listener&gt; element.
 */
public class WebListener extends DefaultSerializable {

    private static final String ELEMENT_LISTENER_CLASS = "listener-class";

    private String listenerClass;

    public void read(Element element) throws JDOMException {
        listenerClass = getStringValue(element, ELEMENT_LISTENER_CLASS);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_LISTENER_CLASS, listenerClass);
    }

    public String getListenerClass() {
        return listenerClass;
    }
}
