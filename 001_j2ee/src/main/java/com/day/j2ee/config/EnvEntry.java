/*
 * Holds one environment entry of a deployment descriptor as three strings: its name, its type and
 * its value. Each is read from the child element of that name. The value is kept as text; nothing
 * here checks the type or converts the value to it.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents an &lt;env-entry&gt; element.
 */
public class EnvEntry extends DefaultSerializable {

    private static final String ELEMENT_ENV_ENTRY_NAME = "env-entry-name";
    private static final String ELEMENT_ENV_ENTRY_TYPE = "env-entry-type";
    private static final String ELEMENT_ENV_ENTRY_VALUE = "env-entry-value";

    private String envEntryName;
    private String envEntryType;
    private String envEntryValue;

    public void read(Element element) throws JDOMException {
        envEntryName = getStringValue(element, ELEMENT_ENV_ENTRY_NAME);
        envEntryType = getStringValue(element, ELEMENT_ENV_ENTRY_TYPE);
        envEntryValue = getStringValue(element, ELEMENT_ENV_ENTRY_VALUE);
    }

    /**
     * Writes the children in the same order read takes them: name, type, then value.
     */
    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_ENV_ENTRY_NAME, envEntryName);
        setValue(element, ELEMENT_ENV_ENTRY_TYPE, envEntryType);
        setValue(element, ELEMENT_ENV_ENTRY_VALUE, envEntryValue);
    }

    public String getEnvEntryName() {
        return envEntryName;
    }

    public String getEnvEntryType() {
        return envEntryType;
    }

    public String getEnvEntryValue() {
        return envEntryValue;
    }
}
