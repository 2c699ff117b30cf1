/*
 * Reads the authentication method and realm name of a login configuration as plain strings and
 * writes both back in the same order; only the realm name has a getter.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents a &lt;login-config&gt; element.
 */
public class LoginConfig extends DefaultSerializable {

    private static final String ELEMENT_AUTH_METHOD = "auth-method";
    private static final String ELEMENT_REALM_NAME = "realm-name";

    private String authMethod;
    private String realmName;

    /**
     * Neither child is checked, so any method string is taken as written.
     */
    public void read(Element element) throws JDOMException {
        authMethod = getStringValue(element, ELEMENT_AUTH_METHOD);
        realmName = getStringValue(element, ELEMENT_REALM_NAME);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_AUTH_METHOD, authMethod);
        setValue(element, ELEMENT_REALM_NAME, realmName);
    }

    public String getRealmName() {
        return realmName;
    }
}
