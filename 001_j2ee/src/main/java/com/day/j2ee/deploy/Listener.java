package com.day.j2ee.deploy;

/**
 * A servlet container listener.
 */
public interface Listener {

    /**
     * Return the port of this listener.
     */
    int getPort();

    /**
     * Return the scheme of this listener.
     */
    String getScheme();

}
