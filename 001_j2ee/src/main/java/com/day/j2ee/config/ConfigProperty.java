package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A named connector setting whose optional type must be one of the boxed primitive or String class
 * names.
 */
public class ConfigProperty extends DefaultSerializable {

    private static final String ELEMENT_NAME = "config-property-name";
    private static final String ELEMENT_TYPE = "config-property-type";
    private static final String ELEMENT_VALUE = "config-property-value";

    // allowed type values
    private static final String[] LEGAL_TYPE_NAMES = {
            "java.lang.Boolean",
            "java.lang.String",
            "java.lang.Integer",
            "java.lang.Double",
            "java.lang.Byte",
            "java.lang.Short",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.Character" };

    private String name;
    private String type;
    private String value;


    public void read(Element element) throws JDOMException {
        name = getStringValue(element, ELEMENT_NAME);
        // An empty or whitespace-only name fails, since getStringValue returns trimmed text.
        if (name == null || name.equals("")) {
            throw new JDOMException("The config property name must not be empty.");
        }
        // type (optional)
        type = getStringValue(element, ELEMENT_TYPE);
        if (type != null) {
            if (!isLegalType(type)) {
                throw new JDOMException(
                        "The config property type is invalid: " + type);
            }
        }
        value = getStringValue(element, ELEMENT_VALUE);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_NAME, name);
        // Null type or value is omitted from the output rather than written empty.
        setValue(element, ELEMENT_TYPE, type);
        setValue(element, ELEMENT_VALUE, value);
    }

    /**
     * Returns the config property name.
     * @return the config property name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the config property name.
     * @param name the config property name.
     */
    public void setName(String name) {
        // Same rule as read, but reported as IllegalArgumentException for programmatic callers.
        if (name == null || name.equals("")) {
            throw new IllegalArgumentException("The config property name must not be empty.");
        }
        this.name = name;
    }

    /**
     * Returns the config property type.
     * @return the config property type.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the config property type.
     * @param type the config property type.
     */
    public void setType(String type) {
        if (type != null) {
            if (!isLegalType(type)) {
                throw new IllegalArgumentException(
                        "The config property type is invalid: " + type);
            }
        }
        this.type = type;
    }

    /**
     * Returns the config property value.
     * @return the config property value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the config property value.
     * @param value the config property value.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match: "java.lang.string" or "Boolean" is rejected.
     */
    private static boolean isLegalType(String type) {
        for (int i = 0; i < LEGAL_TYPE_NAMES.length; i++) {
            if (LEGAL_TYPE_NAMES[i].equals(type)) {
                return true;
            }
        }
        return false;
    }

}
