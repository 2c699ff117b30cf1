package com.day.j2ee.deploy;

/**
 * A web application deployed to a servlet container.
 */
public interface WebApplication {

    /**
     * Return a human readable label of this web application.
     */
    String getLabel();

    /**
     * Return the context at which this application is deployed.
     */
    String getContext();

    /**
     * Start this web application.
     */
    void start();

    /**
     * Check whether this application is started.
     * @return     <code>true</code> if started; <code>false</code> otherwise
     */
    boolean isStarted();

    /**
     * Stop this web application.
     */
    void stop();

    /**
     * Check whether this application is an internal application.
     * @return     <code>true</code> if internal; <code>false</code> otherwise
     */
    boolean isInternal();

    /**
     * Set the run on startup option
     * @param runOnStartup the run on startup option
     */
    void setRunOnStartup(String runOnStartup);

    /**
     * Save the configuration
     */
    void saveConfig();

    /**
     * Undeploy this web application.
     */
    void undeploy() throws DeployException;

}
