/*
 * Describes one resource collection of a security constraint: a name, a description and two lists
 * of strings, URL patterns and HTTP methods. read fills the fields and appends the trimmed text of
 * each url-pattern and http-method child. write emits the name, the description, every pattern and
 * then every method, so repeated elements survive a round trip in list order.
 */
package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * Describes a web resource collection for a security constraint.
 */
public class WebResourceCollection extends DefaultSerializable {

    private static final String ELEMENT_WEB_RESOURCE_NAME   = "web-resource-name";
    private static final String ELEMENT_DESCRIPTION         = "description";
    private static final String ELEMENT_URL_PATTERN         = "url-pattern";
    private static final String ELEMENT_HTTP_METHOD         = "http-method";
    
    private String webResourceName;
    private String description;
    /**
     * Both lists start empty, and read appends to them rather than replacing them, so reading
     * twice into one object merges the entries.
     */
    private List urlPatterns = new ArrayList();
    private List httpMethods = new ArrayList();

    public void read(Element element) throws JDOMException {
        // Children are looked up in the element's own namespace, so a descriptor whose elements
        // carry a namespace still matches.
        Namespace ns = element.getNamespace();
        webResourceName = getStringValue(element, ELEMENT_WEB_RESOURCE_NAME);
        description = getStringValue(element, ELEMENT_DESCRIPTION);
        
        Iterator iter = element.getChildren(ELEMENT_URL_PATTERN, ns).iterator();
        while (iter.hasNext()) {
            Element urlPattern = (Element)iter.next();
            urlPatterns.add(urlPattern.getTextTrim());
        }
        
        iter = element.getChildren(ELEMENT_HTTP_METHOD, ns).iterator();
        while (iter.hasNext()) {
            Element httpMethod = (Element)iter.next();
            httpMethods.add(httpMethod.getTextTrim());
        }
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_WEB_RESOURCE_NAME, webResourceName);
        setValue(element, ELEMENT_DESCRIPTION, description);
        
        Iterator iter = urlPatterns.iterator();
        while (iter.hasNext()) {
            String urlPattern = (String)iter.next();
            setValue(element, ELEMENT_URL_PATTERN, urlPattern);
        }
        
        iter = httpMethods.iterator();
        while (iter.hasNext()) {
            String httpMethod = (String)iter.next();
            setValue(element, ELEMENT_HTTP_METHOD, httpMethod);
        }
    }

    public String getWebResourceName() {
        return webResourceName;
    }

    public void setWebResourceName(String webResourceName) {
        this.webResourceName = webResourceName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return Returns <code>true</code> if this collection's URL pattern list
     * is not empty.
     */
    public boolean hasURLPatterns() {
        // An empty list, as after reading an element with no url-pattern children, gives false.
        return urlPatterns.size() > 0;
    }
    
    /**
     * Returns the live list, while setURLPatterns swaps in a whole new list.
     */
    public List getURLPatterns() {
        return urlPatterns;
    }

    public void setURLPatterns(List patterns) {
        urlPatterns = patterns;
    }

    /**
     * @return Returns <code>true</code> if this collection's http methods list
     * is not empty.
     */
    public boolean hasHttpMethods() {
        return httpMethods.size() > 0;
    }
    
    public List getHttpMethods() {
        return httpMethods;
    }

    public void setHttpMethods(List methods) {
        httpMethods = methods;
    }

}
