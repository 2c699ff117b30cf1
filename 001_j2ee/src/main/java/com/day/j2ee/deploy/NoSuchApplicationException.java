/*
 * DeployException subtype that keeps its cause in its own field; getRootException returns that
 * cause, or null after the one-argument constructor.
 */
package com.day.j2ee.deploy;

/**
 * NoSuchApplicationException
 */
public class NoSuchApplicationException extends DeployException {

    private Throwable rootException;

    public NoSuchApplicationException(String msg) {
        super(msg);
    }

    public NoSuchApplicationException(String msg, Throwable t) {
        super(msg);
        rootException = t;
    }

    public Throwable getRootException() {
        return rootException;
    }

}
