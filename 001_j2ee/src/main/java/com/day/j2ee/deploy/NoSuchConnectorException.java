/*
 * DeployException subtype that keeps its cause in its own field; getRootException returns that
 * cause, or null after the one-argument constructor.
 */
package com.day.j2ee.deploy;

/**
 * NoSuchConnectorException
 */
public class NoSuchConnectorException extends DeployException {

    private Throwable rootException;

    public NoSuchConnectorException(String msg) {
        super(msg);
    }

    public NoSuchConnectorException(String msg, Throwable t) {
        super(msg);
        rootException = t;
    }

    public Throwable getRootException() {
        return rootException;
    }

}
