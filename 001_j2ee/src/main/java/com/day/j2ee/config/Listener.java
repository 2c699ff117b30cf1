package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A &lt;listener&gt; of a container: the port (required), an optional bind
 * address, the scheme (default <code>http</code>) and an optional
 * &lt;access-constraint&gt;.
 */
public class Listener extends DefaultSerializable {

    private static final String ELEMENT_PORT = "port";
    private static final String ELEMENT_ADDRESS = "address";
    private static final String ELEMENT_SCHEME = "scheme";
    private static final String ELEMENT_ACCESS_CONSTRAINT = "access-constraint";

    private static final String DEFAULT_SCHEME = "http";

    private int port;
    /** bind address, <code>null</code> for all addresses */
    private String address;
    /** <code>null</code> when not given, so it is not written back */
    private String scheme;
    private AccessConstraint accessConstraint;

    /**
     * The port is the only required child. Without it the whole read fails rather than falling
     * back to a default port.
     */
    public void read(Element element) throws JDOMException {
        Integer value = getIntegerValue(element, ELEMENT_PORT);
        if (value == null) {
            throw new JDOMException("The listener port is missing.");
        }
        port = value.intValue();
        address = getStringValue(element, ELEMENT_ADDRESS);
        scheme = getStringValue(element, ELEMENT_SCHEME);
        // Without an <access-constraint> child the field stays null, and getAccessConstraint
        // returns null.
        Element child = element.getChild(ELEMENT_ACCESS_CONSTRAINT, element.getNamespace());
        if (child != null) {
            accessConstraint = new AccessConstraint();
            accessConstraint.read(child);
        }
    }

    public void write(Element element) throws JDOMException {
        // The scheme field is written as read, not as getScheme returns it, so the http default
        // never appears in the written element.
        setValue(element, ELEMENT_PORT, new Integer(port));
        setValue(element, ELEMENT_ADDRESS, address);
        setValue(element, ELEMENT_SCHEME, scheme);
        setValue(element, ELEMENT_ACCESS_CONSTRAINT, accessConstraint);
    }

    public int getPort() {
        return port;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns the scheme.
     * @return the scheme, <code>http</code> when none is set
     */
    public String getScheme() {
        return scheme == null ? DEFAULT_SCHEME : scheme;
    }

    public AccessConstraint getAccessConstraint() {
        return accessConstraint;
    }
}
