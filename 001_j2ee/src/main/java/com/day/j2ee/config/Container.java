package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Root holding listeners, web applications, connectors and an optional log file; write emits them
 * in that fixed order.
 */
public final class Container extends DefaultSerializable {

    private static final String ELEMENT_LISTENER = "listener";
    private static final String ELEMENT_WEB_APP = "web-app";
    private static final String ELEMENT_CONNECTOR = "connector";
    private static final String ELEMENT_LOG_FILE = "log-file";

    private List listeners = new ArrayList();
    private List webapps = new ArrayList();
    private List connectors = new ArrayList();
    private LogFile logFile;


    public void read(Element element) throws JDOMException {
        // listeners
        Iterator iter = element.getChildren(ELEMENT_LISTENER).iterator();
        while (iter.hasNext()) {
            Listener listener = new Listener();
            listener.read((Element)iter.next());
            listeners.add(listener);
        }
        // applications
        iter = element.getChildren(ELEMENT_WEB_APP).iterator();
        while (iter.hasNext()) {
            WebApplication webapp = new WebApplication();
            webapp.read((Element)iter.next());
            webapps.add(webapp);
        }
        // connectors
        iter = element.getChildren(ELEMENT_CONNECTOR).iterator();
        while (iter.hasNext()) {
            Connector connector = new Connector();
            connector.read((Element)iter.next());
            connectors.add(connector);
        }
        // log file
        Element child = element.getChild(ELEMENT_LOG_FILE);
        // A missing log-file leaves logFile null, and write then omits it.
        if (child != null) {
            logFile = new LogFile();
            logFile.read(child);
        }
    }

    public void write(Element element) throws JDOMException {
        // listeners
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            Listener listener = (Listener) iter.next();
            setValue(element, ELEMENT_LISTENER, listener);
        }
        // applications
        iter = webapps.iterator();
        while (iter.hasNext()) {
            WebApplication webapp = (WebApplication) iter.next();
            setValue(element, ELEMENT_WEB_APP, webapp);
        }
        // connectors
        iter = connectors.iterator();
        while (iter.hasNext()) {
            Connector connector = (Connector) iter.next();
            setValue(element, ELEMENT_CONNECTOR, connector);
        }
        // log file
        setValue(element, ELEMENT_LOG_FILE, logFile);
    }

    /**
     * Returns the registered listeners.
     * @return the registered listeners.
     */

    public List getListeners() {
        return listeners;
    }

    /**
     * Sets the listeners.
     * @param listeners the given listeners.
     */
    public void setListeners(List listeners) {
        this.listeners = listeners;
    }

    /**
     * Returns the registered applications.
     * @return the registered applications.
     */
    public List getWebapps() {
        return webapps;
    }

    /**
     * Sets the applications.
     * @param webapps the given applications.
     */
    public void setWebapps(List webapps) {
        this.webapps = webapps;
    }

    /**
     * Adds an application.
     * @param webapp the application to add.
     */
    public void addWebapp(WebApplication webapp) {
        // Duplicates are allowed; removeWebapp removes only the first equal entry.
        webapps.add(webapp);
    }

    /**
     * Removes an application.
     * @param webapp the application to remove.
     */
    public void removeWebapp(WebApplication webapp) {
        webapps.remove(webapp);
    }

    /**
     * Returns the registered connectors.
     * @return the registered connectors.
     */
    public List getConnectors() {
        return connectors;
    }

    /**
     * Sets the connectors.
     * @param connectors the given connectors.
     */
    public void setConnectors(List connectors) {
        this.connectors = connectors;
    }

    /**
     * Adds an connector.
     * @param connector the connector to add.
     */
    public void addConnector(Connector connector) {
        connectors.add(connector);
    }

    /**
     * Removes a connector.
     * @param connector the connector to remove.
     */
    public boolean removeConnector(Connector connector) {
        // Returns false when the connector was not in the list.
        return connectors.remove(connector);
    }

    /**
     * Returns the log file configuration.
     * @return log file configuration.
     */
    public LogFile getLogFile() {
        return logFile;
    }

    /**
     * Sets the log file configuration.
     * @param logFile the given log file configuration.
     */
    public void setLogFile(LogFile logFile) {
        this.logFile = logFile;
    }
}
