package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A connector bound under a JNDI name, with its config properties and log level.
 */
public final class Connector extends DefaultSerializable {

    private static final String ELEMENT_JNDI_NAME = "jndi-name";
    private static final String ELEMENT_PATH = "path";
    private static final String ELEMENT_CONFIG_PROPERTY = "config-property";
    private static final String ELEMENT_LEVEL = "log-level";

    private String jndiName;
    private String path;
    private List properties = new ArrayList();
    private String level;

    /**
     * Lookup cache built lazily from properties and dropped when they are replaced; edits to the
     * returned list after the first getProperty call are not seen.
     */
    private transient Map propertyMap;


    public void read(Element element) throws JDOMException {
        jndiName = getStringValue(element, ELEMENT_JNDI_NAME);
        if (!isValidJndiName(jndiName)) {
            throw new JDOMException(
                    "The JNDI name is invalid: " + jndiName);
        }
        path = getStringValue(element, ELEMENT_PATH);
        // Unlike other readers here, this uses the no-namespace lookup, so namespaced
        // config-property children are not found.
        Iterator iter = element.getChildren(ELEMENT_CONFIG_PROPERTY).iterator();
        while (iter.hasNext()) {
            ConfigProperty property = new ConfigProperty();
            // A property with an empty name aborts the whole connector read.
            property.read((Element)iter.next());
            properties.add(property);
        }
        level = getStringValue(element, ELEMENT_LEVEL);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_JNDI_NAME, jndiName);
        setValue(element, ELEMENT_PATH, path);
        // properties
        Iterator iter = properties.iterator();
        while (iter.hasNext()) {
            ConfigProperty property = (ConfigProperty) iter.next();
            setValue(element, ELEMENT_CONFIG_PROPERTY, property);
        }
        setValue(element, ELEMENT_LEVEL, level);
    }

    /**
     * Sets the connector jndi name.
     * @param jndiName the given jndi name.
     */
    public void setJndiName(String jndiName) {
        if (!isValidJndiName(jndiName)) {
            throw new IllegalArgumentException(
                    "The JNDI name is invalid: " + jndiName);
        }
        this.jndiName = jndiName;
    }

    /**
     * Returns the jndi name.
     * @return the jndi name.
     */
    public String getJndiName() {
        return jndiName;
    }

    /**
     * Sets the path parameter (class path).
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the path parameter (class path).
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the config properties.
     * @return the config properties.
     */
    public List getConfigProperties() {
        return properties;
    }

    /**
     * Returns the property for the property <code>name</code>
     * @param name The given property name.
     * @return the property or <code>null</code> if it does not exist.
     */
    public ConfigProperty getProperty(String name) {
        if (propertyMap == null) {
            propertyMap = new HashMap();
            Iterator iter = properties.iterator();
            while (iter.hasNext()) {
                ConfigProperty property = (ConfigProperty) iter.next();
                // With duplicate names the later property wins the lookup.
                propertyMap.put(property.getName(), property);
            }
        }
        return (ConfigProperty) propertyMap.get(name);
    }

    /**
     * Sets the config properties for this connector.
     * @param properties the config properties.
     */
    public void setConfigProperties(List properties) {
        this.properties = properties;
        propertyMap = null;
    }

    /**
     * Sets the log level for this connector.
     * @param level level for this connectors log file.
     */
    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Returns the level for this connectors log file.
     * @return level
     */
    public String getLevel() {
        return level;
    }

    /**
     * Rejects null, empty and names starting with '/', e.g. "/jdbc/x" fails while "jdbc/x" passes.
     */
    private static boolean isValidJndiName(String jndiName) {
        if (jndiName == null || jndiName.equals("")
                || jndiName.indexOf('/') == 0) {
            return false;
        }
        return true;
    }
}
