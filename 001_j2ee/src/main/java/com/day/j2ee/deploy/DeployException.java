/*
 * Checked exception for deployment failures; the two-argument constructor keeps a cause, which
 * getRootException returns, otherwise null.
 */
package com.day.j2ee.deploy;

/**
 * Deployment exception
 */
public class DeployException extends Exception {

    private Throwable rootException;

    public DeployException(String msg) {
        super(msg);
    }

    public DeployException(String msg, Throwable t) {
        super(msg);
        rootException = t;
    }

    public Throwable getRootException() {
        return rootException;
    }

}
