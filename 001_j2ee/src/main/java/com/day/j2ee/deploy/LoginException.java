/*
 * Checked exception with an optional message; it keeps no cause.
 */
package com.day.j2ee.deploy;

/**
 * Login exception
 */
public class LoginException extends Exception {

    public LoginException(String msg) {
        super(msg);
    }

    public LoginException() {
    }

}
