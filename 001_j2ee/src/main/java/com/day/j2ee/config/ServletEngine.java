/*
 * Models a servlet-engine element that holds an optional admin child, any number of container
 * children and a log level. read builds an Admin and one Container for each container child, in
 * document order. write emits them again in the order admin, containers, log level.
 */
package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents a &lt;servletengine&gt;.
 */
public final class ServletEngine extends DefaultSerializable {

    private static final String ELEMENT_ADMIN = "admin";
    private static final String ELEMENT_CONTAINER = "container";
    private static final String ELEMENT_LOG_LEVEL = "log-level";
    
    private Admin admin;
    /**
     * Starts empty, and read appends to it, so reading into the same object twice keeps the
     * containers from both elements.
     */
    private List containers = new ArrayList();
    private String logLevel;
    
    public void read(Element element) throws JDOMException {
        Element child = element.getChild(ELEMENT_ADMIN);
        if (child != null) {
            admin = new Admin();
            admin.read(child);
        }
        
        Iterator iter = element.getChildren(ELEMENT_CONTAINER).iterator();
        while (iter.hasNext()) {
            Container container = new Container();
            container.read((Element)iter.next());
            containers.add(container);
        }
        
        logLevel = getStringValue(element, ELEMENT_LOG_LEVEL);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_ADMIN, admin);
        Iterator iter = containers.iterator();
        while (iter.hasNext()) {
            Container container = (Container)iter.next();
            // Each container is written through setValue under its own container element, in list
            // order.
            setValue(element, ELEMENT_CONTAINER, container);
        }
        setValue(element, ELEMENT_LOG_LEVEL, logLevel);
    }
    

    /**
     * Returns the live list, so adding to it changes what write emits.
     */
    public List getContainers() {
        return containers;
    }

    public void setContainers(List containers) {
        this.containers = containers;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String level) {
        logLevel = level;
    }

    public Admin getAdmin() {
        return admin;
    }

    public void setAdmin(Admin admin) {
        this.admin = admin;
    }
}
