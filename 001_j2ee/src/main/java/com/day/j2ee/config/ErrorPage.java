/*
 * Reads and writes one error page entry: either a numeric error-code or an exception-type, plus an
 * optional location. read enforces that exactly one of the two keys is present. The setters do not
 * check this, so write emits whatever combination the fields hold, in the order error-code,
 * exception-type, location, leaving out nulls.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

public class ErrorPage extends DefaultSerializable {

    private static final String ELEMENT_ERROR_CODE = "error-code";
    private static final String ELEMENT_EXCEPTION_TYPE = "exception-type";
    private static final String ELEMENT_LOCATION = "location";

    private Integer errorCode;
    private String exceptionType;
    private String location;


    public void read(Element element) throws JDOMException {
        // A non-numeric or empty error-code throws here, before the either-or check runs.
        errorCode = getIntegerValue(element, ELEMENT_ERROR_CODE);
        exceptionType = getStringValue(element, ELEMENT_EXCEPTION_TYPE);
        // An empty exception-type element reads as an empty string, which counts as present; for
        // example, code 404 plus an empty exception-type is rejected.
        if ((errorCode != null && exceptionType != null)
                || (errorCode == null && exceptionType == null)) {
            String msg = "error-code OR exception-type must be specified";
            throw new JDOMException(msg);
        }
        location = getStringValue(element, ELEMENT_LOCATION);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_ERROR_CODE, errorCode);
        setValue(element, ELEMENT_EXCEPTION_TYPE, exceptionType);
        setValue(element, ELEMENT_LOCATION, location);
    }

    /**
     * @return Returns the errorCode.
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode The errorCode to set.
     */
    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @return Returns the exceptionType.
     */
    public String getExceptionType() {
        return exceptionType;
    }

    /**
     * @param exceptionType The exceptionType to set.
     */
    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    /**
     * @return Returns the location.
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location The location to set.
     */
    public void setLocation(String location) {
        this.location = location;
    }
}
