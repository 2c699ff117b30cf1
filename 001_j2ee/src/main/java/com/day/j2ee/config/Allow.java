/*
 * Filter variant whose isAllowed is true, written as an allow element.
 */
package com.day.j2ee.config;

public final class Allow extends HttpFilter {

    public boolean isAllowed() {
        return true;
    }
}
