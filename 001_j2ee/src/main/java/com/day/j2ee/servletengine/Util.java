package com.day.j2ee.servletengine;

import javax.servlet.ServletException;

/**
 * Static helpers of the servlet engine.
 */
class Util {

    private Util() {
        // static only
    }

    /**
     * Follows the root causes of servlet exceptions and the causes of other
     * throwables down to the innermost one.
     *
     * @param t the throwable
     * @return the innermost cause, or <code>t</code> itself if it has none
     */
    public static Throwable getRootCause(Throwable t) {
        while (true) {
            Throwable cause = null;
            // The root cause of a ServletException is preferred; getCause() is used only when it
            // is null.
            if (t instanceof ServletException) {
                cause = ((ServletException) t).getRootCause();
            }
            if (cause == null) {
                cause = t.getCause();
            }
            // The walk stops when there is no cause or when a throwable names itself as its cause.
            if (cause == null || cause == t) {
                return t;
            }
            t = cause;
        }
    }
}
