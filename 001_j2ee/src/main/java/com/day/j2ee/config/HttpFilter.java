/*
 * Shared parsing and writing of the optional ip-address and http-method children for allow and
 * deny rules; subclasses supply only isAllowed.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

public abstract class HttpFilter extends DefaultSerializable {

    private static final String ELEMENT_IP_ADDRESS = "ip-address";
    private static final String ELEMENT_HTTP_METHOD = "http-method";

    private String ipAddress;
    private String httpMethod;


    /**
     * Both values are trimmed text, or null when their element is absent, and neither is
     * validated.
     */
    public void read(Element element) throws JDOMException {
        ipAddress = getStringValue(element, ELEMENT_IP_ADDRESS);
        httpMethod = getStringValue(element, ELEMENT_HTTP_METHOD);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_IP_ADDRESS, ipAddress);
        setValue(element, ELEMENT_HTTP_METHOD, httpMethod);
    }

	/**
	 * AccessConstraint uses this to choose between an allow and a deny element when writing, so a
	 * filter read from an allow child comes back out as allow.
	 */
	public abstract boolean isAllowed();

	/**
	 * @return Returns the ipAddress.
	 */
	public String getIPAddress() {
		return ipAddress;
	}

	/**
	 * @param ipAddress The ipAddress to set.
	 */
	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * @return Returns the httpMethod.
	 */
	public String getHttpMethod() {
		return httpMethod;
	}

	/**
	 * @param httpMethod The httpMethod to set.
	 */
	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}
}
