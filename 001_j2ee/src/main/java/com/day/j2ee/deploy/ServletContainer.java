package com.day.j2ee.deploy;

import java.io.File;
import java.util.Iterator;

/**
 * A servlet container.
 */
public interface ServletContainer {

    /**
     * Return a human readable label of this container.
     */
    String getLabel();

    /**
     * Get the information for a specific web application. If such an
     * application is not found, an exception is thrown.
     */
    WebApplication getApplication(String name) throws NoSuchApplicationException;

    /**
     * Get all web applications
     */
    WebApplication[] getApplications();

    /**
     * Deploy a web application
     */
    WebApplication deploy(String context, File webapp)
            throws DeployException;

    /**
     * Get all connectors
     */
    Connector[] getConnectors();

    /**
     * Get the information for a specific connector. If such a
     * connector is not found, an exception is thrown.
     */
    Connector getConnector(String jndiName) throws NoSuchConnectorException;

    /**
     * Deploy a connector
     */
    Connector deployConnector(String jndiName, File rar)
            throws DeployException;

    /**
     * Get all listeners
     */
    Iterator getListeners();

}
