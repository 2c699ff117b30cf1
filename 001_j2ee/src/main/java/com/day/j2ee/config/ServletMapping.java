/*
 * Pairs a servlet name with a URL pattern, read from and written to the servlet-name and
 * url-pattern children of one element, in that order.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents a &lt;servlet-mapping&gt; element.
 */
public class ServletMapping extends DefaultSerializable {

    private static final String ELEMENT_SERVLET_NAME    = "servlet-name";
    private static final String ELEMENT_URL_PATTERN     = "url-pattern";
    
    private String servletName;
    private String urlPattern;

    /**
     * Both fields are replaced on every read, and nothing here checks that the named servlet
     * exists.
     */
    public void read(Element element) throws JDOMException {
        servletName = getStringValue(element, ELEMENT_SERVLET_NAME);
        urlPattern = getStringValue(element, ELEMENT_URL_PATTERN);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_SERVLET_NAME, servletName);
        setValue(element, ELEMENT_URL_PATTERN, urlPattern);
    }

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String string) {
        servletName = string;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String string) {
        urlPattern = string;
    }
}
