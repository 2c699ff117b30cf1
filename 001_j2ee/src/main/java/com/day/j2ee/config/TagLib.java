/*
 * Holds a tag library's URI and location, read from and written to the taglib-uri and
 * taglib-location children of one element.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents a &lt;taglib&gt; element.
 */
public class TagLib extends DefaultSerializable {

    private static final String ELEMENT_TAGLIB_URI      = "taglib-uri";
    private static final String ELEMENT_TAGLIB_LOCATION = "taglib-location";
    
    private String uri;
    private String location;
    
    
    /**
     * The arguments come as location then URI, the reverse of the element order that write uses.
     */
    public TagLib(String location, String uri) {
        this.location = location;
        this.uri = uri;
    }

    /**
     * Protected, for building an empty instance that read then fills.
     */
    protected TagLib() {}

    public void read(Element element) throws JDOMException {
        uri = getStringValue(element, ELEMENT_TAGLIB_URI);
        location = getStringValue(element, ELEMENT_TAGLIB_LOCATION);
    }


    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_TAGLIB_URI, uri);
        setValue(element, ELEMENT_TAGLIB_LOCATION, location);
    }
    //~--------------------------------------------------< accessors >---
    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
