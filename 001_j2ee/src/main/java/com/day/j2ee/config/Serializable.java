package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A config bean that reads itself from and writes itself to an XML element.
 * Not <code>java.io.Serializable</code>: strings must keep taking the plain
 * <code>setValue</code> overload of {@link DefaultSerializable}.
 */
public interface Serializable {

    /**
     * Reads the bean from the given element.
     * @param element the element to read
     * @throws JDOMException if the element holds bad values
     */
    void read(Element element) throws JDOMException;

    /**
     * Writes the bean into the given (empty) element.
     * @param element the element to write to
     * @throws JDOMException if the bean cannot be written
     */
    void write(Element element) throws JDOMException;
}
