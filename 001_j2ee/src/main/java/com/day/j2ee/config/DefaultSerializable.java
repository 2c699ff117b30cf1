/*
 * Base for config objects that read themselves from and write themselves to JDOM elements, with
 * helpers that look up children in the parent's own namespace. The setValue overload is chosen by
 * the value's compile-time type. A String or Integer becomes a text child, while a Serializable
 * gets its own child element filled by its write. Null values write nothing, so unset optional
 * fields drop out of the output.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

abstract class DefaultSerializable implements Serializable, Cloneable {

    public abstract void read(Element element)
            throws JDOMException;

    public abstract void write(Element element)
            throws JDOMException;

    protected void setValue(Element parent,
                            String name,
                            Object value) {
        if (value != null) {
            Element child = new Element(name, parent.getNamespace());
            child.setText(String.valueOf(value));
            parent.addContent(child);
        }
    }

    protected void setValue(Element parent,
                            String name,
                            Serializable value)
            throws JDOMException {
        if (value != null) {
            Element child = new Element(name, parent.getNamespace());
            value.write(child);
            parent.addContent(child);
        }
    }

    protected Integer getIntegerValue(Element element, String name)
            throws JDOMException {
        // A missing child yields null, but an empty one yields an empty string, which fails to
        // parse; for example, error-code with text abc raises Bad 'error-code' value: abc.
        String value = element.getChildTextTrim(name, element.getNamespace());
        if (value != null) {
            try {
                return Integer.valueOf(value);
            } catch (RuntimeException e) {
                throw new JDOMException("Bad '" + name + "' value: " + value);
            }
        }
        return null;
    }

    protected Boolean getBooleanValue(Element element, String name) {
        return getBooleanValue(element, name, null);
    }

    protected Boolean getBooleanValue(Element element, String name, Boolean defaultValue) {
        String value = element.getChildTextTrim(name, element.getNamespace());
        if (value != null) {
            // Text other than true, in any case, reads as FALSE, so yes gives FALSE rather than
            // the default.
            return Boolean.valueOf(value);
        }
        return defaultValue;
    }

    protected String getStringValue(Element element, String name) {
        return element.getChildTextTrim(name, element.getNamespace());
    }

    public Object clone() {
        try {
        	return super.clone();
        } catch (CloneNotSupportedException ex) {
        	// should never happen
        	throw new InternalError("clone not supported");
        }
    }
}
