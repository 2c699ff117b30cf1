package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The &lt;resourceadapter&gt; of a <code>ra.xml</code>: the managed
 * connection factory class and the config properties. JCA 1.0 holds both
 * directly; JCA 1.5 holds the class in
 * <code>outbound-resourceadapter/connection-definition</code>, and config
 * properties at both levels. A missing property type reads as
 * <code>java.lang.String</code>.
 */
public class ResourceAdapter extends DefaultSerializable {

    private static final String ELEMENT_MCF_CLASS = "managedconnectionfactory-class";
    private static final String ELEMENT_CONFIG_PROPERTY = "config-property";
    private static final String ELEMENT_OUTBOUND = "outbound-resourceadapter";
    private static final String ELEMENT_CONNECTION_DEFINITION = "connection-definition";

    private static final String DEFAULT_TYPE = "java.lang.String";

    private String mcfClass;
    private List properties = new ArrayList();

    /**
     * The top-level class and properties are read first, which is the JCA 1.0 layout. If a 1.5
     * connection-definition exists, its class replaces the top-level one, becoming null if the
     * definition gives none. Its properties are appended after the top-level ones.
     */
    public void read(Element element) throws JDOMException {
        mcfClass = getStringValue(element, ELEMENT_MCF_CLASS);
        readProperties(element);
        Element outbound = element.getChild(ELEMENT_OUTBOUND, element.getNamespace());
        if (outbound != null) {
            Element definition = outbound.getChild(ELEMENT_CONNECTION_DEFINITION,
                    element.getNamespace());
            if (definition != null) {
                mcfClass = getStringValue(definition, ELEMENT_MCF_CLASS);
                readProperties(definition);
            }
        }
    }

    /**
     * Used for both levels, so all properties end up in one list in document order.
     */
    private void readProperties(Element element) throws JDOMException {
        Iterator iter = element.getChildren(ELEMENT_CONFIG_PROPERTY,
                element.getNamespace()).iterator();
        while (iter.hasNext()) {
            ConfigProperty property = new ConfigProperty();
            property.read((Element) iter.next());
            if (property.getType() == null) {
                property.setType(DEFAULT_TYPE);
            }
            properties.add(property);
        }
    }

    /**
     * Always writes the flat JCA 1.0 shape, whichever version was read: the class and all
     * properties go directly under the element.
     */
    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_MCF_CLASS, mcfClass);
        Iterator iter = properties.iterator();
        while (iter.hasNext()) {
            setValue(element, ELEMENT_CONFIG_PROPERTY, (ConfigProperty) iter.next());
        }
    }

    /**
     * Returns the class name of the managed connection factory.
     * @return the class name or <code>null</code> if none is given
     */
    public String getMcfClass() {
        return mcfClass;
    }

    /**
     * Returns the config properties.
     * @return list of {@link ConfigProperty}
     */
    public List getConfigProperties() {
        return properties;
    }
}
