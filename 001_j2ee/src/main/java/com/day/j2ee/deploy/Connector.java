package com.day.j2ee.deploy;

/**
 * A servlet container connector.
 */
public interface Connector {

    /**
     * Return a human readable label of this connector
     */
    String getLabel();

    /**
     * Return the JNDI name of this connector.
     */
    String getJndiName();

    /**
     * Start this connector.
     */
    void start();

    /**
     * Check whether this connector is started.
     * @return     <code>true</code> if started; <code>false</code> otherwise
     */
    boolean isStarted();

    /**
     * Stop this connector.
     */
    void stop();

    /**
     * Undeploy this connector.
     */
    void undeploy() throws DeployException;

}
